/*
 * A VariantWindow with one constant label and a constant active state, so every timestamp falls
 * into the same single window.
 */
package net.selvarel;

/**
 * Always active, with one label, so uses are counted over the whole life of the install.
 */
public class ForeverRangeLimit implements VariantWindow {

    @Override
    public String labelAt(long timestamp) {
        return "forever";
    }

    @Override
    public boolean isActiveAt(long timestamp) {
        return true;
    }

}
