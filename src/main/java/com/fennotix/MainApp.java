/*
 * Boots the app when the process starts. onCreate records the start time and the static instance,
 * then starts analytics, crash reporting, preferences, logging, UI, ad, skin and language services
 * in a fixed order, timing and logging each step. Most steps are wrapped so that a failure is
 * logged and startup carries on. It then starts a plugin load whose success callback initializes
 * the Xapp SDK, and it schedules more setup five seconds later on the main thread. The class also
 * keeps a list of live activities, a per-class component cache filled on first request, and two
 * task executors, and it frees image memory when memory runs low.
 */
package com.fennotix;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.bumptech.glide.Glide;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.tendcloud.tenddata.TCAgent;
import com.fennotix.msg.service.StatusService;
import com.fennotix.ui.activity.SetupActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.selvarel.BaseApplication;
import net.selvarel.SdkInitializer;
import net.selvarel.Analytics;
import net.selvarel.StartupHelper;
import net.selvarel.CrashReporter;
import net.selvarel.LanguageManager;
import net.selvarel.SharedPrefs;
import net.selvarel.SkinManager;
import net.selvarel.AdManager3;
import net.selvarel.StatAgent;
import net.selvarel.AndroidUtils;
import net.selvarel.TaskExecutor;
import net.selvarel.ImageLoaderHelper;
import net.selvarel.ComponentModule;
import net.selvarel.LogUtil;
import net.selvarel.ViewUtil;
import net.launch.LaunchRedirectActivity;
import net.selvarel.XappSdk;
import net.selvarel.PluginLoader;

import gcm.GcmService;

public class MainApp extends BaseApplication {

    /**
     * Wall-clock milliseconds taken at the start of onCreate; it stays 0 until then.
     */
    public static long appStartTime = 0;
    private TaskExecutor commonExecutor = new TaskExecutor("CommonExecutor", 6);
    private TaskExecutor localExecutor = new TaskExecutor("LocalExecutor", 5);
    /**
     * Filled by addActivity, pruned by removeActivity and scanned by finishActivities. It is not
     * synchronized, and an entry stays until removeActivity is called for it.
     */
    private List<Activity> activities = new ArrayList<>();
    private String processName;
    /**
     * Assigned in onCreate, so getInstance returns null before then.
     */
    private static MainApp instance;
    /**
     * A Handler built without a Looper binds to the constructing thread's looper. The application
     * object is constructed on the main thread, so posted work runs there.
     */
    final Handler mainHandler = new Handler();
    /**
     * Maps each requested class to its single initialized instance; only getComponent fills it.
     */
    final HashMap<Class<?>, Object> instanceCache = new HashMap<>();
    /**
     * Captured when the application object is constructed, on the main thread; isMainThread
     * compares against it.
     */
    final long mainThreadId = Thread.currentThread().getId();

    public static void installCrashHandler() {
        // The current default handler is captured before being replaced, so it can still be called
        // through this closure.
        final Thread.UncaughtExceptionHandler previousHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread t, Throwable e) {
                // The handler saved from before installation is given the exception, so a crash
                // reporter installed earlier keeps seeing uncaught exceptions once this runs.
                if (previousHandler != null) {
                    previousHandler.uncaughtException(t, e);
                    return;
                }
                // Reached only when no handler was installed before this one.
                e.printStackTrace();
                if(MainApp.getInstance().isMainThread(t)){
                    // With no earlier handler, only an uncaught throwable on the thread that created
                    // this application, the main thread, ends the process; on other threads the
                    // trace is printed and the thread just dies while the app keeps running.
                    android.os.Process.killProcess(android.os.Process.myPid());    //结束进程之前可以把你程序的注销或者退出代码放在这段代码之前
                    System.exit(10);
                }
            }
        });
    }

    public static MainApp getInstance() {
        return instance;
    }

    /**
     * Each of the three steps is timed separately. Nothing here catches exceptions, so if
     * GcmService.init throws, the two later steps are skipped and the exception reaches the try in
     * onCreate.
     */
    private void initNewSdk() {
        long start = System.currentTimeMillis();
        GcmService.init(this);
        Log.i("MainApp", "GcmService init used : " + (System.currentTimeMillis() - start));

        long launchTargetStart = System.currentTimeMillis();
        LaunchRedirectActivity.setTargetActivity(SetupActivity.class);
        Log.i("MainApp", "Start init used : " + (System.currentTimeMillis() - launchTargetStart));

        long startupLoadingStart = System.currentTimeMillis();
        // Passes the configuration produced by an empty builder, i.e. the builder's defaults.
        StartupHelper.startLoading(this, new StartupHelper.Config.Builder().build());
        Log.i("MainApp", "InPlatSdk init used : " + (System.currentTimeMillis() - startupLoadingStart));

    }

    /**
     * Called only from the plugin loader's onSuccess. Error is caught as well as Exception, so
     * failures such as linkage errors while starting the SDK are logged and reported without
     * escaping.
     */
    private void initXapp() {
        try {
            // The event is logged before init, so it is recorded even when init then fails.
            Analytics.getInstance(this).logEvent("XappSdk_Init","");
            XappSdk.init(MainApp.this);
        } catch (Exception e) {
            Analytics.getInstance(MainApp.getInstance()).logEvent("Loader_Load_Error",e.getMessage());
            CrashReporter.report(e);
            Log.e("MainApp", "xapp init error : " + e.getMessage());
            e.printStackTrace();
        } catch (Error e) {
            Analytics.getInstance(MainApp.getInstance()).logEvent("Loader_Load_UnError",e.getMessage());
            CrashReporter.report(e);
            Log.e("MainApp", "xapp init error : " + e.getMessage());
            e.printStackTrace();
        }
        // Logged on success and on failure alike.
        Log.d("MainApp", "classLoader finish");
    }

    /**
     * Removes by equals; an activity that is not in the list leaves it unchanged.
     */
    public void removeActivity(Activity activity) {
        try {
            activities.remove(activity);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Looks the class up without locking first. On a miss it locks the cache and checks again, so
     * concurrent first calls create only one instance. Example: two threads ask for the same class
     * at once; the second finds the first one's instance inside the lock. Returns null for a null
     * class or when creation fails.
     */
    public <T> T getComponent(Class<T> clazz) {
        T comp = null;
        if (clazz != null) {
            String name;
            comp = (T) instanceCache.get(clazz);
            if (comp == null) {
                name = clazz.getSimpleName();
                try {
                    synchronized (instanceCache) {
                        comp = (T) instanceCache.get(clazz);
                        if (comp == null) {
                            long start = System.currentTimeMillis();
                            // Needs an accessible no-argument constructor; otherwise the exception
                            // goes to the catch below.
                            comp = clazz.newInstance();
                            if (comp instanceof ComponentModule) {
                                ComponentModule cm = (ComponentModule) comp;
                                String moduleName = cm.getName();
                                // A module's own name, when it gives one, replaces the simple
                                // class name in the timing and failure logs.
                                if (moduleName != null) name = moduleName;
                                else name = clazz.getSimpleName();
                                cm.init(this);
                                Log.i("MainApp", name + ":init used:" + (System.currentTimeMillis() - start) + "ms");
                            }
                            // The instance is stored only after construction and any module init
                            // complete without throwing. A failed attempt caches nothing, so the
                            // next call tries again.
                            instanceCache.put(clazz, comp);
                        }
                    }
                } catch (Throwable e) {
                    // Throwable is caught, so even errors from a module's init come back as a null
                    // result.
                    Log.w("MainApp", name + ":init exception", e);
                    comp = null;
                }
            }
        }
        return comp;
    }

    public TaskExecutor getCommonExecutor() {
        return commonExecutor;
    }

    /**
     * Run by the handler five seconds after onCreate. One try covers all three steps, so an
     * exception in an earlier step skips the later ones.
     */
    void delayedInit() {
        try {
            long start = System.currentTimeMillis();
            ImageLoaderHelper.getInstance();
            Log.i("MainApp", "ImageLoaderUtil init used:" + (System.currentTimeMillis() - start));

            start = System.currentTimeMillis();
            SkinManager.getInstance().initPushAndServices();
            Log.i("MainApp", "SkinMgr.initSkinPush used:" + (System.currentTimeMillis() - start));

            start = System.currentTimeMillis();
            StatusService.startInit(this);
            Log.i("MainApp", "StatusService.init used:" + (System.currentTimeMillis() - start));
        } catch (Exception e) {
            Log.w("MainApp", "onDelayedInit ", e);
        }
    }

    public void addActivity(Activity activity) {
        activities.add(activity);
    }

    /**
     * Only exact class matches are finished; subclasses of clazz are left running. The list itself
     * is not changed here.
     */
    public void finishActivities(Class<? extends Activity> clazz) {
        try {
            for (Activity activity : activities) {
                if (activity.getClass() == clazz) {
                    activity.finish();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean isMainThread(Thread t) {
        // A null thread counts as not the main thread.
        return t != null && t.getId() == mainThreadId;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set right after super.onCreate, so getInstance works for everything started below,
        // including the crash handler and the loader callbacks.
        instance = this;
        MainApp.appStartTime = System.currentTimeMillis();
        long appStart = MainApp.appStartTime;

        try {

            SdkInitializer.initialize(this.getApplicationContext());
            FirebaseAnalytics.getInstance(this.getApplicationContext()).logEvent("ACT_APP_FIRE_START", new Bundle());

        } catch (Exception e) {
            e.printStackTrace();
            Log.e("MainApp", "FirebaseApp init error : " + e.getMessage());
        }
        long firebaseInitEnd = System.currentTimeMillis();
        // Measured from appStart, so it covers everything done in onCreate so far.
        Log.i("MainApp", "FirebaseApp init Used : " + (firebaseInitEnd - appStart));

        //-------------------------------TCAgent-------------------------------
        long tcagentStart = System.currentTimeMillis();
        try {
            TCAgent.init(this.getApplicationContext(), "YOUR_TALKINGDATA_APP_ID", "gpstore");
            // The TalkingData SDK is told to report uncaught exceptions, which happens before
            // installCrashHandler runs later in this method.
            TCAgent.setReportUncaughtExceptions(true);
            TCAgent.onEvent(this.getApplicationContext(), "ACT_APP_TALK_START");
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("MainApp", "TCAgent init error : " + e.getMessage());
        }


        long tcagentEnd = System.currentTimeMillis();
        Log.i("MainApp", "TCAgent init Used : " + (tcagentEnd - tcagentStart));

        //-------------------------------CrashReport-------------------------------
        long crashReportStart = System.currentTimeMillis();
        try {
            CrashReporter.init(this.getApplicationContext(), "YOUR_CRASH_REPORT_APP_ID", false);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("MainApp", "CrashReport init error : " + e.getMessage());
        }
        long crashReportEnd = System.currentTimeMillis();
        Log.i("MainApp", "CrashReport init Used : " + (crashReportEnd - crashReportStart));
        //-------------------------------CrashReport-------------------------------

        long stepStart = System.currentTimeMillis();
        SharedPrefs.init(this);
        Log.i("MainApp", "PrefMgr.init used:" + (System.currentTimeMillis() - stepStart));

        stepStart = System.currentTimeMillis();
        // The process name is kept in a field and passed to the logging configuration below.
        processName = AndroidUtils.getCurrentProcessName(this);
        Log.i("MainApp", "getProcessName used:" + (System.currentTimeMillis() - stepStart));

        stepStart = System.currentTimeMillis();
        // The handler is installed after the TalkingData and crash-report SDKs start, so it wraps
        // whatever default handler they set and, as noted above, passes exceptions on to it.
        installCrashHandler();
        Log.i("MainApp", "setDefaultUncaughtExceptionHandler used:" + (System.currentTimeMillis() - stepStart));

        stepStart = System.currentTimeMillis();
        LogUtil.configureLogback(this, processName);
        LogUtil.setRootLevel(false);
        Log.i("MainApp", "LogUtil.configureLogbackDirectly used:" + (System.currentTimeMillis() - stepStart));


        stepStart = System.currentTimeMillis();
        ViewUtil.setAppContext(this);
        Log.i("MainApp", "UIUtil.init used:" + (System.currentTimeMillis() - stepStart));

        // The only singleton fetch in this sequence that is not timed.
        StatAgent.getInstance();

        stepStart = System.currentTimeMillis();
        AdManager3.getInstance();
        Log.i("MainApp", "AdMgr.init used:" + (System.currentTimeMillis() - stepStart));

        stepStart = System.currentTimeMillis();
        Log.i("MainApp", "ImeServiceApi.init used:" + (System.currentTimeMillis() - stepStart) + "ms");

        stepStart = System.currentTimeMillis();
        SkinManager.getInstance();
        Log.i("MainApp", "SkinMgr init used:" + (System.currentTimeMillis() - stepStart));

        stepStart = System.currentTimeMillis();
        LanguageManager.getInstance();
        Log.i("MainApp", "LanguageMgr init used:" + (System.currentTimeMillis() - stepStart));


        stepStart = System.currentTimeMillis();
        try {
            // Catches what initNewSdk lets through, so a failing GcmService or startup step does
            // not stop onCreate.
            initNewSdk();
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("MainApp", "newSdk init error : " + e.getMessage());
        }
        Log.i("MainApp", "initNewSdk init used:" + (System.currentTimeMillis() - stepStart));

        stepStart = System.currentTimeMillis();
        try {
            Log.d("MainApp", "Loader start");
            // The outer catch covers only what load throws during the call. Outcomes reported
            // through the callback go to onFailed or onSuccess instead.
            PluginLoader.load(getBaseContext(), new PluginLoader.LoadCallback() {
                @Override
                public void onFailed() {
                    Log.d("MainApp", "load onFailed");
                    Analytics.getInstance(MainApp.getInstance()).logEvent("Loader_Load_Failed","");
                }

                @Override
                public void onSuccess() {
                    Log.d("MainApp", "load Success");
                    Analytics.getInstance(MainApp.getInstance()).logEvent("Loader_Load_Success","");
                    // Xapp starts only after a successful load, so a failed load leaves it
                    // uninitialized.
                    initXapp();
                }
            });

        } catch (Throwable e) {
            Analytics.getInstance(MainApp.getInstance()).logEvent("Loader_Load_Error",e.getMessage());
            CrashReporter.report(e);
            Log.e("MainApp", "cfg error : " + e.getMessage());
            e.printStackTrace();
        }
        Log.i("MainApp", "Loader init used:" + (System.currentTimeMillis() - stepStart));


        // A 5000 ms delay on the main looper moves the image, skin-push and status-service setup
        // out of onCreate.
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                delayedInit();
            }
        }, 5000);

        // The total excludes delayedInit, which has not run yet.
        Log.i("MainApp", "app init used: " + (System.currentTimeMillis() - appStart));
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        ImageLoaderHelper.destroyImageLoader();
        Glide.get(this).clearMemory();
    }
}
