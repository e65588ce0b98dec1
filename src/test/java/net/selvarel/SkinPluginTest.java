/*
 * Follows a skin plugin from the server through download, system install and launch. The test
 * waits for the server's catalogue to reach SkinManager, then taps the o4 view on row "21" of the
 * keyboard's skin picker and expects a view intent for the downloaded APK. Next it installs the
 * package in Robolectric's package manager and broadcasts PACKAGE_ADDED. It then expects the
 * pending list to be empty and the picker to mark "21" as installed. A final tap on the row's p4
 * view must start the plugin's main action.
 */
package net.selvarel;

import static net.selvarel.StoreTestSupport.fromServer;
import static net.selvarel.StoreTestSupport.row;
import static net.selvarel.StoreTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;

import com.fennotix.core.dict.ImeTestSupport;
import com.fennotix.ui.activity.MainActivity;

import emoji.input.freekeyboard.R;

import java.util.Collections;
import java.util.concurrent.Callable;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J10: a skin plugin (an app package) from the server is downloaded from the keyboard's picker, installed and opened. */
@RunWith(RobolectricTestRunner.class)
public class SkinPluginTest {
    /**
     * The package the test installs and expects the open intent to target.
     */
    static final String PLUGIN = "emoji.input.freekeyboard.skin.neon";

    @BeforeClass
    public static void startServer() throws Exception {
        StoreTestSupport.startServer();
    }

    @Test
    public void downloadsInstallsAndOpensASkinPlugin() throws Exception {
        final Application app = RuntimeEnvironment.getApplication();
        StoreTestSupport.keyboardShown();
        // the app's screen is in front: the system installer is asked for only over it
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(app, MainActivity.class);
        // The task list is set through the activity manager's shadow, so the app's code sees
        // MainActivity as the top activity.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
        final SkinManager skins = SkinManager.getInstance();
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Waits for exactly one top external skin that comes from the server's catalogue
                // rather than the built-in seeds.
                return skins.getTopExternalSkins().size() == 1 && fromServer(skins.getTopExternalSkins().get(0));
            }
        });

        RecyclerView picker = StoreTestSupport.openSkinPicker();
        // The picker's adapter holds six items once the catalogue has arrived.
        assertEquals(6, picker.getAdapter().getItemCount());
        row(picker, "21").findViewById(R.id.o4).performClick();
        final Intent[] install = new Intent[1];
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Intent started = shadowOf(app).getNextStartedActivity();
                // getNextStartedActivity consumes each intent it returns, so each poll keeps the
                // first ACTION_VIEW intent and skips other intents. The one-element array lets the
                // anonymous class store the intent while capturing only a final local.
                install[0] = started != null && Intent.ACTION_VIEW.equals(started.getAction()) ? started : install[0];
                return install[0] != null;
            }
        });
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        String apk = skins.getSkinFilePath(skins.findExternalSkinById("21").getMd5());
        // The installer is handed a file URI for the path SkinManager keeps under skin "21"'s md5,
        // which is where the download was written.
        assertEquals(Uri.fromFile(new java.io.File(apk)), install[0].getData());

        // the system installs it: the pending install is done, and the picker opens the plugin
        PackageInfo plugin = new PackageInfo();
        plugin.packageName = PLUGIN;
        shadowOf(app.getPackageManager()).installPackage(plugin);
        // The broadcast is sent here and the looper idled, so the app's receiver handles the new
        // package before the pending list is checked.
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + PLUGIN)));
        ImeTestSupport.idle();
        assertTrue(skins.getPendingPackages().isEmpty());
        StoreTestSupport.openSkinPicker(); // it checks which plugins are installed when it opens
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The status map may have no entry for "21" yet, and Boolean.TRUE.equals returns
                // false on that null instead of throwing.
                return Boolean.TRUE.equals(skins.getInstallStatus().get("21"));
            }
        });
        // Reopened so the list's rows reflect the updated install status.
        picker = StoreTestSupport.openSkinPicker();
        // Clears earlier started intents, so the next intent read is the one from the p4 tap.
        shadowOf(app).clearNextStartedActivities();
        row(picker, "21").findViewById(R.id.p4).performClick();
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals("emoji.input.freekeyboard.plugin.MAIN", open.getAction());
        assertEquals(PLUGIN, open.getPackage());
        // Besides naming the plugin package, the open intent carries the keyboard's own package
        // under "ime_package_name".
        assertEquals(app.getPackageName(), open.getStringExtra("ime_package_name"));
    }
}
