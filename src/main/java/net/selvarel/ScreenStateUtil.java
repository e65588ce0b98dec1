/*
 * Reports whether the screen is off through a PowerManager that is fetched once from the first
 * context passed in and then shared by every later call. A null context is reported as screen on.
 */
package net.selvarel;

import android.content.Context;
import android.os.PowerManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ScreenStateUtil {

    static private PowerManager powerManager;
    private static Logger logger = LoggerFactory.getLogger("LockCheckUtil");

     static private volatile boolean checked = false;
     static private Object powerLock = new Object();

    private static boolean isScreenOn(Context context) {
        // The lock makes sure only one thread creates the shared manager; later calls reuse it
        // without calling getSystemService again.
        synchronized (powerLock) {
            if (powerManager == null) {
                powerManager = (PowerManager) context
                        .getSystemService(Context.POWER_SERVICE);
            }
        }
        return powerManager.isScreenOn();
    }

    /**
     * 检查手机锁屏状态：
     * @param context
     * @return true：锁屏状态，false: 亮屏状态
     */
    public static  boolean isScreenOff(Context context) {
        if (context!=null ) {
            if (!isScreenOn(context)) {
                return true;
            }

        }
        return false;
    }
}
