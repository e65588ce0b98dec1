/*
 * Defines a Binder interface with three calls, getVersion, isReady and writeBuffer, plus a Stub
 * base class that unpacks incoming transactions and dispatches them to those methods. A service
 * extends Stub and implements the three methods. Remote callers reach them by transaction codes 1,
 * 2 and 3.
 */
package net.selvarel;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.ParcelFileDescriptor;
import android.os.RemoteException;

public interface EmotionInterface extends IInterface {
    int getVersion();

    boolean isReady() throws RemoteException;

    /**
     * Receives a file descriptor plus an offset and a length. The Stub passes null when the caller
     * sent no descriptor.
     */
    boolean writeBuffer(ParcelFileDescriptor parcelFileDescriptor, long offset, long length) throws RemoteException;

    public static abstract class Stub extends Binder implements EmotionInterface {
        public Stub() {
            // Registers this object under the descriptor string, so a local lookup for that
            // descriptor returns this object directly.
            attachInterface(this, "com.fennotix.core.emotion.EmotionInterface");
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            ParcelFileDescriptor _arg0;
            boolean z = false;
            switch (code) {
                case 1:
                    // Each call first checks the interface token the caller wrote. It then writes
                    // the no-exception marker before its result, so a reply is laid out as the
                    // marker followed by the value.
                    data.enforceInterface("com.fennotix.core.emotion.EmotionInterface");
                    int _result = getVersion();
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                case 2:
                    data.enforceInterface("com.fennotix.core.emotion.EmotionInterface");
                    // A leading int signals whether a descriptor follows. The two longs are read
                    // after it as offset, then length, so the sender must write them in that
                    // order.
                    if (data.readInt() != 0) {
                        _arg0 = ParcelFileDescriptor.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }
                    boolean _result2 = writeBuffer(_arg0, data.readLong(), data.readLong());
                    reply.writeNoException();
                    // Booleans travel as an int: 1 for true, 0 for false.
                    reply.writeInt(_result2 ? 1 : 0);
                    return true;
                case 3:
                    data.enforceInterface("com.fennotix.core.emotion.EmotionInterface");
                    boolean _result3 = isReady();
                    reply.writeNoException();
                    if (_result3) {
                        z = true;
                    }
                    reply.writeInt(z ? 1 : 0);
                    return true;
                // Answers a descriptor query with the interface name, without checking the
                // interface token first.
                case 1598968902:
                    reply.writeString("com.fennotix.core.emotion.EmotionInterface");
                    return true;
                default:
                    // Any other code falls through to Binder's own handling.
                    return super.onTransact(code, data, reply, flags);
            }
        }
    }
}
