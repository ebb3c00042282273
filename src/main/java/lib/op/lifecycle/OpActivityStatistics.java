/*
 * Reports one session begin and one session end for its own package, keyed on the launcher
 * activity. onStart first resolves that activity's class name from the package manager. On that
 * activity's first start it puts a marker in mActivityMap and sends the begin event. onDestroy of
 * the same activity removes the marker and sends the end event once the map is empty. Activities
 * from other packages are ignored.
 */
package lib.op.lifecycle;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;

import java.util.concurrent.ConcurrentHashMap;

import lib.op.report.DataReport;

/**
 * 用于统计时间类的event类
 * 在appbegin 和component-destroy里面进行事件计时
 */
public class OpActivityStatistics implements LifeCycle {
	/**
	 * Keyed by package name, and only this app's own package is ever stored, so the map holds at
	 * most one entry. Its presence means a session is open.
	 */
	private ConcurrentHashMap<String, TimeEvent> mActivityMap = new ConcurrentHashMap<>();
	private String mSelfPkgName;
	private String mMainActivityName;

	public OpActivityStatistics(String pkgName) {
		this.mSelfPkgName = pkgName;
	}

	@Override
	public void onStart(Activity activity) {
		// Resolved once from the launch intent and cached, so later calls skip the package
		// manager.
		if (mMainActivityName == null) {
			PackageManager packageManager = activity.getPackageManager();
			Intent intent = packageManager.getLaunchIntentForPackage(mSelfPkgName);
			mMainActivityName =intent.getComponent().getClassName();
		}


		String pkgName = activity.getPackageName();
		if (pkgName == null || !pkgName.equals(mSelfPkgName)) {
			return;
		}
		TimeEvent timeEvent = mActivityMap.get(pkgName);
		String activityName = activity.getComponentName().getClassName();
		// A second start of the launcher activity while the entry exists sends nothing, which
		// keeps begin events from being duplicated.
		if (timeEvent == null && activityName.equals(mMainActivityName)) {
			mActivityMap.put(pkgName, new TimeEvent(1));
			DataReport.trackAppBeginNormal(activity.getApplicationContext()); //ApplicationBegin
		}
	}

	@Override
	public void onDestroy(Activity activity) {
		String pkgName = activity.getPackageName();
		String activityName = activity.getComponentName().getClassName();
		if (pkgName == null || !pkgName.equals(mSelfPkgName) || mActivityMap.isEmpty() || !activityName.equals(mMainActivityName)) {
			return;
		}

		// Only an open session is closed, so a destroy without a matching start sends no end
		// event.
		if (mActivityMap.containsKey(pkgName)) {
			mActivityMap.remove(pkgName);
			if (mActivityMap.isEmpty()) {
				DataReport.trackAppEnd(activity.getApplicationContext());//ApplicationEnd
			}
		}
	}
}
