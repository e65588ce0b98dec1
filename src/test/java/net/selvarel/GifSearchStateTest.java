/*
 * Builds the GIF panel on its own, without a keyboard: a query is queued, then the panel is
 * initialised and its view inflated. The backend is kept in a static field so the expected GIF URL
 * can be built from its address.
 */
package net.selvarel;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import java.io.IOException;

import com.fennotix.core.dict.ImeTestSupport;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import emoji.input.freekeyboard.R;
import server.ImeBackend;

/** The GIF panel's search: the query goes to the GIF service (the stand-in) and its GIFs fill the grid. */
@RunWith(RobolectricTestRunner.class)
public class GifSearchStateTest {
    static ImeBackend backend;

    @BeforeClass
    public static void startServer() throws IOException {
        backend = ImeBackend.startOnFreePort();
    }

    @Test
    public void showsTheGifsMatchingTheQueryThenTheLogo() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The query is set statically before the panel exists, so it is expected to be used when
        // the view is created.
        GifSearchState.setPendingQuery("cat");
        GifSearchState panel = new GifSearchState();
        panel.init(context, null, null, null, null, null);
        View view = panel.onCreateView(LayoutInflater.from(context), new FrameLayout(context), null);
        RecyclerView grid = view.findViewById(R.id.r0);
        ImeTestSupport.waitFor(() -> grid.getAdapter().getItemCount() > 0);
        GifGridAdapter gifs = (GifGridAdapter) grid.getAdapter();
        // Five items: four GIF URLs from the backend, then the logo last at index 4.
        assertEquals(5, gifs.getItemCount());
        assertEquals(backend.address + "/media/8WJw9kAG3wonu/200w.gif", gifs.getItem(0));
        assertEquals("file:///android_asset/api_giphy_logo.png", gifs.getItem(4));
    }
}
