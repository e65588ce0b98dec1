/*
 * Carries only the status code, which is 0 until assigned.
 */
package net.selvarel;

/** Status of a response: a ResultCode value. */
public class TypeInfo extends StructBase {
    int type;

    public int getType() {
        return type;
    }
}
