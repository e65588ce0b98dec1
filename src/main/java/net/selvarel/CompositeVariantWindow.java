/*
 * Combines several windows into one: a timestamp is active if any member window is active, and its
 * label comes from the first active member in list order.
 */
package net.selvarel;

import java.util.ArrayList;
import java.util.List;

public class CompositeVariantWindow implements VariantWindow {

    public final List<VariantWindow> windows = new ArrayList<VariantWindow>();

    public CompositeVariantWindow() {
    }

    public CompositeVariantWindow(List<VariantWindow> windows) {
        this.windows.addAll(windows);
    }

    @Override
    public String labelAt(long timestamp) {
        // Null entries are skipped, and when no member is active the label is null, as with
        // EmptyVariantWindow.
        for (VariantWindow window : windows) {
            if (window != null && window.isActiveAt(timestamp)) {
                return window.labelAt(timestamp);
            }
        }
        return null;
    }

    @Override
    public boolean isActiveAt(long timestamp) {
        for (VariantWindow window : windows) {
            if (window != null && window.isActiveAt(timestamp)) {
                return true;
            }
        }
        return false;
    }

}
