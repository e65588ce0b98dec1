/*
 * Parses an animation ahead of time through a throwaway view.
 */
package net.selvarel;

import android.content.Context;

import com.airbnb.lottie.LottieAnimationView;

/**
 * Preloads a lottie asset into LottieAnimationView's shared strong cache, so a later
 * setAnimation(name) on a real view finds it parsed.
 */
public class LottieLoader {
    public static void loadAnimation(Context context, String assetName) {
        // The view is discarded at once; only the cached composition it leaves behind matters.
        new LottieAnimationView(context).setAnimation(assetName, LottieAnimationView.CacheStrategy.Strong);
    }
}
