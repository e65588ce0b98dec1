/*
 * Builds a UrlToolBarView on the keyboard from PanelSupport and makes that same keyboard its
 * action listener, so label clicks and typed keys go into one field. Text lands at the cursor in
 * the order of clicks and typing, which is why the result reads exactly as entered.
 */
package com.fennotix.ui.widget;

import static org.junit.Assert.assertEquals;

import net.selvarel.PanelSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The URL bar's labels type their fragments into the field through the keyboard. */
@RunWith(RobolectricTestRunner.class)
public class UrlToolBarTest {

    @Test
    public void labelsTypeTheirText() throws Exception {
        PanelSupport p = new PanelSupport();
        UrlToolBarView bar = new UrlToolBarView(p.k.ime);
        bar.setKeyboardActionListener(p.k.ime);
        PanelSupport.click(PanelSupport.withText(bar, "http://"));
        PanelSupport.click(PanelSupport.withText(bar, "www."));
        p.k.type("fennotix");
        PanelSupport.click(PanelSupport.withText(bar, ".com"));
        PanelSupport.click(PanelSupport.withText(bar, "/"));
        assertEquals("http://www.fennotix.com/", p.k.text());
    }
}
