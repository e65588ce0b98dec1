package net.selvarel;

/** Skips a value of a given wire type, e.g. a field the reader does not know. */
public class ProtocolUtil {
    public static void skip(StructProtocol in, byte type) throws BaseException {
        switch (type) {
            case StructProtocol.BOOL:
            case StructProtocol.BYTE:
            case StructProtocol.I16:
            case StructProtocol.I32:
            case StructProtocol.I64:
                in.readI64();
                break;
            case StructProtocol.DOUBLE:
                in.readDouble();
                break;
            case StructProtocol.STRING:
                in.readBinary();
                break;
            case StructProtocol.STRUCT:
                in.readStructBegin();
                for (FieldDesc f = in.readFieldBegin(); f.type != StructProtocol.STOP; f = in.readFieldBegin()) {
                    skip(in, f.type);
                    in.readFieldEnd();
                }
                in.readStructEnd();
                break;
            case StructProtocol.MAP: {
                int[] h = in.readMapBegin();
                for (int i = 0; i < h[2]; i++) {
                    skip(in, (byte) h[0]);
                    skip(in, (byte) h[1]);
                }
                break;
            }
            case StructProtocol.SET:
            case StructProtocol.LIST: {
                int[] h = in.readListBegin();
                for (int i = 0; i < h[1]; i++) {
                    skip(in, (byte) h[0]);
                }
                break;
            }
            default:
                throw new BaseException("unknown wire type " + type);
        }
    }
}
