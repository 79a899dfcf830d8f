package com.ixvavan.readbook.server;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import fi.iki.elonen.NanoHTTPD;

/** One request to the stand-in server: path, query and JSON body parameters, session and user. */
public class Req {
    public final StubServer server;
    public final NanoHTTPD.IHTTPSession http;
    public final String method;
    public final String path;
    public final Map<String, String> query = new HashMap<>();
    public JSONObject body = new JSONObject();
    /** Uploaded files of a multipart POST: field name to temporary file path. */
    public final Map<String, String> files = new HashMap<>();
    String newSessionId;
    private String sessionId;

    Req(StubServer server, NanoHTTPD.IHTTPSession http) throws Exception {
        this.server = server;
        this.http = http;
        this.method = http.getMethod().name();
        this.path = http.getUri();
        for (Map.Entry<String, List<String>> e : http.getParameters().entrySet()) {
            if (!e.getValue().isEmpty()) {
                query.put(e.getKey(), e.getValue().get(0));
            }
        }
        String type = http.getHeaders().get("content-type");
        if (NanoHTTPD.Method.POST.equals(http.getMethod())) {
            if (type != null && type.startsWith("multipart/form-data")) {
                http.parseBody(files);
                for (Map.Entry<String, List<String>> e : http.getParameters().entrySet()) {
                    if (!e.getValue().isEmpty()) {
                        query.put(e.getKey(), e.getValue().get(0));
                    }
                }
            } else {
                String text = readBody();
                if (text.trim().startsWith("{")) {
                    body = new JSONObject(text);
                }
            }
        }
        String cookie = http.getHeaders().get("cookie");
        if (cookie != null) {
            for (String part : cookie.split(";")) {
                String p = part.trim();
                if (p.startsWith("PHPSESSID=")) {
                    sessionId = p.substring("PHPSESSID=".length());
                }
            }
        }
    }

    private String readBody() throws Exception {
        String length = http.getHeaders().get("content-length");
        int n = length == null ? 0 : Integer.parseInt(length.trim());
        InputStream in = http.getInputStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        while (n > 0) {
            int r = in.read(buf, 0, Math.min(buf.length, n));
            if (r < 0) {
                break;
            }
            out.write(buf, 0, r);
            n -= r;
        }
        return new String(out.toByteArray(), "UTF-8");
    }

    /** A parameter from the JSON body, else from the query; null when absent, "" or "null". */
    public String str(String key) {
        String v = body.has(key) && !body.isNull(key) ? body.optString(key) : query.get(key);
        return v == null || v.isEmpty() || "null".equals(v) ? null : v;
    }

    public int num(String key, int def) {
        String v = str(key);
        try {
            return v == null ? def : (int) Double.parseDouble(v);
        } catch (NumberFormatException e) {
            return def;
        }
    }

    public String need(String key) throws StubServer.ApiError {
        String v = str(key);
        if (v == null) {
            throw new StubServer.ApiError("1", "缺少参数" + key);
        }
        return v;
    }

    /** This request's session, made (and sent back as a PHPSESSID cookie) when it has none. */
    public Store.Session session() {
        Store.Session s = sessionId == null ? null : server.store.sessions.get(sessionId);
        if (s == null) {
            sessionId = UUID.randomUUID().toString().replace("-", "");
            newSessionId = sessionId;
            s = new Store.Session();
            server.store.sessions.put(sessionId, s);
        }
        return s;
    }

    /** Starts a fresh session for this user (login). */
    public Store.Session login(Store.User user) {
        sessionId = null;
        Store.Session s = session();
        s.user = user;
        return s;
    }

    /** The logged-in user, or null. */
    public Store.User user() {
        Store.Session s = sessionId == null ? null : server.store.sessions.get(sessionId);
        return s == null ? null : s.user;
    }

    /** The logged-in user, or error 401 请先登录. */
    public Store.User needUser() throws StubServer.ApiError {
        Store.User u = user();
        if (u == null) {
            throw new StubServer.ApiError("401", "请先登录");
        }
        return u;
    }
}
