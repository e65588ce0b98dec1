/*
 * Gathers the native-ad layout id and its view ids from R under two nested classes.
 */
package net.selvarel;

import emoji.input.freekeyboard.R;

/** The native ad template (res/layout/layout_native_ad.xml) and the ids NativeAdController binds. */
public final class AdResources {
    public static final class LayoutIds {
        public static final int layout_native_ad = R.layout.layout_native_ad;
    }

    public static final class ResourceIds {
        public static final int admob_ad_icon = R.id.admob_ad_icon;
        public static final int admob_ad_media = R.id.admob_ad_media;
        public static final int native_ad_body = R.id.native_ad_body;
        public static final int native_ad_call_to_action = R.id.native_ad_call_to_action;
        public static final int native_ad_title = R.id.native_ad_title;
        public static final int native_image_view = R.id.native_image_view;
    }
}
