/*
 * Walks external storage depth-first from its root and adds one DownloadItem for each folder that
 * directly holds pictures. Deeper folders are added as the walk reaches them, so the list follows
 * listFiles order, which is not sorted.
 */
package net.selvarel;

import android.app.Activity;
import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Finds the picture folders on external storage for "my stickers". Each folder holding .jpg,
 * .jpeg, .png or .gif files becomes one item: url = folder path, localPath = its first picture
 * (the cover), size = number of pictures. Hidden folders and Android/ are skipped.
 */
public class StickerStorage {

    static final int MAX_DEPTH = 5;

    public static List<DownloadItem> loadStickers(Activity activity) {
        final List<DownloadItem> folders = new ArrayList<DownloadItem>();
        scan(Environment.getExternalStorageDirectory(), 0, folders);
        return folders;
    }

    // the same test as FolderImageFragment's, which lists the pictures of a folder
    static boolean isPicture(String n) {
        // The match is case-sensitive, so "IMG.JPG" does not count.
        return n.endsWith(".jpg") || n.endsWith(".jpeg") || n.endsWith(".png") || n.endsWith(".gif");
    }

    static void scan(File dir, int depth, List<DownloadItem> folders) {
        final File[] files = dir.listFiles();
        // listFiles returns null for a folder that cannot be read. Such a folder is skipped along
        // with its subfolders.
        if (files == null) {
            return;
        }
        DownloadItem folder = null;
        for (File file : files) {
            final String name = file.getName();
            if (file.isDirectory()) {
                // Folders at depth 5 are still searched for pictures but not descended into.
                // Android is skipped only directly under the root.
                if (depth < MAX_DEPTH && !name.startsWith(".") && !(depth == 0 && name.equals("Android"))) {
                    scan(file, depth + 1, folders);
                }
            } else if (isPicture(name)) {
                if (folder == null) {
                    folder = new DownloadItem();
                    folder.setUrl(dir.getPath());
                    folder.setLocalPath(file.getPath());
                    folders.add(folder);
                }
                folder.setSize(folder.getSize() + 1);
            }
        }
    }

}
