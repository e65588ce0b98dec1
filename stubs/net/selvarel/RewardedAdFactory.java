// Stand-in for Google Mobile Ads' MobileAds.getRewardedVideoAdInstance (the code's RewardedAdFactory; not served here).
package net.selvarel;

import android.content.Context;

public class RewardedAdFactory {
    public static RewardedAd getRewardedAd(Context context) {
        // New each call; the real one returns a singleton.
        return new RewardedAd();
    }
}
