/*
 * Adds nothing to StructProtocol; it only narrows the constructor to a stream transport.
 */
package net.selvarel;

/** The StructProtocol that ThriftUtil stores records with. */
public class ThriftProtocol extends StructProtocol {
    public ThriftProtocol(ThriftStreamTransport transport) {
        super(transport);
    }
}
