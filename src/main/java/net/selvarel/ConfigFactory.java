/*
 * Collects static helpers that turn the app's JSON model objects and configuration into runtime
 * values. Most methods are instanceof dispatchers that read one shared property (count, id,
 * priority, name, index, category, locale entry, download info, type info) from whichever concrete
 * item, request or response they receive, returning -1, 0 or null for types they do not handle.
 * The build*Info methods fill a ClientInfo from the MainApp context, DeviceInfoProvider and the
 * default locale. buildRuleSet, buildRuleList and buildRule turn an AdOccurrenceInfo into
 * LimitController objects backed by SharedPreferences, and buildFilterList and buildFilter supply
 * the VariantWindow they share.
 */
package net.selvarel;

import android.content.Context;
import android.content.SharedPreferences;

import com.fennotix.MainApp;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;

public class ConfigFactory {

    /**
     * Only PageRequest carries a count here; every other type, and null, gives -1.
     */
    public static int getCountValue(JsonStruct json_obj) {
        if (json_obj instanceof PageRequest) {
            return ((PageRequest) json_obj).getCount();
        }
        return -1;
    }

    /**
     * Checks run in order and the first matching type wins; BasicItem always yields 0 instead of a
     * stored count, and unhandled types or null give null, so callers must not unbox the result
     * blindly.
     */
    public static Integer toCountInteger(Object json_obj) {
        if (json_obj instanceof ApiItem2) {
            return ((ApiItem2) json_obj).getCount();
        }

        if (json_obj instanceof BasicItem) {
            return 0;
        }

        if (json_obj instanceof FeedItem) {
            return ((FeedItem) json_obj).getCount();
        }

        if (json_obj instanceof ListItem) {
            return ((ListItem) json_obj).getCount();
        }

        if (json_obj instanceof GroupItem) {
            return ((GroupItem) json_obj).getCount();
        }

        if (json_obj instanceof PageItem) {
            return ((PageItem) json_obj).getCount();
        }

        if (json_obj instanceof PackageRecord) {
            return ((PackageRecord) json_obj).getCount();
        }

        if (json_obj instanceof UrlPlugin) {
            return ((UrlPlugin) json_obj).getCount();
        }

        if (json_obj instanceof VariantItem) {
            return ((VariantItem) json_obj).getCount();
        }

        return null;
    }

    public static boolean hasFlag(int flags, ValueType item) {
        // Tests whether any bit of the item's value is set in flags: with flags 6 (binary 110), a
        // value of 4 gives true and a value of 8 gives false; a null item or a value of 0 always
        // gives false.
        return item != null && (item.getValue() & flags) != 0;
    }

    public static int getPriorityOf(Object json_obj) {
        // Starting at 0 means ApiItem2, FeedItem, VariantItem, null and any other unlisted type
        // all report priority 0.
        int priority = 0;
        if (json_obj instanceof ApiItem2) {
            // has no priority
        } else if (json_obj instanceof BasicItem) {
            priority = ((BasicItem) json_obj).getPriority();
        } else if (json_obj instanceof FeedItem) {
            // has no priority
        } else if (json_obj instanceof ListItem) {
            priority = ((ListItem) json_obj).getPriority();
        } else if (json_obj instanceof GroupItem) {
            priority = ((GroupItem) json_obj).getPriority();
        } else if (json_obj instanceof PageItem) {
            priority = ((PageItem) json_obj).getPriority();
        } else if (json_obj instanceof PackageRecord) {
            priority = ((PackageRecord) json_obj).getPriority();
        } else if (json_obj instanceof UrlPlugin) {
            priority = ((UrlPlugin) json_obj).getPriority();
        }
        return priority;
    }

    public static int getIndex(JsonStruct json_obj) {
        // PageRequest and ListRequest carry an index; anything else gives -1.
        if (json_obj instanceof PageRequest) {
            return ((PageRequest) json_obj).getIndex();
        }
        if (json_obj instanceof ListRequest) {
            return ((ListRequest) json_obj).getIndex();
        }
        return -1;
    }

    /**
     * Unlike toCountInteger, BasicItem returns its own id here; unhandled types and null give
     * null.
     */
    public static Integer toIdInteger(Object json_obj) {
        if (json_obj instanceof ApiItem2) {
            return ((ApiItem2) json_obj).getId();
        }

        if (json_obj instanceof BasicItem) {
            return ((BasicItem) json_obj).getId();
        }

        if (json_obj instanceof FeedItem) {
            return ((FeedItem) json_obj).getId();
        }

        if (json_obj instanceof ListItem) {
            return ((ListItem) json_obj).getId();
        }

        if (json_obj instanceof GroupItem) {
            return ((GroupItem) json_obj).getId();
        }

        if (json_obj instanceof PageItem) {
            return ((PageItem) json_obj).getId();
        }

        if (json_obj instanceof PackageRecord) {
            return ((PackageRecord) json_obj).getId();
        }

        if (json_obj instanceof UrlPlugin) {
            return ((UrlPlugin) json_obj).getId();
        }

        if (json_obj instanceof VariantItem) {
            return ((VariantItem) json_obj).getId();
        }

        return null;
    }

    /**
     * Covers only the request types; responses, items and null give null.
     */
    public static String getName(JsonStruct json_obj) {
        if (json_obj instanceof LanguageRequest) {
            return ((LanguageRequest) json_obj).getName();
        }

        if (json_obj instanceof FeedRequest) {
            return ((FeedRequest) json_obj).getName();
        }

        if (json_obj instanceof ListRequest) {
            return ((ListRequest) json_obj).getName();
        }

        if (json_obj instanceof PageRequest) {
            return ((PageRequest) json_obj).getName();
        }

        if (json_obj instanceof BatchRequest) {
            return ((BatchRequest) json_obj).getName();
        }

        if (json_obj instanceof UrlPluginRequest) {
            return ((UrlPluginRequest) json_obj).getName();
        }

        return null;
    }

    public static AppVersionInfo buildDeviceInfo() {
        // Reads through the MainApp singleton, so the application instance must already exist when
        // this is called.
        Context context = MainApp.getInstance().getApplicationContext();
        AppVersionInfo device_info = new AppVersionInfo();

        device_info.setVersionCode(AndroidUtils.getVersionCode(context));
        device_info.setVersionName(AndroidUtils.getVersionName(context));
        device_info.setPackageName(context.getPackageName());
        device_info.setInstaller(AndroidUtils.getInstallerPackageName2(context));
        return device_info;
    }

    public static ClientInfo buildClientInfo() {
        // Combines the three builders; each call reads fresh values instead of caching them.
        ClientInfo client_info = new ClientInfo();
        client_info.setSystemInfo(buildAppInfo());
        client_info.setLocaleInfo(buildLocaleInfo());
        client_info.setAppVersionInfo(buildDeviceInfo());
        return client_info;
    }

    public static SystemInfo buildAppInfo() {
        Context context = MainApp.getInstance().getApplicationContext();
        SystemInfo app_info = new SystemInfo();
        // The OS type is stored as the numeric value of OsType.ANDROID, not the enum itself.
        app_info.setOsType(OsType.ANDROID.getValue());
        app_info.setOsVersion(DeviceInfoProvider.getInstance().getOsVersion());
        app_info.setSdkVersion(DeviceInfoProvider.getInstance().getSdkVersion());
        app_info.setModel(DeviceInfoProvider.getInstance().getModel());
        app_info.setBrand(DeviceInfoProvider.getInstance().getBrand());
        app_info.setManufacturer(DeviceInfoProvider.getInstance().getManufacturer());
        app_info.setDevice(DeviceInfoProvider.getInstance().getDevice());
        app_info.setScreenDensity(DeviceInfoProvider.getInstance().getScreenDensity());
        app_info.setResolution(DeviceInfoProvider.getInstance().getResolution());
        DeviceInfoProvider.getInstance();
        // getDeviceId is static and takes the context, unlike the instance getters above.
        app_info.setDeviceId(DeviceInfoProvider.getDeviceId(context));
        return app_info;
    }

    /**
     * PageItem is not among the checked types, so it yields null like any unhandled object.
     */
    public static LocaleEntry getKeyOf(Object json_obj) {
        if (json_obj instanceof ApiItem2) {
            return ((ApiItem2) json_obj).getLocaleEntry();
        }
        if (json_obj instanceof BasicItem) {
            return ((BasicItem) json_obj).getLocaleEntry();
        }
        if (json_obj instanceof FeedItem) {
            return ((FeedItem) json_obj).getLocaleEntry();
        }
        if (json_obj instanceof ListItem) {
            return ((ListItem) json_obj).getLocaleEntry();
        }

        if (json_obj instanceof GroupItem) {
            return ((GroupItem) json_obj).getLocaleEntry();
        }

        if (json_obj instanceof PackageRecord) {
            return ((PackageRecord) json_obj).getLocaleEntry();
        }

        if (json_obj instanceof UrlPlugin) {
            return ((UrlPlugin) json_obj).getLocaleEntry();
        }

        if (json_obj instanceof VariantItem) {
            return ((VariantItem) json_obj).getLocaleEntry();
        }

        return null;
    }

    /**
     * BasicItem and UrlPlugin are not checked here and give null.
     */
    public static DownloadInfo getValueOf(Object json_obj) {
        if (json_obj instanceof ApiItem2) {
            return ((ApiItem2) json_obj).getDownloadInfo();
        }
        if (json_obj instanceof FeedItem) {
            return ((FeedItem) json_obj).getDownloadInfo();
        }
        if (json_obj instanceof ListItem) {
            return ((ListItem) json_obj).getDownloadInfo();
        }

        if (json_obj instanceof GroupItem) {
            return ((GroupItem) json_obj).getDownloadInfo();
        }
        if (json_obj instanceof PageItem) {
            return ((PageItem) json_obj).getDownloadInfo();
        }
        if (json_obj instanceof VariantItem) {
            return ((VariantItem) json_obj).getDownloadInfo();
        }
        if (json_obj instanceof PackageRecord) {
            return ((PackageRecord) json_obj).getDownloadInfo();
        }
        return null;
    }

    /**
     * Covers only response types; hasType and getDefaultType build on this result.
     */
    public static TypeInfo getTypeInfo(JsonStruct json_obj) {
        if (json_obj instanceof LanguageResponse) {
            return ((LanguageResponse) json_obj).getTypeInfo();
        }
        if (json_obj instanceof FeedResponse) {
            return ((FeedResponse) json_obj).getTypeInfo();
        }
        if (json_obj instanceof ListResponse) {
            return ((ListResponse) json_obj).getTypeInfo();
        }
        if (json_obj instanceof PageResponse) {
            return ((PageResponse) json_obj).getTypeInfo();
        }

        if (json_obj instanceof BatchResponse) {
            return ((BatchResponse) json_obj).getTypeInfo();
        }

        if (json_obj instanceof ApiResponse) {
            return ((ApiResponse) json_obj).getTypeInfo();
        }

        if (json_obj instanceof BundleResponse) {
            return ((BundleResponse) json_obj).getTypeInfo();
        }

        if (json_obj instanceof UrlPluginResponse) {
            return ((UrlPluginResponse) json_obj).getTypeInfo();
        }
        return null;
    }

    public static LocaleInfo buildLocaleInfo() {
        Context context = MainApp.getInstance().getApplicationContext();
        LocaleInfo locale_info = new LocaleInfo();
        // The country comes from the JVM default locale while the language comes from the app
        // configuration through AndroidUtils, so the two can disagree.
        locale_info.setCountry(Locale.getDefault().getCountry());
        locale_info.setVariant("");
        locale_info.setLanguage(AndroidUtils.getConfigLanguage(context));
        return locale_info;
    }

    /**
     * A null collection produces an empty composite; otherwise controllers keep the order of the
     * rules, and a null rule still adds an entry.
     */
    public static CompositeLimitController buildRuleList(Collection<RuleConfig> rules, SharedPreferences cache, String key, VariantWindow filter) {
        List<LimitController> list = new ArrayList<>();
        if (rules != null)
            for (RuleConfig rule : rules) {
                list.add(buildRule(rule, cache, key, filter));
            }
        return new CompositeLimitController(list);
    }

    /**
     * Maps each RuleType to its controller; a null rule, an unknown type, or any exception while
     * constructing the controller falls back to NeverController, so one bad rule never stops the
     * rest of the list from being built.
     */
    public static LimitController buildRule(RuleConfig rule, SharedPreferences cache, String key, VariantWindow filter) {
        LimitController checker;
        if (rule == null) {
            checker = new NeverController();
        } else {
            try {
                // Branches pass different inputs: COUNT_LIMIT, TIME_LIMIT and VARIANT_INTERVAL get
                // the cache, key and window filter; MIN_INTERVAL, RANDOM_STATEFUL and
                // COUNT_INTERVAL get the cache and key without the filter; the two APP_ limits get
                // only the cache; ALWAYS_ALLOW takes nothing; the remaining types take MainApp and
                // the rule's argument.
                if (isSameType(rule.getType(), RuleType.COUNT_LIMIT)) {
                    checker = new CountLimitController(cache, key, filter, rule.getCountLimit());
                } else if (isSameType(rule.getType(), RuleType.MIN_INTERVAL)) {
                    checker = new MinIntervalController(cache, key, rule.getValue());
                } else if (isSameType(rule.getType(), RuleType.ALWAYS_ALLOW)) {
                    checker = new AlwaysAllowController();

                } else if (isSameType(rule.getType(), RuleType.APP_START_LIMIT)) {
                    checker = new AppStartLimitController(cache, rule.getValue());

                } else if (isSameType(rule.getType(), RuleType.APP_INSTALL_LIMIT)) {
                    checker = new AppInstallLimitController(cache, rule.getValue());

                } else if (isSameType(rule.getType(), RuleType.PACKAGE_ABSENT)) {
                    checker = new PackageAbsentController(MainApp.getInstance(), rule.getArgument());
                } else if (isSameType(rule.getType(), RuleType.PACKAGE)) {
                    checker = new PackageController(MainApp.getInstance(), rule.getArgument());
                } else if (isSameType(rule.getType(), RuleType.TIME_LIMIT)) {
                    checker = new TimeLimitController(cache, key, filter, rule.getValue());

                } else if (isSameType(rule.getType(), RuleType.GRAY)) {
                    checker = new GrayController(MainApp.getInstance(), rule.getArgument());

                } else if (isSameType(rule.getType(), RuleType.PACKAGE_VERSION)) {
                    checker = new PackageVersionController(MainApp.getInstance(), rule.getArgument());

                } else if (isSameType(rule.getType(), RuleType.RANDOM)) {
                    checker = new RandomController(MainApp.getInstance(), rule.getArgument());

                } else if (isSameType(rule.getType(), RuleType.RANDOM_STATEFUL)) {
                    checker = new RandomStatefulController(MainApp.getInstance(), cache, key, rule.getArgument());
                } else if (isSameType(rule.getType(), RuleType.COUNTRY)) {
                    checker = new CountryController(MainApp.getInstance(), rule.getArgument());
                } else if (isSameType(rule.getType(), RuleType.LANGUAGE)) {
                    checker = new LanguageController(MainApp.getInstance(), rule.getArgument());
                } else if (isSameType(rule.getType(), RuleType.LOCALE)) {
                    checker = new LocaleController(MainApp.getInstance(), rule.getArgument());
                } else if (isSameType(rule.getType(), RuleType.COUNT_INTERVAL)) {
                    checker = new CountIntervalController(MainApp.getInstance(), cache, key, rule.getArgument());
                } else if (isSameType(rule.getType(), RuleType.VARIANT_INTERVAL)) {
                    checker = new VariantIntervalController(cache, key, filter, rule.getArgument());
                } else
                    checker = new NeverController();
            } catch (Exception e) {
                e.printStackTrace();
                checker = new NeverController();
            }
        }
        return checker;
    }

    /**
     * A missing AdOccurrenceInfo yields a lone AlwaysAllowController instead of an empty
     * composite.
     */
    public static LimitController buildRuleSet(AdOccurrenceInfo limit, SharedPreferences cache, String key) {
        LimitController checker = null;
        if (limit == null) {
            checker = new AlwaysAllowController();
        } else {
            VariantWindow filter = null;
            // A non-null windows list, even an empty one, produces a composite filter that every
            // rule shares and that is also wrapped in a WindowController.
            if (limit.getWindows() != null) {
                filter = buildFilterList(limit.getWindows());
            }
            CompositeLimitController rules = buildRuleList(limit.getRules(), cache, key, filter);
            // Inserted at index 0 so the window check comes before every rule built from the
            // configuration.
            if (filter != null)
                rules.addController(0, new WindowController(filter));
            checker = rules;
        }
        return checker;
    }

    /**
     * The collection must not be null because the loop iterates it directly, which is why
     * buildRuleSet checks it first; each entry becomes one window, in order.
     */
    public static VariantWindow buildFilterList(Collection<WindowConfig> filter) {
        ArrayList<VariantWindow> filters = new ArrayList<>();
        for (WindowConfig item : filter) {
            filters.add(buildFilter(item));
        }
        return new CompositeVariantWindow(filters);
    }

    public static VariantWindow buildFilter(WindowConfig item) {
        VariantWindow filter_obj = null;
        // A null entry, an unrecognised type, or any exception from a constructor becomes
        // EmptyVariantWindow, so one bad window never stops the list from being built.
        if (item == null) {
            filter_obj = new EmptyVariantWindow();
        } else {
            try {
                // Only PERIOD and ABSOLUTE read the start and end values; FOREVER and DATE take no
                // bounds.
                if (isSameType(item.getType(), WindowType.PERIOD)) {
                    filter_obj = new PeriodRangeLimit(item.getStart(), item.getEnd());
                } else if (isSameType(item.getType(), WindowType.ABSOLUTE)) {
                    filter_obj = new AbsoluteRangeLimit(item.getStart(), item.getEnd());
                } else if (isSameType(item.getType(), WindowType.FOREVER)) {
                    filter_obj = new ForeverRangeLimit();
                } else if (isSameType(item.getType(), WindowType.DATE)) {
                    filter_obj = new DateVariantWindow();
                } else {
                    filter_obj = new EmptyVariantWindow();
                }
            } catch (Exception e) {
                e.printStackTrace();
                filter_obj = new EmptyVariantWindow();
            }
        }
        return filter_obj;
    }

    public static boolean matchesType(int type, ResponseType type_obj) {
        // ResponseType is compared through its ValueType view so the numeric check lives only in
        // isSameType.
        return isSameType(type, (ValueType) type_obj);
    }

    public static boolean isSameType(int type, ValueType type_obj) {
        // A null type object never matches, even when type is 0.
        return type_obj != null && type == type_obj.getValue();
    }

    public static boolean hasType(JsonStruct json_obj, ResponseType type) {
        TypeInfo type_info = getTypeInfo(json_obj);
        // False when the object has no TypeInfo or the requested type is null; otherwise compares
        // the TypeInfo's numeric type against it.
        return type_info != null && type != null ? matchesType(type_info.getType(), type) : false;
    }

    public static int getCategoryIndex(JsonStruct json_obj) {
        // Only PageRequest carries a category index here; others give -1.
        if (json_obj instanceof PageRequest) {
            return ((PageRequest) json_obj).getCategory();
        }
        return -1;
    }

    /**
     * Same shape as toCountInteger: BasicItem yields 0, and unhandled types or null give null.
     */
    public static Integer getCategoryInteger(Object json_obj) {
        if (json_obj instanceof ApiItem2) {
            return ((ApiItem2) json_obj).getCategory();
        }

        if (json_obj instanceof BasicItem) {
            return 0;
        }

        if (json_obj instanceof FeedItem) {
            return ((FeedItem) json_obj).getCategory();
        }
        if (json_obj instanceof ListItem) {
            return ((ListItem) json_obj).getCategory();
        }

        if (json_obj instanceof GroupItem) {
            return ((GroupItem) json_obj).getCategory();
        }

        if (json_obj instanceof PageItem) {
            return ((PageItem) json_obj).getCategory();
        }

        if (json_obj instanceof PackageRecord) {
            return ((PackageRecord) json_obj).getCategory();
        }

        if (json_obj instanceof UrlPlugin) {
            return ((UrlPlugin) json_obj).getCategory();
        }

        if (json_obj instanceof VariantItem) {
            return ((VariantItem) json_obj).getCategory();
        }
        return null;
    }

    public static int getDefaultType(JsonStruct json_obj) {
        TypeInfo type_info = getTypeInfo(json_obj);
        // Objects without TypeInfo, including unhandled types and null, fall back to the value of
        // ResponseType.DEFAULT.
        return type_info != null ? type_info.getType() : ResponseType.DEFAULT.getValue();
    }
}
