/*
 * Limit controller with no limit: isAllowed is always true and commit keeps no count.
 */
package net.selvarel;

/**
 * Always allows, and commit has no effect.
 */
public class AlwaysAllowController implements LimitController {

    @Override
    public void commit() {
    }

    @Override
    public boolean isAllowed() {
        return true;
    }

}
