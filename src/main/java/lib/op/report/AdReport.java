/*
 * Builds one ad event and sends it through DataReport.send. Fields come from the constructor or
 * from chained setters, and build starts a report from just an event name. addProperties copies
 * extra string pairs into the report's JSONObject. report then writes the five ad fields into that
 * same object and sends it under the event name.
 */
package lib.op.report;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Ad-Event
 */
public class AdReport {
	@Field.AdEvent
	private String event;

	@Field.AdStyle
	private String adType;

	private String platform;

	private String placement;

	private String appName;

	private String pkgName;

	/**
	 * One object per report, reused across calls: properties added earlier stay, and the five
	 * fixed keys are rewritten each time report runs.
	 */
	private JSONObject jo = new JSONObject();

	public AdReport() {
	}

	public AdReport(@Field.AdEvent String event, @Field.AdStyle String adType, String platform, String placement, String appName, String pkgName) {
		this.event = event;
		this.adType = adType;
		this.platform = platform;
		this.placement = placement;
		this.appName = appName;
		this.pkgName = pkgName;
	}

	public static AdReport build(@Field.AdEvent String event) {
		AdReport adReport = new AdReport();
		return adReport.setEvent(event);
	}

	/**
	 * A repeated key overwrites the earlier value. A JSONException on one key is printed and the
	 * loop moves on to the next key.
	 */
	public AdReport addProperties(Map<String, String> properties) {
		for (String key : properties.keySet()) {
			try {
				jo.put(key, properties.get(key));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return this;
	}

	public void report() {
		DataReport.send(event, toJson());
	}

	private JSONObject toJson() {
		put();
		return jo;
	}

	/**
	 * Runs after addProperties, so a property named like op_ad_format is replaced by the field's
	 * value.
	 */
	private void put() {
		try {
			jo.put(Field.op_ad_format, adType);
			jo.put(Field.op_ad_platform, platform);
			jo.put(Field.op_ad_placement, placement);
			jo.put(Field.op_ad_app_name, appName);
			jo.put(Field.op_ad_app_package, pkgName);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public AdReport setEvent(String event) {
		this.event = event;
		return this;
	}

	public AdReport setAdType(@Field.AdStyle String adType) {
		this.adType = adType;
		return this;
	}

	public AdReport setPlatform(String platform) {
		this.platform = platform;
		return this;
	}

	public AdReport setPlacement(String placement) {
		this.placement = placement;
		return this;
	}

	public AdReport setAppName(String appName) {
		this.appName = appName;
		return this;
	}

	public AdReport setPkgName(String pkgName) {
		this.pkgName = pkgName;
		return this;
	}
}
