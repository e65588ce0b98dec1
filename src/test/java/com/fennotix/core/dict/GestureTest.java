package com.fennotix.core.dict;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A stroke over the letters commits the word, cased as the keyboard's shift was when it began. */
@RunWith(RobolectricTestRunner.class)
public class GestureTest {
    @Test
    public void gestureCommitsWordsWithTheShiftState() {
        ImeTestSupport k = new ImeTestSupport(false);
        k.gesture("hello");
        assertEquals("Hello", k.text());
        k.gesture("world");
        assertEquals("Hello world", k.text());
        k.tap(-1);
        k.tap(-1);
        k.gesture("hello");
        assertEquals("Hello world HELLO", k.text());
    }
}
