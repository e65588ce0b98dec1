/*
 * Builds, in code, a banner that offers a skin or sticker. The constructor stores the notice type,
 * item name, icon URL and action value, then initView inflates the banner layout. It sets the
 * message from the type and name, loads the icon, and takes the title from a JSON tip in
 * ConfigUtil. A show stat is reported on each attach. Tapping the body or the action text reports
 * a click, starts a rewarded ad flow chosen by type and hides the banner; the close button only
 * hides it.
 */
package com.fennotix.ui.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.fennotix.MainApp;

import emoji.input.freekeyboard.R;

import java.util.ArrayList;
import java.util.List;

import net.selvarel.AdManager3;
import net.selvarel.ConfigUtil;
import net.selvarel.GlideManager;
import net.selvarel.StatUtil;
import net.selvarel.StringUtils2;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotificationView extends RelativeLayout implements View.OnClickListener {

    private RelativeLayout containerLayout;
    private RelativeLayout contentLayout;
    private ImageView iconImage;
    private ImageView closeButton;
    private TextView messageText;
    private TextView titleText;
    private TextView actionText;
    private RelativeLayout clickArea;

    /**
     * Expected values are normalSkin, externalSkin or sticker. Any other value is grouped with
     * sticker for messages and stats but starts no action. It must not be null, since equals is
     * called on it.
     */
    private String noticeType;
    private String name;
    private String iconUrl;
    private String actionValue;

    private Context context;

    public NotificationView(Context context, String noticeType, String name, String iconUrl, String actionValue) {
        super(context);
        this.context = context;
        this.noticeType = noticeType;
        this.name = name;
        this.iconUrl = iconUrl;
        this.actionValue = actionValue;

        initView(context);
    }

    /**
     * A null list, from an empty or unparsable tip, binds the default title. A list of exactly one
     * notice binds that notice. Lists of zero or several notices leave the title as the layout
     * sets it.
     */
    private void loadNotice() {
        String value = ConfigUtil.getTipText();
        List<Notice> noticeList = Notice.parse(value);
        if (noticeList == null) {
            bindNotice(null);
        } else {
            if (noticeList.size() == 1) {
                Notice notice = noticeList.get(0);
                bindNotice(notice);
            }
        }
    }

    private void initView(Context context) {
        containerLayout = new RelativeLayout(context);
        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT, so the container spans the width and wraps
        // its height.
        addView(containerLayout, -1, -2);
        contentLayout = (RelativeLayout) View.inflate(context, R.layout.d5, null);
        clickArea = (RelativeLayout) contentLayout.findViewById(R.id.tg);
        iconImage = (ImageView) contentLayout.findViewById(R.id.ti);
        messageText = (TextView) contentLayout.findViewById(R.id.hn);
        titleText = (TextView) contentLayout.findViewById(R.id.tk);
        actionText = (TextView) contentLayout.findViewById(R.id.tj);
        closeButton = (ImageView) contentLayout.findViewById(R.id.th);

        // Both skin types share one message prefix and every other type uses the second; the item
        // name follows after a space.
        if (noticeType.equals("normalSkin") || noticeType.equals("externalSkin")) {
            messageText.setText(MainApp.getInstance().getString(
                    R.string.g6) + " " + name);
        } else {
            messageText.setText(MainApp.getInstance().getString(
                    R.string.g2) + " " + name);
        }

        // With an icon URL, the Glide result is set as the icon's background and the launcher icon
        // is passed to GlideManager; without one, the launcher icon is set as the image.
        if (!StringUtils2.isEmpty(iconUrl)) {
            GlideManager.getInstance().loadTransformedImage(context, iconUrl, R.drawable.ic_launcher_keyboard,
                    new SimpleTarget() {
                @Override
                public void onResourceReady(Object o, GlideAnimation glideAnimation) {
                    GlideDrawable drawable = (GlideDrawable) o;
                    applyDrawable(drawable, glideAnimation);
                }
                public void applyDrawable(GlideDrawable drawable, GlideAnimation<? super GlideDrawable> glideAnimation) {
                    iconImage.setBackgroundDrawable(drawable);
                }
            }, 8);
        } else {
            iconImage.setImageResource(R.drawable.ic_launcher_keyboard);
        }

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER_HORIZONTAL;

        containerLayout.addView(contentLayout, params);

        loadNotice();

        clickArea.setOnClickListener(this);
        actionText.setOnClickListener(this);
        closeButton.setOnClickListener(this);
    }

    /**
     * Falls back to the default string unless the notice has all five fields; for example, a
     * notice with a title but no right_button_action still shows the default title.
     */
    private void bindNotice(Notice notice) {
        if (notice == null || notice.hasEmptyField()) {
            titleText.setText(getResources().getString(R.string.qu));

        } else {
            titleText.setText(notice.title);
        }
    }

    /**
     * Does nothing when actionValue is empty. Each known type passes its own code with the action
     * value to startRewardedAd: 2 for normalSkin, 7 for externalSkin, 4 for sticker. Other types
     * start nothing.
     */
    private void performAction() {
        if (!StringUtils2.isEmpty(actionValue)) {
            switch (noticeType) {
                case "normalSkin":
                    AdManager3.getInstance().startRewardedAd(context, false,2, actionValue);
                    break;
                case "externalSkin":
                    AdManager3.getInstance().startRewardedAd(context, false,7, actionValue);
                    break;
                case "sticker":
                    AdManager3.getInstance().startRewardedAd(context, false,4, actionValue);
                default:
                    break;
            }
        }
    }

    public void hide() {
        setVisibility(GONE);
    }

    /**
     * Reports a show each time the view is attached, grouped as skin for both skin types and as
     * sticker otherwise, together with the action value.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (noticeType.equals("normalSkin") || noticeType.equals("externalSkin")) {
            StatUtil.FeatureStats.reportNoticeShow("skin", actionValue);
        } else {
            StatUtil.FeatureStats.reportNoticeShow("sticker", actionValue);
        }
    }

    /**
     * The body and the action text share one path: click stat, then action, then hide. The close
     * button hides without reporting.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tg:
            case R.id.tj:
                if (noticeType.equals("normalSkin") || noticeType.equals("externalSkin")) {
                    StatUtil.FeatureStats.reportNoticeClick("skin", actionValue);
                } else {
                    StatUtil.FeatureStats.reportNoticeClick("sticker", actionValue);
                }
                performAction();
                hide();
                break;
            case R.id.th:
                hide();
                break;
        }
    }

    /**
     * One entry of the tip JSON array. Only title is displayed, but the four button fields must
     * also be non-empty for the entry to be used.
     */
    static class Notice {
        private String title;
        private String leftButton;
        private String rightButton;
        private String leftAction;
        private String rightAction;

        private Notice() {
        }

        /**
         * Returns null for an empty string or when the text is not a JSON array. optString turns
         * missing keys into empty strings, which hasEmptyField then rejects. If an element is not
         * an object, parsing stops and the notices read before it are returned.
         */
        public static List<Notice> parse(String value) {
            List<Notice> list = null;
            if (!StringUtils2.isEmpty(value)) {
                try {
                    JSONArray array = new JSONArray(value);
                    list = new ArrayList<>();
                    for (int i = 0, size = array.length(); i < size; i++) {
                        JSONObject jsonObject = array.getJSONObject(i);
                        Notice notice = new Notice();
                        notice.title = jsonObject.optString("title");
                        notice.leftButton = jsonObject.optString("left_button");
                        notice.rightButton = jsonObject.optString("right_button");
                        notice.leftAction = jsonObject.optString("left_button_action");
                        notice.rightAction = jsonObject.optString("right_button_action");
                        list.add(notice);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            return list;
        }

        public boolean hasEmptyField() {
            return StringUtils2.isEmpty(title) ||
                    StringUtils2.isEmpty(leftButton) ||
                    StringUtils2.isEmpty(rightButton) ||
                    StringUtils2.isEmpty(leftAction) ||
                    StringUtils2.isEmpty(rightAction);
        }
    }
}
