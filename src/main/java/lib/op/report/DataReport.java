/*
 * Wraps the Report library for app statistics. initSensors picks an endpoint by the debug flag,
 * initializes Report, registers the super properties and attaches LocalProxy. trackAppBeginNormal
 * and trackAppEnd send session events with app properties; the end event adds a Duration measured
 * from the StartTime that setSuperProperties records. send forwards any event. The attribution
 * methods register seven fields as super properties, and sendAdjustAttribution also sends them as
 * an event.
 */
package lib.op.report;

import android.app.Application;
import android.content.Context;
import android.local.LocalProxy;
import android.util.Log;

import com.cm.datareportlib.Report;

import java.util.Locale;

import lib.op.utils.SpfUtils;
import lib.op.utils.StringUtils;
import lib.op.utils.UdidHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class DataReport {

	// 在主方法中初始化服务端URL和APP，请勿多进程反复初始化，会造成上报数据的重复和丢失
	// arg1 application
	// arg2 是否开启调试模式
	// arg3 1.哪个项目 2.自己平台 3.哪个包名
	// arg4 op平台项目代号
	private static void initSensors(Application application, boolean isDebug, String host, String project){
		// This overload chooses between two built-in endpoints; the public overload takes its
		// endpoint from the caller instead.
		String Local = "http://192.168.5.97:8080/";
		String Remote = "http://api.report-service.example/";
		initSensors(application, isDebug, Local, Remote, host, project);
	}

	public static void initSensors(Application application, boolean isDebug, String remotePath, String host, String project) {
		// Passes the same path in both slots, so debug and product builds post to remotePath and
		// only the Report type differs.
		initSensors(application, isDebug, remotePath, remotePath, host, project);
	}

	private static void initSensors(Application application, boolean isDebug, String localPath, String remotePath, String host, String project) {
		// Report must be initialized first, because setSuperProperties calls Report.instance().
		Report.init(application, isDebug ? localPath : remotePath, isDebug ? Report.Type.DEBUG : Report.Type.PRODUCT, host);
		setSuperProperties(application, project);
		LocalProxy.attch(application.getBaseContext(), application);
	}

	//APP基本信息
	private static JSONObject getAppProperties(Context context) {
		// Built fresh on each call, so begin and end events each carry the current language.
		// StartSource is always DesktopIcons here.
		JSONObject properties = new JSONObject();
		//默认Android
		try {
			properties.put(Field.SystemType, "Android");
			String language = Locale.getDefault().getLanguage();
			properties.put(Field.Language, language);
			properties.put(Field.UserId, UdidHelper.getUDID());
			properties.put(Field.InstallTime, SpfUtils.getFirstInTime(context));
			properties.put(Field.StartSource, Field.start_DesktopIcons);  //默认桌面图标启动，其他方式启动在外部调用set的修改
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return properties;
	}

	/**
	 * Stays 0 until setSuperProperties runs; in that case Duration equals the current epoch
	 * milliseconds.
	 */
	private static long StartTime = 0;
	// 设置公共属性，需要在外部保持在方法里，在 主方法中initSensors后调用
	public static void setSuperProperties(Context context, String project) {
		// The same timestamp starts the session clock and forms the SessionId; for example,
		// StartTime 5000 gives "SID:5000".
		StartTime = System.currentTimeMillis();
		try {
			JSONObject properties = new JSONObject();
			properties.put(Field.SessionId, "SID:" + StartTime);
			String appName = context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
			properties.put(Field.AppName, appName);
			properties.put(Field.PkgName, context.getPackageName());
			String chn = StringUtils.getChannelName(context.getApplicationContext());
			properties.put(Field.Source, chn);
			properties.put(Field.OpCode, project);
			Report.instance().superProperty(properties);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	//应用启动
	public static void trackAppBeginNormal(Context context) {
		// Catches any Exception, not only JSONException, so a failure here never reaches the
		// lifecycle caller.
		try {
			JSONObject properties = getAppProperties(context);
			Report.instance().track(Field.event_SessionBegin, properties);
			Log.e("OpStat", "trackAppBeginNormal");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}



	//应用结束,在该 Activity 的 onDestroy()里 调用 track
	public static void trackAppEnd(Context context) {
		try {
			long EndTime = System.currentTimeMillis();
			JSONObject properties = getAppProperties(context);
			Log.d("StartTime", StartTime+"");
			// The subtraction runs before the string concatenation: StartTime 1000 and EndTime
			// 61000 give the string "60000".
			properties.put(Field.Duration, EndTime - StartTime + "");
			if (!properties.isNull(Field.Duration)) {
				Report.instance().track(Field.event_SessionOver, properties);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Both send overloads print and swallow any exception, so a failed track never propagates to
	 * callers.
	 */
	public static void send(@Field.Event String event, JSONObject jsonObject) {
		try {
			Report.instance().track(event, jsonObject);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void send(@Field.Event String event) {
		try {
			Report.instance().track(event);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 发送Adjust相关属性，用在Exit退出页
	// 发送之后会将此属性加入到之后的event中，用于之后的exit退出后再起时，使用相同属性继续上报统计（需要设置superProperty，并且永不清除）
	/*
	arg1 adjust_trackerName
	arg2 adjust_adgroup
	arg3 adjust_campaign
	arg4 adjust_clickLabel
	arg5 adjust_creative
	arg6 adjust_network
	arg7 adjust_trackerToken
	*/
	public static void sendAdjustAttribution(String trackerName, String adgroup, String campaign, String clickLabel, String creative,
	                                         String network, String trackerToken) {
		// setAdjustAttribution registers the fields as super properties first, and then the same
		// object is sent as the event's properties.
		JSONObject jo = setAdjustAttribution(trackerName, adgroup, campaign, clickLabel, creative, network, trackerToken);
		send(Field.event_Adjust_Attribution, jo);
	}

	// setSuperProperty用在每次打开App时
	public static JSONObject setAdjustAttribution(String trackerName, String adgroup, String campaign, String clickLabel, String creative,
	                                              String network, String trackerToken) {
		JSONObject jo = new JSONObject();
		try {
			// Appending "" turns a null argument into the string "null" instead of dropping the
			// key.
			jo.put(Field.adjust_trackerName, trackerName + "");
			jo.put(Field.adjust_adgroup, adgroup + "");
			jo.put(Field.adjust_campaign, campaign + "");
			jo.put(Field.adjust_clickLabel, clickLabel + "");
			jo.put(Field.adjust_creative, creative + "");
			jo.put(Field.adjust_network, network + "");
			jo.put(Field.adjust_trackerToken, trackerToken + "");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Registered after the puts, so if one put fails, the partly filled object is still
		// registered.
		Report.instance().superProperty(jo);
		return jo;
	}

}
