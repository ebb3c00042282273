package cn.jiguang.android;

import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * The settings service as seen across a Binder: load and save the values of a named store in a
 * mode, ask whether it is ready, and look up another binder by name. Transaction codes: 1 load,
 * 2 save, 3 ready, 4 query.
 */
public interface ShareInterface extends IInterface {
    /**
     * Any of these calls can throw RemoteException when the process behind the binder has died;
     * callers must handle it.
     */
    IBinder queryBinder(String name, String type) throws RemoteException;

    ShareValues loadValues(String storeName, ShareValues defaults, int mode) throws RemoteException;

    boolean isReady() throws RemoteException;

    boolean saveValues(String storeName, ShareValues values, boolean commit, int mode) throws RemoteException;
}
