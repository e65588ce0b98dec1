package net.selvarel;

import static net.selvarel.StoreTestSupport.row;
import static net.selvarel.StoreTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import emoji.input.freekeyboard.R;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.ImeBackend;

/** J7: the skin store lists the server's skins, downloads one from its row and applies a downloaded one. */
@RunWith(RobolectricTestRunner.class)
public class SkinStoreTest {
    static ImeBackend backend;

    @BeforeClass
    public static void startServer() throws Exception {
        backend = ImeBackend.startOnFreePort();
    }

    /** Adapter positions of the store's skin rows, by skin id. */
    static List<String> skinRows(RecyclerView grid) {
        List<String> ids = new ArrayList<>();
        RecyclerAdapter adapter = (RecyclerAdapter) grid.getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            Object item = adapter.getItem(i);
            ids.add(item instanceof SkinPackageRecord ? ((SkinPackageRecord) item).getId() : null);
        }
        return ids;
    }

    static void download(final RecyclerView grid, final String id) throws Exception {
        row(grid, skinRows(grid).indexOf(id)).findViewById(R.id.o4).performClick();
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return row(grid, skinRows(grid).indexOf(id)).findViewById(R.id.p5).getVisibility() == View.VISIBLE;
            }
        });
    }

    @Test
    public void listsDownloadsAndAppliesServerSkins() throws Exception {
        final SkinManager skins = SkinManager.getInstance();
        final RecyclerView grid = (RecyclerView) StoreTestSupport.show(new SkinFragment()).getView();
        // the catalogue sync started at boot fills the grid with the server's five skins
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                List<SkinPackageRecord> listed = skins.getNormalSkinsCopy();
                return listed.size() == 5 && String.valueOf(listed.get(0).getDescImgUrl()).startsWith(backend.address)
                        && skinRows(grid).indexOf("5") > 0;
            }
        });
        View gldr = row(grid, skinRows(grid).indexOf("5"));
        assertEquals(View.VISIBLE, gldr.findViewById(R.id.o4).getVisibility());

        // each finished download is installed and becomes the skin in use, shown as such on its row
        download(grid, "5");
        assertEquals("5", skins.getCurrentSkin().id);
        download(grid, "1");
        assertEquals("1", skins.getCurrentSkin().id);
        assertEquals(2, skins.getCurrentSkin().type);

        // a free skin already on the device is applied again from its row, from the kept file
        download(grid, "5");
        assertEquals("5", skins.getCurrentSkin().id);
        assertEquals(View.VISIBLE, row(grid, skinRows(grid).indexOf("1")).findViewById(R.id.o4).getVisibility());
    }
}
