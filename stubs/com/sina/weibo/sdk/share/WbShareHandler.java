// Stand-in for the Sina Weibo SDK, which no package registry serves: its share. Sharing is a service of Weibo, so this plain stand-in
// opens nothing; the share result comes back, as from the Weibo client, in an intent whose
// "_weibo_resp_errcode" (0 ok, 1 cancel, 2 fail) doResultIntent hands to the callback.
package com.sina.weibo.sdk.share;

import android.app.Activity;
import android.content.Intent;

import com.sina.weibo.sdk.api.WeiboMultiMessage;

public class WbShareHandler {
    private WeiboMultiMessage message;

    public WbShareHandler(Activity activity) {
    }

    public boolean registerApp() {
        return true;
    }

    public void shareMessage(WeiboMultiMessage message, boolean clientOnly) {
        this.message = message;
    }

    public void doResultIntent(Intent intent, WbShareCallback callback) {
        if (intent.getExtras() == null || !intent.getExtras().containsKey("_weibo_resp_errcode")) {
            return;
        }
        switch (intent.getIntExtra("_weibo_resp_errcode", -1)) {
            case 0:
                callback.onWbShareSuccess();
                break;
            case 1:
                callback.onWbShareCancel();
                break;
            case 2:
                callback.onWbShareFail();
                break;
        }
    }
}
