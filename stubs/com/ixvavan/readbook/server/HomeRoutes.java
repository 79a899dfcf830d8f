/*
 * Builds the home tab, category lists, recommendation batches, album lists and searches from the
 * Store's seed lists, paging with StubServer.page at pageSize rows. Recommendations order a
 * category's books by count descending, then id ascending. /home/index resets each viewer's batch
 * start to 0 for every category, and each /home/book/recommend call advances it by RECOMMEND_SIZE
 * modulo the book count, so with 5 books the starts run 0, 2, 4, 1. Book lists put the first
 * sorted book in "book" and page the rest. Name, author, dynasty, intro, album and tag matches
 * ignore case, but chapter matches do not.
 */
package com.ixvavan.readbook.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Home tab and browsing: the home info, categories, a category's books (sorted, paged, with the
 * header book), the recommended batches of a category (换一批), the specials (albums) and the
 * searches, all from the seed's books, categories, albums and sliders.
 */
public class HomeRoutes {
    /** Rows per page of the paged lists. */
    public static int pageSize = 10;
    /** Books per recommended block of the home tab and per 换一批 batch. */
    static final int RECOMMEND_SIZE = 2;
    /** Books and albums shown by the combined search before 更多. */
    static final int SEARCH_PREVIEW = 3;
    /** Audiobooks of 每日一课: one a day of the week. */
    static final int HOME_HEAR = 7;
    static final int HOME_ALBUM = 3;

    /** Start of the batch each viewer (user id, 0 when logged out) last got per category. */
    private static final Map<String, Integer> recommendStart = new ConcurrentHashMap<>();

    public static void register(StubServer s) {
        s.route("/home/index", req -> home(s.store, req));
        s.route("/home/category", req -> categories(s.store));
        s.route("/home/book/list", req -> bookList(s.store, req));
        s.route("/home/book/recommend", req -> recommend(s.store, req));
        s.route("/home/album/list", req -> StubServer.page(albums(s.store, null), req.num("page", 1), pageSize));
        s.route("/search/all", req -> searchAll(s.store, req));
        s.route("/search/book", req -> StubServer.page(searchBooks(s.store, req), req.num("page", 1), pageSize));
        s.route("/search/album", req -> StubServer.page(albums(s.store, keyword(req)), req.num("page", 1), pageSize));
    }

    private static JSONObject home(Store store, Req req) throws Exception {
        Store.User user = req.user();
        JSONObject o = new JSONObject();

        JSONArray sliders = new JSONArray();
        JSONArray seedSliders = store.list("sliders");
        for (int i = 0; i < seedSliders.length(); i++) {
            JSONObject slider = new JSONObject(seedSliders.getJSONObject(i).toString());
            JSONObject book = slider.optInt("type") == 1 ? store.book(slider.optInt("target")) : null;
            if (book != null) {
                slider.put("category_id", book.optInt("category_id"));
            }
            sliders.put(slider);
        }
        o.put("slider", sliders);

        JSONArray blocks = new JSONArray();
        JSONArray categories = store.list("categories");
        for (int i = 0; i < categories.length(); i++) {
            JSONObject category = categories.getJSONObject(i);
            int id = category.optInt("id");
            List<JSONObject> books = popular(store, id);
            recommendStart.put(viewer(user, id), 0);
            JSONObject block = new JSONObject();
            block.put("id", id);
            block.put("name", category.optString("name"));
            block.put("image", category.optString("image"));
            block.put("count", books.size());
            block.put("page", 1);
            block.put("page_count", Math.max(1, (books.size() + RECOMMEND_SIZE - 1) / RECOMMEND_SIZE));
            block.put("list", batch(books, 0, user, store));
            blocks.put(block);
        }
        o.put("book", blocks);

        JSONArray hear = new JSONArray();
        for (JSONObject book : store.books()) {
            if (book.optInt("hear") == 1 && hear.length() < HOME_HEAR) {
                hear.put(bookJson(store, book, user));
            }
        }
        o.put("hear", hear);

        JSONArray albums = albums(store, null);
        JSONArray homeAlbums = new JSONArray();
        for (int i = 0; i < albums.length() && i < HOME_ALBUM; i++) {
            homeAlbums.put(albums.get(i));
        }
        o.put("album", homeAlbums);

        JSONArray cats = categories(store);
        // The last tile (id 0) opens the full category list.
        JSONObject all = new JSONObject();
        all.put("id", 0);
        all.put("name", "全部");
        all.put("image", "");
        all.put("icon", "");
        cats.put(all);
        o.put("category", cats);
        return o;
    }

    private static JSONArray categories(Store store) throws Exception {
        JSONArray out = new JSONArray();
        JSONArray categories = store.list("categories");
        for (int i = 0; i < categories.length(); i++) {
            JSONObject c = categories.getJSONObject(i);
            JSONObject o = new JSONObject();
            o.put("id", c.optInt("id"));
            o.put("name", c.optString("name"));
            o.put("image", c.optString("image"));
            o.put("icon", c.optString("icon"));
            out.put(o);
        }
        return out;
    }

    /**
     * A category's books (category_id 0 = all books) in the chosen order (sort 1 = most read first,
     * otherwise newest first): the first is the header book, the others are paged.
     */
    private static JSONObject bookList(Store store, Req req) throws Exception {
        int categoryId = req.num("category_id", 0);
        String name = "全部";
        if (categoryId != 0) {
            JSONObject category = store.find("categories", categoryId);
            if (category == null) {
                throw new StubServer.ApiError("1", "分类不存在");
            }
            name = category.optString("name");
        }
        List<JSONObject> books = inCategory(store, categoryId);
        final String key = req.num("sort", 0) == 1 ? "count" : "time";
        Collections.sort(books, new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject a, JSONObject b) {
                int c = "count".equals(key) ? Integer.compare(b.optInt("count"), a.optInt("count"))
                        : b.optString("time").compareTo(a.optString("time"));
                return c != 0 ? c : Integer.compare(a.optInt("id"), b.optInt("id"));
            }
        });
        Store.User user = req.user();
        JSONArray rest = new JSONArray();
        for (int i = 1; i < books.size(); i++) {
            rest.put(bookJson(store, books.get(i), user));
        }
        JSONObject o = StubServer.page(rest, req.num("page", 1), pageSize);
        o.put("category_id", categoryId);
        o.put("category_name", name);
        if (!books.isEmpty()) {
            o.put("book", bookJson(store, books.get(0), user));
        }
        return o;
    }

    /** The batch after the one this viewer last got for the category, wrapping round. */
    private static JSONArray recommend(Store store, Req req) throws Exception {
        int categoryId = Integer.parseInt(req.need("category_id"));
        List<JSONObject> books = popular(store, categoryId);
        if (books.isEmpty()) {
            return new JSONArray();
        }
        String key = viewer(req.user(), categoryId);
        Integer last = recommendStart.get(key);
        int start = ((last == null ? 0 : last) + RECOMMEND_SIZE) % books.size();
        recommendStart.put(key, start);
        return batch(books, start, req.user(), store);
    }

    private static JSONObject searchAll(Store store, Req req) throws Exception {
        String kw = keyword(req);
        JSONArray books = searchBooks(store, req);
        JSONArray albums = albums(store, kw);
        JSONObject o = new JSONObject();
        o.put("book", head(books, SEARCH_PREVIEW));
        o.put("album", head(albums, SEARCH_PREVIEW));
        return o;
    }

    /**
     * Books whose name, author, dynasty or intro contains the keyword, or one of whose chapters
     * does; result is the number of chapters that contain it.
     */
    private static JSONArray searchBooks(Store store, Req req) throws Exception {
        String kw = keyword(req);
        Store.User user = req.user();
        JSONArray out = new JSONArray();
        for (JSONObject book : store.books()) {
            int result = 0;
            JSONArray chapters = book.optJSONArray("chapters");
            for (int i = 0; chapters != null && i < chapters.length(); i++) {
                JSONObject ch = chapters.getJSONObject(i);
                // counted as /search/chapter lists them, so 包含N条结果 matches the in-book search
                if (ch.optString("title").contains(kw) || ch.optString("content").contains(kw)) {
                    result++;
                }
            }
            if (result > 0 || contains(book.optString("name"), kw) || contains(book.optString("author"), kw)
                    || contains(book.optString("dynasty"), kw) || contains(book.optString("intro"), kw)) {
                JSONObject o = bookJson(store, book, user);
                o.put("result", result);
                out.put(o);
            }
        }
        return out;
    }

    /** All albums, or those whose title, intro or a tag contains kw. */
    private static JSONArray albums(Store store, String kw) throws Exception {
        JSONArray out = new JSONArray();
        JSONArray albums = store.list("albums");
        for (int i = 0; i < albums.length(); i++) {
            JSONObject a = albums.getJSONObject(i);
            boolean match = kw == null || contains(a.optString("title"), kw) || contains(a.optString("intro"), kw);
            JSONArray tags = a.optJSONArray("tags");
            for (int t = 0; !match && tags != null && t < tags.length(); t++) {
                match = contains(tags.optString(t), kw);
            }
            if (match) {
                JSONObject o = new JSONObject();
                o.put("id", a.optInt("id"));
                o.put("title", a.optString("title"));
                o.put("intro", a.optString("intro"));
                o.put("image", a.optString("image"));
                out.put(o);
            }
        }
        return out;
    }

    private static String keyword(Req req) throws StubServer.ApiError {
        String kw = req.str("kw");
        if (kw == null || kw.trim().isEmpty()) {
            throw new StubServer.ApiError("1", "搜索关键字不能为空");
        }
        return kw.trim();
    }

    private static boolean contains(String text, String kw) {
        return text != null && text.toLowerCase(Locale.ROOT).contains(kw.toLowerCase(Locale.ROOT));
    }

    private static List<JSONObject> inCategory(Store store, int categoryId) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject book : store.books()) {
            if (categoryId == 0 || book.optInt("category_id") == categoryId) {
                out.add(book);
            }
        }
        return out;
    }

    /** The category's books, most read first. */
    private static List<JSONObject> popular(Store store, int categoryId) {
        List<JSONObject> books = inCategory(store, categoryId);
        Collections.sort(books, new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject a, JSONObject b) {
                int c = Integer.compare(b.optInt("count"), a.optInt("count"));
                return c != 0 ? c : Integer.compare(a.optInt("id"), b.optInt("id"));
            }
        });
        return books;
    }

    /** Up to RECOMMEND_SIZE books from start on, wrapping round the list. */
    private static JSONArray batch(List<JSONObject> books, int start, Store.User user, Store store) throws Exception {
        JSONArray out = new JSONArray();
        for (int i = 0; i < Math.min(RECOMMEND_SIZE, books.size()); i++) {
            out.put(bookJson(store, books.get((start + i) % books.size()), user));
        }
        return out;
    }

    private static String viewer(Store.User user, int categoryId) {
        return (user == null ? 0 : user.id) + ":" + categoryId;
    }

    private static JSONArray head(JSONArray all, int n) throws Exception {
        JSONArray out = new JSONArray();
        for (int i = 0; i < all.length() && i < n; i++) {
            out.put(all.get(i));
        }
        return out;
    }

    /** A book as the lists show it, with ownership and favourite as seen by this user. */
    private static JSONObject bookJson(Store store, JSONObject book, Store.User user) throws Exception {
        JSONObject full = store.bookFor(book, user);
        JSONObject o = new JSONObject();
        for (String key : new String[] {"id", "category_id", "name", "dynasty", "author", "intro", "image",
                "price", "possess", "favorite"}) {
            o.put(key, full.opt(key));
        }
        return o;
    }
}
