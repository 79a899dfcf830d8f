// Stand-in for the QQ Connect (Tencent open) SDK, which no package registry serves: its user-info
// call (get_user_info). A plain stand-in without network: it answers on the main thread with a
// profile made from the signed-in openid, or with an error when nobody is signed in.
package com.tencent.connect;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import org.json.JSONObject;

public class UserInfo {
    private final QQToken token;

    public UserInfo(Context context, QQToken token) {
        this.token = token;
    }

    public void getUserInfo(final IUiListener listener) {
        final boolean valid = token.isSessionValid();
        final JSONObject answer = new JSONObject();
        if (valid) {
            String openId = token.getOpenId();
            try {
                answer.put("ret", 0);
                answer.put("msg", "");
                // The nickname, the fixed gender and the empty avatar URLs are made up here. The
                // real getUserInfo returns the account's own profile from the QQ server.
                answer.put("nickname", "QQ用户" + openId.substring(openId.length() - 4));
                answer.put("gender", "男");
                answer.put("figureurl_qq_1", "");
                answer.put("figureurl_qq_2", "");
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (valid) {
                    listener.onComplete(answer);
                } else {
                    listener.onError(new UiError(100030, "未登录", "openid 或 access_token 为空"));
                }
            }
        });
    }
}
