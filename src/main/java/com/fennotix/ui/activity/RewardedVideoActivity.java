/*
 * Screen for one reward item, which is a normal skin, an external skin or an emotion package,
 * given by a type and an id in the launching intent. loadItem finds the record through SkinManager
 * or EmotionManager, then shows its name, its image and either the downloading or the claim panel.
 * Claiming reports a stat and starts the matching download. Closing, from the close button or
 * back, reports a stat, finishes, then opens MainActivity on the tab for that type. onResume puts
 * a banner ad in the bottom container.
 */
package com.fennotix.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.fennotix.MainApp;

import emoji.input.freekeyboard.R;

import net.selvarel.AdManager3;
import net.selvarel.BaseAppCompatActivity;
import net.selvarel.EmotionDetail;
import net.selvarel.EmotionManager;
import net.selvarel.EmotionPackageRecord;
import net.selvarel.GlideManager;
import net.selvarel.PackageRecord;
import net.selvarel.SkinDetail;
import net.selvarel.SkinManager;
import net.selvarel.SkinPackageExternalRecord;
import net.selvarel.SkinPackageRecord;
import net.selvarel.SkinPackageRecordBase;
import net.selvarel.StatUtil;
import net.selvarel.StringUtils2;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RewardedVideoActivity extends BaseAppCompatActivity {
    private static final Logger LOG = LoggerFactory.getLogger("RewardedVideoActivity");
    private RelativeLayout closeButton;
    private View overlayView;
    private ImageView backgroundImage;
    private ImageView iconView;
    private TextView titleView;
    private TextView subtitleView;
    private ImageView placeholderImage;

    /**
     * Item type from the intent, 2 by default. Types 2 and 7 are skins, normal and external, and 4
     * is an emotion package. Every switch in the class branches on these three values.
     */
    private int sourceType;
    private String sourceId;
    /**
     * Initial panel choice from the intent: true shows the downloading panel instead of the claim
     * panel.
     */
    private boolean downloading;

    /**
     * Record found in loadItem. It is null when the id is missing or unknown. Then the title keeps
     * its default string, no image loads, and claiming only switches the panels.
     */
    private SkinPackageRecordBase rewardItem;

    private ViewGroup bottomContainer;
    private ViewGroup downingContainer;
    private ViewGroup claimContainer;

    private void bindClickListeners() {
        claimContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                claimReward();
            }
        });

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeVideo();
            }
        });
    }

    private void loadItem() {
        String imgUrl = "";

        titleView.setText(getResources().getString(R.string.r_));

        final Intent intent = getIntent();
        sourceType = intent.getIntExtra("rewarded_src_type", 2);
        sourceId = intent.getStringExtra("rewarded_src_id");
        downloading = intent.getBooleanExtra("rewarded_is_downing", false);

        // The image URL comes from a deserialized detail whose class depends on the type:
        // SkinDetail for 2, PackageRecord for 7, EmotionDetail for 4. Any other type leaves
        // rewardItem null.
        switch (sourceType) {
            case 2:
                rewardItem = SkinManager.getInstance().findNormalSkinById(sourceId);

                if (rewardItem != null) {
                    imgUrl = ((SkinDetail) rewardItem.getDeserialized()).getImageUrl();
                }
                break;
            case 7:
                rewardItem = SkinManager.getInstance().findExternalSkinById(sourceId);

                if (rewardItem != null) {
                    imgUrl = ((PackageRecord) rewardItem.getDeserialized()).getImageUrl();
                }
                break;
            case 4:
                rewardItem = EmotionManager.getInstance().getEmotionPackage(sourceId);

                if (rewardItem != null) {
                    imgUrl = ((EmotionDetail) rewardItem.getDeserialized()).getImageUrl();
                }
            default:
        }

        if (downloading) {
            downingContainer.setVisibility(View.VISIBLE);
            claimContainer.setVisibility(View.GONE);
        } else {
            downingContainer.setVisibility(View.GONE);
            claimContainer.setVisibility(View.VISIBLE);
        }

        if (rewardItem != null) {
            final String title = rewardItem.getName();

            if (title != null) {
                titleView.setText(title);
            }

            LOG.debug("title : " + title + " imgUrl: " + imgUrl);

            if (!StringUtils2.isEmpty(imgUrl)) {
                // Shows a placeholder drawable first. When the image arrives, the placeholder view
                // is hidden and the image becomes the background. onResourceReady casts to
                // GlideDrawable and hands it to showDrawable.
                GlideManager.getInstance().loadImageTarget(this, imgUrl, R.drawable.ao5, new SimpleTarget() {
                    public void showDrawable(GlideDrawable glideDrawable, GlideAnimation<? super GlideDrawable> animation) {
                        placeholderImage.setVisibility(View.GONE);
                        backgroundImage.setBackgroundDrawable(glideDrawable);
                    }

                    @Override
                    public void onResourceReady(Object resource, GlideAnimation animation) {
                        showDrawable((GlideDrawable) resource, animation);
                    }
                });
            }
        }
    }

    private void initViews() {
        closeButton = (RelativeLayout) findViewById(R.id.hl);
        overlayView = findViewById(R.id.l5);
        titleView = (TextView) findViewById(R.id.hn);
        backgroundImage = (ImageView) findViewById(R.id.l0);
        iconView = (ImageView) findViewById(R.id.l8);
        subtitleView = (TextView) findViewById(R.id.l7);
        placeholderImage = (ImageView) findViewById(R.id.l1);
        bottomContainer = (ViewGroup) findViewById(R.id.l9);
        downingContainer = (ViewGroup) findViewById(R.id.l2);
        claimContainer = (ViewGroup) findViewById(R.id.l4);
    }

    /**
     * The stat labels types 2 and 7 as "skin" and every other type as "sticker". The panel
     * switches to downloading even when rewardItem is null.
     */
    public void claimReward() {
        if (sourceType == 2 || sourceType == 7) {
            StatUtil.FeatureStats.reportRewardClaim("skin", sourceId);
        } else {
            StatUtil.FeatureStats.reportRewardClaim("sticker", sourceId);
        }

        downingContainer.setVisibility(View.VISIBLE);
        claimContainer.setVisibility(View.GONE);

        if (rewardItem != null) {
            // A download starts only if the record has the class expected for its type. For
            // example, type 4 needs an EmotionPackageRecord; a mismatch starts nothing.
            switch (sourceType) {
                case 2:
                    if (rewardItem instanceof SkinPackageRecord) {
                        // A normal skin (type 2) is downloaded from the normal-skin catalogue by
                        // the record id.
                        SkinManager.getInstance().downloadNormalSkinById(rewardItem.getId());
                    }
                    break;
                case 4:
                    if (rewardItem instanceof EmotionPackageRecord) {
                        EmotionManager.getInstance().startEmotionPackageDownload(rewardItem.getId());
                    }
                    break;
                case 7:
                    if (rewardItem instanceof SkinPackageExternalRecord) {
                        SkinManager.getInstance().downloadExternalSkinById(rewardItem.getId());
                    }
                default:
            }
        }
    }

    /**
     * Skins open MainActivity on tab 0, record the id through setSkinInfo and clear the red-dot
     * flag. Emotion packages open tab 1 and set the pending state for the id. Other types do
     * nothing.
     */
    public void applyReward(String id) {
        switch (sourceType) {
            case 2:
            case 7:
                MainActivity.start(this, 0);
                SkinManager.getInstance().setSkinInfo(true, id);
                SkinManager.getInstance().setRedDotShown(false);
                break;
            case 4:
                MainActivity.start(this, 1);
                EmotionManager.getInstance().setPendingState(true, id);
                break;
            default:
        }
    }

    /**
     * finish is called before applyReward, so this screen ends as MainActivity starts. The id
     * passed on is the intent's sourceId, even when no record was found.
     */
    public void closeVideo() {
        if (sourceType == 2 || sourceType == 7) {
            StatUtil.FeatureStats.reportRewardClose("skin", sourceId);
        } else {
            StatUtil.FeatureStats.reportRewardClose("sticker", sourceId);
        }

        finish();
        applyReward(sourceId);
    }

    /**
     * Back uses the same path as the close button, so it also reports the close and applies the
     * reward.
     */
    @Override
    public void onBackPressed() {
        closeVideo();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.aj);

        initViews();

        bindClickListeners();

        loadItem();

        // Adds this activity to the application's list only after the views are built and filled.
        MainApp.getInstance().addActivity(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Runs on every resume. It makes the close button visible, hides the overlay, shows the bottom
     * container and asks AdManager3 to show a banner inside it.
     */
    @Override
    protected void onResume() {
        super.onResume();

        StatUtil.reportStickerNewIconClick();

        closeButton.setVisibility(View.VISIBLE);
        overlayView.setVisibility(View.GONE);

        bottomContainer.setVisibility(View.VISIBLE);

        AdManager3.getInstance().showDownloadBannerAd(bottomContainer);
    }
}
