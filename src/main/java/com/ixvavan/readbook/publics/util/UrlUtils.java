/*
 * Parses the query part of a URL into a map, URL-decoding the values but not the keys.
 */
package com.ixvavan.readbook.publics.util;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

/**
 * 链接参数解析。
 */
public class UrlUtils {

    /** 取出链接 ? 之后的参数，如 readbook://book?id=3 得到 {id=3} */
    public static Map<String, String> URLRequest(String url) {
        Map<String, String> map = new HashMap<String, String>();
        if (url == null) {
            return map;
        }
        int start = url.indexOf('?');
        if (start < 0) {
            return map;
        }
        String query = url.substring(start + 1);
        // Anything after # is dropped, so a?x=1#top gives {x=1}.
        int hash = query.indexOf('#');
        if (hash >= 0) {
            query = query.substring(0, hash);
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            // Pairs without = or with an empty key are skipped. A repeated key keeps its last
            // value, so a=1&a=2 gives {a=2}.
            if (eq > 0) {
                String value = pair.substring(eq + 1);
                try {
                    // URLDecoder also turns + into a space.
                    value = URLDecoder.decode(value, "UTF-8");
                } catch (Exception e) {
                    // keeps the raw value
                }
                map.put(pair.substring(0, eq), value);
            }
        }
        return map;
    }
}
