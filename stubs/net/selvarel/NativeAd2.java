// Stand-in for Google Mobile Ads' formats.NativeAd (the code's NativeAd2; not served here): the common
// type of the two native formats. The stand-in loader never fills, so no native ad is ever made.
package net.selvarel;

import android.graphics.drawable.Drawable;
import android.net.Uri;

import java.util.List;

public abstract class NativeAd2 {
    public abstract CharSequence getHeadline();

    public abstract CharSequence getBody();

    public abstract CharSequence getCallToAction();

    public abstract List<Image> getImages();

    public abstract VideoController getVideoController();

    public interface Image {
        Drawable getDrawable();

        Uri getUri();
    }

    public interface VideoController {
        boolean hasVideoContent();
    }
}
