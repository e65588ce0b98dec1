/*
 * Checks which URL CommonWebActivity loads for each way into it: two settings rows,
 * SearchManager.goSearch, a news broadcast and direct intents carrying web_type. Every path ends
 * in shownUrl, which opens the intent as an activity and reads the last URL its web view loaded.
 * The assertions therefore compare the exact strings as loaded, encoding included.
 */
package com.fennotix.ui.activity;

import static com.fennotix.ui.activity.AppTests.open;
import static com.fennotix.ui.activity.AppTests.setKeyboard;
import static com.fennotix.ui.activity.AppTests.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import emoji.input.freekeyboard.R;

import net.selvarel.SearchManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J4, J25: the settings' privacy and join rows, a web search and a pushed news link open in the in-app web view. */
@RunWith(RobolectricTestRunner.class)
public class WebPagesTest {

    static String shownUrl(Intent intent) throws Exception {
        // Reads the activity's webView field directly; the shadow keeps only the last load, so a
        // page loaded twice reports its final URL.
        CommonWebActivity page = open(intent);
        return shadowOf(page.webView).getLastLoadedUrl();
    }

    static String openRow(Activity settings, int row) throws Exception {
        // The click only records the started intent in the settings shadow; it is launched here by
        // shownUrl.
        settings.findViewById(row).performClick();
        return shownUrl(shadowOf(settings).getNextStartedActivity());
    }

    @Test
    public void pagesOpenInTheWebView() throws Exception {
        setKeyboard(true, true);
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertEquals("https://policy.example/privacy", openRow(settings, R.id.a35));
        assertEquals("file:///android_asset/join.html", openRow(settings, R.id.y9));

        SearchManager.getInstance().goSearch(RuntimeEnvironment.getApplication(), "red fox");
        // The space in the query arrives percent-encoded as %20, not as a plus sign.
        assertEquals("https://www.google.com/search?q=red%20fox", shownUrl(started()));

        // setPackage scopes the broadcast to the app's own receivers, and the link travels under
        // intent_extra_news_url.
        Intent news = new Intent("emoji.input.freekeyboard.NEWS_NOTIFICATION")
                .setPackage(RuntimeEnvironment.getApplication().getPackageName())
                .putExtra("intent_extra_news_url", "https://news.example/a1");
        RuntimeEnvironment.getApplication().sendBroadcast(news);
        // Receivers run on the main looper, so it is idled before started() looks for the activity
        // the receiver launched.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("https://news.example/a1", shownUrl(started()));
    }

    @Test
    public void searchOpensUrlsAsTheyAreAndNoPageCloses() throws Exception {
        // With web_type 1 and no search_content the page loads the engine's root; content that is
        // already a URL is loaded unchanged instead of being searched for.
        Intent search = new Intent(RuntimeEnvironment.getApplication(), CommonWebActivity.class).putExtra("web_type", 1);
        assertEquals("https://www.google.com/", shownUrl(new Intent(search)));
        assertEquals("http://a.example/x?q=1", shownUrl(new Intent(search).putExtra("search_content", "http://a.example/x?q=1")));
        // With web_type 0 and no URL extra the activity finishes itself at once rather than
        // showing an empty page.
        CommonWebActivity empty = open(new Intent(search).putExtra("web_type", 0));
        assertTrue(empty.isFinishing());
    }
}
