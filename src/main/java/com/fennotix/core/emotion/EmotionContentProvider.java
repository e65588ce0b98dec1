/*
 * Serves files to other apps through content URIs, read-only. toEmotionUriString records a file's
 * absolute path in a shared set and builds a content URI carrying that path. openFile and query
 * accept a URI only when its path is in the set and is a regular file. getType guesses the MIME
 * type from the extension, and all write operations throw.
 */
package com.fennotix.core.emotion;

import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Lets other apps read the sticker, GIF and video files that the keyboard shares with them.
 * A file is served only after UriStrings.toEmotionUriString handed out its content URI, and
 * only for reading. The manifest declares this provider (any authority; it is looked up).
 */
public class EmotionContentProvider extends ContentProvider {
    /**
     * Written by the keyboard and read when other apps call in, hence synchronized; paths are only
     * ever added, never removed.
     */
    static final Set<String> sharedPaths = Collections.synchronizedSet(new HashSet<String>());

    public static class UriStrings {
        /** content://authority/absolute/path of a file to share. */
        public static String toEmotionUriString(Context context, String path) {
            // The absolute form is stored, the same form fileOf checks against.
            String absolute = new File(path).getAbsolutePath();
            sharedPaths.add(absolute);
            return new Uri.Builder().scheme("content").authority(authority(context)).path(absolute).build().toString();
        }

        static String authority(Context context) {
            try {
                // The authority is read from the manifest entry of this provider; package name
                // plus ".emotion" is used only if the component is not found.
                return context.getPackageManager().getProviderInfo(
                        new ComponentName(context, EmotionContentProvider.class), 0).authority;
            } catch (PackageManager.NameNotFoundException e) {
                return context.getPackageName() + ".emotion";
            }
        }
    }

    private File fileOf(Uri uri) throws FileNotFoundException {
        String path = uri.getPath();
        File file = path == null ? null : new File(path);
        // A missing path, a path never handed out and anything that isn't a regular file all fail
        // the same way.
        if (file == null || !sharedPaths.contains(file.getAbsolutePath()) || !file.isFile()) {
            throw new FileNotFoundException(String.valueOf(uri));
        }
        return file;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        // Any mode containing "w" ("w", "rw", "rwt") is refused; null is treated as read.
        if (mode != null && mode.contains("w")) {
            throw new FileNotFoundException("read only: " + uri);
        }
        return ParcelFileDescriptor.open(fileOf(uri), ParcelFileDescriptor.MODE_READ_ONLY);
    }

    @Override
    public String getType(Uri uri) {
        String ext = MimeTypeMap.getFileExtensionFromUrl(uri.toString());
        // The extension is lower-cased first, so "clip.GIF" looks up "gif"; unknown types fall
        // back to octet-stream.
        String type = ext == null ? null : MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext.toLowerCase());
        return type != null ? type : "application/octet-stream";
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        File file;
        try {
            file = fileOf(uri);
        } catch (FileNotFoundException e) {
            // An unknown or unshared file gives a null cursor rather than an exception.
            return null;
        }
        // The projection is ignored; the cursor always has exactly the name and size columns and
        // one row.
        MatrixCursor cursor = new MatrixCursor(new String[]{OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE});
        cursor.addRow(new Object[]{file.getName(), file.length()});
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Writes throw rather than report zero rows.
        throw new UnsupportedOperationException("read only");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("read only");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("read only");
    }
}
