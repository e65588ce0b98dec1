/*
 * Allows an action exactly while the given window is active at the current clock time. commit
 * keeps no state, and a null window is rejected at construction.
 */
package net.selvarel;

public class WindowController implements LimitController {

    final VariantWindow window;

    public WindowController(VariantWindow window) {
        if (window == null) {
            throw new NullPointerException();
        }
        this.window = window;
    }

    @Override
    public void commit() {
    }

    @Override
    public boolean isAllowed() {
        final long currentTime = System.currentTimeMillis();
        return window.isActiveAt(currentTime);
    }

}
