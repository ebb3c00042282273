package cn.jiguang.android;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

final class ShareProxy implements ShareInterface {
    private static final String DESCRIPTOR;
    private IBinder remote;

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

    ShareProxy(IBinder iBinder) {
        this.remote = iBinder;
    }

    @Override // cn.jiguang.android.ShareInterface
    public final IBinder queryBinder(String str, String str2) throws RemoteException {
        Parcel obtain = Parcel.obtain();
        Parcel obtain2 = Parcel.obtain();
        try {
            obtain.writeInterfaceToken(DESCRIPTOR);
            obtain.writeString(str);
            obtain.writeString(str2);
            this.remote.transact(4, obtain, obtain2, 0);
            obtain2.readException();
            return obtain2.readStrongBinder();
        } finally {
            obtain2.recycle();
            obtain.recycle();
        }
    }

    @Override // cn.jiguang.android.ShareInterface
    public final ShareValues loadValues(String str, ShareValues shareValues, int i) throws RemoteException {
        Parcel obtain = Parcel.obtain();
        Parcel obtain2 = Parcel.obtain();
        try {
            obtain.writeInterfaceToken(DESCRIPTOR);
            obtain.writeString(str);
            if (shareValues != null) {
                obtain.writeInt(1);
                shareValues.writeToParcel(obtain, 0);
            } else {
                obtain.writeInt(0);
            }
            obtain.writeInt(i);
            this.remote.transact(1, obtain, obtain2, 0);
            obtain2.readException();
            if (obtain2.readInt() != 0) {
                return ShareValues.CREATOR.createFromParcel(obtain2);
            }
            return null;
        } finally {
            obtain2.recycle();
            obtain.recycle();
        }
    }

    @Override // cn.jiguang.android.ShareInterface
    public final boolean isReady() throws RemoteException {
        boolean z = false;
        Parcel obtain = Parcel.obtain();
        Parcel obtain2 = Parcel.obtain();
        try {
            obtain.writeInterfaceToken(DESCRIPTOR);
            this.remote.transact(3, obtain, obtain2, 0);
            obtain2.readException();
            if (obtain2.readInt() != 0) {
                z = true;
            }
            return z;
        } finally {
            obtain2.recycle();
            obtain.recycle();
        }
    }

    @Override // cn.jiguang.android.ShareInterface
    public final boolean saveValues(String str, ShareValues shareValues, boolean z, int i) throws RemoteException {
        boolean z2 = true;
        Parcel obtain = Parcel.obtain();
        Parcel obtain2 = Parcel.obtain();
        try {
            obtain.writeInterfaceToken(DESCRIPTOR);
            obtain.writeString(str);
            if (shareValues != null) {
                obtain.writeInt(1);
                shareValues.writeToParcel(obtain, 0);
            } else {
                obtain.writeInt(0);
            }
            obtain.writeInt(z ? 1 : 0);
            obtain.writeInt(i);
            this.remote.transact(2, obtain, obtain2, 0);
            obtain2.readException();
            if (obtain2.readInt() == 0) {
                z2 = false;
            }
            return z2;
        } finally {
            obtain2.recycle();
            obtain.recycle();
        }
    }

    @Override // android.os.IInterface
    public final IBinder asBinder() {
        return this.remote;
    }
}
