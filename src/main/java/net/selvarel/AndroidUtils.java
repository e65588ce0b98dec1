/*
 * Static Android helpers for an input-method app that query the package manager, launcher and
 * locale, register receivers, build notifications, add home-screen shortcuts, copy assets and open
 * store pages. Most methods catch their own exceptions and return a fallback ("", 0, "0.0.0", null
 * or false), so callers never see a throw but must check for those values. The shortcut helpers
 * combine launcher lookups (authority discovery, then a favorites query) with install broadcasts.
 * The only mutable shared state is the cached launcher settings authority, which is held in a
 * static field and written without synchronization.
 */
package net.selvarel;

import android.app.ActivityManager;
import android.app.Notification;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.widget.RemoteViews;

import com.fennotix.MainApp;

import emoji.input.freekeyboard.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AndroidUtils
{

    private static final String TAG = AndroidUtils.class.getSimpleName();
    /**
     * The slf4j logger is used by the receiver helpers and getCountryCode, while TAG is used only
     * by startServiceCompat.
     */
    static final Logger log = LoggerFactory.getLogger("AndroidUtil");

    /**
     * Holds the launcher settings provider authority once a lookup finds one. An empty result is
     * never kept, so a device without a match rescans the packages on every call.
     */
    private static String cachedSettingsAuthority = null;

    /**
     * Builds a comma-joined list of installed packages that SkinManager reports as blocked. Each
     * name is followed by a comma, so two hits give "a.b,c.d," and no hits give "".
     */
    public static String getInstalledFilteredPackageNames(Context context)
    {
        PackageManager packageManager = context.getPackageManager();
        List<PackageInfo> packages = packageManager.getInstalledPackages(PackageManager.GET_PERMISSIONS);

        StringBuilder sb = new StringBuilder();

        for (PackageInfo pkgi : packages)
        {
            // Entries with no package name are skipped so they are never passed to the
            // blocked-package check.
            if (StringUtils2.isEmpty(pkgi.packageName))
            {
                continue;
            }

            if (SkinManager.getInstance().isBlockedPackage(pkgi.packageName))
            {
                sb.append(pkgi.packageName + ",");
            }
        }

        return sb.toString();
    }

    /**
     * Scans the providers of every installed package and returns the authority of the first one
     * whose read or write permission equals the given string. The search order is the order the
     * package manager returns packages in. The method returns "" for an empty permission, when no
     * provider matches, or when the scan throws.
     */
    public static String getAuthorityByPermission(Context context, String permission)
    {
        if (TextUtils.isEmpty(permission))
        {
            return "";
        }

        String authority = "";
        try
        {
            PackageManager packageManager = context.getPackageManager();
            List<PackageInfo> packages = packageManager.getInstalledPackages(PackageManager.GET_PROVIDERS);
            // With no package list there is nothing to search, so the empty default is returned.
            if (packages == null)
            {
                return authority;
            }
            Iterator<PackageInfo> packageInfoIterator = packages.iterator();
            while (packageInfoIterator.hasNext())
            {
                PackageInfo packageInfo = packageInfoIterator.next();
                ProviderInfo[] providers = packageInfo.providers;
                // Packages that declare no providers have a null array here and are skipped.
                if (providers != null)
                {
                    for (ProviderInfo provider : providers)
                    {
                        if (permission.equals(provider.readPermission)
                                || permission.equals(provider.writePermission))
                        {
                            authority = provider.authority;
                            return authority;
                        }
                    }
                }
            }

        } catch (Exception e)
        {
            e.printStackTrace();
        }

        return authority;
    }

    /**
     * Returns false rather than throwing when the local broadcast manager rejects the call, and
     * logs the cause as a warning.
     */
    public static boolean unregisterLocalReceiverSafely(Context context, BroadcastReceiver receiver)
    {
        try
        {
            LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
            return true;

        } catch (Exception e)
        {
            log.warn("safeUnregisterLocalReceiver", e);
            return false;
        }
    }

    /**
     * Same contract as the unregister helper: true once the local receiver is added, false with a
     * warning if the call throws.
     */
    public static boolean registerLocalReceiverSafely(Context context,
                                                      BroadcastReceiver receiver,
                                                      IntentFilter filter)
    {
        try
        {
            LocalBroadcastManager.getInstance(context).registerReceiver(receiver, filter);
            return true;

        } catch (Exception e)
        {
            log.warn("safeRegisterLocalReceiver", e);
            return false;
        }
    }

    // 查询桌面收藏中是否已有该标题的快捷方式
    public static boolean hasLauncherFavoriteTitle(Context c, String name)
    {

        // The authority is resolved in three steps. First the cached authority for the generic
        // launcher permission is tried. Next comes the READ_SETTINGS permission derived from the
        // default launcher's package. Last, a hard-coded authority is chosen by SDK level. Any
        // exception, including a denied query, makes the result false.
        try {
            ContentResolver resolver = c.getContentResolver();

            Uri uri;
            StringBuilder uriBuilder = new StringBuilder();

            String providerAuthority = getLauncherSettingsAuthority(c);
            if (providerAuthority == null || providerAuthority.trim().equals("")) {
                String launcherPackage = getDefaultLauncherPackage(c);
                // When no default launcher is set, getDefaultLauncherPackage returns "", so the
                // permission searched for is ".permission.READ_SETTINGS".
                providerAuthority = AndroidUtils.getAuthorityByPermission(c, launcherPackage + ".permission.READ_SETTINGS");
            }

            uriBuilder.append("content://");
            if (TextUtils.isEmpty(providerAuthority)) {
                //使用默认的Provider
                if (Build.VERSION.SDK_INT < 8)
                    uriBuilder.append("com.android.launcher.settings");
                else if (Build.VERSION.SDK_INT < 19)
                    uriBuilder.append("com.android.launcher2.settings");
                else
                    uriBuilder.append("com.android.launcher3.settings");
            } else {
                uriBuilder.append(providerAuthority);
            }

            uriBuilder.append("/favorites?notify=true");
            uri = Uri.parse(uriBuilder.toString());

            String selection = "title=? ";

            // The title is passed as a selection argument rather than joined into the selection
            // string, so quotes in the name need no escaping.
            Cursor cursor = resolver.query(uri,
                    new String[] { "title" },
                    selection,
                    new String[] { name },
                    null);

            // A match exists only when the cursor has at least one row. A null cursor, which the
            // resolver returns for an unknown provider, counts as no match.
            boolean result = cursor != null && cursor.getCount() > 0;
            if (cursor != null && !cursor.isClosed())
            {
                cursor.close();
            }

            return result;
        }
        catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public static String getLauncherSettingsAuthority(Context context) {
        // The lookup runs again whenever the cached value is null or empty, so a failed lookup is
        // retried on the next call.
        if (TextUtils.isEmpty(cachedSettingsAuthority)){
            cachedSettingsAuthority = getAuthorityByPermission(context, "com.android.launcher.permission.READ_SETTINGS");
        }


        return cachedSettingsAuthority;
    }

    /**
     * Returns null, not "", when the settings read throws.
     */
    public static String getAndroidId(Context context)
    {
        String androidId = null;
        try
        {
            androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception e)
        {

        }
        return androidId;
    }

    /**
     * Catches Throwable, not just Exception, and maps both a null installer and any failure to "".
     * getFlavor depends on this.
     */
    public static String getInstallerPackageName2(Context context)
    {
        try
        {
            PackageManager packageManager = context.getPackageManager();
            String packageName = context.getPackageName();

            String string = packageManager.getInstallerPackageName(packageName);
            return string == null ? "" : string;
        } catch (Throwable e)
        {
            e.printStackTrace();
        }

        return "";
    }

    /**
     * Reads this app's versionCode and returns 0 if the package info cannot be read.
     */
    public static int getVersionCode(Context context)
    {
        int version = 0;
        try
        {
            PackageInfo pi;
            PackageManager pm = context.getPackageManager();
            pi = pm.getPackageInfo(context.getPackageName(), 0);
            version = pi.versionCode;
        } catch (Exception e)
        {

        }

        return version;
    }

    /**
     * Returns 0 for a package that is not installed, because the NameNotFoundException from
     * getPackageInfo is caught.
     */
    public static int getVersionCodeOfPackage(Context context, String packageName)
    {
        int version = 0;
        try
        {
            PackageInfo pi;
            PackageManager pm = context.getPackageManager();
            pi = pm.getPackageInfo(packageName, 0);
            version = pi.versionCode;
        } catch (Exception e)
        {

        }

        return version;
    }


    /**
     * Opens the private "ad" preferences file and returns whatever
     * AppInstallLimitController.getInstallTime reads from it.
     */
    public static long getAdPreferenceValue(Context context)
    {
        return AppInstallLimitController.getInstallTime(context.getSharedPreferences("ad", Context.MODE_PRIVATE));
    }

    /**
     * Builds an ongoing notification with a custom progress layout and leaves posting or updating
     * it to the caller. percent should lie in 0..100 to match the bar maximum. For example, 42
     * shows "42%" and fills the bar to 42 of 100.
     */
    public static Notification buildProgressNotification(Context context, int percent)
    {

        Notification notification = new Notification(R.drawable.ic_launcher_keyboard, context.getString(R.string.r7), System.currentTimeMillis());
        // FLAG_ONGOING_EVENT keeps the notification from being dismissed while the progress is
        // shown. Assigning it replaces any other flags.
        notification.flags = Notification.FLAG_ONGOING_EVENT;

        RemoteViews updateProgressNotifycationView = new RemoteViews(context.getPackageName(), R.layout.e8);
        updateProgressNotifycationView.setTextViewText(R.id.hn, context.getString(R.string.r7));
        updateProgressNotifycationView.setTextViewText(R.id.yp, "");
        updateProgressNotifycationView.setTextViewText(R.id.yq, percent + "%");
        updateProgressNotifycationView.setProgressBar(R.id.hg, 100, percent, false);
        notification.contentView = updateProgressNotifycationView;

        return notification;
    }

    /**
     * A null filter is replaced by a new one, and the same instance is returned so calls can be
     * chained. With no actions, the filter is returned unchanged.
     */
    public static IntentFilter addActionsToFilter(IntentFilter filter, String... actions)
    {
        if(filter == null)
        {
            filter = new IntentFilter();
        }
        for(String a : actions)
        {
            filter.addAction(a);
        }
        return filter;
    }

    /**
     * Scales the source bitmap into a square of the platform app-icon size and then draws the
     * number 11 in bold red near the top right.
     */
    private static Bitmap createBadgedBitmap(Bitmap bitmap)
    {

        int appIconSize = (int) MainApp.getInstance().getResources().getDimension(android.R.dimen.app_icon_size);
        Bitmap bmp = Bitmap.createBitmap(appIconSize, appIconSize, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);

        Paint p = new Paint();
        p.setDither(true);
        p.setFilterBitmap(true);
        // The source rectangle covers the whole input, so any aspect ratio is stretched to fill
        // the square destination.
        Rect src = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());

        Rect dst = new Rect(0, 0, appIconSize, appIconSize);

        canvas.drawBitmap(bitmap, src, dst, p);
        Paint textPaint = new Paint(Paint.DEV_KERN_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(Color.RED);
        textPaint.setTextSize(20);
        Typeface tf = Typeface.DEFAULT_BOLD;
        textPaint.setTypeface(tf);
        int text = 11;
        // The text x position is measured back from the right edge: with a 72 px icon, drawing
        // starts at x = 54 with the baseline at y = 25, in 20 px text.
        canvas.drawText(String.valueOf(text), bmp.getWidth() - 18, 25, textPaint);

        return bmp;
    }

    public static String generateUuid()
    {
        // A random UUID in its 36-character hyphenated form, newly generated on each call.
        return UUID.randomUUID().toString();
    }

    public static String getPackageNameSafe(Context context)
    {
        // Falls back to "" if the context cannot supply a package name.
        String packageName = "";
        try
        {
            packageName = context.getPackageName();

        } catch (Exception e)
        {

        }

        return packageName;
    }

    /** Distribution channel of this build: the installing store's package, or "direct". */
    public static String getFlavor(Context context)
    {
        // Because getInstallerPackageName2 turns null into "", a sideloaded install reports
        // "direct".
        String installer = getInstallerPackageName2(context);
        return installer == null || installer.length() == 0 ? "direct" : installer;
    }

    /** Label of the external skin app in use, or "" when none is installed. */
    public static String getSkinApkLabel(Context context)
    {
        // An empty or uninstalled package makes getApplicationInfo throw inside getAppLabel, which
        // then returns null, and that null becomes "" here.
        String label = getAppLabel(context, SharedPrefs.getStringFrom("skin", "external_package_name", ""));
        return label == null ? "" : label;
    }

    /**
     * Returns the user-visible label of the package, or null when the package is unknown or the
     * lookup throws.
     */
    public static String getAppLabel(Context context, String packageName)
    {
        String appName = null;
        try
        {
            PackageManager pm = context.getPackageManager();
            int flags = PackageManager.GET_META_DATA;
            ApplicationInfo appInfo = pm.getApplicationInfo(packageName, flags);
            appName = pm.getApplicationLabel(appInfo).toString();

        } catch (Exception e)
        {

        }

        return appName;
    }

    public static void openPlayStoreForThisApp(Context context)
    {
        try
        {
            // If the store app is not installed this returns null, and setComponent then throws a
            // NullPointerException that the generic catch handles before the web fallback runs.
            Intent intent = context.getPackageManager().getLaunchIntentForPackage("com.android.vending");
            ComponentName nameOfPlayHandler = new ComponentName("com.android.vending", "com.google.android.finsky.activities.LaunchUrlHandlerActivity");
            intent.setComponent(nameOfPlayHandler);

            // NEW_TASK is needed because the context may not be an activity. The return skips the
            // web fallback after a successful launch.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET | Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setData(Uri.parse("market://details?id=" + context.getPackageName()));
            context.startActivity(intent);
            return;
        } catch (android.content.ActivityNotFoundException anf)
        {
            anf.printStackTrace();

        } catch (Exception e)
        {
            e.printStackTrace();
        }

        try
        {
            // The fallback lets any app that handles https links, usually a browser, open the
            // page.
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + context.getPackageName()));
            context.startActivity(intent);
            return;
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * 8.0 及以上使用 startForegroundService 启动服务
     */
    public static void startServiceCompat(Context context, Intent intent)
    {
        // On API 26 and later the started service has to call startForeground soon after starting,
        // or the system stops it. Launch failures such as a disallowed background start are logged
        // and not rethrown.
        try
        {
            if (Build.VERSION.SDK_INT >= 26)
            {
                context.startForegroundService(intent);
            }
            else
            {
                context.startService(intent);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            Log.e(TAG, "startService : " + e.getMessage());
        }
    }

    /**
     * Follows the same two-step path as openPlayStoreForThisApp, but for the given package name.
     */
    public static void openPlayStoreForPackage(Context context, String packageName)
    {
        try
        {
            Intent intent = context.getPackageManager().getLaunchIntentForPackage("com.android.vending");
            ComponentName nameOfPlayHandler = new ComponentName("com.android.vending", "com.google.android.finsky.activities.LaunchUrlHandlerActivity");
            intent.setComponent(nameOfPlayHandler);

            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET | Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setData(Uri.parse("market://details?id=" + packageName));
            context.startActivity(intent);
            return;
        } catch (android.content.ActivityNotFoundException anf)
        {
            anf.printStackTrace();

        } catch (Exception e)
        {
            e.printStackTrace();
        }

        try
        {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + packageName));
            context.startActivity(intent);
            return;
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    //复制 asset 下面的资源到指定路径
    public static void copyAssetDirectory(Context context, String assetDirPath, String destPath)
    {

        // Each call copies one asset path, recursing into directories. A path whose listing is
        // empty is treated as a file and copied byte for byte. Any I/O error is printed, and the
        // copy of that branch stops there.
        try
        {
            String[] files = context.getAssets().list(assetDirPath);

            // AssetManager.list returns an empty array for a plain file. An empty asset directory
            // also lands here, and opening it as a file throws into the catch below.
            if (files.length <= 0)
            {
                InputStream is = context.getAssets().open(assetDirPath);
                new File(destPath).getParentFile().mkdirs(); // Robolectric lists nested files as "dir/file"
                FileOutputStream fos = new FileOutputStream(new File(destPath));
                // The stream is copied in 1 KB chunks, and only the bytes read in each pass are
                // written.
                byte[] buffer = new byte[1024];
                int byteCount = 0;
                while ((byteCount = is.read(buffer)) != -1)
                {//循环从输入流读取 buffer字节
                    fos.write(buffer, 0, byteCount);//将读取的输入流写入到输出流
                }
                fos.flush();
                is.close();
                fos.close();

                return;
            }

            File file = new File(destPath);
            // The directory is created before the recursion, so each child file has an existing
            // parent.
            file.mkdirs();

            for (String fileName : files)
            {
                // Child paths are built with "/" on both sides, so the asset tree is mirrored
                // under destPath.
                copyAssetDirectory(context, assetDirPath + "/" + fileName, destPath + "/" + fileName);
            }
        } catch (Exception e)
        {
            e.printStackTrace();
        }

    }

    /**
     * Looks up this app's own label and checks the launcher favorites for a shortcut with that
     * title. If the label cannot be read, it returns false.
     */
    public static boolean hasLauncherShortcutForApp(Context context)
    {
        String appTitle = null;
        boolean isExist = false;
        try
        {
            PackageManager pm = context.getPackageManager();
            int flags = PackageManager.GET_META_DATA;
            ApplicationInfo appInfo = pm.getApplicationInfo(context.getPackageName(), flags);

            appTitle = pm.getApplicationLabel(appInfo).toString();
            isExist = hasLauncherFavoriteTitle(context, appTitle);

        } catch (Exception e)
        {
            e.printStackTrace();
        }
        return isExist;
    }

    /**
     * Context.unregisterReceiver throws for a receiver that was never registered. That case, and
     * any other failure, is logged and returned as false.
     */
    public static boolean unregisterReceiverSafely(Context context, BroadcastReceiver receiver)
    {
        try
        {
            context.unregisterReceiver(receiver);
            return true;

        } catch (Exception e)
        {
            log.warn("safeUnregisterReceiver", e);
            return false;
        }
    }

    /**
     * Wraps Context.registerReceiver and returns false with a warning when registration throws.
     */
    public static boolean registerReceiverSafely(Context context,
                                                 BroadcastReceiver receiver,
                                                 IntentFilter filter)
    {
        try
        {
            context.registerReceiver(receiver, filter);
            return true;

        } catch (Exception e)
        {
            log.warn("safeRegisterReceiver", e);
            return false;
        }
    }


    /**
     * Reports the feature with the device country code and stores a true flag under the shortcut
     * name before the broadcast. The flag is set even if the broadcast then fails. The empty key
     * and value are skipped by addShortcutWithExtra, so no extra is attached.
     */
    public static boolean addShortcut(Context context
            , Class<?> targetActClass
            , int resId
            , String shortcutName)
    {
        StatUtil.FeatureStats.report("keyboard", getCountryCode(context));

        SharedPrefs.putBoolean(shortcutName, true);
        return addShortcutWithExtra(context
                , targetActClass
                , resId
                , shortcutName
                , ""
                , "");
    }

    /**
     * Unlike addShortcutWithExtra, this variant puts the badged bitmap and the search URL on the
     * launch intent, and records the stat and preference flag only once the intents have been
     * built. It returns true once the broadcast is sent, which does not confirm that the launcher
     * added the shortcut.
     */
    public static boolean addShortcutWithSearchUrl(Context context, Class<?> targetActClass
            , int resId
            , String shortcutName
            , String searchUrl)
    {
        try
        {
            Intent addShortCutIntent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
            //创建一个意图，作为点击快捷方式后执行的操作
            Intent exeIntent = new Intent(context, targetActClass);
            // Setting the action to the class name gives each target a distinct launch intent.
            exeIntent.setAction(targetActClass.getName());
            exeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // The launch intent is embedded as an extra, so it is the intent the launcher fires
            // when the shortcut is tapped.
            addShortCutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, exeIntent);
            addShortCutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, shortcutName);
            addShortCutIntent.putExtra("duplicate", false);  // 不允许重复创建
            addShortCutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, Intent.ShortcutIconResource.fromContext(context, resId));

            // The drawable is cast to BitmapDrawable, so a different drawable type throws a
            // ClassCastException here and the method returns false.
            Bitmap shortcutBitmap = ((BitmapDrawable) MainApp.getInstance().getResources().getDrawable(R.drawable.a91))
                    .getBitmap();
            Bitmap destbitmap = createBadgedBitmap(shortcutBitmap);
            exeIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON, destbitmap);
            exeIntent.putExtra("search_url", searchUrl);

            StatUtil.FeatureStats.report("search", getCountryCode(context));
            SharedPrefs.putBoolean(shortcutName, true);
            context.sendBroadcast(addShortCutIntent);
            return true;
        } catch (Exception ex)
        {
            ex.printStackTrace();
            return false;
        }
    }

    /**
     * The shortcut name is set only if it is non-empty. The extra is attached to the launch intent
     * only when both the key and the value are non-empty. It returns false only if building or
     * sending the broadcast throws.
     */
    public static boolean addShortcutWithExtra(Context context
            , Class<?> targetActClass
            , int resId
            , String shortcutName
            , String keyExtraName
            , String valueExtraName)
    {
        try
        {
            Intent addShortCutIntent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
            //创建一个意图，作为点击快捷方式后执行的操作
            Intent exeIntent = new Intent(context, targetActClass);
            exeIntent.setAction(targetActClass.getName());
            exeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            addShortCutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, exeIntent);
            if (!StringUtils2.isEmpty(shortcutName))
            {
                addShortCutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, shortcutName);
            }
            addShortCutIntent.putExtra("duplicate", false);  // 不允许重复创建
            addShortCutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, Intent.ShortcutIconResource.fromContext(context, resId));

            if (!StringUtils2.isEmpty(keyExtraName) && !StringUtils2.isEmpty(valueExtraName))
            {
                exeIntent.putExtra(keyExtraName, valueExtraName);
            }

            context.sendBroadcast(addShortCutIntent);
            return true;
        } catch (Exception ex)
        {
            ex.printStackTrace();
            return false;
        }
    }

    /**
     * Returns false for a null or empty name and for a package the manager does not know, because
     * the NameNotFoundException is caught.
     */
    public static boolean isPackageInstalled(Context context, String packageName)
    {
        try
        {
            if (packageName != null && packageName.length() > 0)
            {
                PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_META_DATA);
                if (packageInfo != null)
                {
                    return true;
                }
            }
        } catch (Exception e)
        {
            return false;
        }
        return false;
    }

    public static String getCountryCode(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // The SIM's ISO country is upper-cased, so "us" becomes "US". Both candidate values are
        // logged at debug level.
        String countryID = tm.getSimCountryIso().toUpperCase();
        log.debug("countryID: " + countryID);
        log.debug("country id : " + context.getResources().getConfiguration().locale.getCountry().toUpperCase());
        // If the SIM gives no country, the country of the resources configuration locale is used
        // instead, upper-cased the same way.
        if (StringUtils2.isEmpty(countryID) == false) {
            countryID = countryID.trim();
        } else {
            countryID = context.getResources().getConfiguration().locale.getCountry().toUpperCase();
        }
        return countryID;
    }

    public static String getDefaultLauncherPackage(Context context)
    {
        final Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        // Resolves the HOME intent to the activity the system would launch for it.
        final ResolveInfo res = context.getPackageManager().resolveActivity(intent, 0);
        if (res != null && res.activityInfo != null)
        {
            // When no default home app is chosen, resolution returns the system chooser, whose
            // package is "android". That case is reported as "" so callers treat it as no default
            // launcher.
            return res.activityInfo.packageName.equals("android") ? "" : res.activityInfo.packageName;
        }

        return "";
    }

    public static String getVersionName(Context context)
    {
        // "0.0.0" is returned only if the package lookup throws. If the lookup succeeds, the raw
        // versionName is returned, which can itself be null.
        String version = "0.0.0";
        try
        {
            PackageInfo pi;
            PackageManager pm = context.getPackageManager();
            pi = pm.getPackageInfo(context.getPackageName(), 0);
            version = pi.versionName;
        } catch (Exception e)
        {

        }

        return version;
    }

    public static String getCurrentProcessName(Context context)
    {
        // Finds this process's name by matching its pid against the running app processes. It
        // returns "" if no entry matches.
        int pid = android.os.Process.myPid();
        String processName = "";
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

        for (ActivityManager.RunningAppProcessInfo process : manager.getRunningAppProcesses())
        {
            if (process.pid == pid)
            {
                processName = process.processName;
                break;
            }
        }

        return processName;
    }

    public static String getLocaleString(Context context)
    {
        String region = "";
        try
        {
            // Uses the JVM default locale, which has the form language_COUNTRY, for example
            // "en_US".
            region = Locale.getDefault().toString();
        } catch (Exception e)
        {

        }

        return region;
    }

    public static String getLanguage(Context context)
    {
        String lang = "";
        try
        {
            // Returns only the language part of the default locale, such as "en", or "" on
            // failure.
            lang = Locale.getDefault().getLanguage();

        } catch (Exception e)
        {

        }

        return lang;
    }

    public static String getCountry(Context context)
    {
        String lang = "";
        try
        {
            // Returns only the country part of the default locale, such as "US". It is "" when the
            // locale has no country.
            lang = Locale.getDefault().getCountry();

        } catch (Exception e)
        {

        }

        return lang;
    }

    public static String getConfigLanguage(Context context)
    {
        String lang = "";
        try
        {
            // Reads the locale from the resources configuration rather than from
            // Locale.getDefault(), and uses "" when that locale is null.
            Locale locale = context.getResources().getConfiguration().locale;
            lang = locale != null ? locale.getLanguage() : "";

        } catch (Exception e)
        {

        }

        return lang;
    }


}
