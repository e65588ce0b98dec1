/*
 * Builds a fake external storage: one picture folder plus a hidden folder and an Android folder,
 * each holding a picture. It opens my stickers, checks that only the real folder is listed, opens
 * it and picks a picture. Then it checks that the picture's file URI is stored in the favourites
 * table of the main database. grid waits for each fragment's grid to replace the previous one and
 * be filled.
 */
package com.fennotix.ui.activity;

import static com.fennotix.ui.activity.AppTests.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Environment;
import android.widget.GridView;

import emoji.input.freekeyboard.R;

import java.io.File;
import java.io.FileOutputStream;

import net.selvarel.DbManager;
import net.selvarel.EmotionCollection;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

/** J15: my stickers lists the picture folders on storage (not hidden ones nor Android/); pictures picked from a folder join the favourites. */
@RunWith(RobolectricTestRunner.class)
public class MyStickerTest {

    /** The grid of the fragment shown after the one with the previous grid, once it is filled. */
    static GridView grid(MyStickerActivity screen, GridView previous) throws Exception {
        // The fragment swap replaces the grid view, so the wait is for a grid at R.id.a89 that is
        // a different object from previous and already has an adapter. Passing null accepts the
        // first filled grid.
        waitFor(() -> {
            GridView grid = screen.findViewById(R.id.a89);
            return grid != previous && grid.getAdapter() != null;
        });
        return screen.findViewById(R.id.a89);
    }

    @Test
    public void picturesPickedFromAFolderBecomeFavourites() throws Exception {
        // The storage state is set to mounted before any files are written or the screen reads
        // them.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File folder = new File(Environment.getExternalStorageDirectory(), "Pictures/pets");
        folder.mkdirs();
        // Five names relative to Pictures/pets: two pictures and a text file inside it, one
        // picture in Pictures/.thumbnails, and one in Android at the storage root.
        for (String name : new String[] {"cat.png", "dog.gif", "notes.txt", "../.thumbnails/t.png", "../../Android/a.png"}) {
            File file = new File(folder, name);
            file.getParentFile().mkdirs();
            // The files are created empty, so the counts below depend only on names and places.
            new FileOutputStream(file).close();
        }
        MyStickerActivity screen = Robolectric.buildActivity(MyStickerActivity.class).setup().get();
        GridView folders = grid(screen, null);
        // Exactly one folder: the hidden .thumbnails folder and Android are not listed.
        assertEquals(1, folders.getCount());
        folders.getAdapter().getView(0, null, folders).performClick();

        GridView pictures = grid(screen, folders);
        // Two entries: cat.png and dog.gif are listed, and notes.txt is left out.
        assertEquals(2, pictures.getCount());
        pictures.getAdapter().getView(0, null, pictures).performClick();
        // The R.id.a8a view is clicked after the pick, and the pick must then be stored.
        screen.findViewById(R.id.a8a).performClick();
        String picked = "file://" + folder + "/" + pictures.getAdapter().getItem(0);
        assertTrue(EmotionCollection.exists(DbManager.getInstance().getMainDb(), picked));
    }
}
