/*
 * Binder interface for a skin service: reports a version, applies a skin given as bytes, and says
 * whether one is loaded. The abstract stub checks the interface token and dispatches codes 1 to 3
 * to the three methods. It writes a no-exception header, then the result as an int, with booleans
 * as 1 or 0.
 */
package net.selvarel;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface SkinInterface extends IInterface {
    boolean applySkin(byte[] file) throws RemoteException;

    int getVersion();

    boolean isLoaded() throws RemoteException;

    abstract class SkinInterfaceStub extends Binder implements SkinInterface {
        public SkinInterfaceStub() {
            // Registers this object for the descriptor, so queryLocalInterface in the same process
            // returns it directly.
            attachInterface(this, "com.fennotix.core.skin.SkinInterface");
        }

        @Override // android.os.IInterface
        public IBinder asBinder() {
            return this;
        }

        @Override // android.os.Binder
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            boolean result = false;
            switch (code) {
                case 1:
                    data.enforceInterface("com.fennotix.core.skin.SkinInterface");
                    int version = getVersion();
                    reply.writeNoException();
                    reply.writeInt(version);
                    return true;
                case 2:
                    data.enforceInterface("com.fennotix.core.skin.SkinInterface");
                    // createByteArray reads a length-prefixed array and yields null when a null
                    // array was written.
                    boolean applySkin = applySkin(data.createByteArray());
                    reply.writeNoException();
                    reply.writeInt(applySkin ? 1 : 0);
                    return true;
                case 3:
                    data.enforceInterface("com.fennotix.core.skin.SkinInterface");
                    boolean loaded = isLoaded();
                    reply.writeNoException();
                    if (loaded) {
                        result = true;
                    }
                    reply.writeInt(result ? 1 : 0);
                    return true;
                // The value of IBinder.INTERFACE_TRANSACTION, answered with the descriptor string
                // and no token check.
                case 1598968902:
                    reply.writeString("com.fennotix.core.skin.SkinInterface");
                    return true;
                default:
                    // Unknown codes fall back to Binder's default handling.
                    return super.onTransact(code, data, reply, flags);
            }
        }
    }
}
