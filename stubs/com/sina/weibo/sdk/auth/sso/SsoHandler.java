// Stand-in for the Sina Weibo SDK, which no package registry serves: its sign-in. Sign-in is a service of Weibo, so this plain stand-in
// answers authorize through the listener on the main thread, without the Weibo client or network,
// with this device's uid (made at the first sign-in and kept, as Weibo keeps one per account) and an
// access token made up per call.
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WbAuthListener;

import java.util.Random;
import java.util.UUID;

public class SsoHandler {
    private static final Random RANDOM = new Random();
    private final Activity activity;

    public SsoHandler(Activity activity) {
        this.activity = activity;
    }

    public void authorize(final WbAuthListener listener) {
        final Oauth2AccessToken token = new Oauth2AccessToken(
                "2.00" + UUID.randomUUID().toString().replace("-", ""), "157679999");
        SharedPreferences prefs = activity.getSharedPreferences("weibo_stand_in", Context.MODE_PRIVATE);
        if (!prefs.contains("uid")) {
            prefs.edit().putString("uid", String.valueOf(1000000000L + (long) (RANDOM.nextDouble() * 8999999999L))).apply();
        }
        token.setUid(prefs.getString("uid", null));
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onSuccess(token);
            }
        });
    }

    /** authorize answers by itself, so no activity result is pending. */
    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
    }
}
