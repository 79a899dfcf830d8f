package com.ixvavan.readbook.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import fi.iki.elonen.NanoHTTPD;

/**
 * Stand-in for the app's backend, which cannot be had: a small HTTP server on NanoHTTPD with an
 * in-memory {@link Store} seeded from stubs/seed.json. Every reply is HTTP 200 with the envelope
 * {"error":"0","message":"...","data":...}; the user is known by the PHPSESSID cookie that login sets.
 * Each area of the app registers its paths in its own *Routes class.
 * Start alone: mvn -q compile exec:java -Dexec.mainClass=com.ixvavan.readbook.server.StubServer [-Dport=8080]
 */
public class StubServer extends NanoHTTPD {

    /** One path's handler: returns the reply's data (JSONObject, JSONArray, String, null) or a whole Response. */
    public interface Route {
        Object handle(Req req) throws Exception;
    }

    /** Thrown by a route to answer with another error code; data, when given, still goes out. */
    public static class ApiError extends Exception {
        public final String code;
        public final Object data;

        public ApiError(String code, String message) {
            this(code, message, null);
        }

        public ApiError(String code, String message, Object data) {
            super(message);
            this.code = code;
            this.data = data;
        }
    }

    public final Store store;
    private final Map<String, Route> routes = new HashMap<>();

    public StubServer(String host, int port, File seed) throws Exception {
        super(host, port);
        store = new Store(seed);
        SystemRoutes.register(this);
        HomeRoutes.register(this);
        BookRoutes.register(this);
        AccountRoutes.register(this);
        ReaderRoutes.register(this);
        AudioRoutes.register(this);
        MyRoutes.register(this);
    }

    /** Starts on 127.0.0.1 and the given port (0 takes a free one); the seed is stubs/seed.json. */
    public static StubServer startLocal(int port) throws Exception {
        StubServer server = new StubServer("127.0.0.1", port, new File("stubs/seed.json"));
        server.start(NanoHTTPD.SOCKET_READ_TIMEOUT, true);
        return server;
    }

    /** The address the app's GlobalInfo.base_url points at. */
    public String baseUrl() {
        return "http://127.0.0.1:" + getListeningPort();
    }

    public void route(String path, Route route) {
        routes.put(path, route);
    }

    @Override
    public Response serve(IHTTPSession session) {
        Req req;
        try {
            req = new Req(this, session);
        } catch (Exception e) {
            return envelope("1", "bad request", null, null);
        }
        Route route = routes.get(req.path);
        Response response;
        if (route == null) {
            response = envelope("404", "no such path " + req.path, null, req);
        } else {
            try {
                Object data = route.handle(req);
                response = data instanceof Response ? (Response) data : envelope("0", "ok", data, req);
            } catch (ApiError e) {
                response = envelope(e.code, e.getMessage(), e.data, req);
            } catch (Exception e) {
                e.printStackTrace();
                response = envelope("500", String.valueOf(e.getMessage()), null, req);
            }
        }
        if (req.newSessionId != null) {
            response.addHeader("Set-Cookie", "PHPSESSID=" + req.newSessionId + "; path=/");
        }
        return response;
    }

    private Response envelope(String error, String message, Object data, Req req) {
        try {
            JSONObject o = new JSONObject();
            o.put("error", error);
            o.put("message", message.replace("%", " ").replace("+", " "));
            o.put("data", data == null ? "" : data);
            return json(o.toString());
        } catch (Exception e) {
            return json("{\"error\":\"500\",\"message\":\"\",\"data\":\"\"}");
        }
    }

    /** A JSON reply whose non-ASCII characters are escaped, so any reader charset decodes it. */
    public static Response json(String text) {
        StringBuilder sb = new StringBuilder();
        for (char c : text.toCharArray()) {
            if (c < 128) {
                sb.append(c);
            } else {
                sb.append(String.format("\\u%04x", (int) c));
            }
        }
        byte[] bytes = sb.toString().getBytes(StandardCharsets.US_ASCII);
        return newFixedLengthResponse(Response.Status.OK, "application/json; charset=UTF-8",
                new ByteArrayInputStream(bytes), bytes.length);
    }

    public static Response bytes(Response.IStatus status, String mime, InputStream in, long length) {
        return newFixedLengthResponse(status, mime, in, length);
    }

    /** A page of a list: {page, page_count, count, list}; page_count is at least 1. */
    public static JSONObject page(JSONArray all, int page, int size) throws Exception {
        int count = all.length();
        int pageCount = Math.max(1, (count + size - 1) / size);
        int p = Math.max(1, page);
        JSONArray list = new JSONArray();
        for (int i = (p - 1) * size; i < Math.min(count, p * size); i++) {
            list.put(all.get(i));
        }
        JSONObject o = new JSONObject();
        o.put("page", p);
        o.put("page_count", pageCount);
        o.put("count", count);
        o.put("list", list);
        return o;
    }

    public static void main(String[] args) throws Exception {
        int port = Integer.parseInt(System.getProperty("port", "8080"));
        StubServer server = startLocal(port);
        System.out.println("Readbook stand-in server on " + server.baseUrl() + " (Ctrl-C stops it)");
        Thread.currentThread().join();
    }
}
