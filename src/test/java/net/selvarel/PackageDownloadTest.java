/*
 * Starts ImeBackend once for the class and checks two download paths from end to end. Each
 * manager's own start-up sync must list a record whose info URL points at this backend. A download
 * is then started with an Outcome listener, and the test runs the main looper until the listener
 * reports. Results are read from disk (the pack's images, the unpacked dictionary) and, for
 * stickers, from the events the backend recorded.
 */
package net.selvarel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.ImeBackend;

/**
 * The sticker and language stores list their packages at start-up through ImeServiceApi from the
 * server stand-in, and DownloadManager fetches one of each (md5-checked) for its manager to read.
 * (Skins: SkinStoreTest.)
 */
@RunWith(RobolectricTestRunner.class)
public class PackageDownloadTest {
    /**
     * Started before any test. Its address must prefix the URLs of the records the tests accept.
     */
    static ImeBackend backend;

    @BeforeClass
    public static void startServer() throws IOException {
        backend = ImeBackend.startOnFreePort();
    }

    /** Runs the main looper's posted work until the value is there (30 s at most). */
    static <T> T await(Callable<T> value) throws Exception {
        // The value is checked once before any idling, so a value already present returns at once.
        // 1500 rounds of 20 ms give the 30 s bound, after which null is returned and the caller's
        // assertion fails.
        T v = value.call();
        for (int i = 0; i < 1500 && v == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
            v = value.call();
        }
        return v;
    }

    /** The record with the id once the manager's own start-up sync has brought it from the stand-in. */
    static <R extends SkinPackageRecordBase<?>> R listed(Callable<List<R>> records, String id) throws Exception {
        return await(() -> {
            for (R r : records.call()) {
                // Records with this id are passed over until their URL points at this backend's
                // files, so only the result of the sync is accepted.
                if (id.equals(r.getId()) && r.getPackageInfoUrl().startsWith(backend.address + "/files/")) {
                    return r;
                }
            }
            return null;
        });
    }

    /** A download's outcome: true on success (path: the local file), false on failure, null while it runs. */
    static class Outcome extends DownloadManager.DownloadListener implements Callable<Boolean> {
        /**
         * volatile so that a write from the thread that reports the download is seen by the
         * polling test thread.
         */
        volatile Boolean ok;
        String path;

        @Override
        public void onSuccess(DownloadManager.DownloadItem item) {
            // path is written before ok. Once the volatile ok reads true, the path is visible as
            // well.
            path = item.localPath;
            ok = true;
        }

        @Override
        public void onFailed(DownloadManager.DownloadItem item, boolean cancelled, String msg) {
            ok = false;
        }

        @Override
        public Boolean call() {
            return ok;
        }
    }

    @Test
    public void stickerPackIsListedAndDownloaded() throws Exception {
        EmotionManager emotions = EmotionManager.getInstance();
        assertEquals("Corgi", listed(emotions::getEmotionPackages, "2").getName());

        Outcome outcome = new Outcome();
        assertTrue(emotions.downloadEmotionPackage("2", outcome));
        // await returns the listener's flag: TRUE on success, FALSE on failure, null after 30 s
        // with no report.
        assertEquals(Boolean.TRUE, await(outcome));
        // the pack's images (preview.png is its icon, not an item); the download is reported to the server
        assertEquals(3, new ImagePack(3, "2", new File(outcome.path)).entries.size());
        // The ternary turns false into null, so await keeps polling until the event shows up among
        // those the backend recorded.
        assertEquals(Boolean.TRUE, await(() -> backend.events.stream()
                .anyMatch(e -> e.contains("\"emotion_download\"") && e.contains("\"identifier\":\"2\"")) ? true : null));
    }

    @Test
    public void languageIsListedDownloadedAndUnpacked() throws Exception {
        LanguageManager languages = LanguageManager.getInstance();
        assertEquals(backend.address + "/files/73228000c943e84d183039af30f6c0cd--FR.dir",
                listed(languages::getLanguageRecords, "FR").getPackageInfoUrl());

        Outcome outcome = new Outcome();
        assertTrue(languages.startDownload("FR", outcome));
        assertEquals(Boolean.TRUE, await(outcome));
        // The package must be unpacked into the folder named after the download plus ".dir",
        // holding the French dictionary file.
        assertTrue(new File(outcome.path + ".dir/fr.dict").isFile());
        assertTrue(LanguageManager.loadDictionaryFile(outcome.path, "fr").isInDictionary("les"));
    }
}
