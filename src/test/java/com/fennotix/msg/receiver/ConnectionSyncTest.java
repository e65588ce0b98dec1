/*
 * Checks that a connectivity change makes ConnectionChangeReceiver load the skin and sticker
 * catalogues from the ImeBackend. The receiver's manifest registration is checked first. Then
 * onReceive is called directly, and the test polls until both catalogues reach the expected sizes.
 */
package com.fennotix.msg.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;

import net.selvarel.EmotionManager;
import net.selvarel.SkinManager;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.ImeBackend;

/** J52: a connectivity change fills the empty skin and sticker catalogues from the server. */
@RunWith(RobolectricTestRunner.class)
public class ConnectionSyncTest {

    @BeforeClass
    public static void server() throws Exception {
        // Only the running server is needed; its address is not kept here.
        ImeBackend.startOnFreePort();
    }

    static boolean synced() {
        // True once both catalogues hold the counts this test expects from the server: five skins
        // and four sticker packages.
        return SkinManager.getInstance().getNormalSkinsCopy().size() == 5
                && EmotionManager.getInstance().getEmotionPackages().size() == 4;
    }

    @Test
    public void connectivityChangeSyncsTheEmptyCatalogues() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent change = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);
        // The first receiver the manifest resolves for the connectivity action must be this one,
        // so the direct call below matches real delivery.
        assertEquals(ConnectionChangeReceiver.class.getName(),
                app.getPackageManager().queryBroadcastReceivers(change, 0).get(0).activityInfo.name);
        // delivered by hand: idling the main looper would also start the start-up's own syncs
        new ConnectionChangeReceiver().onReceive(app, change);
        // Polls for up to 1200 × 25 ms, 30 s in all, since the downloads run off the test thread.
        for (int i = 0; i < 1200 && !synced(); i++) {
            Thread.sleep(25);
        }
        assertTrue(synced());
    }
}
