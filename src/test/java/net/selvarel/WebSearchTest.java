/*
 * Serves a daily words file and a config that turns the feature on, then hides and shows the input
 * view several times to watch the search hint change, and finally presses the search button.
 */
package net.selvarel;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.TextView;

import com.fennotix.core.dict.ImeTestSupport;
import com.fennotix.ui.activity.CommonWebActivity;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;
import java.util.HashSet;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import emoji.input.freekeyboard.R;

/**
 * Once the config turns the search on, each show of the keyboard fetches the day's trending words
 * and rotates them through the tool bar's search hint; the search button searches the word shown.
 */
@RunWith(RobolectricTestRunner.class)
public class WebSearchTest {

    @BeforeClass
    public static void startServer() throws Exception {
        ConfigServer.start();
        // REPLACE_EXISTING lets a later run overwrite the copy instead of failing.
        Files.copy(Paths.get("stubs/server/data/daily.json"), new File(ConfigServer.data, "daily.json").toPath(),
                StandardCopyOption.REPLACE_EXISTING);
    }

    /**
     * Finishing and restarting the input view acts as one hide and show; idling then lets posted
     * work finish before the hint is read.
     */
    void showAgain(PanelSupport p) {
        p.k.ime.onFinishInputView(true);
        p.k.ime.onStartInputView(p.k.info, false);
        ImeTestSupport.idle();
    }

    @Test
    public void trendingWordIsSearched() throws Exception {
        PanelSupport p = new PanelSupport();
        ConfigServer.serve(3, "'dialogConfig':{'enabled':true,'intervalDays':0}");
        showAgain(p);
        PanelSupport.await(() -> DailyDataManager.getInstance().getPendingNames() != null);
        TextView hint = p.find(R.id.uo);
        showAgain(p);
        String first = hint.getText().toString();
        showAgain(p);
        String second = hint.getText().toString();
        // Compared as sets, so rotation order doesn't matter; two reads can only equal a set of
        // two words if they differ, which proves the hint changed.
        assertEquals(new HashSet<>(Arrays.asList("New skins", "Sticker packs")), new HashSet<>(Arrays.asList(first, second)));

        PanelSupport.click(p.find(R.id.uk));
        Intent search = PanelSupport.started();
        assertEquals(CommonWebActivity.class.getName(), search.getComponent().getClassName());
        // The query is the word shown last.
        assertEquals(second, search.getStringExtra("search_content"));
    }
}
