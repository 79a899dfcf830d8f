package com.ixvavan.readbook.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import fi.iki.elonen.NanoHTTPD;

/**
 * Listening: a book's audio chapters (/book/hear/audio, for users who own the book), the audio files
 * themselves (small WAVs generated from each chapter's duration, with their exact size, answering a Range
 * request with 206 and Content-Range), and the listening progress (/book/hear/progress), kept in
 * Store.User.hearProgress for the book detail to report as hear_chapter / hear_progress.
 */
public class AudioRoutes {
    /** 8 kHz, 8-bit unsigned, mono PCM: 8000 bytes of sound per second after a 44-byte header. */
    static final int RATE = 8000;
    static final int HEADER = 44;

    private static final Map<String, byte[]> WAVS = new ConcurrentHashMap<>();

    public static void register(StubServer s) {
        s.route("/book/hear/audio", AudioRoutes::audios);
        s.route("/book/hear/file", AudioRoutes::file);
        s.route("/book/hear/progress", AudioRoutes::progress);
    }

    /** The exact byte length of a chapter's file. */
    public static int size(JSONObject audio) {
        return HEADER + RATE * Math.max(0, audio.optInt("duration"));
    }

    static Object audios(Req req) throws Exception {
        Store.User user = req.needUser();
        int bookId = req.num("book_id", 0);
        JSONObject book = req.server.store.book(bookId);
        if (book == null) {
            throw new StubServer.ApiError("1", "书籍不存在");
        }
        if (!user.ownedBooks.contains(bookId)) {
            throw new StubServer.ApiError("2", "请先购买本书");
        }
        String host = req.http.getHeaders().get("host");
        String base = host != null ? "http://" + host : req.server.baseUrl();
        JSONArray out = new JSONArray();
        JSONArray audios = book.optJSONArray("audios");
        for (int i = 0; audios != null && i < audios.length(); i++) {
            JSONObject a = audios.getJSONObject(i);
            JSONObject o = new JSONObject();
            o.put("id", a.optInt("id"));
            o.put("title", a.optString("title"));
            o.put("duration", a.optInt("duration"));
            o.put("size", size(a));
            o.put("audio", base + "/book/hear/file?book_id=" + bookId + "&id=" + a.optInt("id"));
            out.put(o);
        }
        return out;
    }

    static JSONObject audio(Req req, int bookId, int id) {
        JSONObject book = req.server.store.book(bookId);
        JSONArray audios = book == null ? null : book.optJSONArray("audios");
        for (int i = 0; audios != null && i < audios.length(); i++) {
            if (audios.optJSONObject(i).optInt("id") == id) {
                return audios.optJSONObject(i);
            }
        }
        return null;
    }

    /** The chapter's WAV; "Range: bytes=a-b" (b and a optional, b past the end means the end) gives 206. */
    static Object file(Req req) {
        JSONObject a = audio(req, req.num("book_id", 0), req.num("id", 0));
        if (a == null) {
            return NanoHTTPD.newFixedLengthResponse(NanoHTTPD.Response.Status.NOT_FOUND, "text/plain", "no such audio");
        }
        byte[] wav = WAVS.computeIfAbsent(req.num("book_id", 0) + "_" + a.optInt("id"), k -> wav(a));
        long total = wav.length;
        String range = req.http.getHeaders().get("range");
        NanoHTTPD.Response r;
        if (range != null && range.trim().startsWith("bytes=")) {
            String spec = range.trim().substring(6).split(",")[0].trim();
            int dash = spec.indexOf('-');
            long start, end;
            try {
                if (dash == 0) {
                    start = Math.max(0, total - Long.parseLong(spec.substring(1)));
                    end = total - 1;
                } else {
                    start = Long.parseLong(spec.substring(0, dash));
                    end = dash == spec.length() - 1 ? total - 1 : Math.min(total - 1, Long.parseLong(spec.substring(dash + 1)));
                }
            } catch (RuntimeException e) {
                start = -1;
                end = -1;
            }
            if (start < 0 || start >= total || end < start) {
                r = NanoHTTPD.newFixedLengthResponse(NanoHTTPD.Response.Status.RANGE_NOT_SATISFIABLE, "text/plain", "");
                r.addHeader("Content-Range", "bytes */" + total);
                return r;
            }
            int len = (int) (end - start + 1);
            r = StubServer.bytes(NanoHTTPD.Response.Status.PARTIAL_CONTENT, "audio/wav",
                    new ByteArrayInputStream(wav, (int) start, len), len);
            r.addHeader("Content-Range", "bytes " + start + "-" + end + "/" + total);
        } else {
            r = StubServer.bytes(NanoHTTPD.Response.Status.OK, "audio/wav", new ByteArrayInputStream(wav), total);
        }
        r.addHeader("Accept-Ranges", "bytes");
        return r;
    }

    /** A quiet tone of the chapter's duration, as a RIFF/WAVE file. */
    static byte[] wav(JSONObject audio) {
        byte[] b = new byte[size(audio)];
        int data = b.length - HEADER;
        put(b, 0, "RIFF");
        le32(b, 4, b.length - 8);
        put(b, 8, "WAVE");
        put(b, 12, "fmt ");
        le32(b, 16, 16);
        b[20] = 1; // PCM
        b[22] = 1; // mono
        le32(b, 24, RATE);
        le32(b, 28, RATE); // byte rate
        b[32] = 1; // block align
        b[34] = 8; // bits per sample
        put(b, 36, "data");
        le32(b, 40, data);
        double hz = 220 + 10 * (audio.optInt("id") % 20);
        for (int i = 0; i < data; i++) {
            b[HEADER + i] = (byte) (128 + Math.round(24 * Math.sin(2 * Math.PI * hz * i / RATE)));
        }
        return b;
    }

    private static void put(byte[] b, int at, String s) {
        for (int i = 0; i < 4; i++) {
            b[at + i] = (byte) s.charAt(i);
        }
    }

    private static void le32(byte[] b, int at, int v) {
        for (int i = 0; i < 4; i++) {
            b[at + i] = (byte) (v >>> (8 * i));
        }
    }

    /** {book_id, hear_chapter (audio id), hear_progress (seconds)} of the logged-in user. */
    static Object progress(Req req) throws Exception {
        Store.User user = req.needUser();
        int bookId = req.num("book_id", 0);
        int chapter = req.num("hear_chapter", 0);
        JSONObject a = audio(req, bookId, chapter);
        if (a == null) {
            throw new StubServer.ApiError("1", "章节不存在");
        }
        int seconds = Math.max(0, Math.min(req.num("hear_progress", 0), a.optInt("duration")));
        user.hearProgress.put(bookId, new int[]{chapter, seconds});
        JSONObject o = new JSONObject();
        o.put("book_id", bookId);
        o.put("hear_chapter", chapter);
        o.put("hear_progress", seconds);
        return o;
    }
}
