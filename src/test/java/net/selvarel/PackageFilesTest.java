/*
 * Covers the file steps that downloads and packages depend on: Md5Util's hash of a file,
 * FileHelper's zip detection, unpacking, case-blind search and folder replacement,
 * DictionaryManager loading from a moved folder, and PathUtils turning pack, file and asset
 * addresses into readable paths. Zips are built on the fly in the app's files folder, and each
 * test uses its own file names.
 */
package net.selvarel;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The file rules downloads and packages rest on: the md5 check of a download, unpacking a zipped
 * language package into "<file>.dir" and finding its dictionary there, replacing a package folder,
 * and turning a sticker's "zip://pack#entry" address into a plain file to share.
 */
@RunWith(RobolectricTestRunner.class)
public class PackageFilesTest {

    private final File dir = RuntimeEnvironment.getApplication().getFilesDir();

    /**
     * Entries come in name and content pairs. An odd count would throw at entries[i + 1].
     */
    private File zip(String name, String... entries) throws IOException {
        File f = new File(dir, name);
        ZipOutputStream out = new ZipOutputStream(new FileOutputStream(f));
        for (int i = 0; i < entries.length; i += 2) {
            out.putNextEntry(new ZipEntry(entries[i]));
            out.write(entries[i + 1].getBytes("UTF-8"));
        }
        out.close();
        return f;
    }

    private static String text(File f) throws IOException {
        return new String(Files.readAllBytes(f.toPath()), "UTF-8");
    }

    @Test
    public void downloadIsCheckedThenUnpackedAndItsDictionaryFound() throws IOException {
        File pkg = zip("pkg", "EN_US/en_us.dict", "hello 100", "readme.txt", "x");
        File plain = new File(dir, "plain");
        Files.write(plain.toPath(), "abc".getBytes("UTF-8"));
        // DownloadManager compares the server's lower-case hex md5 with the file's.
        assertEquals("900150983cd24fb0d6963f7d28e17f72", Md5Util.md5Hex(plain));
        // A file that does not exist gives null rather than an exception.
        assertNull(Md5Util.md5Hex(new File(dir, "missing")));

        // LanguageManager: only zips are unpacked, into "<file>.dir", where "<lang>.dict" is looked for.
        assertTrue(FileHelper.isZipFile(pkg));
        assertFalse(FileHelper.isZipFile(plain));
        // A directory is not taken for a zip.
        assertFalse(FileHelper.isZipFile(dir));
        File out = new File(pkg + ".dir");
        assertTrue(FileHelper.unzip(pkg, out));
        // The entry was stored as "EN_US/en_us.dict" and is found as "en_US.dict", so findFiles
        // searches subfolders and ignores case.
        File[] dicts = FileHelper.findFiles(out, "en_US.dict");
        assertEquals(1, dicts.length);
        assertEquals("hello 100", text(dicts[0]));

        // A truncated download and an entry that climbs out of the folder both fail the unpack.
        File cut = new File(dir, "cut");
        // Only the first 40 bytes are kept, so the archive is cut short.
        Files.write(cut.toPath(), Arrays.copyOf(Files.readAllBytes(pkg.toPath()), 40));
        assertFalse(FileHelper.unzip(cut, new File(dir, "cut.dir")));
        assertFalse(FileHelper.unzip(zip("evil", "../evil.txt", "x"), new File(dir, "evil.dir")));
        // The failed unpack must also have written nothing outside its target folder.
        assertFalse(new File(dir, "evil.txt").exists());

        // DictionaryManager moves a downloaded folder over the old ".dir".
        File fresh = new File(dir, "fresh");
        assertTrue(FileHelper.unzip(zip("fresh.zip", "new.dict", "n"), fresh));
        // The old ".dir" held EN_US and readme.txt. After the move, only the new entry is left, so
        // the old contents are replaced, not merged.
        assertTrue(FileHelper.moveFile(fresh, out));
        assertArrayEquals(new String[]{"new.dict"}, out.list());
    }

    @Test
    public void dictionaryFolderMovedToDirLoads() throws IOException {
        // As DictionaryManager's onPostProcess leaves an unpacked download: only "<path>.dir" is left.
        File cell = new File(dir, "cell");
        assertTrue(FileHelper.unzip(zip("cell.zip", "en_US.dict", "hello 100"), cell));
        assertTrue(FileHelper.moveFile(cell, new File(cell + ".dir")));
        // loadDictionary is given the path without ".dir" and must find the moved folder beside
        // it.
        assertNotNull(DictionaryManager.loadDictionary(cell.getPath(), Locale.US));
    }

    @Test
    public void stickerAddressesResolveToPlainFiles() throws IOException {
        File pack = zip("pack.zip", "s/1.png", "png1");
        // The address EmotionUtil gives a sticker inside a downloaded pack.
        String uri = Uri.parse(PathUtils.toUriString(PathUtils.normalize(pack.getPath()),
                PathUtils.Scheme.FILE, PathUtils.Scheme.ZIP) + "#s/1.png").toString();
        // getPath drops the scheme and the entry, leaving the pack's absolute path.
        assertEquals(pack.getAbsolutePath(), PathUtils.getPath(uri));
        String shared = PathUtils.resolve(uri);
        // resolve extracts the entry into a separate file, so its result differs from the address
        // and holds the entry's bytes.
        assertNotEquals(uri, shared);
        assertEquals("png1", text(new File(shared)));

        // A plain file address resolves to the file's own absolute path, and an asset is copied
        // out to a non-empty file.
        assertEquals(pack.getAbsolutePath(), PathUtils.resolve(PathUtils.toFileUri(pack.getPath())));
        String asset = PathUtils.resolve(PathUtils.getAssetUrl("api_giphy_logo.png"));
        assertTrue(new File(asset).length() > 0);
        // What can't be read is handed back as it was.
        String missing = uri.replace("1.png", "2.png");
        assertEquals(missing, PathUtils.resolve(missing));
    }
}
