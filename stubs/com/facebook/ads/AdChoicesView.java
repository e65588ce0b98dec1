// Stand-in for the Facebook Audience Network's AdChoicesView (not served here): an empty layout.
package com.facebook.ads;

import android.content.Context;
import android.widget.RelativeLayout;

public class AdChoicesView extends RelativeLayout {
    /**
     * Both ad arguments are ignored; the library's view shows that ad's AdChoices icon.
     */
    public AdChoicesView(Context context, NativeAd nativeAd, boolean expandable) {
        super(context);
    }
}
