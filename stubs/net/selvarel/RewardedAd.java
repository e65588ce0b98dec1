// Stand-in for Google Mobile Ads' reward.RewardedVideoAd (the code's RewardedAd; not served here): a load
// never fills.
package net.selvarel;

import android.os.Handler;
import android.os.Looper;

public class RewardedAd {
    private RewardedAdListener listener;

    public void setListener(RewardedAdListener listener) {
        this.listener = listener;
    }

    /**
     * Always answers no-fill; the real rewarded video ad fetches one.
     */
    public void loadAd(String adUnitId, AdRequest request) {
        final RewardedAdListener l = listener;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (l != null) l.onRewardedVideoAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
        });
    }

    public boolean isLoaded() {
        return false;
    }

    public void show() {
    }
}
