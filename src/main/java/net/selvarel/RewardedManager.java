/*
 * Keeps one lazily created instance, reached through getInstance, holding a ready flag and a
 * counter.
 */
package net.selvarel;

import android.content.Context;
import android.view.WindowManager;

import com.fennotix.MainApp;

import java.util.concurrent.atomic.AtomicInteger;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RewardedManager {

    private static volatile RewardedManager instance;
    private static WindowManager windowManager;
    private final static Logger log = LoggerFactory.getLogger("RewardedMgr");
    private boolean ready;
    private AtomicInteger counter;

    private RewardedManager() {
        counter = new AtomicInteger();
    }

    /**
     * Double-checked locking on the class, relying on the volatile instance field; the static
     * windowManager is fetched again from MainApp on every call, before the check.
     */
    public static RewardedManager getInstance() {
        windowManager = (WindowManager) MainApp.getInstance().getSystemService(Context.WINDOW_SERVICE);
        if (instance == null) {
            synchronized (RewardedManager.class) {
                if (instance == null) {
                    instance = new RewardedManager();
                }
            }
        }
        return instance;
    }

    public boolean isReady() {
        return ready;
    }

    public boolean canShow() {
        return true;
    }
}
