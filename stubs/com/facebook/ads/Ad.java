// Stand-in for the Facebook Audience Network's Ad (its AAR needs Play services and ExoPlayer, not served here).
package com.facebook.ads;

public interface Ad {
    void loadAd();
}
