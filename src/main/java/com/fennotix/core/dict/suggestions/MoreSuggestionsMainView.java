/*
 * A RelativeLayout that acts as a PanelCallback panel. It can be placed in three ways:
 * setCallbacks hands it to the controller's setPanel, the three-argument open passes it to the
 * anchor's attachTo, and showInParent moves it under a given ViewGroup. isAttached reports whether
 * it currently has any parent.
 */
package com.fennotix.core.dict.suggestions;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import net.selvarel.KeyItem;
import net.selvarel.KeyboardSettings;
import net.selvarel.PanelCallback;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MoreSuggestionsMainView extends RelativeLayout implements PanelCallback {

    final static Logger logger = LoggerFactory.getLogger("MoreSuggestionsMainView");


    public MoreSuggestionsMainView(Context context) {
        // Passes null attributes, for building the view in code instead of inflating it from XML.
        this(context, null);
    }

    public MoreSuggestionsMainView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    /** Opens the pane: the controller puts this panel over the keyboard. */
    public void setCallbacks(View.OnClickListener strip, PanelCallback.Listener controller,
            MoreSuggestionsView.Listener listener) {
        controller.setPanel(this);
    }

    @Override
    public int measureHeight(int maxWidth) {
        return 0;
    }

    @Override
    public void dismiss() {

    }


    @Override
    public void animateTo(final int x, final int y, final int panelHeight, final long delayInMills) {

    }

    @Override
    public int getPanelHeight(final int keyboardHeight) {
        return 0;
    }

    @Override
    public void detachFromParent() {
        // The parent is null when the view is not attached; the cast assumes any parent is a
        // ViewGroup.
        final ViewGroup parent = (ViewGroup) getParent();
        // With no parent this is a no-op, so it can be called repeatedly.
        if (parent != null) {
            parent.removeView(this);
        }
    }

    @Override
    public void onPanelChanged(int posi, int posj, int difference, long delayInMills) {

    }

    @Override
    public void open(final View parentView, final Anchor anchor, final KeyItem parentKey,
                     final int keyboardWidth, final int keyboardHeight, final KeyboardSettings moreKeyPanelParams) {

    }

    @Override
    public void open(final View parentView, final Anchor anchor, final KeyboardSettings moreKeyPanelParams) {
        // The anchor decides where the view is placed.
        anchor.attachTo(this);
    }

    @Override
    public void showInParent(final ViewGroup newParent) {
        logger.debug("showInParent");
        // Detaching first matters because Android's addView throws IllegalStateException for a
        // child that already has a parent, and it lets the panel move between containers.
        detachFromParent();
        newParent.addView(this);
    }

    @Override
    public boolean isAttached() {
        // Attached means only having a parent, not being visible or laid out.
        return getParent() != null;
    }

    @Override
    public void update(int posi, int posj, int difference, long delayInMills) {

    }
}
