package com.ixvavan.readbook.server;

import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import fi.iki.elonen.NanoHTTPD;

/**
 * Account paths of the stand-in server: SMS codes, login by password / code / token, register,
 * forgotten password (/user/mobile then /user/password, the checked mobile kept in the session),
 * third-party login (/user/oauth/login answers error 3 and keeps the profile in the session when
 * no phone is bound; /user/oauth/register binds one), logout, nickname, sex and face (the upload
 * is kept and served back at /user/face). It also answers, in their own raw JSON, the sign-in
 * services the app reaches through GlobalInfo.wx_api_url / wb_api_url: WeChat's
 * /sns/oauth2/access_token and /sns/userinfo and Weibo's /2/users/show.json.
 */
public class AccountRoutes {
    private static final String MOBILE = "^1[34578]\\d{9}$";
    /** Uploaded faces by user id. */
    private static final Map<Integer, byte[]> faces = new ConcurrentHashMap<>();
    /** WeChat access tokens handed out, with their openid; and the codes already exchanged. */
    private static final Map<String, String> wxTokens = new ConcurrentHashMap<>();
    private static final Set<String> wxUsedCodes = ConcurrentHashMap.newKeySet();

    public static void register(final StubServer s) {
        final Store store = s.store;

        s.route("/user/smscode", req -> {
            String mobile = mobile(req);
            store.newSmsCode(mobile);
            return new JSONObject().put("mobile", mobile);
        });

        s.route("/user/login", req -> {
            String mobile = mobile(req);
            Store.User user = store.usersByMobile.get(mobile);
            String token = req.str("token");
            String code = req.str("code");
            String password = req.str("password");
            if (token != null) {
                if (user == null || !token.equals(user.token)) {
                    throw new StubServer.ApiError("2", "登录已失效，请重新登录");
                }
            } else if (code != null) {
                if (!store.checkSmsCode(mobile, code)) {
                    throw new StubServer.ApiError("2", "验证码错误");
                }
                if (user == null) {
                    // 手机快捷登录: a phone that is not registered yet gets an account
                    user = store.addUser(mobile, null);
                }
            } else if (password != null) {
                if (user == null) {
                    throw new StubServer.ApiError("2", "该手机号未注册");
                }
                if (!password.equals(user.password)) {
                    throw new StubServer.ApiError("2", "密码错误");
                }
            } else {
                throw new StubServer.ApiError("1", "请输入密码或验证码");
            }
            req.login(user);
            return user.toJson();
        });

        s.route("/user/register", req -> {
            String mobile = mobile(req);
            String password = req.need("password");
            String code = req.need("code");
            if (store.usersByMobile.containsKey(mobile)) {
                throw new StubServer.ApiError("2", "该手机号已注册");
            }
            if (!store.checkSmsCode(mobile, code)) {
                throw new StubServer.ApiError("2", "验证码错误");
            }
            Store.User user = store.addUser(mobile, password);
            return new JSONObject().put("id", user.id).put("mobile", mobile);
        });

        s.route("/user/mobile", req -> {
            String mobile = mobile(req);
            String code = req.need("code");
            if (!store.usersByMobile.containsKey(mobile)) {
                throw new StubServer.ApiError("2", "该手机号未注册");
            }
            if (!store.checkSmsCode(mobile, code)) {
                throw new StubServer.ApiError("2", "验证码错误");
            }
            req.session().verifiedMobile = mobile;
            return new JSONObject().put("mobile", mobile);
        });

        s.route("/user/password", req -> {
            String password = req.need("password");
            Store.Session session = req.session();
            Store.User user = session.verifiedMobile == null ? null : store.usersByMobile.get(session.verifiedMobile);
            if (user == null) {
                throw new StubServer.ApiError("2", "请先验证手机号");
            }
            user.password = password;
            session.verifiedMobile = null;
            return new JSONObject().put("mobile", user.mobile);
        });

        s.route("/user/oauth/login", req -> {
            String type = req.need("type");
            String openid = req.need("openid");
            Store.User user = oauthUser(store, type + ":" + openid);
            if (user == null) {
                req.session().oauth = new JSONObject(req.body.toString()).put("type", type).put("openid", openid);
                throw new StubServer.ApiError("3", "请绑定手机号");
            }
            req.login(user);
            return user.toJson();
        });

        s.route("/user/oauth/register", req -> {
            String mobile = mobile(req);
            String code = req.need("code");
            JSONObject profile = req.session().oauth;
            if (profile == null) {
                throw new StubServer.ApiError("2", "授权已失效，请重新登录");
            }
            if (!store.checkSmsCode(mobile, code)) {
                throw new StubServer.ApiError("2", "验证码错误");
            }
            Store.User user = store.usersByMobile.get(mobile);
            if (user == null) {
                user = store.addUser(mobile, null);
                if (!profile.optString("nickname").isEmpty()) {
                    user.nickname = profile.optString("nickname");
                }
                int sex = profile.optInt("sex");
                user.sex = sex == 1 || sex == 2 ? sex : 0;
                user.face = profile.optString("face");
            }
            user.oauth.add(profile.getString("type") + ":" + profile.getString("openid"));
            req.login(user);
            return user.toJson();
        });

        s.route("/user/logout", req -> {
            if (req.user() != null) {
                req.session().user = null;
            }
            return "ok";
        });

        s.route("/user/mod/nickname", req -> {
            Store.User user = req.needUser();
            String v = Objects.toString(req.str("v"), "").trim();
            if (v.isEmpty()) {
                throw new StubServer.ApiError("2", "昵称不能为空");
            }
            user.nickname = v;
            return new JSONObject().put("nickname", v);
        });

        s.route("/user/mod/sex", req -> {
            Store.User user = req.needUser();
            int v = req.num("v", 0);
            if (v != 1 && v != 2) {
                throw new StubServer.ApiError("2", "性别错误");
            }
            user.sex = v;
            return new JSONObject().put("sex", v);
        });

        s.route("/user/mod/face", req -> {
            Store.User user = req.needUser();
            String path = req.files.get("file");
            byte[] bytes = path == null ? null : Files.readAllBytes(Paths.get(path));
            if (bytes == null || bytes.length == 0) {
                throw new StubServer.ApiError("2", "请选择头像图片");
            }
            faces.put(user.id, bytes);
            String host = req.http.getHeaders().get("host");
            String base = host == null ? s.baseUrl() : "http://" + host;
            user.face = base + "/user/face?id=" + user.id + "&v=" + UUID.randomUUID().toString().substring(0, 8);
            return user.face;
        });

        s.route("/user/face", req -> {
            byte[] bytes = faces.get(req.num("id", 0));
            if (bytes == null) {
                return StubServer.bytes(NanoHTTPD.Response.Status.NOT_FOUND, "text/plain",
                        new ByteArrayInputStream(new byte[0]), 0);
            }
            return StubServer.bytes(NanoHTTPD.Response.Status.OK, "image/jpeg", new ByteArrayInputStream(bytes), bytes.length);
        });

        // WeChat sign-in service: a one-time code for an access token and openid.
        s.route("/sns/oauth2/access_token", req -> {
            String code = req.str("code");
            // Unlike WeChat's endpoint, the secret parameter is never required or checked, and the
            // appid is only tested for being present.
            if (code == null || req.str("appid") == null || !"authorization_code".equals(req.str("grant_type"))) {
                return wxError(41008, "missing code, appid or grant_type");
            }
            if (!wxUsedCodes.add(code)) {
                return wxError(40163, "code been used");
            }
            // The openid comes from the MD5 of the code, so every new code gives a new openid.
            // WeChat gives one user the same openid for an app each time. Here, a second sign-in
            // by the same person builds a new type:openid key, which oauthUser does not find, so
            // /user/oauth/login answers error 3 again.
            String openid = "o" + hex(code).substring(0, 27);
            String token = UUID.randomUUID().toString().replace("-", "");
            // Tokens are kept forever: expires_in claims 7200 seconds, but this map never drops
            // one, unlike WeChat's tokens, which lapse.
            wxTokens.put(token, openid);
            return StubServer.json(new JSONObject().put("access_token", token).put("expires_in", 7200)
                    .put("refresh_token", UUID.randomUUID().toString().replace("-", ""))
                    .put("openid", openid).put("scope", "snsapi_userinfo")
                    .put("unionid", "u" + hex(openid).substring(0, 27)).toString());
        });

        // WeChat sign-in service: the profile of the account an access token belongs to.
        s.route("/sns/userinfo", req -> {
            String openid = req.str("openid");
            String token = req.str("access_token");
            if (token == null || openid == null || !openid.equals(wxTokens.get(token))) {
                return wxError(40001, "invalid credential, access_token is invalid");
            }
            // Every profile has sex 2 and the same fixed province, city and country, whatever the
            // account. Only the nickname varies, with the last four characters of the openid.
            // WeChat returns the account's own profile.
            return StubServer.json(new JSONObject().put("openid", openid)
                    .put("nickname", "微信用户" + openid.substring(openid.length() - 4)).put("sex", 2)
                    .put("province", "广东").put("city", "深圳").put("country", "中国").put("headimgurl", "")
                    .put("unionid", "u" + hex(openid).substring(0, 27)).toString());
        });

        // Weibo sign-in service: the profile of a user id.
        s.route("/2/users/show.json", req -> {
            String uid = req.str("uid");
            // Any access_token is accepted as long as it is present, unlike Weibo, which validates
            // it. Any all-digit uid gets a made-up profile.
            if (req.str("access_token") == null || uid == null || !uid.matches("\\d+")) {
                return StubServer.json(new JSONObject().put("error", "invalid_access_token or uid")
                        .put("error_code", 21332).put("request", "/2/users/show.json").toString());
            }
            String name = "微博用户" + uid.substring(Math.max(0, uid.length() - 4));
            return StubServer.json(new JSONObject().put("id", Long.parseLong(uid)).put("idstr", uid)
                    .put("screen_name", name).put("name", name).put("province", "11").put("city", "8")
                    .put("location", "北京 海淀区").put("gender", "m").put("avatar_large", "").toString());
        });
    }

    /** The mobile parameter, checked as the app checks it. */
    private static String mobile(Req req) throws StubServer.ApiError {
        String mobile = req.need("mobile").trim();
        if (!mobile.matches(MOBILE)) {
            throw new StubServer.ApiError("1", "手机号格式错误");
        }
        return mobile;
    }

    private static Store.User oauthUser(Store store, String key) {
        for (Store.User u : store.usersByMobile.values()) {
            if (u.oauth.contains(key)) {
                return u;
            }
        }
        return null;
    }

    private static NanoHTTPD.Response wxError(int code, String message) throws Exception {
        return StubServer.json(new JSONObject().put("errcode", code).put("errmsg", message).toString());
    }

    private static String hex(String text) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"))) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }
}
