/*
 * Drives the whole GIF flow through PanelSupport. A word is typed into the editor, the GIF panel's
 * search is opened, a query is typed and submitted, and the first result is tapped. The same key
 * presses must reach the tool bar's field while it shows and the editor again afterwards, so both
 * texts are checked at each step.
 */
package net.selvarel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.fennotix.ui.widget.EditTextToolBarView;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import emoji.input.freekeyboard.R;
import server.ImeBackend;

/**
 * The GIF panel's search: the keys type the query into the tool bar's field (not the editor),
 * the GIF service's results fill the grid, and a tapped GIF is downloaded and shared into the app.
 */
@RunWith(RobolectricTestRunner.class)
public class GifPanelTest {

    @BeforeClass
    public static void startServer() throws IOException {
        // The GIF search and download requests go to this local backend, so it starts once before
        // any test.
        ImeBackend.startOnFreePort();
    }

    @Test
    public void typedSearchSendsAGif() throws Exception {
        PanelSupport p = new PanelSupport();
        p.k.type("Look");
        PanelSupport.click(p.find(R.id.uc));
        PanelSupport.click(p.fullPanel().findViewById(R.id.a0z));
        EditTextToolBarView bar = p.switcher.getEditTextToolbar();
        assertTrue(bar.isShown());
        p.k.type("cat");
        assertEquals("cat", ((EditText) bar.getChildAt(1)).getText().toString());
        assertEquals("Look", p.k.text());
        PanelSupport.click(bar.getChildAt(2));

        RecyclerView grid = p.fullPanel().findViewById(R.id.r0);
        // Results arrive asynchronously, so the adapter is polled before its items are counted.
        PanelSupport.await(() -> grid.getAdapter().getItemCount() > 1);
        assertEquals(5, grid.getAdapter().getItemCount()); // 4 cat GIFs and the service's logo
        List<View> gifs = PanelSupport.clickables(grid);
        PanelSupport.click(gifs.get(0));
        final Intent[] sent = new Intent[1];
        // A lambda can't assign a local variable, so the started Intent is stored in a one-element
        // array. Polling ends once an Intent has been started.
        PanelSupport.await(() -> (sent[0] = PanelSupport.started()) != null);
        assertEquals("com.example.chat", sent[0].getPackage());
        Uri gif = sent[0].getParcelableExtra(Intent.EXTRA_STREAM);
        assertTrue(gif.getPath().endsWith(".gif"));
        // The shared stream must be a downloaded, non-empty .gif file on disk, not just a URL.
        assertTrue(new File(gif.getPath()).length() > 0);

        // the word typed before the search goes on in the editor
        p.k.type("s");
        assertEquals("Looks", p.k.text());
    }
}
