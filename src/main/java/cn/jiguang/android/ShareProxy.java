/*
 * Client side of a Binder interface: each call packs its arguments into a request Parcel after the
 * interface token, sends it synchronously through the remote IBinder under a fixed transaction
 * code (1 load, 2 save, 3 ready check, 4 binder lookup), then rethrows any remote exception and
 * reads the result in the order the receiving side writes it. Every method obtains two pooled
 * Parcels and recycles both in finally, even when transact or a read throws.
 */
package cn.jiguang.android;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

final class ShareProxy implements ShareInterface {
    /**
     * Interface token written first into every request; the receiving side checks it with
     * enforceInterface.
     */
    private static final String DESCRIPTOR;
    /**
     * Binder of the other end, set by the constructor and returned by asBinder.
     */
    private IBinder remote;

    static {
        // XORs each character in place with a key picked from five constants by index mod 5, then
        // interns the result; the inner loop always breaks after one character because length is
        // nonzero there, so the do-while advances one index per pass.
        char[] chars = "".toCharArray();
        int length = chars.length;
        int index = 0;
        if (length > index) {
            do {
                int i = index;
                char[] inner = chars;
                while (true) {
                    char c = inner[index];
                    int shift;
                    switch (i % 5) {
                        case 0:
                            shift = 33;
                            break;
                        case 1:
                            shift = 62;
                            break;
                        case 2:
                            shift = 82;
                            break;
                        case 3:
                            shift = 124;
                            break;
                        default:
                            shift = 35;
                            break;
                    }
                    inner[index] = (char) (shift ^ c);
                    index = i + 1;
                    if (length != 0) {
                        break;
                    }
                    inner = chars;
                    i = index;
                    index = length;
                }
            } while (length > index);
        }
        DESCRIPTOR = new String(chars).intern();
    }

    ShareProxy(IBinder remote) {
        this.remote = remote;
    }

    @Override // cn.jiguang.android.ShareInterface
    public final IBinder queryBinder(String name, String type) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(DESCRIPTOR);
            data.writeString(name);
            data.writeString(type);
            // Flag 0 makes the call synchronous, so reply is filled before transact returns.
            this.remote.transact(4, data, reply, 0);
            // Rethrows an exception recorded by the other side; without it the exception header
            // would be misread as the result.
            reply.readException();
            // Yields null when the other side wrote a null binder.
            return reply.readStrongBinder();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override // cn.jiguang.android.ShareInterface
    public final ShareValues loadValues(String storeName, ShareValues defaults, int mode) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(DESCRIPTOR);
            data.writeString(storeName);
            // A 1/0 presence flag precedes the parcelable so null can be sent; the receiving side
            // reads the flag before unparcelling.
            if (defaults != null) {
                data.writeInt(1);
                defaults.writeToParcel(data, 0);
            } else {
                data.writeInt(0);
            }
            data.writeInt(mode);
            this.remote.transact(1, data, reply, 0);
            reply.readException();
            // A zero flag means the other side returned null and no ShareValues follows.
            if (reply.readInt() != 0) {
                return ShareValues.CREATOR.createFromParcel(reply);
            }
            return null;
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override // cn.jiguang.android.ShareInterface
    public final boolean isReady() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(DESCRIPTOR);
            this.remote.transact(3, data, reply, 0);
            reply.readException();
            return reply.readInt() != 0;
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override // cn.jiguang.android.ShareInterface
    public final boolean saveValues(String storeName, ShareValues values, boolean commit, int mode) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(DESCRIPTOR);
            data.writeString(storeName);
            if (values != null) {
                data.writeInt(1);
                values.writeToParcel(data, 0);
            } else {
                data.writeInt(0);
            }
            // Booleans travel as ints; the order storeName, flag and values, commit, mode must
            // match the reads in the stub.
            data.writeInt(commit ? 1 : 0);
            data.writeInt(mode);
            this.remote.transact(2, data, reply, 0);
            reply.readException();
            return reply.readInt() != 0;
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override // android.os.IInterface
    public final IBinder asBinder() {
        return this.remote;
    }
}
