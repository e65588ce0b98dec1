package com.fennotix.core.dict;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethod;
import android.widget.EditText;
import android.widget.TextView;

import com.fennotix.core.dict.suggestions.SuggestionStripView;
import com.fennotix.core.keyboard.MainKeyboardView;

import net.selvarel.AppLog;
import net.selvarel.KeyItem;
import net.selvarel.KeyboardSwitcher;
import net.selvarel.LanguageManager;

import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

/** Test harness: LatinIME created and shown for an EditText as Android does it, typed on by touches. */
public final class ImeTestSupport {
    public final LatinIME ime;
    public final EditText edit;
    public final EditorInfo info = new EditorInfo();

    /** A single-line field with the "go" action, or a default (multi-line) EditText. */
    public ImeTestSupport(boolean singleLine) {
        this(newEdit(singleLine));
    }

    /** Shows the keyboard for the field (made with an activity as its context). */
    public ImeTestSupport(EditText field) {
        edit = field;
        ((Activity) edit.getContext()).setContentView(edit);
        edit.requestFocus();
        ime = Robolectric.buildService(LatinIME.class).create().get();
        ((InputMethod) ime.onCreateInputMethodInterface()).startInput(edit.onCreateInputConnection(info), info);
        ime.setInputView(ime.onCreateInputView());
        ime.onStartInputView(info, false);
        View root = KeyboardSwitcher.getInstance().getInputView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.AT_MOST));
        root.layout(0, 0, 1080, root.getMeasuredHeight());
        idle();
        waitForDictionary();
    }

    /**
     * Waits until the main dictionary of the keyboard's language is loaded: it loads in the
     * background (AppLog's loader, after LanguageManager has read its records at start).
     */
    public void waitForDictionary() {
        final Locale locale = ime.getLocale();
        final AppLog loading = ReflectionHelpers.getField(ime, "dictionary");
        if (!waitFor(() -> loading.waitForLoading(20, TimeUnit.MILLISECONDS)
                && LanguageManager.getInstance().getOrLoadDictionary(locale, null) != null)) {
            throw new AssertionError("no dictionary for " + locale);
        }
    }

    /** Runs the main looper in small steps until the condition holds (background work posts back to it), up to 30 s. */
    public static boolean waitFor(Callable<Boolean> condition) {
        try {
            for (long end = System.currentTimeMillis() + 30000; !condition.call() && System.currentTimeMillis() < end; ) {
                Thread.sleep(20);
                idle();
            }
            idle();
            return condition.call();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private static EditText newEdit(boolean singleLine) {
        EditText edit = new EditText(Robolectric.buildActivity(Activity.class).setup().get());
        if (singleLine) {
            edit.setSingleLine();
            edit.setImeOptions(EditorInfo.IME_ACTION_GO);
        }
        return edit;
    }

    /** Runs what is due on the main looper. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets time pass on the main looper (suggestions come 100 ms after a key). */
    public static void later(int ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    public MainKeyboardView view() {
        return KeyboardSwitcher.getInstance().getMainKeyboardView();
    }

    /** The shown keyboard's key typing the code, or null. */
    public KeyItem key(int code) {
        return view().getKeyboard().getKey(code);
    }

    /** The shown keyboard's key with the label, or null. */
    public KeyItem key(String label) {
        for (KeyItem k : view().getKeyboard().getKeys()) {
            if (label.equals(k.getLabel())) {
                return k;
            }
        }
        return null;
    }

    private void touch(int action, int x, int y, long down, long time) {
        MotionEvent e = MotionEvent.obtain(down, time, action, x + view().getPaddingLeft(), y + view().getPaddingTop(), 0);
        view().onTouchEvent(e);
        e.recycle();
    }

    /** Taps the key at its centre (DOWN, UP 50 ms later), then lets 150 ms pass. */
    public void tap(KeyItem k) {
        long t = SystemClock.uptimeMillis();
        touch(MotionEvent.ACTION_DOWN, k.getCenterX(), k.getCenterY(), t, t);
        touch(MotionEvent.ACTION_UP, k.getCenterX(), k.getCenterY(), t, t + 50);
        later(150);
    }

    /** Holds the key down for a second (a long press), then lets it go. */
    public void hold(int code) {
        KeyItem k = key(code);
        long t = SystemClock.uptimeMillis();
        touch(MotionEvent.ACTION_DOWN, k.getCenterX(), k.getCenterY(), t, t);
        later(1000);
        touch(MotionEvent.ACTION_UP, k.getCenterX(), k.getCenterY(), t, SystemClock.uptimeMillis());
        later(150);
    }

    public void tap(int code) {
        KeyItem k = key(code);
        if (k == null) {
            throw new AssertionError("no key " + code);
        }
        tap(k);
    }

    public void tap(String label) {
        KeyItem k = key(label);
        if (k == null) {
            throw new AssertionError("no key " + label);
        }
        tap(k);
    }

    /**
     * Types the text key by key. A capital with no key on the keyboard shown is typed with shift;
     * a small letter the auto-shifted keyboard shows in capitals is typed with its capital key.
     */
    public void type(String text) {
        for (char c : text.toCharArray()) {
            if (key(c) == null && Character.isUpperCase(c)) {
                tap(-1);
            } else if (key(c) == null && key(Character.toUpperCase(c)) != null) {
                c = Character.toUpperCase(c);
            }
            tap(c);
        }
    }

    /** Draws one stroke through the centres of the letters' keys, 60 ms from letter to letter. */
    public void gesture(String letters) {
        long t0 = SystemClock.uptimeMillis(), t = t0;
        KeyItem k = null;
        for (int i = 0; i < letters.length(); i++) {
            char c = letters.charAt(i);
            k = key(c) != null ? key(c) : key(Character.toUpperCase(c));
            for (int s = i == 0 ? 5 : 0; s < 6; s++, t += 10) {
                touch(i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, k.getCenterX(), k.getCenterY(), t0, t);
            }
        }
        touch(MotionEvent.ACTION_UP, k.getCenterX(), k.getCenterY(), t0, t);
        later(200);
    }

    public String text() {
        return edit.getText().toString();
    }

    /** Selects text in the field and tells the keyboard, as Android does. */
    public void select(int start, int end) {
        int oldStart = edit.getSelectionStart(), oldEnd = edit.getSelectionEnd();
        edit.setSelection(start, end);
        ime.onUpdateSelection(oldStart, oldEnd, start, end, -1, -1);
        idle();
    }

    public SuggestionStripView strip() {
        return KeyboardSwitcher.getInstance().getSuggestionStrip();
    }

    /** The words the strip shows, in order. */
    public List<String> suggestions() {
        List<TextView> views = new ArrayList<>();
        wordViews(strip(), views);
        List<String> words = new ArrayList<>();
        for (TextView v : views) {
            words.add(v.getText().toString());
        }
        return words;
    }

    private static void wordViews(View v, List<TextView> out) {
        if (v instanceof TextView && v.getTag() instanceof Integer && v.getVisibility() == View.VISIBLE) {
            out.add((TextView) v);
        } else if (v instanceof ViewGroup && v.getVisibility() == View.VISIBLE) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                wordViews(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    /** Taps the strip's word. */
    public void pick(String word) {
        List<TextView> views = new ArrayList<>();
        wordViews(strip(), views);
        for (TextView v : views) {
            if (v.getText().toString().equals(word)) {
                v.performClick();
                later(150);
                return;
            }
        }
        throw new AssertionError(word + " not in " + suggestions());
    }
}
