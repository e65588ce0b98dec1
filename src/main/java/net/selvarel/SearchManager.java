/*
 * Starts web searches and installs home-screen search shortcuts as an app component. getInstance
 * obtains the instance through MainApp's component lookup by class, and init stores a context.
 * updateSearchByCountry turns a two-letter code into one or two shortcuts, each with a shortcut
 * activity, icon, engine name and URL. goSearch hands a search string to CommonWebActivity through
 * an Intent, under "search_content" with "web_type" set to 1. The string is passed as is, so the
 * web activity receives exactly what the caller supplied.
 */
package net.selvarel;

import android.content.Context;
import android.content.Intent;

import com.fennotix.MainApp;
import com.fennotix.core.search.GoogleSearchShortcutActivity;
import com.fennotix.core.search.OtherSearchShortcutActivity;
import com.fennotix.ui.activity.CommonWebActivity;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SearchManager implements ComponentModule {

    private Context context;
    private static final Logger logger = LoggerFactory.getLogger("SearchMgr");
    private static String countryCode = null;
    public String queryKey = "keyword";

    /**
     * FLAG_ACTIVITY_NEW_TASK lets the activity start from a non-Activity context such as the
     * application context. The method always returns true; a failing startActivity throws instead
     * of returning false, so goSearch learns of the failure through its catch.
     */
    private boolean launchWebSearch(Context context, String searchUrl) {
        Intent intent = new Intent(context, CommonWebActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("web_type", 1);
        intent.putExtra("search_content", searchUrl);
        context.startActivity(intent);
        return true;
    }


    /**
     * Looks the component up by class through MainApp on every call instead of holding it in a
     * static field here.
     */
    public static SearchManager getInstance() {
        return MainApp.getInstance().getComponent(SearchManager.class);
    }


    /**
     * Same text as the logger tag.
     */
    @Override
    public String getName() {
        return "SearchMgr";
    }

    @Override
    public void init(Context context) {
        this.context = context;
    }

    /**
     * Adds one shortcut for most codes and two for KR. cc must be an exact upper-case two-letter
     * code to hit a case, because string switches compare exactly and are case-sensitive. A null
     * cc makes the switch throw NullPointerException, which the catch below swallows, so no
     * shortcut is added.
     */
    public void updateSearchByCountry(String cc) {
        try {
            switch (cc) {
                case "IN":
                    // Most cases share this shape: GoogleSearchShortcutActivity, icon ae2, the
                    // Google name, and the URL found in getGoogleUrls() under the same code and
                    // cast to String. For example, cc "BR" reads the "BR" entry.
                    AndroidUtils.addShortcutWithSearchUrl(MainApp.getInstance(),
                            GoogleSearchShortcutActivity.class, emoji.input.freekeyboard.R.drawable.ae2, SearchEngines.googleName,
                            (String) SearchEngines.getGoogleUrls().get("IN"));
                    break;
                case "PK":
                    // PK, PH, CI and GH use OtherSearchShortcutActivity instead, keeping the same
                    // icon, name and Google URL lookup.
                    AndroidUtils.addShortcutWithSearchUrl(MainApp.getInstance(),
                            OtherSearchShortcutActivity.class, emoji.input.freekeyboard.R.drawable.ae2, SearchEngines.googleName,
                            (String) SearchEngines.getGoogleUrls().get("PK"));
                    break;
                case "US":
                    AndroidUtils.addShortcutWithSearchUrl(MainApp.getInstance(),
                            GoogleSearchShortcutActivity.class, emoji.input.freekeyboard.R.drawable.ae2, SearchEngines.googleName,
                            (String) SearchEngines.getGoogleUrls().get("US"));
                    break;
                case "BR":
                    AndroidUtils.addShortcutWithSearchUrl(MainApp.getInstance(),
                            GoogleSearchShortcutActivity.class, emoji.input.freekeyboard.R.drawable.ae2, SearchEngines.googleName,
                            (String) SearchEngines.getGoogleUrls().get("BR"));
                    break;
                case "EG":
                    AndroidUtils.addShortcutWithSearchUrl(MainApp.getInstance(),
                            GoogleSearchShortcutActivity.class, emoji.input.freekeyboard.R.drawable.ae2, SearchEngines.googleName,
                            (String) SearchEngines.getGoogleUrls().get("EG"));
                    break;
                case "PH":
                    AndroidUtils.addShortcutWithSearchUrl(MainApp.getInstance(),
                            OtherSearchShortcutActivity.class, emoji.input.freekeyboard.R.drawable.ae2, SearchEngines.googleName,
                            (String) SearchEngines.getGoogleUrls().get("PH"));
                    break;
                case "MX":
                    AndroidUtils.addShortcutWithSearchUrl(MainApp.getInstance(),
                            GoogleSearchShortcutActivity.class, emoji.input.freekeyboard.R.drawable.ae2, SearchEngines.googleName,
                            (String) SearchEngines.getGoogleUrls().get("MX"));
                    break;
                case "MA":
                    AndroidUtils.addShortcutWithSearchUrl(MainApp.getInstance(),
                            GoogleSearchShortcutActivity.class, emoji.input.freekeyboard.R.drawable.ae2, SearchEngines.googleName,
                            (String) SearchEngines.getGoogleUrls().get("MA"));
                    break;
                case "ZA":
                    AndroidUtils.addShortcutWithSearchUrl(MainApp.getInstance(),
                            GoogleSearchShortcutActivity.class, emoji.input.freekeyboard.R.drawable.ae2, SearchEngines.googleName,
                            (String) SearchEngines.getGoogleUrls().get("ZA"));
                    break;
                case "NG":
                    AndroidUtils.addShortcutWithSearchUrl(MainApp.getInstance(),
                            GoogleSearchShortcutActivity.class, emoji.input.freekeyboard.R.drawable.ae2, SearchEngines.googleName,
                            (String) SearchEngines.getGoogleUrls().get("NG"));
                    break;
                case "BD":
                    AndroidUtils.addShortcutWithSearchUrl(MainApp.getInstance(),
                            GoogleSearchShortcutActivity.class, emoji.input.freekeyboard.R.drawable.ae2, SearchEngines.googleName,
                            (String) SearchEngines.getGoogleUrls().get("BD"));
                    break;
                case "AR":
                    AndroidUtils.addShortcutWithSearchUrl(MainApp.getInstance(),
                            GoogleSearchShortcutActivity.class, emoji.input.freekeyboard.R.drawable.ae2, SearchEngines.googleName,
                            (String) SearchEngines.getGoogleUrls().get("AR"));
                    break;
                case "TH":
                    AndroidUtils.addShortcutWithSearchUrl(MainApp.getInstance(),
                            GoogleSearchShortcutActivity.class, emoji.input.freekeyboard.R.drawable.ae2, SearchEngines.googleName,
                            (String) SearchEngines.getGoogleUrls().get("TH"));
                    break;
                case "MM":
                    AndroidUtils.addShortcutWithSearchUrl(MainApp.getInstance(),
                            GoogleSearchShortcutActivity.class, emoji.input.freekeyboard.R.drawable.ae2, SearchEngines.googleName,
                            (String) SearchEngines.getGoogleUrls().get("MM"));
                    break;
                case "CI":
                    AndroidUtils.addShortcutWithSearchUrl(MainApp.getInstance(),
                            OtherSearchShortcutActivity.class, emoji.input.freekeyboard.R.drawable.ae2, SearchEngines.googleName,
                            (String) SearchEngines.getGoogleUrls().get("CI"));
                    break;
                case "GH":
                    AndroidUtils.addShortcutWithSearchUrl(MainApp.getInstance(),
                            OtherSearchShortcutActivity.class, emoji.input.freekeyboard.R.drawable.ae2, SearchEngines.googleName,
                            (String) SearchEngines.getGoogleUrls().get("GH"));
                    break;
                case "KR":
                    // KR alone adds two shortcuts. The first uses the naver name with the KR entry
                    // of getGoogleUrls(), and the second uses the daum name with the KR entry of
                    // getYahooUrls(), each with its own icon and activity.
                    AndroidUtils.addShortcutWithSearchUrl(MainApp.getInstance(),
                            GoogleSearchShortcutActivity.class, emoji.input.freekeyboard.R.drawable.anq, SearchEngines.naverName,
                            (String) SearchEngines.getGoogleUrls().get("KR"));
                    AndroidUtils.addShortcutWithSearchUrl(MainApp.getInstance(),
                            OtherSearchShortcutActivity.class, emoji.input.freekeyboard.R.drawable.abl, SearchEngines.daumName,
                            (String) SearchEngines.getYahooUrls().get("KR"));
                    break;
                case "TZ":
                    AndroidUtils.addShortcutWithSearchUrl(MainApp.getInstance(),
                            GoogleSearchShortcutActivity.class, emoji.input.freekeyboard.R.drawable.ae2, SearchEngines.googleName,
                            (String) SearchEngines.getGoogleUrls().get("TZ"));
                    break;
                // Any other code, lower-case forms such as "in" included, gets
                // OtherSearchShortcutActivity with a fixed Google home URL and no map lookup.
                default:
                    AndroidUtils.addShortcutWithSearchUrl(MainApp.getInstance(),
                            OtherSearchShortcutActivity.class, emoji.input.freekeyboard.R.drawable.ae2, SearchEngines.googleName,
                            "https://www.google.com");
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

   
    /**
     * Returns true once the web activity has started and false if any exception was thrown along
     * the way.
     */
    public boolean goSearch(Context context, String searchTxt) {
        logger.debug("goSearch:" + searchTxt);

        boolean result = false;
        try {
            // While UpdateMgr has no dialog config, every call constructs a SearchInitializer
            // before the launch. The instance is not kept, so any effect comes from its
            // constructor alone.
            if (UpdateMgr.getInstance().getDialogConfig() == null) {
                new SearchInitializer();
            }

            result = launchWebSearch(context, searchTxt);
        } catch (Exception e) {
            // Logs with the exception attached; result stays false.
            logger.warn("goSearch: ", e);
        }
        return result;
    }


}
