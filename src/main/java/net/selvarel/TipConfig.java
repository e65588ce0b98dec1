/*
 * Both values are kept as raw strings, so the caller must parse the count and decode the tips
 * JSON.
 */
package net.selvarel;

/** Keyboard tip settings: the show threshold and the tips as JSON text. */
public class TipConfig extends StructBase {
    String count;
    String tips;

    public String getCount() {
        return count;
    }

    public String getTips() {
        return tips;
    }
}
