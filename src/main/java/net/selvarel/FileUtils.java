/*
 * Writes bitmaps and streams out as bytes or files and hands out folder paths under the app's
 * caches. writeStream is the single file writer that copyFile builds on. The folder helpers create
 * their folder before returning its absolute path, so callers can write into it at once.
 */
package net.selvarel;

import android.content.Context;
import android.graphics.Bitmap;

import com.fennotix.MainApp;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/** Files handed to other apps (share, WeChat thumbnails) and scratch files. */
public final class FileUtils {

    private FileUtils() {
    }

    /** PNG bytes of the bitmap, recycling it afterwards when asked. */
    public static byte[] toByteArray(Bitmap bitmap, boolean recycle) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value 100 has no effect. The encoded bytes are complete
        // before the bitmap may be recycled below.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        if (recycle) {
            bitmap.recycle();
        }
        return out.toByteArray();
    }

    public static boolean copyFile(String from, String to) {
        InputStream in = null;
        try {
            in = new FileInputStream(from);
            // Any IOException, whether from opening or from copying, is reported only as false.
            writeStream(to, in);
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            IoUtils.closeQuietly(in);
        }
    }

    /** Writes the stream to path, creating parent folders; the stream is not closed. */
    public static void writeStream(String path, InputStream in) throws IOException {
        File file = new File(path);
        File parent = file.getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        OutputStream out = new FileOutputStream(file);
        try {
            IoUtils.copy(in, out);
        } finally {
            // The output file is always closed, even when the copy fails; the input stream stays
            // open and belongs to the caller.
            out.close();
        }
    }

    /** App-private scratch folder. */
    public static String getTempDir() {
        return dir(MainApp.getInstance().getCacheDir(), "tmp");
    }

    /** Folder for files shared with other apps: external cache when there is one. */
    public static String getExportDir() {
        Context c = MainApp.getInstance();
        File base = c.getExternalCacheDir();
        // getExternalCacheDir returns null when external storage is unavailable, so the internal
        // cache is the fallback.
        return dir(base != null ? base : c.getCacheDir(), "export");
    }

    private static String dir(File base, String name) {
        File d = new File(base, name);
        // mkdirs returns false when the folder already exists, so its result is not used and the
        // path is returned either way.
        d.mkdirs();
        return d.getAbsolutePath();
    }
}
