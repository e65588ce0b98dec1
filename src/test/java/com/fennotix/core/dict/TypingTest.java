/*
 * Types a phrase and a newline key on the keyboard view and checks that both land in the field
 * unchanged, newline included.
 */
package com.fennotix.core.dict;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Typing on LatinIME's keyboard view into a plain (multi-line) EditText. */
@RunWith(RobolectricTestRunner.class)
public class TypingTest {
    @Test
    public void typesHelloWorldAndANewLine() {
        ImeTestSupport k = new ImeTestSupport(false);
        k.type("Hello world");
        k.tap('\n');
        assertEquals("Hello world\n", k.text());
    }
}
