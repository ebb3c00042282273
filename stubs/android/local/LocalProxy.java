package android.local;

import android.app.Application;
import android.content.Context;

/**
 * Stand-in for an outside hook that the report library attaches to the Application once the
 * reporter starts. It only keeps what it was given.
 */
public class LocalProxy {
    public static Context base;
    public static Application application;

    public static void attch(Context base, Application application) {
        LocalProxy.base = base;
        LocalProxy.application = application;
    }
}
