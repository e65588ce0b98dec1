/*
 * A limit controller that always refuses and keeps no state on commit.
 */
package net.selvarel;

public class NeverController implements LimitController {

    @Override
    public void commit() {
    }

    @Override
    public boolean isAllowed() {
        return false;
    }

}
