package com.ixvavan.readbook.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Iterator;

import fi.iki.elonen.NanoHTTPD;

/**
 * Start-up paths of the stand-in server: /home/init (the app info from seed.json "app", with its
 * links made absolute against this server) and the small HTML pages those links open
 * (/page/agreement, /page/privacy from "pages", /page/phone with a tel: link to "phone").
 */
public class SystemRoutes {

    public static void register(final StubServer s) {
        s.route("/home/init", req -> {
            String appType = req.str("app_type");
            if (appType != null && !"1".equals(appType) && !"2".equals(appType)) {
                throw new StubServer.ApiError("1", "不支持的应用类型");
            }
            JSONObject app = s.store.seed.getJSONObject("app");
            JSONObject out = new JSONObject();
            out.put("app_name", app.optString("app_name"));
            out.put("app_icon", absolute(s, app.optString("app_icon")));
            out.put("version", app.optString("version"));
            JSONArray links = new JSONArray();
            JSONArray seedLinks = app.optJSONArray("links");
            for (int i = 0; seedLinks != null && i < seedLinks.length(); i++) {
                JSONObject l = seedLinks.getJSONObject(i);
                links.put(new JSONObject().put("name", l.optString("name")).put("url", absolute(s, l.optString("url"))));
            }
            out.put("links", links);
            return out;
        });

        JSONObject app = s.store.seed.optJSONObject("app");
        if (app == null) {
            return;
        }
        JSONObject pages = app.optJSONObject("pages");
        if (pages != null) {
            for (Iterator<String> it = pages.keys(); it.hasNext(); ) {
                final String key = it.next();
                final String path = "/page/" + key;
                s.route(path, req -> html(title(s, path, key), "<p>" + escape(pages.optString(key)) + "</p>"));
            }
        }
        final String phone = app.optString("phone");
        if (!phone.isEmpty()) {
            s.route("/page/phone", req -> html(title(s, "/page/phone", "客服电话"),
                    "<p>客服电话：<a href=\"tel:" + escape(phone) + "\">" + escape(phone) + "</a></p>"));
        }
    }

    /** A relative url ("/page/x") made absolute against this server; others are kept. */
    private static String absolute(StubServer s, String url) {
        return url.startsWith("/") ? s.baseUrl() + url : url;
    }

    /** The name of the seed link that points at this path, else the fallback. */
    private static String title(StubServer s, String path, String fallback) {
        JSONArray links = s.store.seed.optJSONObject("app").optJSONArray("links");
        for (int i = 0; links != null && i < links.length(); i++) {
            JSONObject l = links.optJSONObject(i);
            if (l != null && path.equals(l.optString("url"))) {
                return l.optString("name");
            }
        }
        return fallback;
    }

    private static NanoHTTPD.Response html(String title, String body) {
        String page = "<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width,initial-scale=1\">"
                + "<title>" + escape(title) + "</title></head><body><h3>" + escape(title) + "</h3>"
                + body + "</body></html>";
        return NanoHTTPD.newFixedLengthResponse(NanoHTTPD.Response.Status.OK, "text/html; charset=UTF-8", page);
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
