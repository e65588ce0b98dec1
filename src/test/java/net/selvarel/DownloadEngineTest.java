/*
 * Each test opens the sticker store through StoreTestSupport and waits until package 4 has come
 * from the catalogue and the list holds five rows. It then prepares the device or the catalogue
 * and clicks a row's download button. download waits until DownloadManager reports status -1 for
 * the package's key, and the test then checks the stored file, the progress broadcasts, the toast
 * and the row's views. placeOnDevice writes a package's leading bytes to the path the download
 * will use, which is how an earlier interrupted or finished download is reproduced.
 */
package net.selvarel;

import static net.selvarel.StoreTestSupport.row;
import static net.selvarel.StoreTestSupport.fromServer;
import static net.selvarel.StoreTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import emoji.input.freekeyboard.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * J53: the download engine behind the stores. A package is fetched with progress and kept only when
 * its md5 matches; a file that fails the check is reported as failed; a truncated file left on the
 * device is completed, a complete one is taken as it is.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadEngineTest {
    EmotionManager emotions;
    RecyclerView store;

    @BeforeClass
    public static void startServer() throws Exception {
        // One server serves every test in the class; the store itself is reopened before each
        // test.
        StoreTestSupport.startServer();
    }

    @Before
    public void openStickerStore() throws Exception {
        emotions = EmotionManager.getInstance();
        store = (RecyclerView) StoreTestSupport.show(new StickerStoreFragment()).getView();
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Waiting for five items as well as package 4 ensures every row the tests click is
                // already in the adapter.
                return fromServer(emotions.getEmotionPackage("4")) && store.getAdapter().getItemCount() == 5;
            }
        });
    }

    /** Starts the pack's download from its row and waits until the row settles. */
    void download(String id) throws Exception {
        // Only starts the download; the click returns before any bytes arrive.
        row(store, id).findViewById(R.id.oe).performClick();
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // the list is laid out while the download runs, as the screen would be
                return row(store, id) != null && DownloadManager.getInstance().getStatus(EmotionManager.emotionKey(id)) == -1;
            }
        });
    }

    /** Puts the first bytes of the pack's file where the download will write it. */
    File placeOnDevice(DownloadInfo info, int length) throws Exception {
        byte[] bytes = new byte[length];
        InputStream in = new URL(info.getUrl()).openStream();
        // The empty loop body is meant: the update step does the reading, each read filling from
        // offset n until length bytes are in.
        for (int n = 0; n < length; n += in.read(bytes, n, length - n)) {
        }
        in.close();
        // Uses the same getEmotionPath and file name as the download, so the engine meets these
        // bytes at its own target.
        File local = new File(emotions.getEmotionPath(info.getFileName()));
        FileOutputStream out = new FileOutputStream(local);
        out.write(bytes);
        out.close();
        return local;
    }

    @Test
    public void truncatedFileIsCompletedWithProgress() throws Exception {
        // Package 3's download info gives the URL, length and md5; for a length of 1000 bytes, 500
        // are placed first.
        DownloadInfo info = emotions.getEmotionPackage("3").getDeserialized().getDownloadInfo();
        // half of the package is already on the device from an interrupted download
        File local = placeOnDevice(info, (int) info.getLength() / 2);

        final List<Long> progress = new ArrayList<>();
        // Registered before the download starts so every progress broadcast, the last one
        // included, is recorded.
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                progress.add(SkinPackageRecordBase.getProgressFromIntent(intent));
            }
        }, new IntentFilter("emoji.input.freekeyboard.ACTION_EMOTION_DOWNLOAD_PROGRESS"));
        download("3");
        assertTrue(emotions.getEmotionPackage("3").hasLocalFile());
        // A matching md5 on the file on disk shows the kept half and the fetched rest join into
        // the exact package.
        assertEquals(info.getMd5(), Md5Util.md5Hex(local));
        // Progress counts bytes of the whole file, not of the missing part, so the last value
        // equals the full length even with half already there.
        assertEquals(info.getLength(), (long) progress.get(progress.size() - 1));
        assertEquals(View.VISIBLE, row(store, "3").findViewById(R.id.oi).getVisibility());
    }

    @Test
    public void completeFileOnTheDeviceIsTakenWithoutFetching() throws Exception {
        DownloadInfo info = emotions.getEmotionPackage("1").getDeserialized().getDownloadInfo();
        placeOnDevice(info, (int) info.getLength());
        // The URL now names gone.zip, so the package can end up stored only if the full local file
        // is accepted as it is.
        info.setUrl(StoreTestSupport.backend.address + "/files/gone.zip");
        download("1");
        assertTrue(emotions.getEmotionPackage("1").hasLocalFile());
    }

    @Test
    public void packageFailingTheMd5CheckIsReportedAsFailed() throws Exception {
        // the catalogue promises other bytes than the server sends
        emotions.getEmotionPackage("4").getDeserialized().getDownloadInfo().setMd5("0123456789abcdef0123456789abcdef");
        download("4");
        // A failed check keeps no local path, shows string dq as a toast, shows oe again and hides
        // oi.
        assertFalse(emotions.getEmotionPackage("4").hasLocalPath());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.dq), ShadowToast.getTextOfLatestToast());
        View row = row(store, "4");
        assertEquals(View.VISIBLE, row.findViewById(R.id.oe).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.oi).getVisibility());
    }
}
