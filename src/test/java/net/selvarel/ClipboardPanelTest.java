/*
 * Starts CopyPasteService before each test so it hears clipboard changes, then copies text through
 * the system ClipboardManager. One test checks that the keyboard shows the copied item and types
 * it when clicked; the other checks what ClipboardHistoryManager keeps.
 */
package net.selvarel;

import static org.junit.Assert.assertEquals;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;

import com.fennotix.core.dict.ImeTestSupport;
import com.fennotix.msg.service.CopyPasteService;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import emoji.input.freekeyboard.R;

/** Text copied in any app is kept by CopyPasteService; the clipboard panel's list types it into the field. */
@RunWith(RobolectricTestRunner.class)
public class ClipboardPanelTest {
    ClipboardManager clipboard;

    @Before
    public void startService() {
        // Only created, not started with an intent; creation is enough for it to hear clipboard
        // changes.
        Robolectric.buildService(CopyPasteService.class).create(); // started by SkinManager.initPushAndServices
        clipboard = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
    }

    void copy(String text) {
        clipboard.setPrimaryClip(ClipData.newPlainText("", text));
        // Listeners run on the looper, so each copy is idled before the next and the history keeps
        // copy order.
        ImeTestSupport.idle();
    }

    @Test
    public void pastesAnItemCopiedBefore() throws Exception {
        PanelSupport p = new PanelSupport();
        copy("see you at 8");
        // The hint only turns visible once the copy has been handled, so it is read after copy
        // returns.
        assertEquals(View.VISIBLE, p.find(R.id.ui).getVisibility()); // the tool bar's paste hint
        // Key code -21 and the view yw are clicked in turn before the copied item is found by its
        // label.
        p.key(-21);
        PanelSupport.click(p.keysPanel().findViewById(R.id.yw));
        PanelSupport.click(PanelSupport.withText(p.keysPanel(), "see you at 8"));
        assertEquals("see you at 8", p.k.text());
    }

    @Test
    public void historyKeepsFifteenNewestWithoutRepeats() {
        // Seventeen copies give items 1 to 17; item 17 copied again makes no second entry, a blank
        // copy adds nothing, and only the 15 newest stay, so the list runs from item 17 at the
        // front down to item 3.
        for (int i = 1; i <= 17; i++) {
            copy("item " + i);
        }
        copy("item 17");
        copy(" ");
        List<String> history = ClipboardHistoryManager.getInstance().getHistory();
        assertEquals(15, history.size());
        assertEquals("item 17", history.get(0));
        assertEquals("item 3", history.get(14));
    }
}
