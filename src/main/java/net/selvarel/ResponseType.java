package net.selvarel;

/** Status of a response (its TypeInfo type); ResultCode gives the values. */
public interface ResponseType extends ValueType {
    /** A response that parsed and carries no status is a success; errors come as exceptions. */
    ResponseType DEFAULT = ResultCode.SUCCESS;
}
