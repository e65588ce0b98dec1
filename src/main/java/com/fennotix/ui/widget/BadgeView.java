/*
 * A TextView styled in the constructor as white 10 sp text on a red rounded shape, laid out
 * top-right with FrameLayout parameters. setBadgeCount updates the text and visibility, and
 * setBackground and setBadgeGravity restyle the badge. setTargetView moves it into a frame shared
 * with the target so it is drawn over that view.
 */
package com.fennotix.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.Arrays;

/**
 * A small count bubble drawn over another view. setTargetView wraps the target in a FrameLayout
 * (unless its parent already is one) and puts the badge in that frame.
 */
public class BadgeView extends TextView {

    public BadgeView(Context context) {
        super(context);
        // FrameLayout parameters are set from the start because setBadgeGravity casts to them and
        // the badge is only ever added to a FrameLayout.
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.RIGHT | Gravity.TOP);
        setLayoutParams(lp);
        setTextColor(Color.WHITE);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
        setGravity(Gravity.CENTER);
        int padH = dp(5), padV = dp(1);
        setPadding(padH, padV, padH, padV);
        setBackground(9, Color.RED);
    }

    private int dp(float value) {
        // Converts dp to pixels and truncates, e.g. 5 dp at density 1.5 gives 7.5 and then 7 px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    /** A rounded background of the given corner radius (dp) and colour. */
    public void setBackground(int radiusDp, int color) {
        float r = dp(radiusDp);
        // Eight values, an x and a y radius for each of the four corners, all equal so every
        // corner is equally round.
        float[] radii = new float[8];
        Arrays.fill(radii, r);
        ShapeDrawable bg = new ShapeDrawable(new RoundRectShape(radii, null, null));
        bg.getPaint().setColor(color);
        setBackgroundDrawable(bg);
    }

    public void setBadgeGravity(int gravity) {
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) getLayoutParams();
        lp.gravity = gravity;
        setLayoutParams(lp);
    }

    /** Shows the count; 0 or less hides the badge. */
    public void setBadgeCount(int count) {
        setText(String.valueOf(count));
        // The text is set even for 0 or negative counts; the badge just becomes GONE and takes no
        // space.
        setVisibility(count > 0 ? VISIBLE : GONE);
    }

    public void setTargetView(View target) {
        // Detaching first lets the badge move from one target to another.
        if (getParent() != null) {
            ((ViewGroup) getParent()).removeView(this);
        }
        // Without a ViewGroup parent there is nothing to wrap, and the badge stays detached.
        if (target == null || !(target.getParent() instanceof ViewGroup)) {
            return;
        }
        ViewGroup parent = (ViewGroup) target.getParent();
        // An existing FrameLayout parent is reused, so a second call on the same target only
        // re-adds the badge to the frame made the first time.
        if (parent instanceof FrameLayout) {
            parent.addView(this);
            return;
        }
        int index = parent.indexOfChild(target);
        ViewGroup.LayoutParams targetParams = target.getLayoutParams();
        parent.removeView(target);
        FrameLayout frame = new FrameLayout(getContext());
        // The frame takes the target's index and layout parameters, so the parent lays it out
        // where the target was.
        parent.addView(frame, index, targetParams);
        frame.addView(target, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Added after the target, so it draws on top of it, placed by its own top-right gravity.
        frame.addView(this);
    }
}
