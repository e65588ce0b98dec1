/*
 * A keyboard toolbar that inflates its layout and colors its four text labels, two containers and
 * two buttons from the current skin. Tapping a label sends that label's text to the listener given
 * to setKeyboardActionListener, while the two buttons take taps and do nothing. While the view is
 * attached and not frozen, it listens for skin-changed broadcasts and repaints itself with the new
 * current skin.
 */
package com.fennotix.ui.widget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import emoji.input.freekeyboard.R;

import net.selvarel.AndroidUtils;
import net.selvarel.KeyboardSettings;
import net.selvarel.ResourceManager;
import net.selvarel.SkinManager;
import net.selvarel.SkinPackage;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UrlToolBarView extends RelativeLayout {

    private static final String TAG = UrlToolBarView.class.getSimpleName();
    private static final Logger logger = LoggerFactory.getLogger(TAG);
    private LayoutInflater inflater;
    private Context context;
    private View startContainer;
    private View endContainer;
    private View containerView;
    private TextView firstLabel;
    private TextView secondLabel;
    private TextView thirdLabel;
    private TextView fourthLabel;
    private View leftButton;
    private View rightButton;
    private KeyboardSettings keyboardListener;
    /**
     * When true, the view skips the skin-change subscription on attach and detach. It starts
     * false, so the constructor check passes unless isFrozen is overridden.
     */
    private boolean frozen = false;

    public UrlToolBarView(Context context) {
        this(context, null);
    }

    public UrlToolBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        // Inflates the layout into this view itself, so initViews can look up the children by id
        // right after.
        inflater.inflate(R.layout.gd, this);
        initViews();
        // apply the current skin unless the toolbar is frozen
        if (!isFrozen()) setTheme(SkinManager.getInstance().getCurrentSkin());
    }

    /**
     * Expects initViews to have run, since every field is used without a null check. The start and
     * end backgrounds are built from nine-patch resources with the skin's button color.
     */
    private void applyTheme(SkinPackage theme) {
        this.containerView.setBackgroundColor(theme.menuBarSeparatorColor);
        this.startContainer.setBackgroundDrawable(ResourceManager.getInstance().loadNinePatchDrawable(R.drawable.asf, theme.menuBarBtnColor));
        this.endContainer.setBackgroundDrawable(ResourceManager.getInstance().loadNinePatchDrawable(R.drawable.asg, theme.menuBarBtnColor));
        this.firstLabel.setTextColor(theme.keyboardKeyTextColor);
        this.secondLabel.setTextColor(theme.keyboardKeyTextColor);
        this.thirdLabel.setTextColor(theme.keyboardKeyTextColor);
        this.fourthLabel.setTextColor(theme.keyboardKeyTextColor);
    }

    /**
     * Ignores the intent's contents and re-reads the current skin, so any skin-changed broadcast
     * repaints the whole toolbar.
     */
    final BroadcastReceiver themeReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(final Context context, final Intent intent) {
            setTheme(SkinManager.getInstance().getCurrentSkin());
        }
    };
    private OnClickListener labelClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            // keyboardListener must be set before any label is tapped, since it is used unchecked.
            keyboardListener.commitText(((TextView) v).getText().toString());
        }
    };
    /**
     * Setting this no-op listener makes the buttons clickable, so their taps are consumed rather
     * than passed to views beneath.
     */
    private OnClickListener emptyClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
        }
    };

    private void initViews() {
        this.startContainer = findViewById(R.id.a5m);
        this.endContainer = findViewById(R.id.a5p);
        this.containerView = findViewById(R.id.a5n);
        this.firstLabel = (TextView) findViewById(R.id.a5q);
        this.secondLabel = (TextView) findViewById(R.id.a5r);
        this.thirdLabel = (TextView) findViewById(R.id.a5s);
        this.fourthLabel = (TextView) findViewById(R.id.a5t);
        this.leftButton = findViewById(R.id.a5l);
        this.rightButton = findViewById(R.id.a5o);

        this.leftButton.setOnClickListener(emptyClickListener);
        this.rightButton.setOnClickListener(emptyClickListener);

        this.firstLabel.setOnClickListener(labelClickListener);
        this.secondLabel.setOnClickListener(labelClickListener);
        this.thirdLabel.setOnClickListener(labelClickListener);
        this.fourthLabel.setOnClickListener(labelClickListener);
    }

    public void setTheme(SkinPackage theme) {
        // A null skin is ignored and the previous colors stay in place.
        if (theme != null) {
            this.setBackgroundColor(theme.menuBarBkColor);
            applyTheme(theme);
        }
    }

    public boolean isFrozen() {
        return frozen;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Subscribes through a local broadcast helper with a filter that SkinManager builds for
        // the skin-changed action.
        if (!isFrozen())
            AndroidUtils.registerLocalReceiverSafely(this.getContext(), themeReceiver,
                    SkinManager.addSkinChangedAction((IntentFilter) null));
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Uses the same check as onAttachedToWindow, so the receiver is released under the
        // condition it was registered.
        if (!isFrozen())
            AndroidUtils.unregisterLocalReceiverSafely(this.getContext(), themeReceiver);
    }

    /**
     * Only changes the flag and has no effect until the next attach or detach.
     */
    public void setFrozen(boolean frozen) {
        this.frozen = frozen;
    }

    public void setKeyboardActionListener(KeyboardSettings listener) {
        this.keyboardListener = listener;
    }

}
