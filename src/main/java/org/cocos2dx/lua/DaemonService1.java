/*
 * Android service that initialises the JPush client in debug mode when created, then repeats that
 * initialisation on a background timer until destroyed. onBind returns null, so clients can start
 * this service but cannot bind to it.
 */
package org.cocos2dx.lua;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import cn.jpush.android.api.JPushInterface;

import java.util.Timer;
import java.util.TimerTask;

public class DaemonService1 extends Service{
	private Timer m_CheckTimer = null;
	private TimerTask m_TimerTask = null;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		JPushInterface.setDebugMode(true);
		JPushInterface.init(this.getApplicationContext());
		
		// Re-initialise JPush every 30 seconds to keep the push connection alive
		m_CheckTimer = new Timer();
		m_TimerTask = new TimerTask() {
			@Override
			public void run() {
				JPushInterface.setDebugMode(true);
				JPushInterface.init(DaemonService1.this.getApplicationContext());
			}
		};
		// A delay of 0 runs the first repeat at once on the timer's own thread, then every 30000
		// ms (30 s).
		m_CheckTimer.schedule(m_TimerTask, 0, 30000);	
	}
	
	@Override
	public void onDestroy() {
		m_CheckTimer.cancel();
		m_CheckTimer = null;
		m_TimerTask.cancel();
		m_TimerTask = null;
	}  
}
