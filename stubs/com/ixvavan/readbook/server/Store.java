package com.ixvavan.readbook.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/** The stand-in server's in-memory data: the seed (books, chapters, albums, ...), users and sessions. */
public class Store {

    public static class User {
        public int id;
        public String mobile;
        public String password;
        public String nickname;
        public int sex;
        public String face = "";
        public String token;
        public double coin;
        public final Set<Integer> ownedBooks = new LinkedHashSet<>();
        public final Set<Integer> favoriteBooks = new LinkedHashSet<>();
        public final Set<Integer> favoriteAlbums = new LinkedHashSet<>();
        /** Open id of a third-party account ("type:openid") bound to this user. */
        public final Set<String> oauth = new LinkedHashSet<>();
        /** Listening progress per book id: {chapter (audio) id, seconds}. */
        public final Map<Integer, int[]> hearProgress = new ConcurrentHashMap<>();
        /** Reading progress per book id: the chapter id read last (the reader's routes record it). */
        public final Map<Integer, Integer> readChapter = new ConcurrentHashMap<>();
        /** Coin movements for /user/bill, oldest first: {id, datetime, content, coin}; spending is negative. */
        public final List<JSONObject> bills = new CopyOnWriteArrayList<>();

        /** Records a change of this user's coins (a purchase: -price; a paid charge: +coins). */
        public synchronized void bill(String content, double coins) {
            try {
                JSONObject b = new JSONObject();
                b.put("id", bills.size() + 1);
                b.put("datetime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
                b.put("content", content);
                b.put("coin", coins);
                bills.add(b);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }

        public JSONObject toJson() throws Exception {
            JSONObject o = new JSONObject();
            o.put("id", id);
            o.put("mobile", mobile);
            o.put("nickname", nickname);
            o.put("sex", sex);
            o.put("face", face);
            o.put("token", token);
            o.put("coin", coin);
            return o;
        }
    }

    public static class Session {
        public User user;
        /** The mobile checked by /user/mobile, for /user/password. */
        public String verifiedMobile;
        /** The third-party profile of an /user/oauth/login that found no bound phone. */
        public JSONObject oauth;
    }

    public final JSONObject seed;
    public final Map<String, Session> sessions = new ConcurrentHashMap<>();
    public final Map<String, User> usersByMobile = new ConcurrentHashMap<>();
    /** The last SMS code sent to each mobile. */
    public final Map<String, String> smsCodes = new ConcurrentHashMap<>();
    private final Random random = new Random();
    private int nextUserId = 1;

    public Store(File seedFile) throws Exception {
        seed = new JSONObject(new String(Files.readAllBytes(seedFile.toPath()), StandardCharsets.UTF_8));
    }

    public JSONArray list(String key) {
        JSONArray a = seed.optJSONArray(key);
        return a == null ? new JSONArray() : a;
    }

    /** The seed object with this id in the list under key, or null. */
    public JSONObject find(String key, int id) {
        JSONArray a = list(key);
        for (int i = 0; i < a.length(); i++) {
            JSONObject o = a.optJSONObject(i);
            if (o != null && o.optInt("id") == id) {
                return o;
            }
        }
        return null;
    }

    public JSONObject book(int id) {
        return find("books", id);
    }

    /** All books of the seed as a Java list. */
    public List<JSONObject> books() {
        List<JSONObject> out = new ArrayList<>();
        JSONArray a = list("books");
        for (int i = 0; i < a.length(); i++) {
            out.add(a.optJSONObject(i));
        }
        return out;
    }

    public synchronized User addUser(String mobile, String password) {
        User u = new User();
        u.id = nextUserId++;
        u.mobile = mobile;
        u.password = password;
        u.nickname = "书友" + mobile.substring(Math.max(0, mobile.length() - 4));
        u.token = UUID.randomUUID().toString().replace("-", "");
        usersByMobile.put(mobile, u);
        return u;
    }

    /** Makes a fresh six-digit code for the mobile and prints it, as an SMS gateway would send it. */
    public String newSmsCode(String mobile) {
        String code = String.format("%06d", random.nextInt(1000000));
        smsCodes.put(mobile, code);
        System.out.println("[stub sms] " + mobile + " code " + code);
        return code;
    }

    /** Checks and spends the SMS code of the mobile. */
    public boolean checkSmsCode(String mobile, String code) {
        String want = smsCodes.get(mobile);
        if (want != null && want.equals(code)) {
            smsCodes.remove(mobile);
            return true;
        }
        return false;
    }

    /** Tests only: credits coins, as a completed payment would. */
    public void credit(String mobile, double coins) {
        usersByMobile.get(mobile).coin += coins;
        usersByMobile.get(mobile).bill("充值", coins);
    }

    /** The book as the app's BookDetail reads it, with price and ownership seen by this user. */
    public JSONObject bookFor(JSONObject book, User user) throws Exception {
        JSONObject o = new JSONObject(book.toString());
        o.remove("chapters");
        o.remove("audios");
        o.put("possess", user != null && user.ownedBooks.contains(book.optInt("id")) ? 1 : 0);
        o.put("favorite", user != null && user.favoriteBooks.contains(book.optInt("id")) ? 1 : 0);
        return o;
    }
}
