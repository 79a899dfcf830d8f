/*
 * Wraps the WeChat open SDK in one shared object that starts authorization login and sends text or
 * web-page shares. init has to run before login, handleIntent or any share, because it creates the
 * IWXAPI those calls use and registers APP_ID with it once. login() itself returns nothing. The
 * authorization code arrives later through handleIntent on the callback page, is held in code
 * until the login screen reads it, and is dropped by clear.
 */
package com.ixvavan.readbook.publics.util;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;

import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 微信 SDK 的登录和分享（单例）。登录的结果由微信回调 wxapi.WXEntryActivity，
 * 它把授权码交给这里（setCode），再通知登录页来取（getCode）。
 * scene：0 分享到会话（好友），1 分享到朋友圈。
 */
public class WXUtils {
    /** 微信开放平台的 AppID 和 AppSecret（占位，发布时换成申请到的） */
    public static final String APP_ID = "YOUR_WX_APP_ID";
    public static final String APP_SECRET = "YOUR_WX_APP_SECRET";

    /**
     * Created on the first getInstance call and never reset, so api and code last as long as the
     * process.
     */
    private static WXUtils mWXUtils;
    /**
     * Null until init, and every SDK call below uses it.
     */
    private IWXAPI api;
    /** 最近一次登录授权得到的 code */
    private String code;

    private WXUtils() {
    }

    public static WXUtils getInstance() {
        if (mWXUtils == null) {
            mWXUtils = new WXUtils();
        }
        return mWXUtils;
    }

    /**
     * 创建微信 API 并注册本应用（只在第一次调用时做），返回单例以便链式调用。
     */
    public WXUtils init(Activity activity) {
        // Only the first init creates and registers the API, from that activity's application
        // context. Later calls reuse the same registration.
        if (api == null) {
            api = WXAPIFactory.createWXAPI(activity.getApplicationContext(), APP_ID, true);
            api.registerApp(APP_ID);
        }
        // The constructor is private, so this is the same object reached through getInstance,
        // which lets calls chain.
        return mWXUtils;
    }

    /**
     * 调起微信授权登录，结果回到 WXEntryActivity。
     */
    public void login() {
        SendAuth.Req req = new SendAuth.Req();
        // scope and state are fixed values, so every call sends an identical authorization
        // request.
        req.scope = "snsapi_userinfo";
        req.state = "readbook_login";
        api.sendReq(req);
    }

    /**
     * 把微信启动回调页时带来的 intent 交给 SDK 解析，结果回到 handler。
     */
    public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
        // The return value says whether the SDK accepted the intent. The parsed request or
        // response goes to handler rather than coming back from this call.
        return api.handleIntent(intent, handler);
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }

    /**
     * 分享文字
     */
    public void shareText(String text, int scene) {
        WXTextObject textObject = new WXTextObject();
        textObject.text = text;
        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = textObject;
        // The same text also fills the message's description.
        msg.description = text;
        sendMessage("text", msg, scene);
    }

    /**
     * 分享网页：链接、标题、描述和缩略图
     */
    public void shareWeb(String url, String title, String description, Bitmap thumb, int scene) {
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = url;
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = title;
        msg.description = description;
        // The thumbnail is optional, and without one the page is shared with no image.
        if (thumb != null) {
            msg.setThumbImage(thumb);
        }
        sendMessage("webpage", msg, scene);
    }

    private void sendMessage(String type, WXMediaMessage msg, int scene) {
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The tag is the type followed by the millisecond clock, so two requests sent in different
        // milliseconds carry different tags.
        req.transaction = type + System.currentTimeMillis();
        req.message = msg;
        // Only scene 1 selects Moments (timeline); 0 and every other value send to a chat session.
        req.scene = scene == 1 ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
        api.sendReq(req);
    }

    /**
     * 清除登录授权码（登录页关闭时）。
     */
    public void clear() {
        // After this, getCode returns null until a later login stores a new code.
        code = null;
    }
}
