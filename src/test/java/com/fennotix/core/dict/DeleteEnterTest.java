package com.fennotix.core.dict;

import static org.junit.Assert.assertEquals;

import android.view.inputmethod.EditorInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Delete removes a letter; enter performs a single-line field's action instead of typing. */
@RunWith(RobolectricTestRunner.class)
public class DeleteEnterTest {
    @Test
    public void deleteRemovesALetterAndEnterPerformsTheAction() {
        ImeTestSupport k = new ImeTestSupport(true);
        final int[] action = {0};
        k.edit.setOnEditorActionListener((v, id, e) -> {
            action[0] = id;
            return true;
        });
        k.type("abc");
        k.tap(-5);
        assertEquals("Ab", k.text());
        k.tap('\n');
        assertEquals(EditorInfo.IME_ACTION_GO, action[0]);
        assertEquals("Ab", k.text());
    }
}
