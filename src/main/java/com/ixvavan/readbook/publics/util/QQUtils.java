/*
 * Holds one lazily created Tencent SDK instance together with the Activity and listener currently
 * bound to it. Callers chain init, addIUiListener and login, and the login listener hands its JSON
 * to setInfo. The Activity's onActivityResult must forward to onActivityResult here, which passes
 * results on with the stored listener. Share methods build a Bundle through shareParams and
 * qzoneFlag and send it from the bound Activity. After clear, login and sharing have no Activity
 * until init is called again.
 */
package com.ixvavan.readbook.publics.util;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.connect.UserInfo;
import com.tencent.connect.share.QQShare;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONObject;

/**
 * QQ 互联 SDK 的登录、取用户资料和分享（单例）。登录结果交给 addIUiListener 设置的监听，
 * 其中的 openid 和 access_token 经 setInfo 存进 Tencent 实例，取用户资料时使用。
 */
public class QQUtils {
    /** QQ 互联的 AppID（占位，发布时换成申请到的） */
    public static final String APP_ID = "YOUR_QQ_APP_ID";

    /**
     * The singleton is not synchronized. The first caller creates it, and later callers share it.
     */
    private static QQUtils mQQUtils;
    /**
     * Created by the first init and kept across later init calls, even when those calls pass a
     * different Activity.
     */
    private Tencent mTencent;
    private Activity activity;
    private IUiListener iUiListener;
    /** updateUserInfo 取回的用户资料 */
    private JSONObject userInfo;

    private QQUtils() {
    }

    public static QQUtils getInstance() {
        if (mQQUtils == null) {
            mQQUtils = new QQUtils();
        }
        return mQQUtils;
    }

    /**
     * 绑定当前页面（登录和分享从这个页面调起），第一次调用时创建 Tencent 实例。
     */
    public QQUtils init(Activity activity) {
        this.activity = activity;
        if (mTencent == null) {
            mTencent = Tencent.createInstance(APP_ID, activity.getApplicationContext());
        }
        // Returns the singleton so that calls can be chained.
        return mQQUtils;
    }

    /**
     * 登录结果的监听
     */
    public QQUtils addIUiListener(IUiListener iUiListener) {
        this.iUiListener = iUiListener;
        return mQQUtils;
    }

    public QQUtils login() {
        // mTencent stays null until init has been called. The result goes to the listener set
        // through addIUiListener.
        mTencent.login(activity, "all", iUiListener);
        return mQQUtils;
    }

    public QQUtils logout() {
        mTencent.logout(activity);
        return mQQUtils;
    }

    /**
     * 保存登录返回的 openid 和 access_token
     */
    public QQUtils setInfo(JSONObject jsonObject) {
        String token = jsonObject.optString("access_token");
        String expires = jsonObject.optString("expires_in");
        String openId = jsonObject.optString("openid");
        // Token and openid are stored only when Utils.strNullMeans rejects none of the three
        // fields. Otherwise the Tencent instance keeps its previous values.
        if (!Utils.strNullMeans(token) && !Utils.strNullMeans(expires) && !Utils.strNullMeans(openId)) {
            mTencent.setAccessToken(token, expires);
            mTencent.setOpenId(openId);
        }
        return mQQUtils;
    }

    /**
     * 取当前登录用户的资料（昵称、性别、头像）
     */
    public void getUserInfo(IUiListener listener) {
        // Relies on the token and openid that setInfo stored in mTencent.
        new UserInfo(activity, mTencent.getQQToken()).getUserInfo(listener);
    }

    /**
     * 重新取用户资料并保存
     */
    public void updateUserInfo() {
        getUserInfo(new IUiListener() {
            @Override
            public void onComplete(Object o) {
                // The result is cast to JSONObject and stored. Errors are only logged and a cancel
                // does nothing, so in both cases the previous userInfo stays.
                userInfo = (JSONObject) o;
            }

            @Override
            public void onError(UiError uiError) {
                Utils.Log("updateUserInfo onError: " + uiError.errorMessage);
            }

            @Override
            public void onCancel() {
            }
        });
    }

    public Tencent getmTencent() {
        return mTencent;
    }

    /**
     * 登录和分享调起的 QQ 页面返回时，把结果交给 SDK
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Passes the stored login listener, which is null after clear.
        Tencent.onActivityResultData(requestCode, resultCode, data, iUiListener);
    }

    /**
     * 分享图文（默认）。shareQQzone：分享时自动打开 QQ 空间；hideQQzone：隐藏分享到 QQ 空间。
     */
    public void shareDefault(String title, String targetUrl, String summary, String imageUrl, String appName,
                             boolean shareQQzone, boolean hideQQzone, IUiListener listener) {
        Bundle params = shareParams(QQShare.SHARE_TO_QQ_TYPE_DEFAULT, title, targetUrl, summary, imageUrl, appName,
                shareQQzone, hideQQzone);
        mTencent.shareToQQ(activity, params, listener);
    }

    /**
     * 分享音乐
     */
    public void shareAudio(String title, String targetUrl, String summary, String imageUrl, String appName,
                           boolean shareQQzone, boolean hideQQzone, String audioUrl, IUiListener listener) {
        Bundle params = shareParams(QQShare.SHARE_TO_QQ_TYPE_AUDIO, title, targetUrl, summary, imageUrl, appName,
                shareQQzone, hideQQzone);
        // The audio URL is added on top of the common parameters.
        params.putString(QQShare.SHARE_TO_QQ_AUDIO_URL, audioUrl);
        mTencent.shareToQQ(activity, params, listener);
    }

    /**
     * 分享应用
     */
    public void shareApp(String title, String targetUrl, String summary, String imageUrl, String appName,
                         boolean shareQQzone, boolean hideQQzone, IUiListener listener) {
        Bundle params = shareParams(QQShare.SHARE_TO_QQ_TYPE_APP, title, targetUrl, summary, imageUrl, appName,
                shareQQzone, hideQQzone);
        mTencent.shareToQQ(activity, params, listener);
    }

    /**
     * 分享纯图片（本地图片路径）
     */
    public void shareImgOnly(String imageUrl, boolean shareQQzone, boolean hideQQzone, IUiListener listener) {
        Bundle params = new Bundle();
        // An image-only share carries just the type, the local path and the QQ zone flag, with no
        // title or target URL.
        params.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE, QQShare.SHARE_TO_QQ_TYPE_IMAGE);
        params.putString(QQShare.SHARE_TO_QQ_IMAGE_LOCAL_URL, imageUrl);
        params.putInt(QQShare.SHARE_TO_QQ_EXT_INT, qzoneFlag(shareQQzone, hideQQzone));
        mTencent.shareToQQ(activity, params, listener);
    }

    private Bundle shareParams(int type, String title, String targetUrl, String summary, String imageUrl,
                               String appName, boolean shareQQzone, boolean hideQQzone) {
        Bundle params = new Bundle();
        params.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE, type);
        params.putString(QQShare.SHARE_TO_QQ_TITLE, title);
        params.putString(QQShare.SHARE_TO_QQ_TARGET_URL, targetUrl);
        params.putString(QQShare.SHARE_TO_QQ_SUMMARY, summary);
        params.putString(QQShare.SHARE_TO_QQ_IMAGE_URL, imageUrl);
        params.putString(QQShare.SHARE_TO_QQ_APP_NAME, appName);
        params.putInt(QQShare.SHARE_TO_QQ_EXT_INT, qzoneFlag(shareQQzone, hideQQzone));
        return params;
    }

    /**
     * shareQQzone wins when both flags are true. With neither flag set, 0 adds no extra option.
     */
    private int qzoneFlag(boolean shareQQzone, boolean hideQQzone) {
        if (shareQQzone) {
            return QQShare.SHARE_TO_QQ_FLAG_QZONE_AUTO_OPEN;
        }
        if (hideQQzone) {
            return QQShare.SHARE_TO_QQ_FLAG_QZONE_ITEM_HIDE;
        }
        return 0;
    }

    /**
     * 登录页关闭时解除页面和监听
     */
    public void clear() {
        // mTencent is kept, so a later init reuses it instead of creating a new one.
        activity = null;
        iUiListener = null;
    }
}
