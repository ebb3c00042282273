/*
 * Connects the game activity to the SDK bridge and to event reporting. onCreate sets the layout,
 * hands the ad and banner containers to YiUSDKHelper, and starts the reporter. It then creates the
 * session statistics, registers a YiUSDKHelper instance for connectivity broadcasts and starts the
 * daemon service. Each later lifecycle callback is forwarded to the bridge. Back presses and
 * activity results reach the default handling only when the bridge returns false.
 */
package org.cocos2dx.lua;

import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Bundle;

import com.rennonix.game.funnyblast.R;
import com.rennonix.sdk.base.YiUSDKHelper;

import lib.op.lifecycle.OpActivityStatistics;
import lib.op.report.DataReport;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * The launcher: it hands its views to the SDK bridge that the Lua scripts call, starts the event
 * reporter with the address from the application meta-data, reports the session and forwards
 * its lifecycle to the bridge, and starts the push daemon. Debug builds report each event at once,
 * release builds in batches.
 */
public class AppActivity extends Cocos2dxActivity {
	private OpActivityStatistics m_statistics;
	private YiUSDKHelper m_netStateReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.game);
		// These lookups must come after setContentView, because before it findViewById returns
		// null.
		YiUSDKHelper.onInit(this, findViewById(R.id.native_ads_view), findViewById(R.id.spread_ads_view),
				findViewById(R.id.admob_ads_view), findViewById(R.id.icon_ads_view), findViewById(R.id.banner_view));
		// Any failure here is printed and skipped, including a null meta-data bundle, which throws
		// on getString. The activity then starts without a reporter.
		try {
			Bundle meta = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA).metaData;
			// The debuggable flag in the installed app's manifest becomes the reporter's debug
			// switch.
			boolean isDebug = (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
			DataReport.initSensors(getApplication(), isDebug, meta.getString("REPORT_URL"),
					meta.getString("REPORT_HOST"), meta.getString("REPORT_PROJECT"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		// onStart uses this object and onDestroy passes the same one, so it must exist before
		// either runs.
		m_statistics = new OpActivityStatistics(getPackageName());
		m_netStateReceiver = new YiUSDKHelper();
		// onDestroy unregisters this same receiver instance.
		registerReceiver(m_netStateReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
		startService(new Intent(this, DaemonService1.class));
	}

	@Override
	protected void onStart() {
		super.onStart();
		m_statistics.onStart(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		YiUSDKHelper.onResume();
	}

	@Override
	protected void onPause() {
		// The bridge is told about pause and stop before the superclass call, while resume and
		// restart reach it after the superclass call.
		YiUSDKHelper.onPause();
		super.onPause();
	}

	@Override
	protected void onStop() {
		YiUSDKHelper.onStop();
		super.onStop();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		YiUSDKHelper.onRestart();
	}

	@Override
	protected void onDestroy() {
		// Teardown touches the statistics, then the receiver, then the bridge, which follows the
		// setup order of onCreate.
		m_statistics.onDestroy(this);
		unregisterReceiver(m_netStateReceiver);
		YiUSDKHelper.onDestroy();
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// A true result means the bridge consumed the back press.
		if (!YiUSDKHelper.onBackPressed()) {
			super.onBackPressed();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (!YiUSDKHelper.onActivityResult(requestCode, resultCode, data)) {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
}
