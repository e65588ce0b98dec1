/*
 * Base for a layer drawn through a DrawingPreviewPlacerView: attachView stores the view and
 * registers the layer with it, invalidateView redraws only once a view is attached, and isActive
 * is true only after setEnabled(true) and a size with positive width and height.
 */
package net.selvarel;

import android.graphics.Canvas;
import android.view.View;

import com.fennotix.core.keyboard.internal.DrawingPreviewPlacerView;

public abstract class DrawingPreviewLayer {
    private View view;
    private boolean sized;
    private boolean enabled;

    protected void invalidateView() {
        if (view != null) {
            view.invalidate();
        }
    }

    public abstract void draw(Canvas canvas);

    public abstract void reset();

    public void attachView(DrawingPreviewPlacerView view) {
        this.view = view;
        view.addPreview(this);
    }

    public final void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void onSizeChanged(int[] offset, int w, int h) {
        sized = w > 0 && h > 0;
    }

    protected final boolean isActive() {
        return enabled && sized;
    }
}
