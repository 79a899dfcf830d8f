/*
 * Lets ShareView show a share dialog and then sends content to WeChat, QQ, QQ Zone or Weibo
 * through the WXUtils, QQUtils and WbUtils singletons. showShareDialog only maps the picked option
 * back to a view method. The view then calls the matching share method here with its own content.
 * Each share method initialises its helper with the given Activity before sharing, and the
 * constructor registers the presenter on the view.
 */
package com.ixvavan.readbook.presenter;

import android.app.Activity;
import android.content.Context;

import com.ixvavan.readbook.interfaces.UpdateUi;
import com.ixvavan.readbook.mode.ShareModel;
import com.ixvavan.readbook.publics.util.DialogUtils;
import com.ixvavan.readbook.publics.util.QQUtils;
import com.ixvavan.readbook.publics.util.WXUtils;
import com.ixvavan.readbook.publics.util.WbUtils;
import com.ixvavan.readbook.view.ShareView;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WbAuthListener;
import com.sina.weibo.sdk.auth.WbConnectErrorMessage;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

public class SharePresenter implements BasePresenter {
    private ShareView shareView  ;
    private ShareModel shareModel ;
    public SharePresenter(ShareView shareView){
        this.shareView = shareView ;
        shareModel = new ShareModel();
        shareView .setPersenter(this);
    }

    /**
     * The context goes only to the dialog; nothing is shared until the view acts on the chosen
     * number.
     */
    public void showShareDialog(Context context){
        DialogUtils.showShareDailog(context, new UpdateUi() {
            @Override
            public void updateUI(Object ob) {
                // The dialog result must be an Integer. A null result throws on unboxing, and
                // values other than 1 to 5 are ignored.
                // 1 calls shareWeiXin, 2 shareWeiXinF, 3 shareQQ, 4 shareQQZone and 5 shareWeiBo.
                switch ((Integer) ob){
                    case 1:
                        shareView .shareWeiXin();
                        break;
                    case 2:
                        shareView .shareWeiXinF();
                        break;
                    case 3:
                        shareView .shareQQ();
                        break;
                    case 4:

                        shareView .shareQQZone();
                        break;
                    case 5:
                        shareView .shareWeiBo();
                        break;
                }

            }
        });
    }

    /**
     * 分享到微信
     * @param activity
     * @param text
     */
    public void shareWX(Activity activity , String text){
        // Both WeChat methods call shareText on the same helper and differ only in the second
        // argument, which is 0 here and 1 in shareWXF.
        WXUtils.getInstance() .init(activity).shareText(text ,0);
    }
    /**
     * 分享到微信
     * @param activity
     * @param text
     */
    public void shareWXF(Activity activity , String text){
        WXUtils.getInstance() .init(activity).shareText(text ,1);
    }

    /**
     * 分享到QQ
     * @param activity
     * @param title
     * @param targetUrl
     * @param summary
     * @param imageUrl
     * @param appName
     */
    public void shareQQ(Activity activity , String title , String targetUrl , String summary , String imageUrl , String appName){
        // The first of the two boolean flags is false here and true in shareQQZone; that is the
        // only difference between the two calls.
        QQUtils.getInstance() .init(activity).shareDefault(title, targetUrl, summary, imageUrl, appName, false, false, new IUiListener() {
            @Override
            public void onComplete(Object o) {

            }

            @Override
            public void onError(UiError uiError) {

            }

            @Override
            public void onCancel() {

            }
        });
    }

    /**
     * 分享道QQ空间
     * @param activity
     * @param title
     * @param targetUrl
     * @param summary
     * @param imageUrl
     * @param appName
     */
    public void shareQQZone(Activity activity , String title , String targetUrl , String summary , String imageUrl , String appName){
        // This is the same call as shareQQ except that the first flag is true.
        QQUtils.getInstance() .init(activity).shareDefault(title, targetUrl, summary, imageUrl, appName, true, false, new IUiListener() {
            @Override
            public void onComplete(Object o) {

            }

            @Override
            public void onError(UiError uiError) {

            }

            @Override
            public void onCancel() {

            }
        });
    }

    /**
     * 分享到微博
     */
    public void shareWeiBo(Activity activity , TextObject textObject , ImageObject imageObject){
        // The chain runs init, then initShare, then addWbAuthListener, so the helper is prepared
        // and has a listener before sendMultiMessage sends the text and image objects.
        WbUtils.getInstance() .init(activity).initShare().addWbAuthListener(new WbAuthListener() {
            @Override
            public void onSuccess(Oauth2AccessToken oauth2AccessToken) {

            }

            @Override
            public void cancel() {

            }

            @Override
            public void onFailure(WbConnectErrorMessage wbConnectErrorMessage) {

            }
        }) .sendMultiMessage(textObject ,imageObject);
    }

}
