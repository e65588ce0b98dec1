// Stand-in for MoPub's Views (the MoPub SDK is not served here): finds the content root that a view
// tracker observes, from the activity if the context is one, else from the view's own root.
package com.mopub.common.util;

import android.app.Activity;
import android.content.Context;
import android.view.View;

public class Views {
    public static View getTopmostView(Context context, View view) {
        if (context instanceof Activity) {
            View content = ((Activity) context).getWindow().getDecorView().findViewById(android.R.id.content);
            if (content != null) return content;
        }
        if (view == null) return null;
        View root = view.getRootView();
        if (root == null) return null;
        View content = root.findViewById(android.R.id.content);
        return content != null ? content : root;
    }
}
