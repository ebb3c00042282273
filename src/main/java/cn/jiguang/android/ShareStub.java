/*
 * Receiving side of the same Binder interface: a subclass supplies loadValues, saveValues, isReady
 * and queryBinder, and onTransact unpacks each incoming Parcel, calls the matching method and
 * writes the reply in the layout ShareProxy reads. asInterface is the entry point for callers,
 * returning the local object when the binder lives in this process and a ShareProxy otherwise.
 * Transaction codes 1 to 4 and the token must agree on both sides.
 */
package cn.jiguang.android;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class ShareStub extends Binder implements ShareInterface {
    /**
     * Built by the same in-place XOR scheme as the proxy's token, with its own five key constants;
     * requests from the proxy pass enforceInterface only if both yield the same string.
     */
    private static final String DESCRIPTOR;

    static {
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
                            shift = 50;
                            break;
                        case 1:
                            shift = 111;
                            break;
                        case 2:
                            shift = 101;
                            break;
                        case 3:
                            shift = 2;
                            break;
                        default:
                            shift = 30;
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

    public ShareStub() {
        // Registers this object under DESCRIPTOR so queryLocalInterface in the same process finds
        // it and asInterface skips the proxy.
        attachInterface(this, DESCRIPTOR);
    }

    /**
     * Returns null for a null binder, the attached local ShareInterface when there is one,
     * otherwise a new ShareProxy that forwards calls through the binder.
     */
    public static ShareInterface asInterface(IBinder binder) {
        ShareInterface result;
        if (binder == null) {
            result = null;
        } else {
            IInterface iface = binder.queryLocalInterface(DESCRIPTOR);
            if (iface != null && iface instanceof ShareInterface) {
                result = (ShareInterface) iface;
            } else {
                result = new ShareProxy(binder);
            }
        }
        return result;
    }

    @Override // android.os.IInterface
    public IBinder asBinder() {
        return this;
    }

    /**
     * Returns true for handled codes; each branch checks the token first, so a request carrying
     * another token throws SecurityException before any argument is read.
     */
    @Override // android.os.Binder
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        boolean result;
        switch (code) {
            case 1:
                ShareValues defaults = null;
                data.enforceInterface(DESCRIPTOR);
                String loadStoreName = data.readString();
                // Nonzero flag means a parcelable follows; zero leaves defaults null.
                if (data.readInt() != 0) {
                    defaults = ShareValues.CREATOR.createFromParcel(data);
                }
                // The mode readInt runs only after the optional parcelable is consumed, keeping
                // reads aligned with the proxy's writes.
                ShareValues loaded = loadValues(loadStoreName, defaults, data.readInt());
                reply.writeNoException();
                if (loaded != null) {
                    reply.writeInt(1);
                    // Flag 1 is PARCELABLE_WRITE_RETURN_VALUE, marking the object as a return
                    // value.
                    loaded.writeToParcel(reply, 1);
                } else {
                    reply.writeInt(0);
                }
                result = true;
                break;
            case 2:
                ShareValues values = null;
                data.enforceInterface(DESCRIPTOR);
                String saveStoreName = data.readString();
                if (data.readInt() != 0) {
                    values = ShareValues.CREATOR.createFromParcel(data);
                }
                // Arguments evaluate left to right, so commit is read before mode, as the proxy
                // wrote them.
                boolean saved = saveValues(saveStoreName, values, data.readInt() != 0, data.readInt());
                reply.writeNoException();
                reply.writeInt(saved ? 1 : 0);
                result = true;
                break;
            case 3:
                data.enforceInterface(DESCRIPTOR);
                boolean ready = isReady();
                reply.writeNoException();
                reply.writeInt(ready ? 1 : 0);
                result = true;
                break;
            case 4:
                data.enforceInterface(DESCRIPTOR);
                IBinder subBinder = queryBinder(data.readString(), data.readString());
                reply.writeNoException();
                reply.writeStrongBinder(subBinder);
                result = true;
                break;
            // Binder's INTERFACE_TRANSACTION code; answers with the token so a caller can ask
            // which interface this binder implements.
            case 1598968902:
                reply.writeString(DESCRIPTOR);
                result = true;
                break;
            default:
                // Unknown codes fall back to Binder's default handling.
                result = super.onTransact(code, data, reply, flags);
                break;
        }
        return result;
    }
}
