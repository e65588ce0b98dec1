/*
 * Hosts sticker screens in a single fragment container, opening the sticker list on creation and a
 * folder view through addSticker. A bottom bar holds an edit label and a done label, and
 * updateVisibility shows exactly one of them; tapping either label calls toggleEditMode to swap
 * them. A VisibilityListener, when set, hears which state was entered.
 */
package com.fennotix.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import emoji.input.freekeyboard.R;

import net.selvarel.DownloadItem;
import net.selvarel.FolderImageFragment;
import net.selvarel.SingleFragmentActivity;
import net.selvarel.StickerFragment;

public class MyStickerActivity extends SingleFragmentActivity implements View.OnClickListener {

    private View bottomBar;
    private TextView leftText;
    private TextView doneLabel;
    private View backButton;
    private VisibilityListener listener;

    public interface VisibilityListener {
        void onHidden();

        void onShown();
    }

    private void initViews() {
        leftText = (TextView) findViewById(R.id.qa);
        doneLabel = (TextView) findViewById(R.id.q_);
        bottomBar = findViewById(R.id.q9);
        backButton = findViewById(R.id.lk);

        leftText.setOnClickListener(this);
        doneLabel.setOnClickListener(this);
        backButton.setOnClickListener(this);
        // The bar starts hidden and appears only once updateVisibility is called.
        setBottomBarHidden(true);
    }

    private boolean isEditLabelShown() {
        // True only when the bar is not GONE and leftText exists and is VISIBLE. Example: bar
        // visible and leftText visible gives true; bar GONE gives false whatever leftText shows.
        return !(bottomBar != null && (bottomBar.getVisibility() == View.GONE)) && (leftText != null && leftText.getVisibility() == View.VISIBLE);
    }

    private void toggleEditMode() {
        // Passing isEditLabelShown() flips the labels. When leftText was visible, shown becomes true, so
        // done is shown and leftText is hidden.
        updateVisibility(isEditLabelShown());
    }

    @Override
    public int getContainerId() {
        return R.id.ll;
    }

    public void setBottomBarHidden(boolean hidden) {
        if (bottomBar != null) {
            bottomBar.setVisibility(hidden ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.c1;
    }

    public void openStickers() {
        // Hides the bar again before showing the list, so coming back to it leaves no edit labels
        // on screen.
        setBottomBarHidden(true);
        showFragment(new StickerFragment());
    }

    public void addSticker(DownloadItem item) {
        FolderImageFragment folder = new FolderImageFragment();
        folder.setFolder(item);
        showFragment(folder);
    }

    /**
     * Always makes the bar visible, even when shown is false. With shown true, doneLabel is
     * visible, leftText is gone and onShown fires; with false the labels swap and onHidden fires.
     * The null checks let it run before initViews has found the views.
     */
    public void updateVisibility(boolean shown) {
        if (bottomBar == null) {
            return;
        }
        bottomBar.setVisibility(View.VISIBLE);
        if (leftText != null) {
            leftText.setVisibility(shown ? View.GONE : View.VISIBLE);
        }
        if (doneLabel != null) {
            doneLabel.setVisibility(shown ? View.VISIBLE : View.GONE);
        }
        if (shown) {
            if (listener != null) {
                listener.onShown();
            }
        } else {
            if (listener != null) {
                listener.onHidden();
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.qa:
            case R.id.q_:
                toggleEditMode();
                break;
            case R.id.lk:
                onBackPressed();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
        openStickers();
    }
}
