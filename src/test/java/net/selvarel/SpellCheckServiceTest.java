/*
 * Finds the spell checker the way the system does, by querying SERVICE_INTERFACE with metadata,
 * and builds the service from its declared class name. A session opened before languages load
 * returns no attributes. Once the main looper runs and LanguageManager reports its languages, the
 * session flags "helo" as a typo with at most five suggestions including "hello", accepts "Hello"
 * and splits a sentence into three entries. Finally the settings activity named in the service's
 * metadata opens with its tb box matching the stored contacts preference.
 */
package net.selvarel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.service.textservice.SpellCheckerService;
import android.view.textservice.SentenceSuggestionsInfo;
import android.view.textservice.SpellCheckerInfo;
import android.view.textservice.SuggestionsInfo;
import android.view.textservice.TextInfo;
import android.widget.CheckBox;

import com.fennotix.core.dict.ImeTestSupport;

import emoji.input.freekeyboard.R;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J34: the system spell checker, found and created as Android does, and its settings screen. */
@RunWith(RobolectricTestRunner.class)
public class SpellCheckServiceTest {
    @Test
    public void checksWordsAndSentencesFromTheKeyboardsDictionaryAndShowsItsSetting() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        ResolveInfo found = app.getPackageManager().queryIntentServices(
                new Intent(SpellCheckerService.SERVICE_INTERFACE), PackageManager.GET_META_DATA).get(0);
        // Android requires a spell checker service to be guarded by BIND_TEXT_SERVICE.
        assertEquals(Manifest.permission.BIND_TEXT_SERVICE, found.serviceInfo.permission);
        // SpellCheckerInfo reads the service's metadata, and its getSettingsActivity gives the
        // screen opened at the end.
        SpellCheckerInfo info = new SpellCheckerInfo(app, found);
        SpellCheckerService service = Robolectric.buildService(
                Class.forName(found.serviceInfo.name).asSubclass(SpellCheckerService.class)).get();
        service.onCreate(); // created and asked before the app's main thread has begun to read its languages
        SpellCheckerService.Session session = service.createSession();
        session.onCreate();
        assertFalse(LanguageManager.getInstance().languageInitialized);
        // Before languages are ready, the session answers with zero attributes rather than a typo
        // verdict.
        assertEquals(0, session.onGetSuggestions(new TextInfo("helo"), 5).getSuggestionsAttributes());
        // Idling the main looper lets queued start-up work run, and the wait then holds until the
        // languages are read.
        shadowOf(Looper.getMainLooper()).idle();
        ImeTestSupport.waitFor(() -> LanguageManager.getInstance().languageInitialized); // the app's start read its languages

        SuggestionsInfo typo = session.onGetSuggestions(new TextInfo("helo"), 5);
        assertEquals(SuggestionsInfo.RESULT_ATTR_LOOKS_LIKE_TYPO, typo.getSuggestionsAttributes());
        String[] words = new String[typo.getSuggestionsCount()];
        for (int i = 0; i < words.length; i++) {
            words[i] = typo.getSuggestionAt(i);
        }
        // The suggestions are the assertion message, so a failure shows what came back.
        assertTrue(Arrays.toString(words), words.length <= 5 && Arrays.asList(words).contains("hello"));
        assertEquals(SuggestionsInfo.RESULT_ATTR_IN_THE_DICTIONARY,
                session.onGetSuggestions(new TextInfo("Hello"), 5).getSuggestionsAttributes());
        SentenceSuggestionsInfo sentence = session.onGetSentenceSuggestionsMultiple(
                new TextInfo[] {new TextInfo("Helo, the world.")}, 5)[0];
        // The three entries are "Helo", "the" and "world". "world" starts at offset 10: H0 e1 l2
        // o3 ,4 space5 t6 h7 e8 space9 w10.
        assertEquals(3, sentence.getSuggestionsCount());
        assertEquals(SuggestionsInfo.RESULT_ATTR_LOOKS_LIKE_TYPO, sentence.getSuggestionsInfoAt(0).getSuggestionsAttributes());
        assertEquals(SuggestionsInfo.RESULT_ATTR_IN_THE_DICTIONARY, sentence.getSuggestionsInfoAt(2).getSuggestionsAttributes());
        assertEquals(10, sentence.getOffsetAt(2));

        // commit writes synchronously, so the activity built next reads false.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("pref_spellcheck_use_contacts", false).commit();
        Activity settings = Robolectric.buildActivity(Class.forName(info.getSettingsActivity()).asSubclass(Activity.class)).setup().get();
        assertFalse(((CheckBox) settings.findViewById(R.id.tb)).isChecked());
    }
}
