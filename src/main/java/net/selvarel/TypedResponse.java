/*
 * A base for responses; getTypeInfo returns null until the status struct is assigned.
 */
package net.selvarel;

/** A backend response with its status (TypeInfo.type, a ResultCode value). */
public class TypedResponse extends StructBase {
    TypeInfo typeInfo;

    public TypeInfo getTypeInfo() {
        return typeInfo;
    }
}
