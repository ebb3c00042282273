/*
 * Sends four kinds of report through DataReport and AdReport to the rule's server and checks the
 * fields each event carries: a session begin, a session over, an Adjust attribution and an ad
 * request. initSensors is called first with the rule's URL. Each later call is matched to the one
 * event it produces with takeEvent, so calls and takes must stay paired in order.
 */
package lib.op.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.cm.datareportlib.ReportServerRule;
import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DataReportTest {
    @Rule
    public ReportServerRule rule = new ReportServerRule();

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void sessionAttributionAndAdEventsCarryTheirFields() throws Exception {
        DataReport.initSensors(app, true, rule.url(), "host-1", "proj-9");

        DataReport.trackAppBeginNormal(app);
        JsonObject begin = rule.takeEvent();
        assertEquals(Field.event_SessionBegin, begin.get("ename").getAsString());
        JsonObject props = begin.getAsJsonObject("properties");
        // The last initSensors argument, proj-9, comes back as the OpCode property.
        assertEquals("proj-9", props.get(Field.OpCode).getAsString());
        assertEquals("Funny Blast", props.get(Field.AppName).getAsString());
        assertEquals("google_play", props.get(Field.Source).getAsString());
        assertEquals(Field.start_DesktopIcons, props.get(Field.StartSource).getAsString());
        // Session ids are expected to start with "SID:".
        assertTrue(props.get(Field.SessionId).getAsString().startsWith("SID:"));
        assertTrue(props.get(Field.InstallTime).getAsLong() > 0);

        DataReport.trackAppEnd(app);
        JsonObject over = rule.takeEvent();
        assertEquals(Field.event_SessionOver, over.get("ename").getAsString());
        // Duration arrives as a string, so it is parsed before the check that it is not negative.
        assertTrue(Long.parseLong(over.getAsJsonObject("properties").get(Field.Duration).getAsString()) >= 0);

        // Of the seven texts, the sixth, nw, is expected back as the network and the last, tt, as
        // the tracker token.
        DataReport.sendAdjustAttribution("tn", "ag", "cp", "cl", "cr", "nw", "tt");
        JsonObject attribution = rule.takeEvent();
        assertEquals(Field.event_Adjust_Attribution, attribution.get("ename").getAsString());
        assertEquals("nw", attribution.getAsJsonObject("properties").get(Field.adjust_network).getAsString());

        // The builder sets format, platform, placement, app name and package, and report() sends
        // the event.
        AdReport.build(Field.op_ad_event_Request).setAdType(Field.ad_Style_Native).setPlatform("Facebook")
                .setPlacement("slot-1").setAppName("Funny Blast").setPkgName(app.getPackageName()).report();
        JsonObject ad = rule.takeEvent();
        assertEquals(Field.op_ad_event_Request, ad.get("ename").getAsString());
        JsonObject adProps = ad.getAsJsonObject("properties");
        assertEquals(Field.ad_Style_Native, adProps.get(Field.op_ad_format).getAsString());
        assertEquals("Facebook", adProps.get(Field.op_ad_platform).getAsString());
        assertEquals("slot-1", adProps.get(Field.op_ad_placement).getAsString());
        assertEquals(app.getPackageName(), adProps.get(Field.op_ad_app_package).getAsString());
        // the attribution stays a super property of every later event
        assertEquals("tt", adProps.get(Field.adjust_trackerToken).getAsString());
    }
}
