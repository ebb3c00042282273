package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.zip.GZIPInputStream;

/**
 * Stand-in for the report server, which can't be had: an HTTP server on 127.0.0.1 that answers
 * POST api/v2/record (one record: an "event" and a "base" object) and api/v2/records (a batch:
 * an "events" array of objects and a "base" object) with {"success":true} when the body is
 * that JSON, {"success":false} otherwise, and prints each body it got, un-gzipped.
 * Usage: java -cp target/classes server.ReportServer PORT
 */
public class ReportServer {

    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/api/v2/record", ReportServer::handle);
        server.createContext("/api/v2/records", ReportServer::handle);
        server.start();
        System.out.println("[report server] listening on 127.0.0.1:" + server.getAddress().getPort());
        return server;
    }

    private static void handle(HttpExchange exchange) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        boolean readable;
        try {
            InputStream in = exchange.getRequestBody();
            if ("gzip".equalsIgnoreCase(exchange.getRequestHeaders().getFirst("Content-Encoding"))) {
                in = new GZIPInputStream(in);
            }
            in.transferTo(body);
            readable = isRecords(JsonParser.parseString(body.toString(StandardCharsets.UTF_8)),
                    exchange.getRequestURI().getPath().endsWith("/records"));
        } catch (IOException | RuntimeException e) {
            readable = false;
        }
        System.out.println("[report server] " + exchange.getRequestMethod() + " "
                + exchange.getRequestURI() + " " + body.toString(StandardCharsets.UTF_8));
        byte[] answer = ("{\"success\":" + readable + "}").getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, answer.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(answer);
        }
    }

    /** Whether the JSON is one record, or with batch a batch of records. */
    private static boolean isRecords(JsonElement json, boolean batch) {
        JsonObject body = json.getAsJsonObject();
        if (!(body.get("base") instanceof JsonObject)) {
            return false;
        }
        if (!batch) {
            return body.get("event") instanceof JsonObject;
        }
        JsonArray events = body.getAsJsonArray("events");
        for (JsonElement event : events) {
            if (!event.isJsonObject()) {
                return false;
            }
        }
        return true;
    }

    public static void main(String[] args) throws IOException {
        start(Integer.parseInt(args[0]));
    }
}
