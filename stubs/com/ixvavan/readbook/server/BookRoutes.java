package com.ixvavan.readbook.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import fi.iki.elonen.NanoHTTPD;

/**
 * The book and album pages: book detail as the user sees it (ownership, price, audio and gift flags,
 * catalog, three more books, the album(s) holding the book, reader address, listening progress), book
 * and album comments with likes, favourites add/del, share links, buying with coins, and gift books:
 * each purchase of a giftable book allows {@link #GIFTS_PER_BOOK} gifts; sending one makes a code and
 * a link (the QR address) carrying ?code=, which grants the book once.
 */
public class BookRoutes {
    static final int GIFTS_PER_BOOK = 3;
    static final int GIFT_PAGE_SIZE = 10;

    /** One gift: the book, the giver and (once claimed) the receiver. */
    static class Gift {
        final Store store;
        final String code;
        final int bookId;
        final Store.User from;
        Store.User receiver;

        Gift(Store store, String code, int bookId, Store.User from) {
            this.store = store;
            this.code = code;
            this.bookId = bookId;
            this.from = from;
        }
    }

    /** Comments of each server's store: the seed's, then the posted ones. */
    private static final Map<Store, List<JSONObject>> comments = Collections.synchronizedMap(new WeakHashMap<>());
    /** The comment ids each user likes. */
    private static final Map<Store.User, Set<Integer>> loves = Collections.synchronizedMap(new WeakHashMap<>());
    /** Gifts left per user and book id, in purchase order. */
    private static final Map<Store.User, Map<Integer, Integer>> giftsLeft = Collections.synchronizedMap(new WeakHashMap<>());
    static final Map<String, Gift> gifts = new ConcurrentHashMap<>();
    /** Share links by id: {book_id | album_id, audio, user_id}. */
    public static final Map<String, JSONObject> shares = new ConcurrentHashMap<>();
    private static final AtomicInteger nextCommentId = new AtomicInteger(1000);

    public static void register(StubServer s) {
        s.route("/home/book/detail", BookRoutes::bookDetail);
        s.route("/comment/book/good", req -> comments(req, "book_id"));
        s.route("/comment/album/good", req -> comments(req, "album_id"));
        s.route("/comment/book/post", req -> post(req, "book_id"));
        s.route("/comment/album/post", req -> post(req, "album_id"));
        s.route("/comment/love", BookRoutes::love);
        s.route("/user/favorite/add", req -> favorite(req, true));
        s.route("/user/favorite/del", req -> favorite(req, false));
        s.route("/share/create", BookRoutes::createShare);
        s.route("/share/page", BookRoutes::sharePage);
        s.route("/buy/book", BookRoutes::buy);
        s.route("/book/gift", BookRoutes::giftList);
        s.route("/book/gift/send", BookRoutes::sendGift);
        s.route("/book/gift/receive", BookRoutes::receiveGift);
        s.route("/home/album/detail", BookRoutes::albumDetail);
        s.route("/home/album/page", BookRoutes::albumPage);
        // Where the album page's book links lead outside the app (the app opens them itself).
        s.route("/home.book.detail", req -> redirect("readbook://book?id=" + req.num("id", 0)));
    }

    /** Leads a request from outside the app (a browser) to one of the app's readbook:// filters. */
    private static NanoHTTPD.Response redirect(String location) {
        NanoHTTPD.Response r = NanoHTTPD.newFixedLengthResponse(NanoHTTPD.Response.Status.REDIRECT, "text/plain", "");
        r.addHeader("Location", location);
        return r;
    }

    /** The link of a gift code: the address the QR code carries, answered by /book/gift/receive. */
    public static String giftUrl(StubServer s, String code) {
        return s.baseUrl() + "/book/gift/receive?code=" + code;
    }

    /** How many more times the user may give this book (0 when not bought or not giftable). */
    public static int giftsLeft(Store.User user, int bookId) {
        Integer n = giftsOf(user).get(bookId);
        return n == null ? 0 : n;
    }

    private static Map<Integer, Integer> giftsOf(Store.User user) {
        synchronized (giftsLeft) {
            return giftsLeft.computeIfAbsent(user, k -> Collections.synchronizedMap(new LinkedHashMap<>()));
        }
    }

    private static Set<Integer> lovesOf(Store.User user) {
        synchronized (loves) {
            return user == null ? new LinkedHashSet<>() : loves.computeIfAbsent(user, k -> Collections.synchronizedSet(new LinkedHashSet<>()));
        }
    }

    /** The comments held for this store (book_id or album_id, love, ...). */
    public static List<JSONObject> commentsOf(Store store) throws Exception {
        synchronized (comments) {
            List<JSONObject> list = comments.get(store);
            if (list == null) {
                list = new CopyOnWriteArrayList<>();
                JSONArray seed = store.list("comments");
                for (int i = 0; i < seed.length(); i++) {
                    list.add(new JSONObject(seed.getJSONObject(i).toString()));
                }
                comments.put(store, list);
            }
            return list;
        }
    }

    private static JSONObject book(Req req, String key) throws Exception {
        JSONObject book = req.server.store.book(req.num(key, 0));
        if (book == null) {
            throw new StubServer.ApiError("1", "书籍不存在");
        }
        return book;
    }

    private static JSONObject album(Req req, String key) throws Exception {
        JSONObject album = req.server.store.find("albums", req.num(key, 0));
        if (album == null) {
            throw new StubServer.ApiError("1", "专辑不存在");
        }
        return album;
    }

    /** A book as lists show it (BookBean). */
    private static JSONObject brief(JSONObject book, Store.User user) throws Exception {
        JSONObject o = new JSONObject();
        for (String k : new String[]{"id", "name", "image", "dynasty", "author", "intro", "price"}) {
            o.put(k, book.opt(k));
        }
        o.put("possess", user != null && user.ownedBooks.contains(book.optInt("id")) ? 1 : 0);
        return o;
    }

    private static JSONObject albumBrief(JSONObject album) throws Exception {
        JSONObject o = new JSONObject();
        for (String k : new String[]{"id", "title", "intro", "image"}) {
            o.put(k, album.opt(k));
        }
        return o;
    }

    private static Object bookDetail(Req req) throws Exception {
        JSONObject book = book(req, "id");
        int id = book.optInt("id");
        Store.User u = req.user();
        Store store = req.server.store;
        JSONObject o = store.bookFor(book, u);
        o.put("gift", book.optInt("gift") == 1 && u != null && giftsLeft(u, id) > 0 ? 1 : 0);
        o.put("hear", book.optInt("hear"));
        o.put("web", ReaderRoutes.readerUrl(req.server, id, 0));
        int[] hear = u == null ? null : u.hearProgress.get(id);
        o.put("hear_chapter", hear == null ? 0 : hear[0]);
        o.put("hear_progress", hear == null ? 0 : hear[1]);
        JSONArray catalog = new JSONArray();
        JSONArray chapters = book.optJSONArray("chapters");
        for (int i = 0; chapters != null && i < chapters.length(); i++) {
            catalog.put(chapters.getJSONObject(i).optString("title"));
        }
        o.put("catalog", catalog);
        // Up to three more books: the same category first, then the rest.
        List<JSONObject> more = new ArrayList<>();
        for (JSONObject b : store.books()) {
            if (b.optInt("id") != id && b.optInt("category_id") == book.optInt("category_id")) {
                more.add(b);
            }
        }
        for (JSONObject b : store.books()) {
            if (b.optInt("id") != id && !more.contains(b)) {
                more.add(b);
            }
        }
        JSONArray bookList = new JSONArray();
        for (int i = 0; i < Math.min(3, more.size()); i++) {
            bookList.put(brief(more.get(i), u));
        }
        o.put("book_list", bookList);
        // The albums holding this book; the first is the recommended one.
        JSONArray albums = new JSONArray();
        JSONArray all = store.list("albums");
        for (int i = 0; i < all.length(); i++) {
            JSONObject a = all.getJSONObject(i);
            JSONArray books = a.optJSONArray("books");
            for (int j = 0; books != null && j < books.length(); j++) {
                if (books.optInt(j) == id) {
                    albums.put(albumBrief(a));
                    break;
                }
            }
        }
        o.put("rcmd_album_list", albums);
        if (albums.length() > 0) {
            o.put("rcmd_album", albums.getJSONObject(0));
        }
        return o;
    }

    /** The comments on a book or album, newest first, with mylove for this user. */
    private static Object comments(Req req, String key) throws Exception {
        if ("book_id".equals(key)) {
            book(req, key);
        } else {
            album(req, key);
        }
        int id = req.num(key, 0);
        Set<Integer> mine = lovesOf(req.user());
        List<JSONObject> list = commentsOf(req.server.store);
        JSONArray out = new JSONArray();
        for (int i = list.size() - 1; i >= 0; i--) {
            JSONObject c = list.get(i);
            if (c.has(key) && c.optInt(key) == id) {
                JSONObject o = new JSONObject(c.toString());
                o.remove("user_id");
                o.put("mylove", mine.contains(c.optInt("id")) ? 1 : 0);
                out.put(o);
            }
        }
        return out;
    }

    private static Object post(Req req, String key) throws Exception {
        Store.User u = req.needUser();
        if ("book_id".equals(key)) {
            book(req, key);
        } else {
            album(req, key);
        }
        String content = req.str("content");
        if (content == null || content.trim().isEmpty()) {
            throw new StubServer.ApiError("1", "请输入留言");
        }
        JSONObject c = new JSONObject();
        c.put("id", nextCommentId.incrementAndGet());
        c.put(key, req.num(key, 0));
        c.put("user_id", u.id);
        c.put("nickname", u.nickname);
        c.put("face", u.face);
        c.put("content", content.trim());
        c.put("love", 0);
        c.put("reply", "");
        commentsOf(req.server.store).add(c);
        return new JSONObject().put("id", c.getInt("id"));
    }

    private static Object love(Req req) throws Exception {
        Store.User u = req.needUser();
        int id = req.num("comment_id", 0);
        JSONObject c = null;
        for (JSONObject o : commentsOf(req.server.store)) {
            if (o.optInt("id") == id) {
                c = o;
            }
        }
        if (c == null) {
            throw new StubServer.ApiError("1", "留言不存在");
        }
        Set<Integer> mine = lovesOf(u);
        synchronized (c) {
            if (req.num("love", 1) == 1) {
                if (mine.add(id)) {
                    c.put("love", c.optInt("love") + 1);
                }
            } else if (mine.remove(id)) {
                c.put("love", Math.max(0, c.optInt("love") - 1));
            }
            return new JSONObject().put("id", id).put("love", c.optInt("love")).put("mylove", mine.contains(id) ? 1 : 0);
        }
    }

    /** Adds or removes a favourite book ({book_id}) or album ({album_id}). */
    private static Object favorite(Req req, boolean add) throws Exception {
        Store.User u = req.needUser();
        Set<Integer> set;
        int id;
        if (req.str("album_id") != null) {
            id = album(req, "album_id").optInt("id");
            set = u.favoriteAlbums;
        } else {
            id = book(req, "book_id").optInt("id");
            set = u.favoriteBooks;
        }
        synchronized (set) {
            if (add) {
                set.add(id);
            } else {
                set.remove(id);
            }
        }
        return new JSONObject().put("id", id).put("favorite", add ? 1 : 0);
    }

    private static Object createShare(Req req) throws Exception {
        JSONObject share = new JSONObject();
        if (req.str("album_id") != null) {
            share.put("album_id", album(req, "album_id").optInt("id"));
        } else {
            share.put("book_id", book(req, "book_id").optInt("id"));
            share.put("audio", req.num("audio", 0));
        }
        Store.User u = req.user();
        share.put("user_id", u == null ? 0 : u.id);
        String id = UUID.randomUUID().toString().replace("-", "").substring(0, 10);
        shares.put(id, share);
        return new JSONObject().put("url", req.server.baseUrl() + "/share/page?id=" + id);
    }

    /** The shared page: the book or album, with a link that opens it. */
    private static Object sharePage(Req req) throws Exception {
        JSONObject share = shares.get(String.valueOf(req.str("id")));
        if (share == null) {
            throw new StubServer.ApiError("1", "分享不存在");
        }
        String title, intro, link;
        if (share.has("album_id")) {
            JSONObject album = req.server.store.find("albums", share.optInt("album_id"));
            title = album.optString("title");
            intro = album.optString("intro");
            link = req.server.baseUrl() + "/home/album/page?id=" + album.optInt("id");
        } else {
            JSONObject book = req.server.store.book(share.optInt("book_id"));
            title = "《" + book.optString("name") + "》" + (share.optInt("audio") == 1 ? "（有声）" : "");
            intro = book.optString("intro");
            link = "readbook://book?id=" + book.optInt("id");
        }
        return html(title, "<p>" + esc(intro) + "</p><p><a href=\"" + link + "\">打开</a></p>");
    }

    /** Buys a book with coins: not enough coins is error 3 and changes nothing. */
    private static Object buy(Req req) throws Exception {
        Store.User u = req.needUser();
        JSONObject book = book(req, "id");
        int id = book.optInt("id");
        double price = Double.parseDouble(book.optString("price", "0"));
        synchronized (u) {
            if (u.ownedBooks.contains(id)) {
                throw new StubServer.ApiError("2", "你已购买此书");
            }
            if (u.coin < price) {
                throw new StubServer.ApiError("3", "阅读币不足，请先充值");
            }
            u.coin -= price;
            u.ownedBooks.add(id);
            u.bill("购买《" + book.optString("name") + "》", -price);
            if (book.optInt("gift") == 1) {
                giftsOf(u).put(id, GIFTS_PER_BOOK);
            }
            return new JSONObject().put("id", id).put("coin", String.valueOf(u.coin));
        }
    }

    /** The bought giftable books with the gifts left. */
    private static Object giftList(Req req) throws Exception {
        Store.User u = req.needUser();
        JSONArray all = new JSONArray();
        Map<Integer, Integer> mine = giftsOf(u);
        synchronized (mine) {
            for (Map.Entry<Integer, Integer> e : mine.entrySet()) {
                JSONObject book = req.server.store.book(e.getKey());
                JSONObject o = brief(book, u);
                o.remove("price");
                o.remove("possess");
                o.put("number", e.getValue());
                all.put(o);
            }
        }
        return StubServer.page(all, req.num("page", 1), GIFT_PAGE_SIZE);
    }

    private static Object sendGift(Req req) throws Exception {
        Store.User u = req.needUser();
        int id = book(req, "book_id").optInt("id");
        Map<Integer, Integer> mine = giftsOf(u);
        synchronized (mine) {
            Integer left = mine.get(id);
            if (left == null || !u.ownedBooks.contains(id)) {
                throw new StubServer.ApiError("2", "此书不能赠送");
            }
            if (left <= 0) {
                throw new StubServer.ApiError("3", "此书的赠送次数已用完");
            }
            mine.put(id, left - 1);
        }
        String code = UUID.randomUUID().toString().replace("-", "").substring(0, 12).toUpperCase();
        gifts.put(code, new Gift(req.server.store, code, id, u));
        return new JSONObject().put("code", code).put("url", giftUrl(req.server, code));
    }

    /**
     * Grants the gift book once. Errors still carry data (the book, or the code), as the app reads
     * it: 1 unknown code, 2 already claimed, 3 the user owns the book already (the code stays good).
     */
    private static Object receiveGift(Req req) throws Exception {
        String code = req.str("code");
        // The shared link opened outside the app (no app_key header, as HttpTask sends): on to the app.
        if (req.http.getHeaders().get("app_key") == null) {
            return redirect("readbook://gift?code=" + URLEncoder.encode(String.valueOf(code), "UTF-8"));
        }
        Store.User u = req.needUser();
        Gift g = code == null ? null : gifts.get(code);
        if (g == null || g.store != req.server.store) {
            throw new StubServer.ApiError("1", "赠书码无效", new JSONObject().put("code", String.valueOf(code)));
        }
        JSONObject book = req.server.store.book(g.bookId);
        JSONObject data = brief(book, null);
        data.remove("possess");
        synchronized (g) {
            if (g.receiver != null) {
                throw new StubServer.ApiError("2", "此赠书已被领取", data);
            }
            if (u.ownedBooks.contains(g.bookId)) {
                throw new StubServer.ApiError("3", "你已拥有此书", data);
            }
            g.receiver = u;
            u.ownedBooks.add(g.bookId);
        }
        return data;
    }

    private static Object albumDetail(Req req) throws Exception {
        JSONObject album = album(req, "id");
        int id = album.optInt("id");
        Store.User u = req.user();
        JSONObject o = albumBrief(album);
        o.put("tags", album.optJSONArray("tags") == null ? new JSONArray() : album.optJSONArray("tags"));
        o.put("favorite", u != null && u.favoriteAlbums.contains(id) ? 1 : 0);
        o.put("url", req.server.baseUrl() + "/home/album/page?id=" + id);
        return o;
    }

    /** The album's HTML page: its intro and its books, each linking to home.book.detail?id=. */
    private static Object albumPage(Req req) throws Exception {
        JSONObject album = album(req, "id");
        StringBuilder body = new StringBuilder("<p>" + esc(album.optString("intro")) + "</p>");
        JSONArray books = album.optJSONArray("books");
        for (int i = 0; books != null && i < books.length(); i++) {
            JSONObject book = req.server.store.book(books.optInt(i));
            if (book != null) {
                body.append("<p><a href=\"").append(req.server.baseUrl()).append("/home.book.detail?id=")
                        .append(book.optInt("id")).append("\">《").append(esc(book.optString("name")))
                        .append("》</a> ").append(esc(book.optString("author"))).append("</p>");
            }
        }
        return html(album.optString("title"), body.toString());
    }

    private static NanoHTTPD.Response html(String title, String body) {
        String page = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + esc(title)
                + "</title></head><body><h3>" + esc(title) + "</h3>" + body + "</body></html>";
        return NanoHTTPD.newFixedLengthResponse(NanoHTTPD.Response.Status.OK, "text/html; charset=UTF-8", page);
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
