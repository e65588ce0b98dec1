/*
 * A map key for a view's window: it holds the WindowId read from the view at construction, and
 * equality and hashing delegate to it.
 */
package net.selvarel;

import android.view.View;
import android.view.WindowId;

class WindowIdKey implements WindowToken {
    private final WindowId windowId;

    WindowIdKey(View view) {
        windowId = view.getWindowId();
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof WindowIdKey)) return false;
        return ((WindowIdKey)o).windowId.equals(windowId);
    }

    @Override
    public int hashCode() {
        return windowId.hashCode();
    }
}
