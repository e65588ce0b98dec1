/*
 * Singleton that answers two questions by polling the system each time: isInstalling looks at the
 * top running task, and isReady reads the secure accessibility setting. It holds only the
 * application context from MainApp, created on the first getInstance call, so every answer
 * reflects the system at that moment.
 */
package net.selvarel;

import android.app.ActivityManager;
import android.content.Context;
import android.provider.Settings;

import com.fennotix.MainApp;

import java.util.List;

/**
 * State of package installs for the skin installer: whether the system installer is on screen now
 * (an install is going on), and whether an accessibility service of this app that can confirm
 * installs by itself is switched on.
 */
public class AutoInstallHelper {

    private static AutoInstallHelper instance;

    final Context context;

    /**
     * Lazy creation under the class lock, so concurrent first calls still get one instance.
     */
    public static synchronized AutoInstallHelper getInstance() {
        if (instance == null) {
            instance = new AutoInstallHelper(MainApp.getInstance());
        }
        return instance;
    }

    AutoInstallHelper(Context context) {
        this.context = context;
    }

    public boolean isInstalling() {
        try {
            // Only the topmost task is requested.
            final List<ActivityManager.RunningTaskInfo> tasks = ((ActivityManager) context
                    .getSystemService(Context.ACTIVITY_SERVICE)).getRunningTasks(1);
            // Matches by package suffix, so any package whose name ends in packageinstaller counts
            // as an install in progress.
            return tasks != null && !tasks.isEmpty() && tasks.get(0).topActivity != null
                    && tasks.get(0).topActivity.getPackageName().endsWith("packageinstaller");
        } catch (Exception e) {
            // Any failure, such as a missing service, is reported as not installing.
            return false;
        }
    }

    public boolean isReady() {
        final String services = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
        // The setting lists enabled services as package/class names, so a match on this package
        // plus a slash accepts any enabled service of this app; a null setting means none.
        return services != null && services.contains(context.getPackageName() + "/");
    }

}
