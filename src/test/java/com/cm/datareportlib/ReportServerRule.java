/*
 * Wraps a MockWebServer as a JUnit rule. before resets the report singletons, installs the
 * dispatcher and starts the server, and after shuts it down. Tests point the report library at
 * url() and read what it sent with take, body or takeEvent.
 */
package com.cm.datareportlib;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPInputStream;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.rules.ExternalResource;

/**
 * A local report server for the tests: answers {"success":true} unless a test queued another
 * answer, and hands back each request's gzip body as JSON. Before each test it clears the
 * report library's singletons, which outlive a test in Robolectric's class loader.
 */
public class ReportServerRule extends ExternalResource {
    public final MockWebServer server = new MockWebServer();
    /**
     * A concurrent queue, because the dispatcher polls it on the server's threads while the test
     * adds answers on its own thread.
     */
    public final ConcurrentLinkedQueue<MockResponse> answers = new ConcurrentLinkedQueue<>();

    @Override
    protected void before() throws Throwable {
        // Each named static field is set to null by reflection. A wrong field name throws
        // NoSuchFieldException, which fails the rule before the test runs.
        clear(Report.class, "sReport");
        clear(ReportApi.class, "sReportApi");
        clear(NetApi.class, "sRetrofit");
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                MockResponse answer = answers.poll();
                // Queued answers are used in the order they were added. Once the queue is empty,
                // every request gets the success body.
                return answer != null ? answer : new MockResponse().setBody("{\"success\":true}");
            }
        });
        server.start();
    }

    @Override
    protected void after() {
        try {
            server.shutdown();
        } catch (IOException ignored) {
        }
    }

    private static void clear(Class<?> owner, String name) throws ReflectiveOperationException {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }

    public String url() {
        // The server's base URL, ending in "/".
        return server.url("/").toString();
    }

    /** The next request, or an AssertionError after 10 s. */
    public RecordedRequest take() throws InterruptedException {
        RecordedRequest request = server.takeRequest(10, TimeUnit.SECONDS);
        if (request == null) {
            throw new AssertionError("no request reached the report server");
        }
        return request;
    }

    public static JsonObject body(RecordedRequest request) throws IOException {
        try (InputStreamReader in = new InputStreamReader(
                new GZIPInputStream(request.getBody().inputStream()), StandardCharsets.UTF_8)) {
            // The body must be gzip, or GZIPInputStream throws an IOException. It must also hold a
            // JSON object, or getAsJsonObject throws IllegalStateException.
            return JsonParser.parseReader(in).getAsJsonObject();
        }
    }

    public JsonObject takeEvent() throws Exception {
        // Returns the "event" member of the next request's body, or null when that body has no
        // such member.
        return body(take()).getAsJsonObject("event");
    }
}
