/*
 * Builds and shows notifications for configuration items identified by string ids. Each show
 * method first asks PushNotificationManager.shouldShowNotification with a fixed numeric id, then
 * calls shouldShowItem, which enforces a per-day display limit from the item's config using
 * counters stored in SharedPrefs under the item id. It then chooses the big-picture or note style
 * from the item's config and passes text from buildTitle and buildMessage. That text is either
 * config code points wrapped around localized text or a fallback string resource chosen per id.
 * All counters reset when the calendar day changes.
 */
package net.selvarel;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.Html;

import com.fennotix.MainApp;

import emoji.input.freekeyboard.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Vector;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PushManager2 {
  private static final Logger LOG = LoggerFactory.getLogger("PushMgr");

  /**
   * The instance is fetched from the application's component registry rather than created here.
   */
  public static PushManager2 getInstance() {
    return MainApp.getInstance().getComponent(PushManager2.class);
  }

  private static ConfigItem lookupItem(String id) {
    return ConfigUtil.ConfigList.getItem(id);
  }
  /**
   * When the config supplies exactly ten code points and non-empty display text, the title is five
   * code points, then the text, then five more, each passed through Html.fromHtml. Otherwise,
   * known ids map to fixed string resources and any other id gets the display text.
   */
  public static String buildTitle(String itemId){
    String title ;
    ConfigItem item = lookupItem(itemId);
    Vector v = item.getCodePoints();
    String text = LanguageUtil.getDisplayName(item.getDefaultText());
    // Only a count of exactly ten takes this branch; nine or eleven code points fall back to the
    // switch.
    if (v.size() ==10&&!StringUtils2.isEmpty(text))
    {
      title =
          (Html.fromHtml(new String(Character.toChars(((Integer) v.get(0))))) + "" +
              Html.fromHtml(new String(Character.toChars(((Integer) v.get(1))))) + "" +
              Html.fromHtml(new String(Character.toChars(((Integer) v.get(2))))) + "" +
              Html.fromHtml(new String(Character.toChars(((Integer) v.get(3))))) + "" +
              Html.fromHtml(new String(Character.toChars(((Integer) v.get(4))))) + text + Html
              .fromHtml(new String(Character.toChars((Integer) v.get(5)))) + "" +
              Html.fromHtml(new String(Character.toChars(((Integer) v.get(6))))) + "" +
              Html.fromHtml(new String(Character.toChars(((Integer) v.get(7))))) + "" +
              Html.fromHtml(new String(Character.toChars(((Integer) v.get(8))))) + "" +
              Html.fromHtml(new String(Character.toChars(((Integer) v.get(9)))))
          );
    }else{
      switch(itemId){
        case "defaultfk":
          title = MainApp.getInstance().getString(R.string.gb);
          break;
        case "score":
          // Resource text followed by five copies of code point 11088.
          title = MainApp.getInstance().getString(R.string.g_)+ Html.fromHtml(new String(Character.toChars(11088)))+ Html.fromHtml(new String(Character.toChars(11088)))+  Html.fromHtml(new String(Character.toChars(11088)))+  Html.fromHtml(new String(Character.toChars(11088)))+  Html.fromHtml(new String(Character.toChars(11088)));
          break;
        case "newskin":
          title = MainApp.getInstance().getString(R.string.g6);
          break;
        case "newlanguage":
          title =  MainApp.getInstance().getString(R.string.g4);
          break;
        case "fkstart":
          title =  MainApp.getInstance().getString(R.string.gd);
          break;
        case "newemoji":
          title = MainApp.getInstance().getString(R.string.g2);
          break;
        case "reclangone":
          title = MainApp.getInstance().getString(R.string.g8);
          break;
        case "update":
          title = MainApp.getInstance().getString(R.string.gf);
          break;
        default:
          title= text;
      }
    }
    return title;
  }
  /**
   * Follows the same scheme as buildTitle but uses the item's message code points and message
   * text.
   */
  public static String buildMessage(String itemId){
    String message ;
    ConfigItem item = lookupItem(itemId);
    Vector v = item.getMessageCodePoints();
    String tex = LanguageUtil.getDisplayName(item.getMessageText());
    if(v.size()==10&&!StringUtils2.isEmpty(tex))
    {
      message =
          (Html.fromHtml(new String(Character.toChars(((Integer) v.get(0))))) + "" + Html
              .fromHtml(new String(Character.toChars(((Integer) v.get(1))))) + "" +
              Html.fromHtml(new String(Character.toChars(((Integer) v.get(2))))) + "" +
              Html.fromHtml(new String(Character.toChars(((Integer) v.get(3))))) + "" +
              Html.fromHtml(new String(Character.toChars(((Integer) v.get(4))))) + tex + Html
              .fromHtml(new String(Character.toChars(((Integer) v.get(5))))) + "" +
              Html.fromHtml(new String(Character.toChars(((Integer) v.get(6))))) + "" +
              Html.fromHtml(new String(Character.toChars(((Integer) v.get(7))))) + "" +
              Html.fromHtml(new String(Character.toChars(((Integer) v.get(8))))) + "" +
              Html.fromHtml(new String(Character.toChars(((Integer) v.get(9))))));
    }else
    {switch (itemId){
    case "defaultfk":
      // The fallback message for defaultfk is prefixed by code point 0x1F446.
      message =  Html.fromHtml(new String(Character.toChars(0x1F446)))+  MainApp.getInstance().getString(R.string.ga);
      break;
    case "score":
      message = MainApp.getInstance().getString(R.string.g9);
      break;
    case "newskin":
      message =MainApp.getInstance().getString(R.string.g5);
      break;
    case "newlanguage":
      message =MainApp.getInstance().getString(R.string.g3);
      break;
    case "fkstart":
      message =MainApp.getInstance().getString(R.string.gc);
      break;
    case "newemoji":
      message = MainApp.getInstance().getString(R.string.g1);
      break;
    case "reclangone":
      message = MainApp.getInstance().getString(R.string.g7);
      break;
    case "update":
      message =MainApp.getInstance().getString(R.string.ge);
      break;
    default:
      message= tex;
  }}
    return message;
  }
  /**
   * Shows only when the go_score preference is false and today's flag, read from the data
   * directory under the yyyyMMdd date, is one of the listed values. The view is reported before
   * the notification checks run.
   */
  public void showScoreNotification() {
    LOG.debug("showScoreNotification");
    SimpleDateFormat sd = new SimpleDateFormat("yyyyMMdd", Locale.CHINA);
    String strCmdDate = sd.format(new Date());
    int flag = FileHelper.getFlags(FileHelper.getDataDir(), strCmdDate);
    boolean isShow = SharedPrefs.getBoolean2("go_score");
    // The flag must equal exactly one single value; a combined value such as 0x06 matches none of
    // them.
    if(!isShow&&(flag == 0x02 || flag == 0x04 || flag == 0x08 ||flag == 0x10 ||flag == 0x20)) {
    StatUtil.FeatureStats.reportMessageRateView();
      int id =2016;
      if ( PushNotificationManager.getInstance().shouldShowNotification(MainApp.getInstance(),id,"score")) {
        // shouldShowItem is reached only after the manager allows the notification, so the daily
        // counter is not consumed when the manager refuses.
        if (shouldShowItem("score")) {
          // usesBigPicture chooses between the plain notification and the note style, which has an extra
          // button label.
          if (lookupItem("score").usesBigPicture()) {
            PushNotificationManager.getInstance().showBigPictureNotification(MainApp.getInstance(), "score", buildTitle("score"),
                buildMessage("score"), "", id, 1, "", "", "");
          } else {
            PushNotificationManager.getInstance().showNoteNotification(MainApp.getInstance(), "score", buildTitle("score"),
                buildMessage("score"), MainApp.getInstance().getString(R.string.i_), id, 1, "", "", "");
          }
        }
      }
    }
  }

  /**
   * Uses the same gating as the score path under id 2015, but has no date-flag or preference
   * check.
   */
  public void showDefaultFkNotification() {
    int id =2015;
    if ( PushNotificationManager.getInstance().shouldShowNotification(MainApp.getInstance(),id,"defaultfk")) {
      if (shouldShowItem("defaultfk")) {
        if (lookupItem("defaultfk").usesBigPicture()) {
          PushNotificationManager.getInstance().showBigPictureNotification(MainApp.getInstance(), "defaultfk", buildTitle("defaultfk"),
              buildMessage("defaultfk"), "", id, 1, "", "", "");
        } else {
          PushNotificationManager.getInstance().showNoteNotification(MainApp.getInstance(), "defaultfk", buildTitle("defaultfk"),
              buildMessage("defaultfk"), MainApp.getInstance().getString(2131296610), id, 1, "", "", "");
        }
      }
    }
  }
  /**
   * These strings are both config item ids and SharedPrefs counter keys, which shouldShowItem
   * resets each day.
   */
  private static final String KEY_NEW_SKIN = "newskin";
  private static final String KEY_NEW_LANG = "newlanguage";
  private static final String KEY_FK_START = "fkstart";
  private static final String KEY_NEW_EMOJI = "newemoji";
  private static final String KEY_SCORE = "score";
  private static final String KEY_SEARCH = "news";



  /**
   * The recommendation trigger is reported before any gating. The title gets the long language
   * name and a question mark appended, and language and from are passed through as the last two
   * arguments.
   */
  public void showLanguageNotification(String longLanguage, String language, String from) {
    StatUtil.FeatureStats.reportRecommendLangTrigger(from, language);
    int id =2022;
    if ( PushNotificationManager.getInstance().shouldShowNotification(MainApp.getInstance(),id,"reclangone")) {
      if (shouldShowItem("reclangone")) {
        LOG.debug("id: lang \uFF08\u5B9A\u4F4D\u3001\u624B\u673A\u7CFB\u7EDF\u8BED\u8A00\uFF09"+language);
        if (lookupItem("reclangone").usesBigPicture()) {
          PushNotificationManager.getInstance().showBigPictureNotification(MainApp.getInstance(), "reclangone", buildTitle("reclangone")+" "+longLanguage+"?",
              buildMessage("reclangone"), "", id,1,"",language,from);
        } else {
          PushNotificationManager.getInstance().showNoteNotification(MainApp.getInstance(), "reclangone", buildTitle("reclangone")+" "+longLanguage+"?",
              buildMessage("reclangone"), "",id,1,"",language,from);
        }
      }
    }

  }

  /**
   * Disabled items return false with no side effects. For an enabled item, a new day first zeroes
   * every known counter; then, if today's count is below the config count, the counter is
   * incremented and true is returned. Example: count 2 gives true, true, then false on the same
   * day; count 0 never shows.
   */
  public boolean shouldShowItem(String itemId) {
    boolean shouldShowItem = false;
    ConfigItem configItem = lookupItem(itemId);
    boolean itemIsOpen = configItem.isEnabled();
    LOG.debug("item open:"+itemIsOpen);
    if (itemIsOpen) {
      PackageManager manager = MainApp.getInstance().getPackageManager();
      try {
        PackageInfo info = manager.getPackageInfo(MainApp.getInstance().getPackageName(), 0);
        long firstInstallTime = info.firstInstallTime;
        Date date = new Date(firstInstallTime);
        // Defaults to the first-install date, so the first check on install day does not trigger a
        // reset.
        String lastTime = SharedPrefs.getStringOr("item_last_time", new SimpleDateFormat("yyyyMMdd").format(date));
        String now = new SimpleDateFormat("yyyyMMdd").format(new Date());
        // Both sides are yyyyMMdd strings, so any change of calendar day triggers the reset.
        if (!lastTime.equals(now)) {
          SharedPrefs.putString("item_last_time", now);
          SharedPrefs.putInt("defaultfk", 0);
          SharedPrefs.putInt(KEY_SCORE, 0);
          SharedPrefs.putInt(KEY_SEARCH, 0);
          SharedPrefs.putInt(KEY_FK_START, 0);
          SharedPrefs.putInt(KEY_NEW_SKIN, 0);
          SharedPrefs.putInt(KEY_NEW_EMOJI, 0);
          SharedPrefs.putInt(KEY_NEW_LANG, 0);
          SharedPrefs.putInt("reclangone", 0);
        }
        int itemFrequency = configItem.getCount();
        int itemViewCount = SharedPrefs.getInt2(itemId);

        LOG.debug("itemFrequency:"+itemFrequency);
        LOG.debug("itemViewCount:"+itemViewCount);
        if (itemViewCount < itemFrequency) {
          // The slot is consumed at check time, before any notification is actually posted.
          SharedPrefs.putInt(itemId, itemViewCount + 1);
          shouldShowItem = true;
        }
      } catch (PackageManager.NameNotFoundException e) {
        e.printStackTrace();
        // If the package lookup fails, the item is shown without checking or incrementing its
        // counter.
        shouldShowItem = true;
      }
    }
    return shouldShowItem;
  }


  public void showNewsNotification() {
    // 晚上8点以后才提醒
    SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
    String time = sdf.format(new Date());
    try {
      // Formatting and then re-parsing gives both Dates the same base day, so only the time of day
      // is compared. Example: 19:59:59 returns early and 20:00:00 continues.
      Date d1 = sdf.parse(time);
      Date d2 = sdf.parse("20:00:00");
      if (d1.getTime() >= d2.getTime()) {
        // 晚上20：00以后才提示
      } else {
        return;
      }
      boolean isShowSearch = SharedPrefs.getBoolean2("search_update");
      // Requires search_update to be false, is_show_notifation to be true (which is the default
      // when unset), and a non-null, non-empty id list.
      if (!isShowSearch && SharedPrefs.getBooleanOr("is_show_notifation",true) && DailyDataManager.getInstance().getIds() != null && DailyDataManager.getInstance().getIds().size() != 0) {
        StatUtil.FeatureStats.reportMessageNewsTrigger();
        int id =2017;
        if ( PushNotificationManager.getInstance().shouldShowNotification(MainApp.getInstance(),id,"news")
            && PushManager2.getInstance().shouldShowItem("news")) {
          PushNotificationManager.getInstance().showSearchNotification(MainApp.getInstance(),"news",id,2);
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
}
