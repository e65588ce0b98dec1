/*
 * Brings up one live keyboard per instance and holds the taps, lookups and waits the panel tests
 * share. The constructor sets the editor's package name and gives the service window a fresh
 * Binder token by reflection. It then shows the window and idles, so the input view exists before
 * any find. Every action helper idles afterwards, so what the action posted has run when the next
 * lookup happens.
 */
package net.selvarel;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fennotix.core.dict.ImeTestSupport;
import com.fennotix.core.dict.LatinIME;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.robolectric.RuntimeEnvironment;

import emoji.input.freekeyboard.R;

/**
 * Test helper: the keyboard shown in its window for a field of the app "com.example.chat" (the
 * system gives the window its token, InputMethodService.showWindow shows it), and the taps and
 * waits the panel tests share.
 */
public final class PanelSupport {
    /**
     * Field initializers run before the constructor body, so an earlier service is destroyed and
     * the new one made before the constructor touches k.
     */
    public final ImeTestSupport k = newKeyboard();
    public final KeyboardSwitcher switcher = KeyboardSwitcher.getInstance();

    public PanelSupport() throws Exception {
        k.info.packageName = "com.example.chat";
        // setToken is looked up on the window's runtime class and made accessible. It is called
        // with a new Binder so showWindow has a token to add the window with.
        Method setToken = k.ime.getWindow().getClass().getDeclaredMethod("setToken", IBinder.class);
        setToken.setAccessible(true);
        setToken.invoke(k.ime.getWindow(), new Binder());
        k.ime.showWindow(true);
        ImeTestSupport.idle();
    }

    /**
     * A keyboard service left by an earlier test in this JVM is destroyed first, as Android does
     * before it makes a new one (its window went with that test's environment).
     */
    private static ImeTestSupport newKeyboard() {
        try {
            if (LatinIME.getInstance() != null) {
                LatinIME.getInstance().onDestroy();
            }
        } catch (RuntimeException windowGone) {
            // LatinIME's own part ran first
        }
        return new ImeTestSupport(false);
    }

    /** Sends a key code as the tool bar and the panels do. */
    public void key(int code) {
        // Idling after each key lets the panel the key opens be laid out before find looks for it.
        k.ime.onCodeInput(code, -1, -1, false);
        ImeTestSupport.idle();
    }

    public <T extends View> T find(int id) {
        // Looks only in the switcher's current input view.
        return switcher.getInputView().findViewById(id);
    }

    /** The container of the panels that take the keys' place (menu, clipboard, notes, voice). */
    public ViewGroup keysPanel() {
        return find(R.id.a77);
    }

    /** The container of the panels that take the whole keyboard (stickers, GIFs, skins). */
    public ViewGroup fullPanel() {
        return find(R.id.v7);
    }

    public static void click(View v) {
        v.performClick();
        ImeTestSupport.idle();
    }

    /** The shown views under v that take clicks, depth first (a view after the views inside it). */
    public static List<View> clickables(View v) {
        List<View> out = new ArrayList<>();
        collect(v, out, null);
        return out;
    }

    /** The shown clickable view under v that holds the text. */
    public static View withText(View v, String text) {
        List<View> out = new ArrayList<>();
        collect(v, out, text);
        // A missing view fails the test with the text it looked for, instead of handing back null.
        if (out.isEmpty()) throw new AssertionError("no \"" + text + "\"");
        return out.get(0);
    }

    /**
     * Returns whether v's visible subtree holds the text outside a clickable view already
     * collected. Hidden views are skipped with their children. A clickable view is added when
     * listing everything, or when it or a child holds the text. It then returns false, so a
     * clickable holding a plain TextView "Settings" is taken and its clickable parent is not.
     */
    private static boolean collect(View v, List<View> out, String text) {
        if (v.getVisibility() != View.VISIBLE) return false;
        boolean has = v instanceof TextView && ((TextView) v).getText().toString().equals(text);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                has |= collect(((ViewGroup) v).getChildAt(i), out, text);
            }
        }
        if (v.hasOnClickListeners() && (text == null || has)) {
            // In listing mode views are appended, so children come before their parent. In text
            // mode each match goes to the front, so withText returns the last match in walk order.
            out.add(text == null ? out.size() : 0, v);
            return false;
        }
        return has;
    }

    /** Runs the main looper until the condition holds (background work, downloads), up to 30 s. */
    public static void await(Callable<Boolean> done) throws Exception {
        // The condition is checked before each idle, so one that already holds costs no wait.
        // After 1500 rounds this returns quietly and leaves the check to the caller.
        for (int i = 0; i < 1500 && !done.call(); i++) {
            ImeTestSupport.idle();
            Thread.sleep(20);
        }
    }

    /** The next activity the keyboard started (a share into the app, a screen of the app), or null. */
    public static Intent started() {
        // Robolectric's getNextStartedActivity removes the intent it returns, so successive calls
        // walk through the starts in order.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }
}
