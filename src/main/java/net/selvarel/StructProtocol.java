/*
 * Encodes and decodes struct streams as text tokens ended by ';' over a ThriftStreamTransport.
 * Every write ends in token() or put(), and every read goes through readToken() or next(), so the
 * framing lives in those four methods. The narrower integer reads all parse a long and cast it
 * down. The struct and field begin and end methods are no-ops; only field headers, STOP tokens,
 * collection headers and values reach the stream.
 */
package net.selvarel;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;

/**
 * Field-tagged struct protocol in the shape of Thrift's binary protocol (a field is its type and
 * id, then its value; a struct ends with a STOP field; lists and maps carry their element types and
 * size), but every number is written as decimal text ended by ';' and a string as "<byte length>;"
 * followed by its UTF-8 bytes. The written form is therefore valid UTF-8 text, which UpdateMgr
 * relies on when it keeps a config as a String.
 */
public class StructProtocol {
    /**
     * These codes are written as field and element types. STOP used as a field type ends a struct.
     */
    public static final byte STOP = 0, BOOL = 2, BYTE = 3, DOUBLE = 4, I16 = 6, I32 = 8, I64 = 10,
            STRING = 11, STRUCT = 12, MAP = 13, SET = 14, LIST = 15;
    static final Charset UTF8 = Charset.forName("UTF-8");
    /**
     * Shared descriptor that readFieldBegin returns for every STOP. Its name is empty and its id
     * is 0.
     */
    static final FieldDesc STOP_FIELD = new FieldDesc("", STOP, (short) 0);

    protected final ThriftStreamTransport transport;

    public StructProtocol(ThriftStreamTransport transport) {
        this.transport = transport;
    }

    public void writeStructBegin(StructDesc desc) {
    }

    public void writeStructEnd() {
    }

    public void writeFieldBegin(FieldDesc field) {
        // For example, an I32 field with id 3105 is written as "8;3105;".
        token(field.type);
        token(field.id);
    }

    public void writeFieldEnd() {
    }

    public void writeFieldStop() {
        token(STOP);
    }

    /** Also used for sets. */
    public void writeListBegin(byte elemType, int size) {
        token(elemType);
        // The size follows the element type, so a list of three strings starts with "11;3;".
        token(size);
    }

    public void writeMapBegin(byte keyType, byte valueType, int size) {
        token(keyType);
        token(valueType);
        token(size);
    }

    public void writeBool(boolean value) {
        // Booleans go out as 1 or 0. readBool treats any nonzero value as true.
        token(value ? 1 : 0);
    }

    public void writeByte(byte value) {
        token(value);
    }

    public void writeI16(short value) {
        token(value);
    }

    public void writeI32(int value) {
        token(value);
    }

    public void writeI64(long value) {
        token(value);
    }

    public void writeDouble(double value) {
        token(value);
    }

    public void writeString(String value) {
        writeBinary(value.getBytes(UTF8));
    }

    public void writeBinary(byte[] value) {
        // The length counts UTF-8 bytes, not characters. For example, "hi" is written as "2;hi".
        token(value.length);
        put(value);
    }

    private void token(Object value) {
        // The text is the value's toString plus ';'. For a double that is Double.toString, e.g.
        // 1.5 becomes "1.5;", which parseDouble reads back exactly.
        put((value + ";").getBytes(UTF8));
    }

    private void put(byte[] bytes) {
        try {
            transport.write(bytes);
        } catch (IOException e) {
            // The write methods declare no checked exceptions, so transport failures surface
            // unchecked.
            throw new IllegalStateException(e);
        }
    }

    public void readStructBegin() {
    }

    public void readStructEnd() {
    }

    /** A field whose type is STOP marks the end of the struct. */
    public FieldDesc readFieldBegin() throws BaseException {
        byte type = readByte();
        // The id token follows only when the type is not STOP, matching writeFieldStop, which
        // writes the type alone. Names are not on the wire, so every read descriptor has an empty
        // name.
        return type == STOP ? STOP_FIELD : new FieldDesc("", type, readI16());
    }

    public void readFieldEnd() {
    }

    /** {element type, size}; also used for sets. */
    public int[] readListBegin() throws BaseException {
        return new int[] {readByte(), readI32()};
    }

    /** {key type, value type, size}. */
    public int[] readMapBegin() throws BaseException {
        return new int[] {readByte(), readByte(), readI32()};
    }

    public boolean readBool() throws BaseException {
        return readI64() != 0;
    }

    public byte readByte() throws BaseException {
        // The cast truncates, so a token "300" read as a byte gives 44.
        return (byte) readI64();
    }

    public short readI16() throws BaseException {
        return (short) readI64();
    }

    public int readI32() throws BaseException {
        return (int) readI64();
    }

    public long readI64() throws BaseException {
        try {
            return Long.parseLong(readToken());
        } catch (NumberFormatException e) {
            throw new BaseException(e);
        }
    }

    public double readDouble() throws BaseException {
        try {
            return Double.parseDouble(readToken());
        } catch (NumberFormatException e) {
            throw new BaseException(e);
        }
    }

    public String readString() throws BaseException {
        return new String(readBinary(), UTF8);
    }

    public byte[] readBinary() throws BaseException {
        int size = readI32();
        // A negative size is rejected before any buffer is made. The initial buffer is capped at
        // 4096, so a large claimed size does not preallocate it. Bytes are then read one at a time
        // until size is reached or the data ends.
        if (size < 0) {
            throw new BaseException("negative length " + size);
        }
        ByteArrayOutputStream buf = new ByteArrayOutputStream(Math.min(size, 4096));
        for (int i = 0; i < size; i++) {
            buf.write(next());
        }
        return buf.toByteArray();
    }

    private String readToken() throws BaseException {
        StringBuilder sb = new StringBuilder();
        int c;
        // Reads up to the ';', which is consumed and dropped. Each byte is widened directly to a
        // char; the tokens written by this class are ASCII.
        while ((c = next()) != ';') {
            sb.append((char) c);
        }
        return sb.toString();
    }

    private int next() throws BaseException {
        int c;
        try {
            c = transport.read();
        } catch (IOException e) {
            throw new BaseException(e);
        }
        // The end of the stream raises BaseException, so a truncated token never yields a partial
        // number.
        if (c < 0) {
            throw new BaseException("unexpected end of data");
        }
        return c;
    }
}
