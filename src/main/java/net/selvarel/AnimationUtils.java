/*
 * Static helpers that build ValueAnimators and AnimatorSets for view alpha, scale, rotation and
 * translation, and that set those properties directly. Most property writes go through
 * ViewTransformer, which keeps one cached state object per view. It pushes each changed value to
 * the view at once or, while isBatching reports true, records a pending flag and registers the
 * view in PENDING for a later commit. Animators built here use the linear interpolator from
 * getInterpolator and are returned unstarted, except in animatePulse, which starts its own
 * ObjectAnimator. Reads such as getAlpha and getTranslationY return the cached values, not the
 * view's.
 */
package net.selvarel;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.Keyframe;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.graphics.Camera;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.Build;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Interpolator;
import android.view.animation.Transformation;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.WeakHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AnimationUtils {
    final static Logger LOG = LoggerFactory.getLogger("AnimationUtil");

    // While above zero, property changes are queued as pending flags instead of applied to the view
    private static int batchDepth = 0;

    /**
     * Identity curve: the progress that comes out equals the time fraction that goes in, so every
     * animator built with getInterpolator moves at a constant speed.
     */
    final static Interpolator LINEAR_INTERPOLATOR = new Interpolator() {
        @Override
        public float getInterpolation(float input) {
            return input;
        }
    };

    /**
     * Sets the left edge by translation, not by layout; see ViewTransformer.setLeft for the
     * arithmetic.
     */
    public static void setLeft(View view, float value) {
        ViewTransformer.obtain(view).setLeft(value);
    }

    /**
     * Null entries are skipped, but the array itself must not be null.
     */
    public static void setTranslationYAll(float value, View... views) {
        for (View view : views) {
            if (view != null) {
                setTranslationY(view, value);
            }
        }
    }

    public static void setRotation(View view, float value) {
        ViewTransformer.obtain(view).setRotation(value);
    }

    /**
     * Returns true only when the animator was running and has now been cancelled; a null or idle
     * animator is left alone and gives false.
     */
    public static boolean cancelAnimator(Animator anim) {
        if (anim != null && anim.isRunning()) {
            anim.cancel();
            return true;
        }

        return false;
    }

    /**
     * Two-point shortcut: from and to become the values array passed to animateTranslationY.
     */
    public static ValueAnimator animateTranslationYRange(long duration, float from, float to, View... views) {
        return AnimationUtils.animateTranslationY(duration, new float[]{from, to}, views);
    }

    public static void setTranslationX(View view, float value) {
        ViewTransformer.obtain(view).setTranslationX(value);
    }

    public static void setTranslationY(View view, float value) {
        ViewTransformer.obtain(view).setTranslationY(value);
    }

    /**
     * Returns the transformer's cached alpha, not View.getAlpha, so a view never set through this
     * class reports 1.
     */
    public static float getAlpha(View view) {
        return ViewTransformer.obtain(view).getAlpha();
    }

    /**
     * The linear interpolator set on the AnimatorSet is handed to each child, replacing the
     * child's own.
     */
    public static <A extends Animator> AnimatorSet playSequentially(A... items) {
        AnimatorSet set = new AnimatorSet();
        set.setInterpolator(getInterpolator());
        set.playSequentially(items);
        return set;
    }

    /**
     * Returned unstarted. Each frame writes the same value to every view through ViewTransformer,
     * so unchanged values skip the view and batching applies.
     */
    public static ValueAnimator animateTranslationY(long duration, float[] values, final View... views) {
        ValueAnimator anim = ValueAnimator.ofFloat(values);
        anim.setDuration(duration);
        anim.setInterpolator(getInterpolator());
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator curr) {
                float current = (Float) curr.getAnimatedValue();
                for (View view : views) {
                    setTranslationY(view, current);
                }
            }
        });
        return anim;
    }

    public static <A extends Animator> AnimatorSet playTogether(A... items) {
        AnimatorSet set = new AnimatorSet();
        set.setInterpolator(getInterpolator());
        set.playTogether(items);
        return set;
    }

    /**
     * Progress from 0 to 1 over the duration; callers map it onto their own range, as
     * animateAlphaTo does.
     */
    public static ValueAnimator createUnitAnimator(long durationMills) {
        ValueAnimator anim = ValueAnimator.ofFloat(0.0f, 1.0f);
        anim.setDuration(durationMills);
        anim.setInterpolator(getInterpolator());
        return anim;
    }

    /**
     * Fades each view from the alpha it has at the first frame to targetAlpha.
     */
    public static ValueAnimator animateAlphaTo(long duration, final float targetAlpha, final View... views) {
        ValueAnimator anim = createUnitAnimator(duration);
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            // NaN marks a start value that has not been read yet, with one slot per view.
            private float[] startAlphas = new float[views.length];

            {
                fillArray(startAlphas, Float.NaN);
            }

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                for (int i = 0; i < views.length; ++i) {
                    View view = views[i];
                    if (Float.isNaN(startAlphas[i])) {
                        // The start value is read on the first frame, not at creation, so an alpha
                        // changed during a start delay or by an earlier fade is used as the start.
                        startAlphas[i] = getAlpha(view);
                    }
                    final float currentProgress = (Float) animation.getAnimatedValue();
                    // Linear blend: with start 0.2, target 1 and progress 0.5, the result is 0.2 +
                    // 0.5 * 0.8 = 0.6.
                    setAlpha(view, startAlphas[i] + currentProgress * (targetAlpha - startAlphas[i]));
                }
            }
        });
        return anim;
    }

    /**
     * Returned unstarted; values are the scale points, applied equally to X and Y.
     */
    public static ValueAnimator animateScale(long duration, float[] values, final View... views) {
        ValueAnimator anim = ValueAnimator.ofFloat(values);
        anim.setDuration(duration);
        anim.setInterpolator(getInterpolator());
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float scale = (Float) animation.getAnimatedValue();
                for (View view : views) {
                    AnimationUtils.setScaleAll(scale, view);
                }
            }
        });
        return anim;
    }

    public static Interpolator getInterpolator() {
        return LINEAR_INTERPOLATOR;
    }

    public static float getTranslationY(View view) {
        return ViewTransformer.obtain(view).getTranslationY();
    }

    public static void setTranslationXAll(float value, View... views) {
        for (View view : views) {
            if (view != null) {
                setTranslationX(view, value);
            }
        }
    }

    /**
     * Writes visibility directly on the view, skipping null views and views already at the
     * requested value; a null array does nothing.
     */
    public static void setVisibilityAll(int visibility, View... views) {
        if (views != null) {
            for (View view : views) {
                if (view == null || visibility == view.getVisibility()) {
                    continue;
                }
                view.setVisibility(visibility);
            }
        }
    }

    public static void setTop(View view, float value) {
        ViewTransformer.obtain(view).setTop(value);
    }

    public static void setAlpha(View view, float value) {
        ViewTransformer.obtain(view).setAlpha(value);
    }

    /**
     * Starts at once on the view's own scale and rotation properties, bypassing ViewTransformer,
     * so its cached values do not follow. Scale reaches scaleXY1 at a quarter, holds scaleXY2 from
     * half to three quarters, then returns to 1. Rotation swings between -maxRotation and
     * maxRotation every tenth and ends at 0. No interpolator is set, so getInterpolator is not
     * used. A null view does nothing.
     */
    public static void animatePulse(View view, float scaleXY1, float scaleXY2, float maxRotation, long duration) {
        if (view != null) {
            ObjectAnimator scaleAnim = ObjectAnimator.ofPropertyValuesHolder(view,
                    PropertyValuesHolder.ofKeyframe("scaleX",
                            Keyframe.ofFloat(0, 1),
                            Keyframe.ofFloat(0.25f, scaleXY1),
                            Keyframe.ofFloat(0.5f, scaleXY2),
                            Keyframe.ofFloat(0.75f, scaleXY2),
                            Keyframe.ofFloat(1.0f, 1)),
                    PropertyValuesHolder.ofKeyframe("scaleY",
                            Keyframe.ofFloat(0, 1),
                            Keyframe.ofFloat(0.25f, scaleXY1),
                            Keyframe.ofFloat(0.5f, scaleXY2),
                            Keyframe.ofFloat(0.75f, scaleXY2),
                            Keyframe.ofFloat(1.0f, 1)),
                    PropertyValuesHolder.ofKeyframe("rotation",
                            Keyframe.ofFloat(0.0f, 0),
                            Keyframe.ofFloat(0.1f, -maxRotation),
                            Keyframe.ofFloat(0.2f, maxRotation),
                            Keyframe.ofFloat(0.3f, -maxRotation),
                            Keyframe.ofFloat(0.4f, maxRotation),
                            Keyframe.ofFloat(0.5f, -maxRotation),
                            Keyframe.ofFloat(0.6f, maxRotation),
                            Keyframe.ofFloat(0.7f, -maxRotation),
                            Keyframe.ofFloat(0.8f, maxRotation),
                            Keyframe.ofFloat(0.9f, -maxRotation),
                            Keyframe.ofFloat(1.0f, 0))
            );
            scaleAnim.setDuration(duration);
            scaleAnim.start();
        }
    }

    public static void fillArray(float[] buf, float value) {
        for (int i = 0; i < buf.length; ++i) {
            buf[i] = value;
        }
    }

    /**
     * True while batchDepth is above zero; every ViewTransformer setter checks this on each
     * change.
     */
    public static boolean isBatching() {
        return batchDepth > 0;
    }

    public static boolean isAnimatorRunning(Animator anim) {
        return anim != null && anim.isRunning();
    }

    /**
     * Same shape as animateTranslationY, but each frame drives rotation instead.
     */
    public static ValueAnimator animateRotation(long duration, float[] rotation, final View... views) {
        ValueAnimator anim = ValueAnimator.ofFloat(rotation);
        anim.setDuration(duration);
        anim.setInterpolator(getInterpolator());
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator curr) {
                float current = (Float) curr.getAnimatedValue();
                for (View view : views) {
                    setRotation(view, current);
                }
            }
        });
        return anim;
    }

    /**
     * Sets alpha through ViewTransformer, then derives visibility from it: alpha 0 or below gives
     * INVISIBLE, which keeps the layout space, and anything above, such as 0.01, gives VISIBLE.
     */
    public static void setAlphaAndVisibilityAll(float alpha, View... views) {
        if (views != null) {
            for (View view : views) {
                if (view == null) {
                    continue;
                }
                setAlpha(view, alpha);
                final int visibility = alpha <= 0f ? View.INVISIBLE : View.VISIBLE;
                if (visibility == view.getVisibility()) {
                    continue;
                }
                view.setVisibility(visibility);
            }
        }
    }

    public static void setScaleAll(float scale, View... views) {
        for (View view : views) {
            if (view != null) {
                setScaleX(view, scale);
                setScaleY(view, scale);
            }
        }
    }

    public static void setScaleY(View view, float value) {
        ViewTransformer.obtain(view).setScaleY(value);
    }

    public static void setScaleX(View view, float value) {
        ViewTransformer.obtain(view).setScaleX(value);
    }

    /**
     * Per-view cache of alpha, scale, translation, rotation and pivot. Setters compare against the
     * cache, not the view, so writing a value equal to the cached one does nothing even if the
     * view was changed elsewhere. As an Animation, it can also apply the cached state as a
     * Transformation through buildMatrix.
     */
    public static final class ViewTransformer extends Animation {
        public static final boolean LEGACY = Build.VERSION.SDK_INT < 11;

        /**
         * One transformer per view. The weak keys let an entry go once its view is collected,
         * which works because each value refers to its view only through a WeakReference.
         */
        private final static WeakHashMap<View, ViewTransformer> INSTANCES = new WeakHashMap<>();
        /**
         * Views with uncommitted batched changes, each added once and held by strong references.
         */
        private final static HashMap<View, ViewTransformer> PENDING = new HashMap<>();

        private final WeakReference<View> viewRef;

        private final Camera camera = new Camera();
        /**
         * Defaults match a fresh view, with alpha and scale at 1 and the rest at 0; they are not
         * read from the view.
         */
        private float alpha = 1.0f,
                scaleX = 1.0f,
                scaleY = 1.0f,
                translationX,
                translationY,
                rotation,
                rotationX,
                rotationY,
                pivotX,
                pivotY;
        private boolean hasPivot;
        /**
         * Bit set of the properties changed while batching; commit applies them and clears it.
         */
        private int pendingFlags = 0;
        private final RectF tempRect = new RectF();
        private final RectF tempRectF = new RectF();
        private final Matrix tempMatrix = new Matrix();

        private static final int TRANSLATION_X = 1;
        private static final int TRANSLATION_Y = 2;
        private static final int SCALE_X = 4;
        private static final int SCALE_Y = 8;
        private static final int ROTATION = 0x10;
        private static final int ROTATION_X = 0x20;
        private static final int ROTATION_Y = 0x40;
        private static final int ALPHA = 0x200;
        private static final int PIVOT_X = 0x400;
        private static final int PIVOT_Y = 0x800;
        /**
         * All bits are set, so any pending flag passes the check in commit.
         */
        private static final int ALL = 0xFFFFFFFF;

        /**
         * Zero duration with fill-after keeps the built transformation in place once the animation
         * ends.
         */
        private ViewTransformer(View view) {
            setDuration(0);
            setFillAfter(true);
            viewRef = new WeakReference<>(view);
        }

        /**
         * Returns the cached transformer for the view, creating and storing one on first use.
         */
        public static ViewTransformer obtain(View view) {
            ViewTransformer result = INSTANCES.get(view);
            if (result == null) {
                result = new ViewTransformer(view);
                INSTANCES.put(view, result);
            }
            return result;
        }

        /**
         * Builds the view's transform in the order rotation, scale, translation, with rotation and
         * scale taken about the pivot.
         */
        private void buildMatrix(Matrix matrix, View view) {
            final float w = view.getWidth();
            final float h = view.getHeight();
            // Without an explicit pivot, the centre of the view is used, as View does by default.
            final float px = hasPivot ? pivotX : w / 2.0f,
                    py = hasPivot ? pivotY : h / 2.0f;
            final float rotationX = this.rotationX,
                    rotationY = this.rotationY,
                    rotationZ = this.rotation,
                    sx = scaleX,
                    sy = scaleY;
            // ROTATION
            if (rotationX != 0.0f || rotationY != 0.0f || rotationZ != 0.0f) {
                Camera c = this.camera;
                c.save();
                c.rotateX(rotationX);
                c.rotateY(rotationY);
                c.rotateZ(-rotationZ);
                c.getMatrix(matrix);
                c.restore();
                // Moves the pivot to the origin before the camera rotation and back after it, so
                // the view rotates about the pivot.
                matrix.preTranslate(-px, -py);
                matrix.postTranslate(px, py);
            }
            // SCALE
            if (sx != 1.0f || sy != 1.0f) {
                // Scales about the origin, then shifts by -px * (sx - 1) to pin the pivot.
                // Example: with w 100, px 50 and sx 2, scaling moves the pivot to 100, and the
                // shift of -50 returns it to 50.
                matrix.postScale(sx, sy);
                matrix.postTranslate(
                        -(px / w) * (w * sx - w),
                        -(py / h) * (h * sy - h)
                );
            }
            // Applied last so that translation is neither scaled nor rotated.
            matrix.postTranslate(translationX, translationY);
        }

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            View view = viewRef.get();
            if (view != null) {
                t.setAlpha(alpha);
                Matrix matrix = t.getMatrix();
                buildMatrix(matrix, view);
            }
        }

        /**
         * Pushes only the flagged properties to the view and then clears the flags. If the view is
         * gone, the flags stay set.
         */
        void commit() {
            View view = viewRef.get();
            if (view != null) {
                final int flags = pendingFlags;
                if ((flags & ALL) != 0) {
                    if ((flags & ALPHA) != 0) {
                        view.setAlpha(alpha);
                    }
                    if ((flags & PIVOT_X) != 0) {
                        view.setPivotX(pivotX);
                    }
                    if ((flags & PIVOT_Y) != 0) {
                        view.setPivotY(pivotY);
                    }
                    if ((flags & SCALE_X) != 0) {
                        view.setScaleX(scaleX);
                    }
                    if ((flags & SCALE_Y) != 0) {
                        view.setScaleY(scaleY);
                    }
                    if ((flags & TRANSLATION_X) != 0) {
                        view.setTranslationX(translationX);
                    }
                    if ((flags & TRANSLATION_Y) != 0) {
                        view.setTranslationY(translationY);
                    }
                    if ((flags & ROTATION) != 0) {
                        view.setRotation(rotation);
                    }
                    if ((flags & ROTATION_X) != 0) {
                        view.setRotationX(rotationX);
                    }
                    if ((flags & ROTATION_Y) != 0) {
                        view.setRotationY(rotationY);
                    }
                    pendingFlags = 0x0;
                }
            }
        }

        public float getTranslationY() {
            return translationY;
        }

        /**
         * Does nothing when the value is unchanged. Outside batching, the value goes straight to
         * the view; inside batching, the flag is set and the view is queued once in PENDING. The
         * cache is updated even when the view is gone. The other setters below follow the same
         * pattern.
         */
        public void setRotation(float value) {
            if (rotation != value) {
                rotation = value;
                View view = viewRef.get();
                if (!AnimationUtils.isBatching()) {
                    if (view != null) view.setRotation(rotation);
                } else {
                    pendingFlags |= ROTATION;
                    if (view != null && !PENDING.containsKey(view)) {
                        PENDING.put(view, this);
                    }
                }
            }
        }

        public void setTranslationX(float value) {
            if (this.translationX != value) {
                this.translationX = value;
                View view = viewRef.get();
                if (!AnimationUtils.isBatching()) {
                    if (view != null) view.setTranslationX(this.translationX);
                } else {
                    pendingFlags |= TRANSLATION_X;
                    if (view != null && !PENDING.containsKey(view)) {
                        PENDING.put(view, this);
                    }
                }
            }
        }

        public void setTranslationY(float value) {
            if (this.translationY != value) {
                this.translationY = value;
                View view = viewRef.get();
                if (!AnimationUtils.isBatching()) {
                    if (view != null) view.setTranslationY(this.translationY);
                } else {
                    pendingFlags |= TRANSLATION_Y;
                    if (view != null && !PENDING.containsKey(view)) {
                        PENDING.put(view, this);
                    }
                }
            }
        }

        public float getAlpha() {
            return alpha;
        }

        public void setAlpha(float value) {
            if (this.alpha != value) {
                this.alpha = value;
                View view = viewRef.get();
                if (!AnimationUtils.isBatching()) {
                    if (view != null) view.setAlpha(this.alpha);
                } else {
                    pendingFlags |= ALPHA;
                    if (view != null && !PENDING.containsKey(view)) {
                        PENDING.put(view, this);
                    }
                }
            }
        }

        public void setScaleX(float value) {
            if (this.scaleX != value) {
                this.scaleX = value;
                View view = viewRef.get();
                if (!AnimationUtils.isBatching()) {
                    if (view != null) view.setScaleX(scaleX);
                } else {
                    pendingFlags |= SCALE_X;
                    if (view != null && !PENDING.containsKey(view)) {
                        PENDING.put(view, this);
                    }
                }
            }
        }

        public void setScaleY(float value) {
            if (this.scaleY != value) {
                this.scaleY = value;
                View view = viewRef.get();
                if (!AnimationUtils.isBatching()) {
                    if (view != null) view.setScaleY(scaleY);
                } else {
                    pendingFlags |= SCALE_Y;
                    if (view != null && !PENDING.containsKey(view)) {
                        PENDING.put(view, this);
                    }
                }
            }
        }

        /**
         * Converts an absolute left edge into translation: with layout left 40 and value 100,
         * translationX becomes 60. If the view is gone, nothing happens and the cache is not
         * updated either.
         */
        public void setLeft(float value) {
            final View view = viewRef.get();
            if (view != null) {
                setTranslationX(value - view.getLeft());
            }
        }

        /**
         * Same as setLeft for the vertical axis, measured from the layout top.
         */
        public void setTop(float value) {
            final View view = viewRef.get();
            if (view != null) {
                setTranslationY(value - view.getTop());
            }
        }
    }
}
