/*
 * A two-call contract with no state here; implementers decide what commit records.
 */
package net.selvarel;

/**
 * A gate on something that may happen: isAllowed() says whether it may happen now, commit()
 * records that it did.
 */
public interface LimitController {

    boolean isAllowed();

    void commit();

}
