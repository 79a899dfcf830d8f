package com.ixvavan.readbook.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The reader's paths: a book's chapter list (the catalog), a chapter's text (owners only), bookmarks
 * (list, delete), notes (list, add, delete) and search in a book's chapters. Bookmarks and notes are
 * kept per user here. The reader address of a book or chapter is {@link #readerUrl}: the catalog path
 * carrying book_id and chapter_id, which the reader parses.
 */
public class ReaderRoutes {
    static final int SEARCH_PAGE_SIZE = 10;
    private static final AtomicInteger nextId = new AtomicInteger(1);
    private static final Map<Store.User, List<JSONObject>> bookmarks = Collections.synchronizedMap(new WeakHashMap<>());
    private static final Map<Store.User, List<JSONObject>> notes = Collections.synchronizedMap(new WeakHashMap<>());

    public static void register(StubServer s) {
        s.route("/home/chapter/list", ReaderRoutes::chapterList);
        s.route("/home/chapter/detail", ReaderRoutes::chapterDetail);
        s.route("/bookmark/list", req -> grouped(req, bookmarks));
        s.route("/bookmark/del", req -> delete(req, bookmarks, "书签不存在"));
        s.route("/note/list", req -> grouped(req, notes));
        s.route("/note/add", ReaderRoutes::addNote);
        s.route("/note/del", req -> delete(req, notes, "笔记不存在"));
        s.route("/search/chapter", ReaderRoutes::searchChapter);
    }

    /** The reader address of a book (chapterId 0: from its first chapter) or of one of its chapters. */
    public static String readerUrl(StubServer s, int bookId, int chapterId) {
        return s.baseUrl() + "/home/chapter/list?book_id=" + bookId + (chapterId > 0 ? "&chapter_id=" + chapterId : "");
    }

    /** A bookmark of the user at pointer (offset in the chapter's text), as the reader's bookmark list shows it. */
    public static JSONObject addBookmark(Store store, Store.User user, int chapterId, int pointer) throws Exception {
        JSONObject[] bc = chapter(store, chapterId);
        String content = bc[1].optString("content");
        int from = Math.max(0, Math.min(pointer, content.length()));
        JSONObject o = item(chapterId, bc[0].optInt("id"));
        o.put("pointer", from);
        o.put("content", content.substring(from, Math.min(content.length(), from + 20)));
        listOf(bookmarks, user).add(o);
        return o;
    }

    /** The user's bookmarks or notes. */
    public static List<JSONObject> bookmarksOf(Store.User user) {
        return listOf(bookmarks, user);
    }

    public static List<JSONObject> notesOf(Store.User user) {
        return listOf(notes, user);
    }

    private static Object chapterList(Req req) throws Exception {
        JSONObject book = book(req);
        JSONArray out = new JSONArray();
        JSONArray chapters = book.optJSONArray("chapters");
        for (int i = 0; chapters != null && i < chapters.length(); i++) {
            JSONObject c = chapters.getJSONObject(i);
            out.put(new JSONObject().put("id", c.optInt("id")).put("pid", book.optInt("id")).put("level", 1)
                    .put("title", c.optString("title")));
        }
        return out;
    }

    private static Object chapterDetail(Req req) throws Exception {
        JSONObject[] bc = chapter(req.server.store, req.num("id", 0));
        Store.User user = req.needUser();
        JSONObject book = bc[0], c = bc[1];
        if (!user.ownedBooks.contains(book.optInt("id"))) {
            throw new StubServer.ApiError("2", "请先购买本书");
        }
        user.readChapter.put(book.optInt("id"), c.optInt("id"));
        int ordinal = indexIn(book.optJSONArray("chapters"), c.optInt("id")) + 1;
        boolean hear = book.optInt("hear") == 1 && indexIn(book.optJSONArray("audios"), c.optInt("id")) >= 0;
        return new JSONObject().put("id", c.optInt("id")).put("pid", book.optInt("id")).put("level", 1)
                .put("title", c.optString("title")).put("content", c.optString("content"))
                .put("page_min", ordinal).put("page_max", ordinal).put("hear", hear ? "1" : "0")
                .put("contrast", new JSONArray());
    }

    private static Object addNote(Req req) throws Exception {
        Store.User user = req.needUser();
        String note = req.str("note");
        if (note == null || note.trim().isEmpty()) {
            throw new StubServer.ApiError("1", "笔记内容不能为空");
        }
        JSONObject o = addNote(req.server.store, user, req.num("chapter_id", 0), req.str("text"), note);
        return new JSONObject().put("id", o.getInt("id"));
    }

    /** A note of the user on text (the passage it is about) of a chapter. */
    public static JSONObject addNote(Store store, Store.User user, int chapterId, String text, String note) throws Exception {
        JSONObject[] bc = chapter(store, chapterId);
        JSONObject o = item(chapterId, bc[0].optInt("id"));
        o.put("text", text == null ? "" : text);
        o.put("note", note);
        listOf(notes, user).add(o);
        return o;
    }

    /** The user's items of a book (and chapter, if given) grouped by chapter in the book's order. */
    private static Object grouped(Req req, Map<Store.User, List<JSONObject>> store) throws Exception {
        Store.User user = req.needUser();
        JSONObject book = book(req);
        int onlyChapter = req.num("chapter_id", 0);
        List<JSONObject> mine = listOf(store, user);
        JSONArray out = new JSONArray();
        JSONArray chapters = book.optJSONArray("chapters");
        for (int i = 0; chapters != null && i < chapters.length(); i++) {
            JSONObject c = chapters.getJSONObject(i);
            int id = c.optInt("id");
            if (onlyChapter != 0 && onlyChapter != id) {
                continue;
            }
            JSONArray list = new JSONArray();
            synchronized (mine) {
                for (JSONObject o : mine) {
                    if (o.optInt("chapter_id") == id) {
                        list.put(o);
                    }
                }
            }
            if (list.length() > 0) {
                out.put(new JSONObject().put("chapter_id", id).put("chapter_title", c.optString("title")).put("list", list));
            }
        }
        return out;
    }

    private static Object delete(Req req, Map<Store.User, List<JSONObject>> store, String missing) throws Exception {
        Store.User user = req.needUser();
        int id = req.num("id", 0);
        List<JSONObject> mine = listOf(store, user);
        synchronized (mine) {
            for (Iterator<JSONObject> it = mine.iterator(); it.hasNext(); ) {
                if (it.next().optInt("id") == id) {
                    it.remove();
                    return new JSONObject().put("id", id);
                }
            }
        }
        throw new StubServer.ApiError("1", missing);
    }

    /** Chapters of the book whose title or text holds kw, a page at a time, each with a snippet around kw. */
    private static Object searchChapter(Req req) throws Exception {
        String kw = req.need("kw");
        JSONObject book = book(req);
        JSONArray all = new JSONArray();
        JSONArray chapters = book.optJSONArray("chapters");
        for (int i = 0; chapters != null && i < chapters.length(); i++) {
            JSONObject c = chapters.getJSONObject(i);
            String content = c.optString("content");
            int at = content.indexOf(kw);
            if (at < 0 && !c.optString("title").contains(kw)) {
                continue;
            }
            int from = Math.max(0, at - 10);
            int to = Math.min(content.length(), Math.max(at, 0) + kw.length() + 30);
            String result = (from > 0 ? "..." : "") + content.substring(from, to) + (to < content.length() ? "..." : "");
            all.put(new JSONObject().put("id", c.optInt("id")).put("title", c.optString("title")).put("result", result)
                    .put("web", readerUrl(req.server, book.optInt("id"), c.optInt("id"))));
        }
        JSONObject page = StubServer.page(all, req.num("page", 1), SEARCH_PAGE_SIZE);
        page.put("kw", kw);
        page.put("book_id", String.valueOf(book.optInt("id")));
        return page;
    }

    private static JSONObject book(Req req) throws Exception {
        JSONObject book = req.server.store.book(req.num("book_id", 0));
        if (book == null) {
            throw new StubServer.ApiError("1", "书籍不存在");
        }
        return book;
    }

    /** {book, chapter} of a chapter id, or error 1 章节不存在. */
    static JSONObject[] chapter(Store store, int chapterId) throws Exception {
        for (JSONObject book : store.books()) {
            JSONArray chapters = book.optJSONArray("chapters");
            int i = indexIn(chapters, chapterId);
            if (i >= 0) {
                return new JSONObject[]{book, chapters.getJSONObject(i)};
            }
        }
        throw new StubServer.ApiError("1", "章节不存在");
    }

    private static int indexIn(JSONArray items, int id) {
        for (int i = 0; items != null && i < items.length(); i++) {
            JSONObject o = items.optJSONObject(i);
            if (o != null && o.optInt("id") == id) {
                return i;
            }
        }
        return -1;
    }

    private static JSONObject item(int chapterId, int bookId) throws Exception {
        return new JSONObject().put("id", nextId.getAndIncrement()).put("chapter_id", chapterId).put("book_id", bookId)
                .put("datetime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
    }

    private static List<JSONObject> listOf(Map<Store.User, List<JSONObject>> store, Store.User user) {
        synchronized (store) {
            List<JSONObject> l = store.get(user);
            if (l == null) {
                l = Collections.synchronizedList(new ArrayList<>());
                store.put(user, l);
            }
            return l;
        }
    }
}
