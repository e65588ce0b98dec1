/*
 * Switches settings on the settings screen and checks their effect. The dictionary config, a test
 * keyboard, or a fresh settings screen must show each change. App state is reset before each test.
 * The contacts test registers a provider that returns one name under the contacts authority. It
 * checks that the name is suggested only after the lookup setting is turned on and the keyboard is
 * shown again.
 */
package com.fennotix.ui.activity;

import static com.fennotix.ui.activity.AppTests.open;
import static com.fennotix.ui.activity.AppTests.setKeyboard;
import static com.fennotix.ui.activity.AppTests.started;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.widget.CheckBox;

import com.fennotix.core.dict.ImeTestSupport;

import emoji.input.freekeyboard.R;

import net.selvarel.DeviceProfile;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** J16: a setting switched on the settings screen is what the keyboard then runs on, and the screen shows it again. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @Before
    public void setUp() {
        AppTests.freshApp();
    }

    @Test
    public void capitalizeSwitchIsSavedAndReadBack() {
        setKeyboard(true, true);
        // Kept as a controller so the first screen can be paused, stopped and destroyed before the
        // second is built.
        ActivityController<SettingActivity> first = Robolectric.buildActivity(SettingActivity.class).setup();
        CheckBox capitalize = first.get().findViewById(R.id.a1u);
        // After freshApp, auto-capitalize starts checked.
        assertTrue(capitalize.isChecked());
        capitalize.performClick();
        // The click updates the dictionary config at once, before the screen is left.
        assertFalse(DeviceProfile.getInstance().getDictionaryConfig().autoCapitalize);
        first.pause().stop().destroy();

        SettingActivity again = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // A new screen reads the saved value back and shows the box unchecked.
        assertFalse(((CheckBox) again.findViewById(R.id.a1u)).isChecked());
    }

    @Test
    public void extraRowAndKeySpacingAreKept() throws Exception {
        setKeyboard(true, true);
        SettingActivity.start(RuntimeEnvironment.getApplication());
        SettingActivity first = open(started());
        // Both boxes are clicked, and finish closes the screen before a test keyboard is built.
        first.findViewById(R.id.a1x).performClick();
        first.findViewById(R.id.a23).performClick();
        first.finish();
        // the extra row is the keyboard's number row
        assertNotNull(new ImeTestSupport(false).key('1'));

        SettingActivity.start(RuntimeEnvironment.getApplication());
        SettingActivity again = open(started());
        // A second screen, opened the same way, must show both boxes still checked.
        assertTrue(((CheckBox) again.findViewById(R.id.a1x)).isChecked());
        assertTrue(((CheckBox) again.findViewById(R.id.a23)).isChecked());
    }

    /** The device's contacts, one name. */
    public static class Contacts extends ContentProvider {
        /**
         * Returning true reports the provider as ready.
         */
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[] {ContactsContract.Contacts.DISPLAY_NAME});
            // Exactly one row is returned.
            cursor.addRow(new Object[] {"Zorblax Quennet"});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void lookUpContactNamesSuggestsThemWhenTheKeyboardIsNextShown() throws Exception {
        setKeyboard(true, true);
        // The permission is granted and the provider registered before the keyboard is built, so
        // the later lookup can read contacts.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        ImeTestSupport k = new ImeTestSupport(false);
        k.type("zorbla");
        // Before the setting is switched, the contact's first name is not suggested. The message
        // prints the list if that check fails.
        assertFalse(k.suggestions().toString(), k.suggestions().contains("Zorblax"));

        SettingActivity.start(RuntimeEnvironment.getApplication());
        SettingActivity settings = open(started());
        // R.id.tb turns contact lookup on, and finish closes the screen before the keyboard is
        // shown again.
        settings.findViewById(R.id.tb).performClick();
        settings.finish();
        // Clearing the field and calling onStartInputView again shows the keyboard anew.
        // waitForDictionary lets the reload finish before typing.
        k.edit.setText("");
        k.ime.onStartInputView(k.info, false);
        k.waitForDictionary();
        k.type("zorbla");
        assertTrue(k.suggestions().toString(), k.suggestions().contains("Zorblax"));
    }
}
