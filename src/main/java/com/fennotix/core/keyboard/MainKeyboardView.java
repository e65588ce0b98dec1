/*
 * Turns raw touches on the keyboard into key presses, slides, auto-repeats and gestures, and
 * reports each one to LatinIME. onTouchEvent routes events to onDown, onMove and onUp. These share
 * currentKey, lastX/lastY and the flags fingerDown, maybeGesture, gesturing and sliding. press and
 * release keep a key's pressed look and the preview in step with currentKey. A letter pressed
 * while gesture typing is on feeds its points to the StrokeSampler, which calls back through the
 * StrokeListener methods as a gesture starts, updates and ends. The main-thread handler times the
 * key repeat, the shift double tap, the delayed preview hide and the long press, and the trail and
 * preview are drawn as layers on a DrawingPreviewPlacerView laid over the input view.
 */
package com.fennotix.core.keyboard;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import com.fennotix.core.dict.InputView;
import com.fennotix.core.dict.LatinIME;
import com.fennotix.core.keyboard.internal.DrawingPreviewPlacerView;

import net.keyboard.Key;
import net.selvarel.DeviceProfile;
import net.selvarel.DrawingPreviewLayer;
import net.selvarel.KeyDrawParams;
import net.selvarel.KeyItem;
import net.selvarel.Keyboard;
import net.selvarel.KeyboardState;
import net.selvarel.PointerBuffer;
import net.selvarel.SkinPackage;
import net.selvarel.StrokeSampler;
import net.selvarel.TrailConfig;
import net.selvarel.ViewUtil;

/**
 * The keyboard the user types on: turns touches into key presses for LatinIME, repeats the delete
 * key while held, tells gestures (a finger sliding over letters) from taps and feeds their trail
 * to LatinIME, and shows the key preview, the gesture trail and the language on the space bar.
 */
public class MainKeyboardView extends KeyboardView implements StrokeSampler.StrokeListener {
    /**
     * Handler message kinds; MSG_DOUBLE_TAP carries no work and only marks, by being queued, that
     * the shift double-tap window is open.
     */
    private static final int MSG_REPEAT = 1, MSG_DOUBLE_TAP = 2, MSG_HIDE_PREVIEW = 3, MSG_LONG_PRESS = 4;
    /**
     * Milliseconds: a repeatable key first repeats 400 ms after the press, then every 50 ms, so
     * one held for 1 s sends the press plus 13 repeats (at 400, 450, ... 1000).
     */
    private static final int REPEAT_START = 400, REPEAT_INTERVAL = 50, DOUBLE_TAP_TIMEOUT = 300;

    private LatinIME ime;
    /**
     * Collects the points of a possible gesture and calls this view back as its StrokeListener;
     * its key width and height are set in setKeyboard.
     */
    private final StrokeSampler sampler = new StrokeSampler(0, TrailConfig.DEFAULT);
    private final DrawingPreviewPlacerView placer;
    private final TrailLayer trail = new TrailLayer();
    private final PreviewLayer preview = new PreviewLayer();
    /**
     * The key under the tracked finger; null when the finger is off every key or after a release,
     * which makes onUp type nothing.
     */
    private KeyItem currentKey;
    /**
     * Last position of the tracked finger in padding-free view coordinates; the repeat and a
     * second finger's onUp use it.
     */
    private int lastX, lastY;
    /**
     * Only this pointer's moves are followed; moves of other fingers are ignored.
     */
    private int activePointerId;
    /**
     * Event time of the last letter typed by a tap, handed to the sampler with each down point.
     */
    private long lastTypingTime;
    /**
     * maybeGesture means the press may still become a gesture; gesturing means batch input has
     * started; sliding means the finger moved from its first key to another before lifting.
     */
    private boolean gestureEnabled, maybeGesture, gesturing, sliding, fingerDown;
    private boolean previewEnabled = true;
    private int previewHideDelay = 50;
    private float previewScale = 1, previewAlpha = 1;
    private int previewOffsetX, previewOffsetY;
    private int spaceLabelFormat;

    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Each repeat sends the held key again, flagged as a repeat, and re-arms itself; onUp,
            // cancelTouchInput and onStartBatchInput remove the pending message to stop it.
            if (msg.what == MSG_REPEAT && currentKey != null && ime != null) {
                ime.onCodeInput(currentKey.getCode(), lastX, lastY, true);
                sendEmptyMessageDelayed(MSG_REPEAT, REPEAT_INTERVAL);
            } else if (msg.what == MSG_HIDE_PREVIEW) {
                preview.show(null);
            } else if (msg.what == MSG_LONG_PRESS && currentKey != null && ime != null) {
                // The language key held: its picker opens, and the key types nothing on release.
                int code = currentKey.getCode();
                // Clearing currentKey here is what makes the later onUp find no key and skip
                // typing.
                release(false);
                ime.onReleaseKey(code, false);
                ime.showLanguagePicker();
            }
        }
    };

    public MainKeyboardView(Context context, AttributeSet attrs) {
        this(context, attrs, emoji.input.freekeyboard.R.attr.keyboardViewStyle);
    }

    public MainKeyboardView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        placer = new DrawingPreviewPlacerView(context);
        trail.attachView(placer);
        preview.attachView(placer);
        trail.setEnabled(true);
    }

    public void init(LatinIME ime) {
        this.ime = ime;
    }

    @Override
    public void setKeyboard(Keyboard keyboard) {
        // A key whose press changed the keyboard (shift) stays pressed on the new one and types on release.
        KeyItem held = fingerDown && !gesturing && currentKey != null ? keyboard.getKey(currentKey.getCode()) : null;
        // Must come after held is looked up, since it nulls currentKey and clears fingerDown; both
        // are restored below when the new keyboard has a key with the same code.
        cancelTouchInput();
        super.setKeyboard(keyboard);
        if (held != null) {
            currentKey = held;
            fingerDown = true;
        }
        KeyItem q = keyboard.getKey('q');
        // Key width for the sampler: the q key's width, else a tenth of the occupied width, e.g.
        // 1080 px gives 108.
        sampler.setKeyboardGeometry(q != null ? q.getKeyWidth() : keyboard.occupiedWidth / 10, keyboard.height);
        setShowAllRowVerticalGap(DeviceProfile.getInstance().isVerticalGapEnabled());
    }

    /** Gesture typing is on. */
    public void setGestureInputEnabled(boolean gestureEnabled) {
        this.gestureEnabled = gestureEnabled;
    }

    public void setKeyPreviewPopupEnabled(boolean enabled, boolean followTouch) {
        previewEnabled = enabled;
        preview.setEnabled(enabled);
    }

    public void setKeyPreviewAnimationParams(int showDuration, int hideDuration, float startScale, float endScale,
                                             float alpha, int offsetX, int offsetY) {
        previewHideDelay = hideDuration;
        previewScale = startScale;
        previewAlpha = alpha;
        previewOffsetX = offsetX;
        previewOffsetY = offsetY;
    }

    /** How the space bar shows the language (0 not at all), after a change of layout or not. */
    public void updateSpaceLabelFormat(boolean layoutChanged, int spaceLabelFormat, boolean multipleLanguages) {
        // With one language and no layout change the format is forced to 0, which drawKeyContent
        // reads as no label; only the space key is redrawn.
        this.spaceLabelFormat = multipleLanguages || layoutChanged ? spaceLabelFormat : 0;
        Keyboard keyboard = getKeyboard();
        if (keyboard != null) {
            invalidateKey(keyboard.getKey(' '));
        }
    }

    public boolean isShowing() {
        return isShown();
    }

    /** A finger is on the keyboard. */
    public boolean isFingerDown() {
        return fingerDown;
    }

    public boolean isPopupShowing() {
        // The preview key is set by press and cleared by release, dismissKeyPreview or the delayed
        // hide message.
        return preview.key != null;
    }

    /** The double-tap time of the shift key runs. */
    public boolean isInDoubleTapShiftTimeout() {
        // True only while the message queued by startDoubleTapShiftTimer is still pending, i.e.
        // within 300 ms of that call unless cancelled.
        return handler.hasMessages(MSG_DOUBLE_TAP);
    }

    public void startDoubleTapShiftTimer() {
        // Removing first restarts the window instead of queueing a second message.
        handler.removeMessages(MSG_DOUBLE_TAP);
        handler.sendEmptyMessageDelayed(MSG_DOUBLE_TAP, DOUBLE_TAP_TIMEOUT);
    }

    public void cancelDoubleTapShiftTimer() {
        handler.removeMessages(MSG_DOUBLE_TAP);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        Keyboard keyboard = getKeyboard();
        // Without an ime or keyboard the down is not consumed, so the rest of that touch never
        // reaches this view.
        if (ime == null || keyboard == null) {
            return false;
        }
        int index = e.getActionIndex();
        // Position of the pointer that caused this action, shifted by the padding so it matches
        // the key positions getKeyAt works with.
        int x = (int) e.getX(index) - getPaddingLeft(), y = (int) e.getY(index) - getPaddingTop();
        long time = e.getEventTime();
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                activePointerId = e.getPointerId(index);
                onDown(keyboard, x, y, time);
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // A second finger: the first one's key is typed and the new one is pressed.
                if (!gesturing) {
                    // The first finger's onUp uses its last tracked position, not the new
                    // finger's.
                    onUp(lastX, lastY, time);
                    activePointerId = e.getPointerId(index);
                    onDown(keyboard, x, y, time);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Moves come from the tracked pointer only; if it is no longer in the event,
                // findPointerIndex gives -1 and the move is dropped.
                int moveIndex = e.findPointerIndex(activePointerId);
                if (moveIndex >= 0) {
                    onMove(keyboard, (int) e.getX(moveIndex) - getPaddingLeft(),
                            (int) e.getY(moveIndex) - getPaddingTop(), time);
                }
                break;
            case MotionEvent.ACTION_UP:
                onUp(x, y, time);
                break;
            case MotionEvent.ACTION_CANCEL:
                cancelTouchInput();
                break;
            default:
                break;
        }
        // Every event is consumed once an ime and keyboard exist, including the actions that are
        // ignored.
        return true;
    }

    private void onDown(Keyboard keyboard, int x, int y, long time) {
        fingerDown = true;
        sliding = false;
        lastX = x;
        lastY = y;
        press(keyboard.getKeyAt(x, y));
        // Only a press on a letter can start a gesture, so a non-letter key always behaves as a
        // tap.
        maybeGesture = gestureEnabled && currentKey != null && Character.isLetter(currentKey.getCode());
        if (maybeGesture) {
            sampler.addDownPoint(x, y, time, lastTypingTime, 1);
            trail.start(x, y);
        }
        if (currentKey != null && currentKey.isRepeatable()) {
            // A repeatable key types on the down itself, not on the up, and its repeat starts 400
            // ms later.
            ime.onCodeInput(currentKey.getCode(), x, y, false);
            handler.sendEmptyMessageDelayed(MSG_REPEAT, REPEAT_START);
        } else if (currentKey != null && currentKey.getCode() == -10) {
            // The key with code -10 gets a long-press timer of the system timeout; release removes
            // it, so lifting earlier types the key normally.
            handler.sendEmptyMessageDelayed(MSG_LONG_PRESS, ViewConfiguration.getLongPressTimeout());
        }
    }

    private void onMove(Keyboard keyboard, int x, int y, long time) {
        lastX = x;
        lastY = y;
        if (gesturing) {
            // Once gesturing, every move goes to the sampler and the trail and never changes the
            // pressed key.
            sampler.addMovePoint(x, y, time, false, this);
            sampler.update(time, this);
            trail.add(x, y);
            return;
        }
        if (maybeGesture) {
            sampler.addMovePoint(x, y, time, false, this);
            trail.add(x, y);
            // When this returns true the move counts as gesture input and is not checked for a
            // change of key.
            if (sampler.mayStartBatchInput(this)) {
                return;
            }
        }
        KeyItem key = keyboard.getKeyAt(x, y);
        // A repeatable key stays the pressed key however far the finger slides, so it keeps
        // repeating; sliding off all keys makes key null, and press(null) leaves nothing to type.
        if (key != currentKey && currentKey != null && !currentKey.isRepeatable()) {
            // The finger slid onto another key: that key is the one pressed now.
            int code = currentKey.getCode();
            release(false);
            // The key left behind is reported released with the sliding flag and is not typed.
            ime.onReleaseKey(code, true);
            sliding = true;
            press(key);
        }
    }

    private void onUp(int x, int y, long time) {
        // Stops any repeat first so none fires after the finger is up.
        handler.removeMessages(MSG_REPEAT);
        if (gesturing) {
            // A gesture ends by committing the sampler's stroke; no key is typed.
            sampler.commit(time, 1, this);
            gesturing = false;
            trail.reset();
        } else if (currentKey != null) {
            KeyItem key = currentKey;
            // release(true) keeps the preview up for previewHideDelay ms after the finger lifts.
            release(true);
            // A repeatable key already typed on the down, so only its release is reported here.
            if (!key.isRepeatable()) {
                // A key with output text types that text instead of its code.
                if (key.getOutputText() != null) {
                    ime.onTextInput(key.getOutputText());
                } else {
                    ime.onCodeInput(key.getCode(), x, y, false);
                }
            }
            ime.onReleaseKey(key.getCode(), sliding);
            // Only letters update lastTypingTime, so a space or symbol tap does not count as
            // recent letter typing.
            if (Character.isLetter(key.getCode())) {
                lastTypingTime = time;
            }
            if (sliding) {
                ime.onFinishSlidingInput();
            }
        }
        // Cleared on every up, whether it ended a gesture or a tap.
        maybeGesture = false;
        fingerDown = false;
        trail.reset();
    }

    private void press(KeyItem key) {
        currentKey = key;
        if (key != null) {
            key.onPressed();
            invalidateKey(key);
            ime.onPressKey(key.getCode(), true);
            handler.removeMessages(MSG_HIDE_PREVIEW);
            // Keys whose code is not above the space code (space and everything below it) get no
            // preview; removing the hide message first keeps the previous key's delayed hide from
            // closing this preview.
            preview.show(previewEnabled && key.getCode() > ' ' ? key : null);
        }
    }

    /** Lets the pressed key go; its preview goes a little later if asked. */
    private void release(boolean delayPreview) {
        // Every up, slide or cancel removes the long-press timer, so it only fires while the same
        // key stays held.
        handler.removeMessages(MSG_LONG_PRESS);
        if (currentKey != null) {
            currentKey.onReleased();
            invalidateKey(currentKey);
            currentKey = null;
        }
        if (delayPreview) {
            handler.sendEmptyMessageDelayed(MSG_HIDE_PREVIEW, previewHideDelay);
        } else {
            preview.show(null);
        }
    }

    /** Drops the touch going on, typing nothing. */
    public void cancelTouchInput() {
        handler.removeMessages(MSG_REPEAT);
        release(false);
        // ime is checked because cancelTouchInput also runs from setKeyboard, which may come
        // before init.
        if (gesturing && ime != null) {
            ime.onCancelBatchInput();
        }
        gesturing = maybeGesture = fingerDown = false;
        trail.reset();
    }

    public void dismissKeyPreview() {
        handler.removeMessages(MSG_HIDE_PREVIEW);
        preview.show(null);
    }

    public void clearPreview() {
        dismissKeyPreview();
        // Then the placer resets each layer it holds.
        placer.deallocate();
    }

    public void releaseAllKeys() {
        Keyboard keyboard = getKeyboard();
        if (keyboard != null) {
            for (KeyItem key : keyboard.getKeys()) {
                // Unlike cancelTouchInput, this changes only how keys look: currentKey, the timers
                // and the ime are left as they are.
                if (key.isPressed()) {
                    key.onReleased();
                    invalidateKey(key);
                }
            }
        }
    }

    /** Stops the touch going on and redraws every key. */
    public void resetKeys() {
        cancelTouchInput();
        invalidateAllKeys();
    }

    /** Lets every key go and redraws them all. */
    public void clearKeys() {
        releaseAllKeys();
        invalidateAllKeys();
    }

    /** Frees what the view holds when the keyboard goes away. */
    public void release() {
        cancelTouchInput();
        // Drops every pending message, including the double-tap window.
        handler.removeCallbacksAndMessages(null);
        clearPreview();
        releaseBuffers();
    }

    // StrokeSampler.StrokeListener: the gesture's life

    @Override
    public void onStartBatchInput() {
        // From here on, moves take the gesture path of onMove and onUp commits instead of typing;
        // the pressed key and any repeat are dropped untyped.
        gesturing = true;
        handler.removeMessages(MSG_REPEAT);
        release(false);
        ime.onStartBatchInput();
    }

    @Override
    public void onUpdateBatchInput(PointerBuffer stroke, long time) {
        ime.onUpdateBatchInput(stroke);
    }

    @Override
    public void onEndBatchInput(PointerBuffer stroke, long time) {
        ime.onEndBatchInput(stroke);
    }

    @Override
    public void onTrailChanged() {
        // Goes through TrailLayer's override of invalidateView.
        trail.invalidateView();
    }

    @Override
    protected void drawKeyContent(Key key, Canvas canvas, Paint paint, KeyDrawParams params) {
        super.drawKeyContent(key, canvas, paint, params);
        String name = KeyboardState.getLanguageName();
        // The language name is drawn only on an unlabelled space key, when the format is above 0
        // and the name is not empty.
        if (key.getCode() == ' ' && key.getLabel() == null && spaceLabelFormat > 0 && name.length() > 0) {
            paint.setTypeface(params.typeface);
            paint.setTextSize(params.labelSize);
            paint.setColor(key.getHintTextColor(params));
            paint.setTextAlign(Paint.Align.CENTER);
            // Centred horizontally; the baseline is at (height + 0.7 × labelSize) / 2, e.g. height
            // 100 and label size 40 give 64, which roughly centres the glyphs vertically.
            canvas.drawText(name, key.getKeyWidth() / 2f, (key.getKeyHeight() + params.labelSize * 0.7f) / 2, paint);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The preview view goes over the whole input view, once it is done attaching.
        post(new Runnable() {
            @Override
            public void run() {
                InputView root = ViewUtil.findAncestorOfType(MainKeyboardView.this, InputView.class);
                // The parent check keeps a re-attach from adding the placer twice.
                if (root != null && placer.getParent() == null) {
                    root.addView(placer, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT));
                }
            }
        });
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Sums the offsets of this view and its parents up to the InputView, plus this view's
        // padding, so the layers draw in the same coordinates as touches and keys; e.g. padding 8
        // in a view at top 40 inside a frame at top 100 gives y = 148.
        int x = getPaddingLeft(), y = getPaddingTop();
        for (View v = this; v != null && !(v instanceof InputView); v = (View) v.getParent()) {
            x += v.getLeft();
            y += v.getTop();
            // The walk stops at a parent that is not a View, such as the window's root, so the
            // cast on the next step never fails.
            if (!(v.getParent() instanceof View)) {
                break;
            }
        }
        placer.setKeyboardViewGeometry(x, y, getWidth(), getHeight());
    }

    /** The line the finger draws during a gesture. */
    private final class TrailLayer extends DrawingPreviewLayer {
        private final Path path = new Path();
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        void start(int x, int y) {
            path.reset();
            path.moveTo(x, y);
        }

        void add(int x, int y) {
            path.lineTo(x, y);
            // Points are recorded from the first down, but the view is redrawn only once the
            // gesture has started.
            if (gesturing) {
                invalidateView();
            }
        }

        @Override
        public void draw(Canvas canvas) {
            // The path of a tap that never became a gesture is never drawn.
            if (!gesturing || !isActive()) {
                return;
            }
            SkinPackage skin = keyboardTheme;
            // Uses the skin's trail colour when it is set, else a fixed default colour.
            paint.setColor(skin != null && skin.gestureTrailColor != 0 ? skin.gestureTrailColor : 0xff80cbc4);
            paint.setStyle(Paint.Style.STROKE);
            // A stroke 4 dp wide.
            paint.setStrokeWidth(getResources().getDisplayMetrics().density * 4);
            paint.setStrokeCap(Paint.Cap.ROUND);
            canvas.drawPath(path, paint);
        }

        @Override
        public void reset() {
            path.reset();
            invalidateView();
        }

        @Override
        protected void invalidateView() {
            // Overridden so the enclosing view, which is in this package, can call it from
            // onTrailChanged.
            super.invalidateView();
        }
    }

    /** The pressed key shown larger above itself. */
    private final class PreviewLayer extends DrawingPreviewLayer {
        KeyItem key;
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final RectF rect = new RectF();

        void show(KeyItem key) {
            // Redraws only when the key changes, so repeated show(null) calls cost nothing.
            if (this.key != key) {
                this.key = key;
                invalidateView();
            }
        }

        @Override
        public void draw(Canvas canvas) {
            KeyItem k = key;
            // Keys without a label get no preview.
            if (k == null || k.getLabel() == null || !isActive()) {
                return;
            }
            // The bubble is 1.4 times the key's width and 1.2 times its height, scaled by
            // previewScale, with its bottom on the key's top edge plus the offsets; e.g. a 100 ×
            // 150 key at scale 1 gives 140 × 180 with a corner radius of 22.5.
            float w = k.getKeyWidth() * 1.4f * previewScale, h = k.getKeyHeight() * 1.2f * previewScale;
            float cx = k.getCenterX() + previewOffsetX, bottom = k.getY() + previewOffsetY;
            rect.set(cx - w / 2, bottom - h, cx + w / 2, bottom);
            SkinPackage skin = keyboardTheme;
            paint.setColor(skin != null && skin.keyboardMoreKeysBkColor != 0 ? skin.keyboardMoreKeysBkColor : 0xffe0e0e0);
            // Set after the colour, this replaces the colour's own alpha: 0.5 gives 127.
            paint.setAlpha((int) (255 * previewAlpha));
            canvas.drawRoundRect(rect, h / 8, h / 8, paint);
            // Setting the text colour resets the alpha, so the label is drawn with that colour's
            // own alpha.
            paint.setColor(skin != null && skin.keyboardPreviewTextColor != 0 ? skin.keyboardPreviewTextColor : drawParams.defaultColor);
            paint.setTextSize(h * 0.55f);
            paint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(k.getLabel(), cx, bottom - h * 0.3f, paint);
        }

        @Override
        public void reset() {
            // Only forgets the key; no redraw is requested here.
            key = null;
        }
    }
}
