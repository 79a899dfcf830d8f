// Stand-in for the Sina Weibo SDK, which no package registry serves: the callback of a share.
package com.sina.weibo.sdk.share;

public interface WbShareCallback {
    void onWbShareSuccess();

    void onWbShareCancel();

    void onWbShareFail();
}
