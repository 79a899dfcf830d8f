package com.ixvavan.readbook.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The 我的 and 已购 area: coin balance and WeChat Pay charge orders (never paid here), the coin bill,
 * the favourite lists, each user's messages, and the owned e-books and audiobooks with progress.
 */
public class MyRoutes {

    static final int PAGE_SIZE = 10;
    /** The purchased e-books show three to a row. */
    static final int BOOK_PAGE_SIZE = 12;
    /** The merchant's WeChat Pay identity; the app registers the same app id. */
    static final String WX_APP_ID = "YOUR_WX_APP_ID";
    static final String WX_PARTNER_ID = "1900000109";
    static final String WX_KEY = "stubmerchantkey0000000000000000";

    /** Charge orders by prepay id. The payment stand-in never completes one: all stay NOTPAY. */
    static final Map<String, JSONObject> orders = new ConcurrentHashMap<>();
    /** Each user's messages, in list order; made from the seed's "messages" at the user's first request. */
    static final Map<Store.User, List<JSONObject>> messages = Collections.synchronizedMap(new WeakHashMap<>());
    private static final AtomicInteger nextMessageId = new AtomicInteger(1);

    public static void register(StubServer s) {
        s.route("/user/coin", req -> {
            Store.User u = req.needUser();
            JSONObject o = new JSONObject();
            o.put("coin", u.coin);
            o.put("charge", req.server.store.list("charges"));
            return o;
        });
        s.route("/user/charge", req -> charge(req));
        s.route("/user/bill", req -> {
            Store.User u = req.needUser();
            JSONArray all = new JSONArray();
            for (int i = u.bills.size() - 1; i >= 0; i--) {
                all.put(u.bills.get(i));
            }
            return StubServer.page(all, req.num("page", 1), PAGE_SIZE);
        });
        s.route("/user/favorite/book", req -> favoriteBooks(req, false));
        s.route("/user/favorite/hear", req -> favoriteBooks(req, true));
        s.route("/user/favorite/album", req -> {
            Store.User u = req.needUser();
            JSONArray all = new JSONArray();
            for (int id : newestFirst(u.favoriteAlbums)) {
                JSONObject album = req.server.store.find("albums", id);
                if (album != null) {
                    JSONObject o = new JSONObject();
                    o.put("id", id);
                    o.put("title", album.optString("title"));
                    o.put("intro", album.optString("intro"));
                    o.put("image", album.optString("image"));
                    all.put(o);
                }
            }
            return StubServer.page(all, req.num("page", 1), PAGE_SIZE);
        });
        s.route("/message/list", req -> {
            List<JSONObject> list = messagesOf(req);
            JSONArray all = new JSONArray();
            for (JSONObject m : list) {
                all.put(m);
            }
            return StubServer.page(all, req.num("page", 1), PAGE_SIZE);
        });
        s.route("/message/read", req -> {
            List<JSONObject> list = messagesOf(req);
            int id = messageId(req);
            if (id == 0) {
                for (JSONObject m : list) {
                    m.put("isread", 1);
                }
            } else {
                find(list, id).put("isread", 1);
            }
            int unread = 0;
            for (JSONObject m : list) {
                unread += m.optInt("isread") == 0 ? 1 : 0;
            }
            JSONObject o = new JSONObject();
            o.put("id", id);
            o.put("unread", unread);
            return o;
        });
        s.route("/message/delete", req -> {
            List<JSONObject> list = messagesOf(req);
            list.remove(find(list, messageId(req)));
            JSONObject o = new JSONObject();
            o.put("id", messageId(req));
            return o;
        });
        s.route("/book/list", req -> {
            Store.User u = req.needUser();
            JSONArray all = new JSONArray();
            for (int id : newestFirst(u.ownedBooks)) {
                JSONObject book = req.server.store.book(id);
                if (book == null) {
                    continue;
                }
                JSONObject o = brief(book);
                JSONArray chapters = book.optJSONArray("chapters");
                Integer chapter = u.readChapter.get(id);
                int read = 0;
                if (chapter != null && chapters != null && chapters.length() > 0) {
                    for (int i = 0; i < chapters.length(); i++) {
                        if (chapters.getJSONObject(i).optInt("id") == chapter) {
                            read = (i + 1) * 100 / chapters.length();
                        }
                    }
                }
                o.put("read_chapter", chapter == null ? 0 : chapter);
                o.put("read_progress", read);
                int[] hear = u.hearProgress.get(id);
                o.put("hear_chapter", hear == null ? 0 : hear[0]);
                o.put("hear_progress", hear == null ? 0 : hear[1]);
                all.put(o);
            }
            return StubServer.page(all, req.num("page", 1), BOOK_PAGE_SIZE);
        });
        s.route("/book/hear", req -> {
            Store.User u = req.needUser();
            JSONArray all = new JSONArray();
            for (int id : newestFirst(u.ownedBooks)) {
                JSONObject book = req.server.store.book(id);
                if (book == null || book.optInt("hear") != 1) {
                    continue;
                }
                JSONObject o = brief(book);
                int[] hear = u.hearProgress.get(id);
                o.put("hear_chapter", hear == null ? 0 : hear[0]);
                o.put("hear_progress", hear == null ? 0 : hear[1]);
                o.put("hear_percent", String.valueOf(hearPercent(book, hear)));
                o.put("favorite", u.favoriteBooks.contains(id) ? 1 : 0);
                all.put(o);
            }
            return StubServer.page(all, req.num("page", 1), PAGE_SIZE);
        });
    }

    /** An unpaid WeChat Pay order for a seed charge package, answered with the PayReq fields. */
    private static Object charge(Req req) throws Exception {
        Store.User u = req.needUser();
        JSONObject pack = req.server.store.find("charges", req.num("charge_id", 0));
        if (pack == null) {
            throw new StubServer.ApiError("1", "充值套餐不存在");
        }
        if (req.num("type", 1) != 1) {
            throw new StubServer.ApiError("1", "暂不支持该支付方式");
        }
        String prepayId = "wx" + UUID.randomUUID().toString().replace("-", "");
        JSONObject order = new JSONObject();
        order.put("prepayid", prepayId);
        order.put("user_id", u.id);
        order.put("charge_id", pack.optInt("id"));
        order.put("coin", pack.optDouble("coin"));
        order.put("price", pack.optDouble("price"));
        order.put("state", "NOTPAY");
        order.put("datetime", now());
        orders.put(prepayId, order);

        JSONObject pay = new JSONObject();
        pay.put("appid", WX_APP_ID);
        pay.put("partnerid", WX_PARTNER_ID);
        pay.put("prepayid", prepayId);
        pay.put("noncestr", UUID.randomUUID().toString().replace("-", ""));
        pay.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
        pay.put("package", "Sign=WXPay");
        // WeChat Pay's app signature: MD5 of the fields in key order, then the merchant key.
        String text = "appid=" + pay.getString("appid") + "&noncestr=" + pay.getString("noncestr")
                + "&package=" + pay.getString("package") + "&partnerid=" + pay.getString("partnerid")
                + "&prepayid=" + prepayId + "&timestamp=" + pay.getString("timestamp") + "&key=" + WX_KEY;
        pay.put("sign", md5(text).toUpperCase());
        return pay;
    }

    /** The favourite books, newest first; with audioOnly just those that can be listened to. */
    private static Object favoriteBooks(Req req, boolean audioOnly) throws Exception {
        Store.User u = req.needUser();
        JSONArray all = new JSONArray();
        for (int id : newestFirst(u.favoriteBooks)) {
            JSONObject book = req.server.store.book(id);
            if (book != null && (!audioOnly || book.optInt("hear") == 1)) {
                all.put(brief(book));
            }
        }
        return StubServer.page(all, req.num("page", 1), PAGE_SIZE);
    }

    private static JSONObject brief(JSONObject book) throws Exception {
        JSONObject o = new JSONObject();
        for (String key : new String[]{"id", "name", "dynasty", "author", "intro", "image"}) {
            o.put(key, book.opt(key));
        }
        return o;
    }

    /** How much of the book's audio lies before the saved second, in whole percent. */
    private static int hearPercent(JSONObject book, int[] hear) {
        JSONArray audios = book.optJSONArray("audios");
        if (hear == null || audios == null) {
            return 0;
        }
        int total = 0;
        int heard = 0;
        boolean found = false;
        for (int i = 0; i < audios.length(); i++) {
            JSONObject a = audios.optJSONObject(i);
            int duration = a.optInt("duration");
            if (a.optInt("id") == hear[0]) {
                heard += Math.min(hear[1], duration);
                found = true;
            } else if (!found) {
                heard += duration;
            }
            total += duration;
        }
        return !found || total == 0 ? 0 : heard * 100 / total;
    }

    private static List<Integer> newestFirst(Iterable<Integer> ids) {
        List<Integer> out = new ArrayList<>();
        for (int id : ids) {
            out.add(0, id);
        }
        return out;
    }

    private static List<JSONObject> messagesOf(Req req) throws Exception {
        Store.User u = req.needUser();
        List<JSONObject> list = messages.get(u);
        if (list == null) {
            list = new CopyOnWriteArrayList<>();
            JSONArray seed = req.server.store.list("messages");
            for (int i = 0; i < seed.length(); i++) {
                JSONObject m = new JSONObject();
                m.put("id", nextMessageId.getAndIncrement());
                m.put("content", seed.getJSONObject(i).optString("content"));
                m.put("datetime", now());
                m.put("isread", 0);
                list.add(m);
            }
            List<JSONObject> had = messages.putIfAbsent(u, list);
            if (had != null) {
                list = had;
            }
        }
        return list;
    }

    private static int messageId(Req req) throws StubServer.ApiError {
        int id = req.num("id", -1);
        if (id < 0) {
            throw new StubServer.ApiError("1", "缺少参数id");
        }
        return id;
    }

    private static JSONObject find(List<JSONObject> list, int id) throws StubServer.ApiError {
        for (JSONObject m : list) {
            if (m.optInt("id") == id) {
                return m;
            }
        }
        throw new StubServer.ApiError("1", "消息不存在");
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    private static String md5(String text) throws Exception {
        byte[] d = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
        StringBuilder sb = new StringBuilder();
        for (byte b : d) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }
}
