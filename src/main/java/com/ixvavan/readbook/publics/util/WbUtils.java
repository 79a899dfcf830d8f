/*
 * A lazily created single instance holds Weibo SDK login and share state for one Activity. init
 * must come first: it stores the Activity and installs the SDK with the app's auth info, and later
 * init calls are ignored until clear resets the Activity. Login runs through addWbAuthListener,
 * then login, then onActivityResult forwarding the SSO result. Sharing needs initShare before any
 * sendMultiMessage, and doResultIntent passes the share outcome back. clear drops every held
 * object.
 */
package com.ixvavan.readbook.publics.util;

import android.app.Activity;
import android.content.Intent;

import com.ixvavan.readbook.bean.Constants;
import com.sina.weibo.sdk.WbSdk;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WbAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.share.WbShareCallback;
import com.sina.weibo.sdk.share.WbShareHandler;

public class WbUtils implements Constants{
    private static WbUtils mWbUtils;
    private WbUtils(){}
    public static WbUtils getInstance(){
        if(mWbUtils==null){
            mWbUtils=new WbUtils();
        }
        return mWbUtils;
    }

    private AuthInfo mAuthInfo;//封装微博配置的验证信息
    private SsoHandler mSsoHandler;//单点登录客户端的集成，定义入口
    private Activity activity;
    private WbAuthListener wbAuthListener;//验证回调
    private WbShareHandler shareHandler;

    /**
     * 初始化验证配置
     * @param newActivity
     */
    public WbUtils init(Activity newActivity){
        // Only the first Activity passed is kept; a new one is taken only after clear sets
        // activity back to null.
        if(activity==null){
            activity=newActivity;
            // AuthInfo bundles the app key, the redirect URL and the comma-separated permission
            // scopes requested at authorization. WbSdk.install registers it with the SDK.
            mAuthInfo=new AuthInfo(activity, "YOUR_WEIBO_APP_KEY", "http://redirect.example/callback",
                    "email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");
            WbSdk.install(activity, mAuthInfo);
        }
        return mWbUtils;
    }

    /**
     * 验证回调
     * @param wbAuthListener
     * @return
     */
    public WbUtils addWbAuthListener(WbAuthListener wbAuthListener){
        this.wbAuthListener=wbAuthListener;
        return mWbUtils;
    }

    /**
     * 登陆
     */
    public WbUtils login(){
        // The SSO handler is built once from the stored Activity, so init must have run first.
        // Without a listener from addWbAuthListener, no authorization starts.
        if (mSsoHandler == null) {
            mSsoHandler = new SsoHandler(activity);
        }
        if (wbAuthListener!=null){
            mSsoHandler.authorize(wbAuthListener);
        }
        return mWbUtils;
    }

    /**
     * Must be called from the Activity's onActivityResult so the SSO handler can deliver the
     * authorization result to the listener. It does nothing before login has created the handler.
     */
    public WbUtils onActivityResult(int requestCode, int resultCode, Intent data){
        if (mSsoHandler!=null){
            mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
        return mWbUtils;
    }

    /**
     * Creates and registers the share handler once. Every sendMultiMessage overload uses
     * shareHandler without a null check, so this must run first.
     */
    public WbUtils initShare(){
        if (shareHandler==null) {
            shareHandler =new WbShareHandler(activity);
            shareHandler.registerApp();
        }
        return mWbUtils;
    }

    /**
     * 第三方应用发送请求消息到微博，唤起微博分享界面。
     */
    public void sendMultiMessage(TextObject textObject, ImageObject imageObject) {
        WeiboMultiMessage weiboMessage = new WeiboMultiMessage();//初始化微博的分享消息
        weiboMessage.textObject = textObject;
        weiboMessage.imageObject = imageObject;
        // The flag passed to shareMessage is whether the Weibo client is installed, as reported by
        // WbSdk.isWbInstall.
        if (WbSdk.isWbInstall(activity)) {//安装微博客户端
            shareHandler.shareMessage(weiboMessage, true);
        } else {//未安装微博客户端
            shareHandler.shareMessage(weiboMessage, false);
        }
    }

    public void sendMultiMessage(TextObject textObject, ImageObject imageObject, WebpageObject mediaObject) {
        WeiboMultiMessage weiboMessage = new WeiboMultiMessage();//初始化微博的分享消息
        weiboMessage.textObject = textObject;
        weiboMessage.imageObject = imageObject;
        weiboMessage.mediaObject = mediaObject;
        if (WbSdk.isWbInstall(activity)) {//安装微博客户端
            shareHandler.shareMessage(weiboMessage, true);
        } else {//未安装微博客户端
            shareHandler.shareMessage(weiboMessage, false);
        }
    }

    public void sendMultiMessage(WebpageObject mediaObject) {
        WeiboMultiMessage weiboMessage = new WeiboMultiMessage();//初始化微博的分享消息
        weiboMessage.mediaObject = mediaObject;
        if (WbSdk.isWbInstall(activity)) {//安装微博客户端
            shareHandler.shareMessage(weiboMessage, true);
        } else {//未安装微博客户端
            shareHandler.shareMessage(weiboMessage, false);
        }
    }

    /**
     * Hands the share result intent to the handler, which reports it through wbShareCallback. This
     * is skipped if initShare has not run or intent is null.
     */
    public WbUtils doResultIntent(Intent intent, WbShareCallback wbShareCallback){
        if (shareHandler!=null && intent!=null){
            shareHandler.doResultIntent(intent, wbShareCallback);
        }
        return mWbUtils;
    }

    /**
     * 清除
     */
    public void clear(){
        // Releases the Activity and every SDK object, so init, login and initShare must run again
        // before further use.
        mAuthInfo=null;
        activity=null;
        mSsoHandler=null;
        wbAuthListener=null;
        shareHandler=null;
    }

    public String getUserInfoUrl(String access_token,String uid){
        // Builds the users/show request on GlobalInfo.wb_api_url, with access_token appended first
        // through appendUrlFrist and uid after it through appendUrl.
        StringBuilder url=new StringBuilder(GlobalInfo.wb_api_url + "/2/users/show.json")
                .append(Utils.appendUrlFrist("access_token",access_token))
                .append(Utils.appendUrl("uid",uid));
        return url.toString();
    }


}
