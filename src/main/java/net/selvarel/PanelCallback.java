package net.selvarel;

import android.view.View;
import android.view.ViewGroup;

/** A panel shown over the keyboard area (the more-suggestions panel) and moved or sized there. */
public interface PanelCallback {

    /** Places a panel: it attaches the panel where it belongs. */
    interface Anchor {
        void attachTo(PanelCallback panel);
    }

    /** Told which panel is open, and asked to close it. */
    interface Listener {
        void setPanel(PanelCallback panel);

        void dismissPanel();
    }

    int measureHeight(int maxWidth);

    void dismiss();

    void animateTo(int x, int y, int panelHeight, long delayInMills);

    int getPanelHeight(int keyboardHeight);

    void detachFromParent();

    void onPanelChanged(int posi, int posj, int difference, long delayInMills);

    void open(View parentView, Anchor anchor, KeyItem parentKey, int keyboardWidth, int keyboardHeight,
              KeyboardSettings moreKeyPanelParams);

    void open(View parentView, Anchor anchor, KeyboardSettings moreKeyPanelParams);

    void showInParent(ViewGroup newParent);

    boolean isAttached();

    void update(int posi, int posj, int difference, long delayInMills);

    default void show(ViewGroup parent) {
        showInParent(parent);
    }

    default boolean isShowing() {
        return isAttached();
    }

    /** Dismisses the panel and takes it out of its container. */
    default void close() {
        dismiss();
        detachFromParent();
    }
}
