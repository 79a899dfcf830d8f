// Stand-in for the Sina Weibo SDK, which no package registry serves: its sign-in. Sign-in is a service of Weibo, so this plain stand-in
// answers authorize through the listener on the main thread, without the Weibo client or network,
// with a uid and access token made up per call.
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WbAuthListener;

import java.util.Random;
import java.util.UUID;

public class SsoHandler {
    private static final Random RANDOM = new Random();

    public SsoHandler(Activity activity) {
    }

    public void authorize(final WbAuthListener listener) {
        final Oauth2AccessToken token = new Oauth2AccessToken(
                "2.00" + UUID.randomUUID().toString().replace("-", ""), "157679999");
        token.setUid(String.valueOf(1000000000L + (long) (RANDOM.nextDouble() * 8999999999L)));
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
