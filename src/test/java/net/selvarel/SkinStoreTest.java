/*
 * Hosts SkinFragment and watches the skin grid while the start-up catalogue sync fills it. It then
 * downloads and applies skins from their rows and checks SkinManager's current skin after each
 * step. A last step picks a skin from the keyboard's picker and checks that the store's grid shows
 * it in use.
 */
package net.selvarel;

import static net.selvarel.StoreTestSupport.row;
import static net.selvarel.StoreTestSupport.fromServer;
import static net.selvarel.StoreTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;

import com.fennotix.core.dict.ImeTestSupport;

import emoji.input.freekeyboard.R;

import java.util.concurrent.Callable;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J7: the skin store lists the server's skins with their previews, downloads one from its row and applies a downloaded one; it follows a skin picked in the keyboard. */
@RunWith(RobolectricTestRunner.class)
public class SkinStoreTest {
    /**
     * Each store test class starts its own backend before the application's start-up sync runs.
     */
    @BeforeClass
    public static void startServer() throws Exception {
        StoreTestSupport.startServer();
    }

    /**
     * Clicks the o4 view on the record's row and returns only once that row's p5 view is visible.
     * Callers read the current skin right after, so the wait orders the download before their
     * assertions.
     */
    static void download(RecyclerView grid, String id) throws Exception {
        row(grid, id).findViewById(R.id.o4).performClick();
        StoreTestSupport.waitForRowView(grid, id, R.id.p5);
    }

    @Test
    public void listsDownloadsAndAppliesServerSkins() throws Exception {
        final SkinManager skins = SkinManager.getInstance();
        final RecyclerView grid = (RecyclerView) StoreTestSupport.show(new SkinFragment()).getView();
        // the catalogue sync started at boot fills the grid: photo-skin header, the built-in bundle, five skins, footer
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Both the manager's list of five normal skins, headed by a server record, and the
                // grid's eight items must be in place before rows are read.
                return skins.getNormalSkinsCopy().size() == 5 && fromServer(skins.getNormalSkinsCopy().get(0))
                        && grid.getAdapter().getItemCount() == 8;
            }
        });
        // Rows are found by record id, so the test does not depend on where the sync placed skin
        // "5".
        View gldr = row(grid, "5");
        assertEquals(View.VISIBLE, gldr.findViewById(R.id.o4).getVisibility());
        // the row's preview fills its slot and is loaded from the server
        View preview = gldr.findViewById(R.id.l0);
        // The preview must have a height and match its parent's width, so it fills the row's slot.
        assertTrue(preview.getHeight() > 0 && preview.getWidth() == ((View) preview.getParent()).getWidth());
        // The backend records each file it serves, so seeing "gldr.png" shows the preview was
        // fetched from the backend.
        waitUntil(() -> StoreTestSupport.backend.files.contains("gldr.png"));
        // the built-in bundle's preview is read from its unpacked file
        waitUntil(() -> ((ImageView) row(grid, 1).findViewById(R.id.l0)).getDrawable() instanceof GlideBitmapDrawable);

        // each finished download is installed and becomes the skin in use, shown as such on its row
        download(grid, "5");
        assertEquals("5", skins.getCurrentSkin().id);
        download(grid, "1");
        assertEquals("1", skins.getCurrentSkin().id);
        assertEquals(2, skins.getCurrentSkin().type);

        // a free skin already on the device is applied again from its row, from the kept file
        download(grid, "5");
        assertEquals("5", skins.getCurrentSkin().id);
        // With "5" in use again, row "1" shows its o4 view once more.
        assertEquals(View.VISIBLE, row(grid, "1").findViewById(R.id.o4).getVisibility());

        // the built-in bundle (assets/skinspkg) leads the grid and is applied from its row
        row(grid, 1).findViewById(R.id.p4).performClick();
        assertEquals("Classic", skins.getCurrentSkin().name);

        // a skin picked in the keyboard's skin picker is the one the store shows in use
        StoreTestSupport.keyboardShown();
        // The picker is the keyboard's own list, separate from the grid. Idling lets the change
        // reach the store before row "5" is read.
        row(StoreTestSupport.openSkinPicker(), "5").findViewById(R.id.p4).performClick();
        ImeTestSupport.idle();
        assertEquals(View.VISIBLE, row(grid, "5").findViewById(R.id.p5).getVisibility());
    }
}
