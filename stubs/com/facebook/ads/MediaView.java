// Stand-in for the Facebook Audience Network's MediaView (not served here): an empty layout that
// layouts can name; it never plays anything.
package com.facebook.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class MediaView extends RelativeLayout {
    public MediaView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The listener is dropped; the library reports playback events to it.
     */
    public void setListener(MediaViewListener listener) {
    }
}
