package net.selvarel;

import android.content.Context;
import android.net.Uri;

import com.fennotix.MainApp;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

/**
 * Resource addresses used by image loading and sharing: "file://path", "assets://path",
 * "drawable://resId", "zip://archive#entry" and "zipcached://archive#zip://entry". A bare path
 * is a file. resolve() turns any of them into a plain file that another app can read.
 */
public final class PathUtils {

    public enum Scheme {
        FILE("file"), ASSETS("assets"), DRAWABLE("drawable"), ZIP("zip"), ZIPCACHED("zipcached");

        final String prefix;

        Scheme(String name) {
            this.prefix = name + "://";
        }

        public boolean belongsTo(String uri) {
            return uri != null && uri.startsWith(prefix);
        }

        public String wrap(String path) {
            return prefix + path;
        }

        /** The part after the prefix; a string without the prefix is returned unchanged. */
        public String crop(String uri) {
            return belongsTo(uri) ? uri.substring(prefix.length()) : uri;
        }
    }

    /** Open archives by path, closed by clearZipCache. */
    private static final Map<String, ZipFile> zipCache = new HashMap<String, ZipFile>();

    private PathUtils() {
    }

    private static Context context() {
        return MainApp.getInstance();
    }

    public static boolean isUri(String s) {
        int i = s == null ? -1 : s.indexOf("://");
        return i > 0 && s.substring(0, i).matches("[a-zA-Z][a-zA-Z0-9+.-]*");
    }

    public static String toFileUri(String path) {
        return Scheme.FILE.wrap(normalize(path));
    }

    public static String toUri(String path) { return toFileUri(path); }

    /** Absolute file path; a "file://" address gives its path. */
    public static String normalize(String path) {
        return path == null ? null : new File(Scheme.FILE.crop(path)).getAbsolutePath();
    }

    /** Re-addresses s from one scheme to another: a file path becomes "zip://path". */
    public static String toUriString(String s, Scheme from, Scheme to) {
        return to.wrap(from.crop(s));
    }

    public static String getAssetUrl(String assetPath) {
        return Scheme.ASSETS.wrap(assetPath);
    }

    public static boolean isAssetUri(String uri) {
        return Scheme.ASSETS.belongsTo(uri);
    }

    public static boolean isAssetUri(Uri uri) {
        return uri != null && isAssetUri(uri.toString());
    }

    public static boolean isDrawableUri(String uri) {
        return Scheme.DRAWABLE.belongsTo(uri);
    }

    /** The path part: scheme and "#entry" removed ("zip:///a.zip#b.png" gives "/a.zip"). */
    public static String getPath(String uri) {
        if (uri == null) {
            return null;
        }
        int i = uri.indexOf("://");
        String path = i > 0 && isUri(uri) ? uri.substring(i + 3) : uri;
        int hash = path.indexOf('#');
        return hash < 0 ? path : path.substring(0, hash);
    }

    public static String getPath(Uri uri) {
        return uri == null ? null : getPath(uri.toString());
    }

    public static String getFilePath(String key) { return getPath(key); }

    public static InputStream getAssetStream(String uri, Object extra) throws IOException {
        return context().getAssets().open(Scheme.ASSETS.crop(uri));
    }

    public static InputStream getDrawableStream(String uri, Object extra) {
        return context().getResources().openRawResource(Integer.parseInt(Scheme.DRAWABLE.crop(uri)));
    }

    /**
     * A stream whose extension marks an archive (zip, emj, skn) is replaced by the stream of the
     * archive's first image entry, which is what an image loader can show for a package.
     */
    public static InputStream wrapStream(InputStream stream, String ext, Object extra) throws IOException {
        if (!"zip".equals(ext) && !"emj".equals(ext) && !"skn".equals(ext)) {
            return stream;
        }
        ZipInputStream zin = new ZipInputStream(stream);
        for (ZipEntry e; (e = zin.getNextEntry()) != null; ) {
            if (!e.isDirectory() && MimeTypes.matchesMimeType(e.getName(), "image/*")) {
                return zin;
            }
        }
        zin.close();
        throw new IOException("no image in archive");
    }

    private static synchronized ZipFile zipFile(String path) throws IOException {
        ZipFile zip = zipCache.get(path);
        if (zip == null) {
            zip = new ZipFile(path);
            zipCache.put(path, zip);
        }
        return zip;
    }

    public static synchronized void clearZipCache() {
        for (ZipFile zip : zipCache.values()) {
            IoUtils.closeQuietly(zip);
        }
        zipCache.clear();
    }

    /** Opens any supported address. */
    public static InputStream openStream(String uri) throws IOException {
        if (isAssetUri(uri)) {
            return getAssetStream(uri, null);
        }
        if (isDrawableUri(uri)) {
            return getDrawableStream(uri, null);
        }
        if (Scheme.ZIP.belongsTo(uri) || Scheme.ZIPCACHED.belongsTo(uri)) {
            String entry = Scheme.ZIP.crop(uri.substring(uri.indexOf('#') + 1));
            ZipFile zip = zipFile(getPath(uri));
            ZipEntry e = zip.getEntry(entry);
            if (e == null) {
                throw new IOException("no entry " + entry + " in " + uri);
            }
            return zip.getInputStream(e);
        }
        if (isUri(uri) && !Scheme.FILE.belongsTo(uri)) {
            throw new IOException("unsupported address " + uri);
        }
        return new FileInputStream(getPath(uri));
    }

    private static File cacheDir() {
        return new File(context().getCacheDir(), "resolved");
    }

    /**
     * A plain file path holding the content of path: files as they are, other addresses copied once
     * into the cache. Gives path back when it can't be read.
     */
    public static String resolve(String path) {
        if (path == null || !isUri(path) || Scheme.FILE.belongsTo(path)) {
            return getPath(path);
        }
        String ext = StringUtils2.getExtension(path.substring(path.lastIndexOf('#') + 1));
        File out = new File(cacheDir(), Integer.toHexString(path.hashCode()) + (ext.isEmpty() ? "" : "." + ext));
        if (out.isFile()) {
            return out.getAbsolutePath();
        }
        InputStream in = null;
        OutputStream os = null;
        try {
            in = openStream(path);
            out.getParentFile().mkdirs();
            os = new FileOutputStream(out);
            IoUtils.copy(in, os);
            return out.getAbsolutePath();
        } catch (IOException | RuntimeException e) {
            IoUtils.closeQuietly(os);
            os = null;
            out.delete();
            return path;
        } finally {
            IoUtils.closeQuietly(in);
            IoUtils.closeQuietly(os);
        }
    }

    public static String getRealPath(String path) { return resolve(path); }

    /** Drops the files resolve() copied and closes the cached archives. */
    public static void clearCache() {
        clearZipCache();
        FileHelper.delete(cacheDir());
    }
}
