/*
 * Runs the keyboard with a second language installed and checks each way of switching: the
 * language key, the picker opened by holding that key, and the menu's Languages dialog. withFrench
 * drives a real download through LanguageManager against the ImeBackend started once for the
 * class. It then restarts the input view so the keyboard and its dictionary reload. Each test
 * asserts the current subtype's locale through language(), the IME's own locale and the words
 * offered in the suggestion strip. A spell-check session opened before the download must see the
 * new words too.
 */
package com.fennotix.core.dict;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.service.textservice.SpellCheckerService;
import android.view.textservice.SuggestionsInfo;
import android.view.textservice.TextInfo;
import android.widget.ListView;

import net.selvarel.DownloadManager;
import net.selvarel.KeyboardState;
import net.selvarel.LanguageManager;
import net.selvarel.LanguagePackageRecord;
import net.selvarel.PanelSupport;
import net.selvarel.SpellCheckService;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicReference;

import emoji.input.freekeyboard.R;
import server.ImeBackend;

/** French downloaded from the server stand-in: the language key (tapped or held for its picker) and the menu's Languages dialog switch, the dictionary (and an open spell-check session) follows. */
@RunWith(RobolectricTestRunner.class)
public class LanguagesTest {
    /**
     * Kept so withFrench can tell the server's French record from the built-in one by the start of
     * its package URL.
     */
    static ImeBackend backend;

    @BeforeClass
    public static void startServer() throws IOException {
        backend = ImeBackend.startOnFreePort();
    }

    /** The keyboard k, shown again after French was downloaded through LanguageManager as the language screen does. */
    private static ImeTestSupport withFrench(ImeTestSupport k) throws InterruptedException {
        LanguageManager languages = LanguageManager.getInstance();
        // Stays null until one of the download callbacks fires, so the waits below can tell "still
        // running" from a result.
        final AtomicReference<String> result = new AtomicReference<>();
        DownloadManager.DownloadListener listener = new DownloadManager.DownloadListener() {
            @Override
            public void onStart(DownloadManager.DownloadItem item) {
            }

            @Override
            public void onProgress(DownloadManager.DownloadItem item, long progress) {
            }

            // The message is kept so a failed download shows its reason in the assertEquals
            // against "ok".
            @Override
            public void onFailed(DownloadManager.DownloadItem item, boolean cancelled, String message) {
                result.set("failed: " + message);
            }

            @Override
            public void onSuccess(DownloadManager.DownloadItem item) {
                result.set("ok");
            }
        };
        // The records are read in the background at start; the built-in one's file is not the stand-in's.
        assertTrue(ImeTestSupport.waitFor(() -> languages.getLanguageRecords().stream().anyMatch(
                r -> "FR".equals(r.getId()) && String.valueOf(r.getPackageInfoUrl()).startsWith(backend.address))));
        // The download is only started once the server's record is listed; false here means
        // LanguageManager refused the id.
        assertTrue(languages.startDownload("FR", listener));
        // Its own result is not asserted; a timeout shows up in the next assert as a null or
        // failure text. At least two subtypes are needed so the language key has something to
        // cycle to.
        ImeTestSupport.waitFor(() -> result.get() != null && languages.getSubtypesList().size() >= 2);
        assertEquals("ok", result.get());
        // Restarting the input view with the same EditorInfo makes the keyboard take up the newly
        // installed language before its dictionary is awaited.
        k.ime.onStartInputView(k.info, true);
        k.waitForDictionary();
        return k;
    }

    /** Clicks the row of the language in a language dialog's list. */
    private static void clickLanguage(ListView list, String lang) {
        // Every matching row is clicked, not just the first; ids are compared in the case the
        // records use, such as "FR" or "EN_US".
        for (int i = 0; i < list.getCount(); i++) {
            if (lang.equals(((LanguagePackageRecord) list.getItemAtPosition(i)).getLang())) {
                // No row view is passed; the position doubles as the item id.
                list.performItemClick(null, i, i);
            }
        }
    }

    private static String language() {
        // The subtype locale is a string such as "fr" or "en_US".
        return LanguageManager.getInstance().getCurrentSubtype().getLocale();
    }

    @Test
    public void languageKeyMovesToTheNextLanguage() throws InterruptedException {
        ImeTestSupport k = withFrench(new ImeTestSupport(false));
        assertEquals("fr", language());
        assertEquals("French", KeyboardState.getLanguageName()); // the space bar's name
        // A tap of key -10 moves from French to American English. The IME locale and the name
        // shown on the space bar follow, and a second tap returns to French, so the two languages
        // alternate.
        k.tap(-10);
        assertEquals("en_US", language());
        assertEquals("en_US", k.ime.getLocale().toString());
        assertEquals("American English", KeyboardState.getLanguageName());
        k.tap(-10);
        assertEquals("fr", language());
    }

    @Test
    public void downloadedDictionaryGivesItsWordsAlsoToAnOpenSpellCheckSession() throws InterruptedException {
        ImeTestSupport k = new ImeTestSupport(false);
        // The session is created and started while only English is installed, so it is the same
        // session that must later know the French word.
        SpellCheckerService.Session session = Robolectric.buildService(SpellCheckService.class).create().get().createSession();
        session.onCreate(); // in English
        withFrench(k);
        // "avec" is reported as a dictionary word only if the open session picked up the
        // downloaded dictionary.
        assertEquals(SuggestionsInfo.RESULT_ATTR_IN_THE_DICTIONARY,
                session.onGetSuggestions(new TextInfo("avec"), 5).getSuggestionsAttributes());
        assertEquals("fr", k.ime.getLocale().toString());
        k.type("avex");
        // The strip's list is the failure message, so a missing word shows what was offered
        // instead.
        assertTrue(k.suggestions().toString(), k.suggestions().contains("Avec"));
    }

    @Test
    public void languagesDialogOfTheMenuTakesTheNewLanguage() throws Exception {
        PanelSupport p = new PanelSupport();
        ImeTestSupport k = withFrench(p.k);
        // Pressing key -22 must bring up the panel whose row is labelled "Languages".
        p.key(-22);
        PanelSupport.click(PanelSupport.withText(p.keysPanel(), "Languages"));
        Dialog dialog = ShadowDialog.getLatestDialog();
        clickLanguage(dialog.findViewById(R.id.w2), "FR"); // French unticked
        synchronized (LanguageManager.getInstance()) { // the list is rebuilt after OK has returned
            PanelSupport.click(dialog.findViewById(R.id.w5));
        }
        // The switch back to English completes after the click returns, so the locale is polled
        // rather than read once.
        assertTrue(ImeTestSupport.waitFor(() -> "en_US".equals(k.ime.getLocale().toString())));
        k.waitForDictionary();
        k.type("helo");
        assertTrue(k.suggestions().toString(), k.suggestions().contains("Hello"));
    }

    @Test
    public void languageKeyHeldOpensThePickerAndPickingSwitches() throws Exception {
        PanelSupport p = new PanelSupport();
        ImeTestSupport k = withFrench(p.k);
        k.hold(-10);
        // Holding the key only opens the picker; the language stays French until a row is picked.
        assertEquals("fr", language());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ListView list = dialog.findViewById(R.id.w2);
        // One row for each installed language: English and French.
        assertEquals(2, list.getCount());
        clickLanguage(list, "EN_US");
        assertEquals("en_US", language());
        k.waitForDictionary();
        k.type("helo");
        assertTrue(k.suggestions().toString(), k.suggestions().contains("Hello"));
    }
}
