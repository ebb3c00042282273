package lib.op.report;

/**
 * Field
 */
public interface Field {
	String Duration = "Duration";
	String SessionId = "SessionId";


	String InstallTime = "InstallTime";
	String AppName = "AppName";
	String PkgName = "PkgName";
	String Source = "Source";
	String OpCode = "op_project_code"; //Op平台项目代号
	String UserId = "UserId";
	String SystemType = "SystemType";
	String StartSource = "StartSource";
	String Language = "Language";

	/**
	 * 启动来源,App启动的时调用 set
	 */
	String start_ExternalLink = "ExternalLink"; //外部链接启动
	/**
	 * The default launch source set in DataReport.getAppProperties.
	 */
	String start_DesktopIcons = "DesktopIcons"; //桌面图标启动
	String start_PushNotification = "PushNotification"; //推送消息启动

	/**
	 * 事件
	 */
	String event_SessionBegin = "SessionBegin";
	String event_SessionOver = "SessionOver";

	String event_Adjust_Attribution = "Adjust_Attribution";

	/**
	 * 广告事件类型
	 */
	String op_ad_event_Request = "op_ad_request";
	String op_ad_event_Impression = "op_ad_impression";
	String op_ad_event_Click = "op_ad_click";

	/**
	 * 广告样式类型
	 */
	String ad_Style_Banner = "Banner";
	String ad_Style_Interstitial = "Interstitial";
	String ad_Style_Native = "Native";
	String ad_Style_Video = "Video";
	String ad_Style_Other = "Other";

	/**
	 * Ad
	 */
	String op_ad_format = "op_ad_format"; //广告样式
	String op_ad_platform = "op_ad_platform"; //广告平台
	String op_ad_placement = "op_ad_placement"; //广告位
	String op_ad_app_name = "op_ad_app_name";
	String op_ad_app_package = "op_ad_app_package";

	/**
	 * Adjust Attribution
	 */
	String adjust_trackerName = "adjust_trackerName";
	String adjust_adgroup = "adjust_adgroup";
	String adjust_campaign = "adjust_campaign";
	String adjust_clickLabel = "adjust_clickLabel";
	String adjust_creative = "adjust_creative";
	String adjust_network = "adjust_network";
	String adjust_trackerToken = "adjust_trackerToken";

	/**
	 * Marks a value that must be one of the event names (event_*).
	 */
	@interface Event {
	}

	/**
	 * Marks a value that must be one of the op_ad_event_* values.
	 */
	@interface AdEvent {
	}

	/**
	 * Marks a value that must be one of the ad_Style_* values.
	 */
	@interface AdStyle {
	}
}
