/*
 * Reads a sticker zip once to index its image entries, then reopens the zip for every image
 * request. The constructor scans entry names, sorts the items by path and picks the icon path.
 * getBitmap, getDrawable and getPreview each open a fresh ZipFile on the same file, so the index
 * matches the images only while that file stays unchanged.
 */
package net.selvarel;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.fennotix.MainApp;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * A downloaded sticker package: a zip of images (png, jpg, gif, webp). Every image is an item,
 * listed by path and named by its file name; an image named "preview.*" is the package's icon
 * instead, and without one the first item serves as icon. type and id are the caller's labels.
 */
public class ImagePack {
    /**
     * One item: its full path inside the zip, and its file name with the directory and the last
     * extension removed, e.g. "cats/happy.cat.png" gives nameKey "happy.cat"; a name without a dot
     * keeps its whole name.
     */
    public static class PackEntry {
        public final String itemPath;
        public final String nameKey;

        PackEntry(String itemPath) {
            this.itemPath = itemPath;
            String name = itemPath.substring(itemPath.lastIndexOf('/') + 1);
            this.nameKey = name.contains(".") ? name.substring(0, name.lastIndexOf('.')) : name;
        }
    }

    public final File file;
    public final List<PackEntry> entries;
    private String previewPath;

    public ImagePack(int type, String id, File file) throws IOException {
        this.file = file;
        List<PackEntry> list = new ArrayList<>();
        ZipFile zip = new ZipFile(file);
        try {
            for (Enumeration<? extends ZipEntry> e = zip.entries(); e.hasMoreElements(); ) {
                ZipEntry entry = e.nextElement();
                String path = entry.getName();
                // matches() needs the whole lowercased name to end in one of the four extensions,
                // so "a.PNG" and "b.jpeg" count while "c.png.txt" and directory entries are
                // skipped.
                if (entry.isDirectory() || !path.toLowerCase().matches(".*\\.(png|jpe?g|gif|webp)")) {
                    continue;
                }
                // Only the file-name part is tested, so "sub/Preview.webp" becomes the icon and is
                // left out of entries; with several such files the last one enumerated wins.
                if (path.substring(path.lastIndexOf('/') + 1).toLowerCase().startsWith("preview.")) {
                    previewPath = path;
                } else {
                    list.add(new PackEntry(path));
                }
            }
        } finally {
            zip.close();
        }
        // Items are sorted by plain, case-sensitive String order of the full path, so "B.png"
        // comes before "a.png".
        Collections.sort(list, new java.util.Comparator<PackEntry>() {
            @Override
            public int compare(PackEntry a, PackEntry b) {
                return a.itemPath.compareTo(b.itemPath);
            }
        });
        entries = Collections.unmodifiableList(list);
        // This runs after sorting, so the fallback icon is the item with the smallest path.
        if (previewPath == null && !list.isEmpty()) {
            previewPath = list.get(0).itemPath;
        }
    }

    /** Decodes one image of the package, or null if it is missing or unreadable. */
    public Bitmap getBitmap(String itemPath) {
        if (itemPath == null) {
            return null;
        }
        ZipFile zip = null;
        InputStream in = null;
        try {
            // Each call opens its own ZipFile, so no handle is held between calls, at the cost of
            // rereading the zip directory every time.
            zip = new ZipFile(file);
            ZipEntry entry = zip.getEntry(itemPath);
            if (entry == null) {
                return null;
            }
            in = zip.getInputStream(entry);
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            return null;
        } finally {
            IoUtils.closeQuietly(in);
            IoUtils.closeQuietly(zip);
        }
    }

    public Drawable getDrawable(String itemPath) {
        Bitmap bitmap = getBitmap(itemPath);
        return bitmap == null ? null : new BitmapDrawable(MainApp.getInstance().getResources(), bitmap);
    }

    public Bitmap getPreview() {
        return getBitmap(previewPath);
    }
}
