// Stand-in for the QQ Connect (Tencent open) SDK, which no package registry serves: its entry
// point. Sign-in and share are services of QQ, so this plain stand-in answers through the
// listener on the main thread, without QQ or network: login with this device's openid (made at the
// first sign-in and kept, as QQ keeps one per account) and an access token made up per call, share
// with {"ret":0}.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;

import org.json.JSONObject;

import java.util.UUID;

public class Tencent {
    private static Tencent instance;
    private final QQToken qqToken;

    private Tencent(String appId) {
        qqToken = new QQToken(appId);
    }

    public static synchronized Tencent createInstance(String appId, Context context) {
        if (instance == null) {
            instance = new Tencent(appId);
        }
        return instance;
    }

    /**
     * The scope is ignored and only the activity's preferences are used. The real login opens QQ's
     * authorization screen and reports the outcome through onActivityResultData.
     */
    public int login(Activity activity, String scope, final IUiListener listener) {
        final JSONObject answer = new JSONObject();
        try {
            answer.put("ret", 0);
            answer.put("openid", deviceOpenId(activity));
            answer.put("access_token", UUID.randomUUID().toString().replace("-", "").toUpperCase());
            answer.put("pay_token", UUID.randomUUID().toString().replace("-", "").toUpperCase());
            answer.put("expires_in", "7776000");
            answer.put("msg", "");
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        answer(listener, answer);
        return 0;
    }

    private static String deviceOpenId(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("tencent_stand_in", Context.MODE_PRIVATE);
        String openId = prefs.getString("openid", null);
        if (openId == null) {
            openId = UUID.randomUUID().toString().replace("-", "").toUpperCase();
            prefs.edit().putString("openid", openId).apply();
        }
        return openId;
    }

    public void logout(Context context) {
        qqToken.setAccessToken(null, "0");
        qqToken.setOpenId(null);
    }

    public void setAccessToken(String accessToken, String expiresIn) {
        qqToken.setAccessToken(accessToken, expiresIn);
    }

    public void setOpenId(String openId) {
        qqToken.setOpenId(openId);
    }

    public String getOpenId() {
        return qqToken.getOpenId();
    }

    public QQToken getQQToken() {
        return qqToken;
    }

    /**
     * The params bundle is never read, so no required key is checked and every share succeeds. The
     * real call hands the request to the QQ client.
     */
    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        JSONObject answer = new JSONObject();
        try {
            answer.put("ret", 0);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        answer(listener, answer);
    }

    /** The stand-in answers in login and shareToQQ themselves, so no activity result is pending. */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        return false;
    }

    /**
     * Only onComplete is ever called here. The real SDK also reports onCancel and onError when the
     * user backs out or a call fails.
     */
    static void answer(final IUiListener listener, final Object response) {
        if (listener == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(response);
            }
        });
    }
}
