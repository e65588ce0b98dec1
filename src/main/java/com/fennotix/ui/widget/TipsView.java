/*
 * A full-size overlay that shows an icon, a title and two buttons, and can start a rewarded ad for
 * a skin or sticker resource. Construction inflates the layout and binds tip text parsed from a
 * JSON config string. It also creates a PeriodicTask with this view as its condition and a 1000 ms
 * period, and loads the icon through GlideManager. Each isDone call counts down the ticks from
 * ConfigUtil.getThreshold(); at zero it hides the view and starts the ad. Tapping a button hides
 * the view and starts the ad only if that button's action is "open". hide() and detaching stop the
 * task.
 */
package com.fennotix.ui.widget;

import android.content.Context;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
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
import net.selvarel.PeriodicTask;
import net.selvarel.StatUtil;
import net.selvarel.StringUtils2;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TipsView extends RelativeLayout implements View.OnClickListener, PeriodicTask.Condition {
    private RelativeLayout rootLayout;
    private RelativeLayout contentLayout;
    private TextView titleView;
    private TextView leftButton;
    private TextView rightButton;

    private CircleImageView iconView;
    private String iconUrl;
    private String appName;
    private String resourceId;
    private String skinType;
    /**
     * Ticks left before isDone fires the action. Seeded from ConfigUtil.getThreshold() and
     * decremented once per isDone call.
     */
    private int remainingTicks;
    private int displayLimit = 10;
    private PeriodicTask countdownTimer;
    /**
     * Defaults used until a complete tip is bound: the left button only closes, the right button
     * also starts the ad. onClick acts only on the string "open".
     */
    private String leftAction = "dismiss";
    private String rightAction = "open";

    private Context context;

    public TipsView(Context context, String skinType, String appName, String iconUrl, String resourceId) {
        super(context);
        this.context = context;
        this.skinType = skinType;
        this.appName = appName;
        this.iconUrl = iconUrl;
        this.resourceId = resourceId;
        remainingTicks = ConfigUtil.getThreshold();
        initView(context);
    }

    private void loadTips() {
        // Only a null list or a list of exactly one entry binds text. An empty list, or one with
        // several entries, leaves the layout's own labels and the default actions in place.
        List<TipsItem> tipsItems = TipsItem.parseList(ConfigUtil.getTipText());
        if (tipsItems == null) {
            bindTip(null);
        } else if (tipsItems.size() == 1) {
            bindTip(tipsItems.get(0));
        }
    }

    private void initView(Context context) {

        rootLayout = new RelativeLayout(context);
        // -1, -1 are MATCH_PARENT for width and height.
        this.addView(rootLayout, -1, -1);

        contentLayout = (RelativeLayout) View.inflate(context, R.layout.d6, null);
        iconView = (CircleImageView) contentLayout.findViewById(R.id.l6);
        titleView = (TextView) contentLayout.findViewById(R.id.tn);
        leftButton = (TextView) contentLayout.findViewById(R.id.to);
        rightButton = (TextView) contentLayout.findViewById(R.id.tp);
        TextView countdownText = (TextView) contentLayout.findViewById(R.id.tq);

        // 关闭倒计时
        countdownText.setVisibility(View.GONE);

        leftButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL;

        rootLayout.addView(contentLayout, layoutParams);

        // Must run after the findViewById calls, because bindTip writes into titleView and both
        // buttons.
        loadTips();

        // new Handler() binds to the constructing thread's Looper, so the view must be built on a
        // thread that has one.
        countdownTimer = new PeriodicTask(new Handler(), this, 1000);
        countdownTimer.start(1000);

        if (!StringUtils2.isEmpty(iconUrl)) {
            // The callback swaps the loaded drawable into iconView once Glide delivers it.
            SimpleTarget<GlideDrawable> target = new SimpleTarget<GlideDrawable>() {
                @Override
                public void onResourceReady(GlideDrawable drawable, GlideAnimation<? super GlideDrawable> anim) {
                    iconView.setImageDrawable(drawable);
                }
            };
            GlideManager.getInstance().loadTransformedImage(this.context, iconUrl, R.drawable.ic_launcher_keyboard, target, 0);
        }
        else {
            iconView.setImageResource(R.drawable.ic_launcher_keyboard);
        }
    }

    /**
     * A complete tip sets the title suffix, both button labels and both actions. Otherwise only
     * the title is set, with a fixed string suffix, and labels and actions keep their earlier
     * values. The title prefix string depends on whether skinType is one of the two skin types.
     */
    private void bindTip(TipsItem tip) {
        if (tip != null && !tip.isIncomplete()) {
            if (skinType.equals("normalSkin") || skinType.equals("externalSkin")) {
                titleView.setText(MainApp.getInstance().getString(R.string.g6) + " " + appName + " " + tip.title);
            }
            else {
                titleView.setText(MainApp.getInstance().getString(R.string.g2) + " " + appName + " " + tip.title);
            }
            leftButton.setText(tip.leftText);
            rightButton.setText(tip.rightText);
            leftAction = tip.leftActionUrl;
            rightAction = tip.rightActionUrl;
        } else {
            if (skinType.equals("normalSkin") || skinType.equals("externalSkin")) {
                titleView.setText(MainApp.getInstance().getString(R.string.g6) + " " + appName + " "
                        + getResources().getString(R.string.qu));
            }
            else {
                titleView.setText(MainApp.getInstance().getString(R.string.g2) + " " + appName + " "
                        + getResources().getString(R.string.qu));
            }
        }
    }

    /**
     * Does nothing when resourceId is empty or skinType is not one of the three handled values.
     * Each handled type passes its own integer code to AdManager3.
     */
    private void performAction() {
        if (!StringUtils2.isEmpty(resourceId)) {
            switch (skinType) {
                case "normalSkin":
                    AdManager3.getInstance().startRewardedAd(context, false, 2, resourceId);
                    break;
                case "externalSkin":
                    AdManager3.getInstance().startRewardedAd(context, false, 7, resourceId);
                    break;
                case "sticker":
                    AdManager3.getInstance().startRewardedAd(context, false, 4, resourceId);
                    break;
            }
        }
    }

    /**
     * Nulling the timer after stopping it makes later calls here, and in onDetachedFromWindow,
     * skip the timer.
     */
    public void hide() {
        if (countdownTimer != null) {
            countdownTimer.stop();
            countdownTimer = null;
        }
        setVisibility(View.GONE);
    }

    /**
     * With a threshold of 3, the first three calls see 3, 2 and 1, decrement and return false. The
     * fourth sees 0, hides the view, starts the ad and returns true. A threshold of 0 or less
     * fires on the first call.
     */
    @Override
    public boolean isDone() {
        if (remainingTicks <= 0) {
            hide();
            performAction();
            return true;
        } else {
            remainingTicks--;
            return false;
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Every value other than the two skin types, including "sticker", is reported under
        // "sticker".
        if (skinType.equals("normalSkin") || skinType.equals("externalSkin")) {
            StatUtil.FeatureStats.report("skin", resourceId);
        }
        else {
            StatUtil.FeatureStats.report("sticker", resourceId);
        }
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        // Both buttons close the view. The ad starts only when that button's action string is
        // exactly "open"; any other configured action only closes.
        if (viewId == R.id.to) {
            hide();
            if ("open".equals(leftAction)) {
                performAction();
            }
        } else if (viewId == R.id.tp) {
            hide();
            if ("open".equals(rightAction)) {
                performAction();
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops the countdown so it is not left running once the view leaves the window.
        if (countdownTimer != null) {
            countdownTimer.stop();
            countdownTimer = null;
        }
    }

    static class TipsItem {
        private String title;
        private String leftText;
        private String rightText;
        private String leftActionUrl;
        private String rightActionUrl;

        private TipsItem() {}

        /**
         * Returns null for empty input or text that is not a JSON array. If an element is not an
         * object, the items parsed before it are returned. optString yields an empty string for a
         * missing key, which isIncomplete then rejects.
         */
        public static List<TipsItem> parseList(String data) {
            if (StringUtils2.isEmpty(data)) {
                return null;
            }
            List<TipsItem> result = null;
            try {
                JSONArray array = new JSONArray(data);
                result = new ArrayList<>();
                for (int i=0, size = array.length(); i < size; i++) {
                    JSONObject jsonObject = array.getJSONObject(i);
                    TipsItem tip = new TipsItem();
                    tip.title = jsonObject.optString("title");
                    tip.leftText = jsonObject.optString("left_button");
                    tip.rightText = jsonObject.optString("right_button");
                    tip.leftActionUrl = jsonObject.optString("left_button_action");
                    tip.rightActionUrl = jsonObject.optString("right_button_action");
                    result.add(tip);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return result;
        }

        /**
         * True when any of the five fields is null or empty. bindTip then falls back to the fixed
         * title suffix.
         */
        public boolean isIncomplete() {
            return StringUtils2.isEmpty(title)
                    || StringUtils2.isEmpty(leftText)
                    || StringUtils2.isEmpty(rightText)
                    || StringUtils2.isEmpty(leftActionUrl)
                    || StringUtils2.isEmpty(rightActionUrl);
        }
    }
}
