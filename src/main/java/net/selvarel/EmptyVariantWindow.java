/*
 * A window that is never active and gives every timestamp a null label.
 */
package net.selvarel;

public class EmptyVariantWindow implements VariantWindow {

    @Override
    public String labelAt(long timestamp) {
        return null;
    }

    @Override
    public boolean isActiveAt(long timestamp) {
        return false;
    }

}
