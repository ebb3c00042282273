/*
 * Two activity callbacks that a listener implements to follow when activities start and are
 * destroyed.
 */
package lib.op.lifecycle;

import android.app.Activity;

public interface LifeCycle {
	void onStart(Activity activity);
	void onDestroy(Activity activity);
}
