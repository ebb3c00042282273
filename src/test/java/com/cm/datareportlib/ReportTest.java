/*
 * Checks the event reporter end to end against a local HTTP server supplied by ReportServerRule.
 * Each test calls Report.init with the rule's URL and a mode, tracks events through
 * Report.instance(), then takes the recorded requests and parses their gzip JSON bodies. DEBUG
 * mode is expected to post every event at once to /api/v2/record. PRODUCT mode stores events in
 * the DbAdapter database and posts them as a batch to /api/v2/records. Because storing and posting
 * run apart from the test thread, the helpers poll the stored row count and the reporter's private
 * isFlush flag, each with a 10 s deadline.
 */
package com.cm.datareportlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.lang.reflect.Field;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ReportTest {
    @Rule
    public ReportServerRule rule = new ReportServerRule();

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void debugPostsEachEventAtOnceAsGzipJson() throws Exception {
        Report.init(context, rule.url(), Report.Type.DEBUG, "dev-1");
        TimeZone zone = TimeZone.getDefault();
        // The zone moves 8 hours east, so a timestamp built from local time would be off by
        // 28,800,000 ms and fall outside the before-to-now window. The finally block restores the
        // old zone even when track or take throws, so later tests keep the default.
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+08:00"));
        long before = System.currentTimeMillis();
        RecordedRequest request;
        try {
            Report.instance().track("level_up", new JSONObject().put("level", 3));
            request = rule.take();
        } finally {
            TimeZone.setDefault(zone);
        }
        assertEquals("/api/v2/record", request.getPath());
        assertEquals("gzip", request.getHeader("Content-Encoding"));
        // Times are epoch milliseconds whatever the device's zone.
        long timestamp = Long.parseLong(request.getHeader("timestamp"));
        assertTrue(timestamp >= before && timestamp <= System.currentTimeMillis());
        assertNotNull(request.getHeader("sid"));
        JsonObject body = ReportServerRule.body(request);
        JsonObject event = body.getAsJsonObject("event");
        assertEquals("level_up", event.get("ename").getAsString());
        // The event's own time must lie between the test's start and the header's send time, so it
        // is taken when track runs, not when the request goes out.
        assertTrue(event.get("evts").getAsLong() >= before && event.get("evts").getAsLong() <= timestamp);
        assertEquals(3, event.getAsJsonObject("properties").get("level").getAsInt());
        JsonObject base = body.getAsJsonObject("base");
        assertEquals("dev-1", base.get("devid").getAsString());
        assertEquals("com.rennonix.game.funnyblast", base.get("pkg").getAsString());
        assertEquals("Funny Blast", base.get("appName").getAsString());
        assertEquals("38400000-8cf0-11bd-b23e-10b96e40000d", base.get("gaid").getAsString());
        assertEquals("1.0", base.get("ver").getAsString());
        // rtype 0 marks DEBUG mode; the PRODUCT test below expects 1.
        assertEquals(0, base.get("rtype").getAsInt());
    }

    @Test
    public void productStoresEventsAndPostsThemInBatches() throws Exception {
        Report.init(context, rule.url(), Report.Type.PRODUCT, "dev-1");
        // Opens the same database the reporter writes, named after the package, so the test can
        // count its rows.
        DbAdapter db = new DbAdapter(context, context.getPackageName());
        // REPORT_SIZE is 3 in the manifest: two events stay stored.
        Report.instance().track("e1");
        Report.instance().track("e2");
        awaitStored(db, 2);
        // No request yet: two stored rows are below the batch size.
        assertEquals(0, rule.server.getRequestCount());

        // The third row reaches the batch size and starts one post of all three, oldest first.
        Report.instance().track("e3");
        RecordedRequest request = rule.take();
        assertEquals("/api/v2/records", request.getPath());
        JsonObject body = ReportServerRule.body(request);
        JsonArray events = body.getAsJsonArray("events");
        assertEquals(3, events.size());
        assertEquals("e1", events.get(0).getAsJsonObject().get("ename").getAsString());
        assertEquals(1, body.getAsJsonObject("base").get("rtype").getAsInt());
        awaitStored(db, 0);
        // Waits for this batch's answer to be handled, so the 500 queued next goes to the next
        // batch and not to this one.
        awaitNoBatchInFlight();

        // A failed answer keeps the rows; the next flush sends them all.
        rule.answers.add(new MockResponse().setResponseCode(500));
        Report.instance().track("e4");
        Report.instance().track("e5");
        // flushAll posts the two rows although they are fewer than the batch size.
        Report.instance().flushAll();
        assertEquals(2, ReportServerRule.body(rule.take()).getAsJsonArray("events").size());
        awaitNoBatchInFlight();
        // After the 500, both rows are still stored.
        assertEquals(2, db.getDataSize(DbAdapter.Table.EVENTS));

        Report.instance().flushAll();
        JsonArray resent = ReportServerRule.body(rule.take()).getAsJsonArray("events");
        assertEquals(2, resent.size());
        // The rows are resent in the order they were tracked.
        assertEquals("e5", resent.get(1).getAsJsonObject().get("ename").getAsString());
        awaitStored(db, 0);
    }

    @Test
    public void flushAllWaitsForTheBatchInFlight() throws Exception {
        Report.init(context, rule.url(), Report.Type.PRODUCT, "dev-1");
        DbAdapter db = new DbAdapter(context, context.getPackageName());
        // The answer's headers wait 1 s, so the first batch is still in flight when e4 and
        // flushAll arrive.
        rule.answers.add(new MockResponse().setBody("{\"success\":true}").setHeadersDelay(1, TimeUnit.SECONDS));
        for (String event : new String[] {"e1", "e2", "e3", "e4"}) {
            Report.instance().track(event);
        }
        // e3 starts a batch of three; e4 arrives while it is in flight and waits for the next flush.
        Report.instance().flushAll();
        assertEquals(3, ReportServerRule.body(rule.take()).getAsJsonArray("events").size());
        awaitStored(db, 1);
        awaitNoBatchInFlight();
        // One request in all: the flushAll made during the flight did not start a second post.
        assertEquals(1, rule.server.getRequestCount());

        Report.instance().flushAll();
        JsonArray rest = ReportServerRule.body(rule.take()).getAsJsonArray("events");
        assertEquals("e4", rest.get(0).getAsJsonObject().get("ename").getAsString());
        awaitStored(db, 0);
    }

    @Test
    public void superPropertiesAndGuidReachEveryEvent() throws Exception {
        Report.init(context, rule.url(), Report.Type.DEBUG, "dev-1");
        Report.instance().superProperty(new JSONObject().put("a", 1).put("b", 1));
        // The second call's b=2 replaces b=1, while a=1 stays.
        Report.instance().superProperty(new JSONObject().put("b", 2));
        Report.instance().setGuid("guid-7");
        Report.instance().track("e", new JSONObject().put("a", 9).put("c", 3));

        JsonObject event = rule.takeEvent();
        JsonObject properties = event.getAsJsonObject("properties");
        // The event's own a=9 is expected to lose to the super property a=1, while its c=3, which
        // no super property has, is kept.
        assertEquals(1, properties.get("a").getAsInt());
        assertEquals(2, properties.get("b").getAsInt());
        assertEquals(3, properties.get("c").getAsInt());
        assertEquals("guid-7", event.get("guid").getAsString());
    }

    @Test
    public void dbAdapterHandsOutBatchesInOrderAndDeletesUpToTheLastId() throws Exception {
        // A database under its own name keeps these rows apart from the reporter's store.
        DbAdapter db = new DbAdapter(context, "events-test");
        assertNull(db.generateDataString(DbAdapter.Table.EVENTS, 10));
        for (int i = 1; i <= 3; i++) {
            // addJSON returns 1, 2 and 3 for the three inserts.
            assertEquals(i, db.addJSON(new JSONObject().put("n", i), DbAdapter.Table.EVENTS));
        }
        String[] batch = db.generateDataString(DbAdapter.Table.EVENTS, 2);
        // batch[1] is the JSON array of the two oldest rows, and batch[0] is the value passed back
        // to cleanupEvents to delete them.
        assertEquals("[{\"n\":1},{\"n\":2}]", batch[1]);
        // Deleting rows 1 and 2 leaves one row, and cleanupEvents returns that count.
        assertEquals(1, db.cleanupEvents(batch[0], DbAdapter.Table.EVENTS));
        assertEquals("[{\"n\":3}]", db.generateDataString(DbAdapter.Table.EVENTS, 10)[1]);
    }

    private static void awaitNoBatchInFlight() throws Exception {
        // Reads the private isFlush field of the ReportApi singleton by reflection; the loop waits
        // until it reads false.
        Field isFlush = ReportApi.class.getDeclaredField("isFlush");
        isFlush.setAccessible(true);
        long end = System.currentTimeMillis() + 10_000;
        while (isFlush.getBoolean(ReportApi.instance())) {
            // Fails with this message once 10 s pass with the flag still set; otherwise it checks
            // again every 20 ms.
            assertTrue("the batch's answer never came", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    private static void awaitStored(DbAdapter db, int count) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        // Polls every 20 ms until the events table holds exactly count rows, and fails after 10 s.
        while (db.getDataSize(DbAdapter.Table.EVENTS) != count) {
            assertTrue("stored events never became " + count, System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }
}
