package com.fennotix.core.dict;

import static org.junit.Assert.assertEquals;
import static org.robolectric.util.ReflectionHelpers.ClassParameter.from;

import android.os.Binder;
import android.os.IBinder;
import android.view.inputmethod.InputMethod;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** The phone turned with the keyboard shown in its window (a class of its own: KeyboardSwitcher keeps the first service's context). */
@RunWith(RobolectricTestRunner.class)
public class RotationTest {
    @Test
    public void rotatedKeyboardIsLandscapeWideAndTypes() {
        ImeTestSupport k = new ImeTestSupport(false);
        Binder token = new Binder(); // the window shown with a token, as Android shows it
        ReflectionHelpers.setField(k.ime, "mToken", token);
        ReflectionHelpers.callInstanceMethod(ReflectionHelpers.getField(k.ime, "mWindow"), "setToken", from(IBinder.class, token));
        ((InputMethod) k.ime.onCreateInputMethodInterface()).showSoftInput(0, null);
        ImeTestSupport.idle();
        assertEquals(320, k.view().getKeyboard().occupiedWidth);

        RuntimeEnvironment.setQualifiers("+land");
        k.ime.onConfigurationChanged(k.ime.getResources().getConfiguration());
        ImeTestSupport.idle();
        assertEquals(470, k.view().getKeyboard().occupiedWidth);
        k.type("hi");
        assertEquals("Hi", k.text());
    }
}
