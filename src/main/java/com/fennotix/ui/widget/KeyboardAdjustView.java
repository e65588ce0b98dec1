/*
 * A panel for adjusting the keyboard width that inflates its layout into itself, wires three
 * buttons and tints its icons to match the current skin. The reset and shrink buttons store a new
 * width scale in DeviceProfile and save state through the KeyboardSwitcher. The close button sends
 * a key code to LatinIME. A receiver registered while the panel is attached reapplies the theme
 * whenever the skin changes, and the sign of the stored scale decides which scale icon is shown.
 */
package com.fennotix.ui.widget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.fennotix.core.dict.LatinIME;

import emoji.input.freekeyboard.R;

import net.selvarel.AndroidUtils;
import net.selvarel.DeviceProfile;
import net.selvarel.KeyboardSwitcher;
import net.selvarel.SkinManager;
import net.selvarel.SkinPackage;
import net.selvarel.ThemeColorMaps;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class KeyboardAdjustView extends LinearLayout {
    static final Logger logger = LoggerFactory.getLogger("KeyboardAdjustView");
    private final Context context;
    private View rootView;
    private LatinIME latinIme;
    private KeyboardSwitcher callback;
    private RelativeLayout resetButton;
    private RelativeLayout shrinkButton;
    private RelativeLayout closeButton;

    private ImageView keyboardIcon;
    private ImageView scaleIcon;
    private ImageView backgroundIcon;

    /**
     * Registered only between attach and detach, so the panel does not react to skin changes while
     * it is detached.
     */
    private final BroadcastReceiver settingsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            applyTheme(SkinManager.getInstance().getCurrentSkin());
        }
    };


    public KeyboardAdjustView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public KeyboardAdjustView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        // With this view as root, the layout is attached to it and the returned view is this one,
        // so rootView and this are the same object.
        rootView = LayoutInflater.from(this.context).inflate(R.layout.df, this);
        // The views must be bound before applyTheme, since setAbout sets images on the icon
        // fields.
        bindViews(rootView);
        applyTheme(SkinManager.getInstance().getCurrentSkin());
    }

    private void bindViews(View rootView) {
        keyboardIcon = rootView.findViewById(R.id.vi);
        scaleIcon = rootView.findViewById(R.id.vk);
        backgroundIcon = rootView.findViewById(R.id.vm);
        resetButton = rootView.findViewById(R.id.vh);
        shrinkButton = rootView.findViewById(R.id.vj);
        closeButton = rootView.findViewById(R.id.vl);

        resetButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setKeyboardWidthScale(1.f);
            }
        });
        shrinkButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the current scale with its sign flipped; applyTheme uses that sign to
                // pick the scale icon.
                setKeyboardWidthScale(-DeviceProfile.getInstance().getKeyboardWidthScale());
            }
        });

        closeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // latinIme is null until setCallbacks runs, so a click before then fails.
                latinIme.onCodeInput(-26, -1, -1, false);
            }
        });
    }

    public void setCallbacks(LatinIME latinIME, KeyboardSwitcher callback) {
        this.latinIme = latinIME;
        this.callback = callback;
    }

    public void applyTheme(SkinPackage theme) {
        rootView.setBackgroundColor(theme.keyboardBkColor);
        // A positive scale shows one scale icon and a negative scale the other. A scale of exactly
        // zero leaves the icons as they were.
        if(DeviceProfile.getInstance().getKeyboardWidthScale() > 0){
            setAbout(true);
        }
        if(DeviceProfile.getInstance().getKeyboardWidthScale() < 0){
            setAbout(false);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        logger.debug("onAttachedToWindow");
        super.onAttachedToWindow();
        AndroidUtils.registerLocalReceiverSafely(getContext(), settingsReceiver, SkinManager.addSkinChangedAction((IntentFilter) null));
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        AndroidUtils.unregisterLocalReceiverSafely(getContext(), settingsReceiver);
    }

    public void setAbout(boolean value){
        SkinPackage theme = SkinManager.getInstance().getCurrentSkin();
        // The checks run in the order dark, white, light, so a theme that matches more than one
        // gets the first set. Any other theme falls back to the last set.
        if(ThemeColorMaps.isDark(theme)){
            keyboardIcon.setImageResource(R.drawable.yd);
            backgroundIcon.setImageResource(R.drawable.xx);
            // value picks one of two scale icons within the set; the keyboard and background icons
            // do not depend on it.
            if(value){
                scaleIcon.setImageResource(R.drawable.yr);
            }else {
                scaleIcon.setImageResource(R.drawable.z4);
            }
        }else if(ThemeColorMaps.isWhite(theme)) {
            keyboardIcon.setImageResource(R.drawable.yc);
            backgroundIcon.setImageResource(R.drawable.xw);
            if(value){
                scaleIcon.setImageResource(R.drawable.yq);
            }else {
                scaleIcon.setImageResource(R.drawable.z3);
            }
        }else if(ThemeColorMaps.isLight(theme)) {
            keyboardIcon.setImageResource(R.drawable.yb);
            backgroundIcon.setImageResource(R.drawable.xv);
            if(value){
                scaleIcon.setImageResource(R.drawable.yp);
            }else {
                scaleIcon.setImageResource(R.drawable.z2);
            }
        }else {
            keyboardIcon.setImageResource(R.drawable.ye);
            backgroundIcon.setImageResource(R.drawable.xy);
            if(value){
                scaleIcon.setImageResource(R.drawable.ys);
            }else {
                scaleIcon.setImageResource(R.drawable.z5);
            }
        }
    }

    public void setFrozen(boolean value){

    }

    /**
     * Stores the normalized scale and saves the keyboard state through callback. The icons are
     * refreshed only when applyTheme next runs.
     */
    public void setKeyboardWidthScale(float scale) {
        // callback is null until setCallbacks runs, and saveState is called on it right after the
        // scale is stored.
        DeviceProfile.getInstance().setKeyboardWidthScale(DeviceProfile.normalizeWidthScale(scale));
        callback.saveState();
    }


}
