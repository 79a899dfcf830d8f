/*
 * Test screen for third-party login and sharing through the WeChat, QQ and Weibo helper
 * singletons. onCreate initializes each helper and registers the QQ and Weibo login listeners.
 * onLogin sends button clicks to login, user-info and share calls, and onActivityResult forwards
 * results to the QQ and Weibo helpers. All outcomes are written to the single tvInfo view, and
 * each listener switches to the UI thread before writing to it. onStop logs out of QQ every time
 * the screen stops.
 */
package com.ixvavan.readbook.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.ixvavan.readbook.R;
import com.ixvavan.readbook.bean.QQShareInfo;
import com.ixvavan.readbook.bean.WbObject;
import com.ixvavan.readbook.publics.util.QQUtils;
import com.ixvavan.readbook.publics.util.StatusBarUtil;
import com.ixvavan.readbook.publics.util.Utils;
import com.ixvavan.readbook.publics.util.WXUtils;
import com.ixvavan.readbook.publics.util.WbUtils;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WbAuthListener;
import com.sina.weibo.sdk.auth.WbConnectErrorMessage;
import com.tencent.mm.opensdk.diffdev.OAuthErrCode;
import com.tencent.mm.opensdk.diffdev.OAuthListener;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ShareActivity extends AppCompatActivity implements OAuthListener,IWXAPIEventHandler {
    /**
     * The screen's only output: login results, user info, tokens and errors are all written here.
     */
    private TextView tvInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.setStatusBarColor(this,R.color.white);
        setContentView(R.layout.activity_share);

        // Each helper is initialized with this activity before any button can use it. The QQ
        // listener is kept in baseUiListener; the Weibo listener is created inline.
        WXUtils.getInstance().init(this);
        tvInfo = (TextView) findViewById(R.id.tv_info);
        baseUiListener = new BaseUiListener();
        QQUtils.getInstance().init(this).addIUiListener(baseUiListener);
        WbUtils.getInstance().init(this).addWbAuthListener(new SelfWbAuthListener());
    }
    /**
     * Acts on the clicked view's id; an id not listed here does nothing.
     */
    public void onLogin(View view) {
        switch (view.getId()) {
            case R.id.btn_wx:
                WXUtils.getInstance().login();
                break;
            case R.id.btn_qq:
                //调起QQ登录
                QQUtils.getInstance().login();
                break;
            case R.id.btn_wb:
                //调起微博登录
                WbUtils.getInstance().login();
                break;
            case R.id.btn_qq_info:
                //调起QQ获取用户信息
                QQUtils.getInstance().getUserInfo(new IUiListener() {
                    @Override
                    public void onComplete(Object o) {
                        Utils.Log("onComplete-----1");
                        // tvInfo is only written on the UI thread, whichever thread delivers the
                        // callback.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                tvInfo.setText("" + o);
                            }
                        });
                    }

                    @Override
                    public void onError(UiError uiError) {

                    }

                    @Override
                    public void onCancel() {

                    }
                });
                break;
            case R.id.btn_wx_share:
                WXUtils.getInstance().shareText("这是一个漂亮的小狗狗",0);
                break;
            case R.id.btn_qq_share://QQ分享
                share();
                break;
            case R.id.btn_wb_share:
                // Re-initializes the Weibo helper and its share component on every click, then
                // sends a fixed text object.
                WbUtils.getInstance().init(this).initShare().sendMultiMessage(WbObject.getInstance().getTextObj("@示例用户，这是一个很漂亮的小狗，朕甚是喜欢-_-!! #示例用户#http://weibo.example/p/1000000000000000/home?from=page_100505&mod=TAB&is_all=1#place","xxxx","http://www.baidu.com"), null);
                break;
        }

    }

    @Override
    public void onAuthGotQrcode(String s, byte[] bytes) {

    }

    @Override
    public void onQrcodeScanned() {

    }

    @Override
    public void onAuthFinish(OAuthErrCode oAuthErrCode, String s) {

    }

    @Override
    public void onReq(BaseReq baseReq) {

    }

    @Override
    public void onResp(BaseResp baseResp) {

    }

    @Override
    protected void onStop() {
        // The QQ logout runs each time the activity stops, not only when it is destroyed.
        QQUtils.getInstance().logout();
        super.onStop();
    }




    //--------------------------------------登录成功回调处理-----------------------------------
    /**
     * QQ登录回调
     */
    private BaseUiListener baseUiListener;
    /**
     * The QQ and Weibo helpers receive activity results only through these forwarding calls, and
     * those results are what drive the login listeners.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        QQUtils.getInstance().onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
        WbUtils.getInstance().onActivityResult(requestCode, resultCode, data);
    }
    /**
     * Receives the QQ login outcomes for the listener registered in onCreate.
     */
    private class BaseUiListener implements IUiListener {
        @Override
        public void onComplete(Object o) {
            Utils.Log("onComplete-----2");
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                        // A null response and an empty JSONObject both count as failure. Any other
                        // response is cast to JSONObject and treated as success.
                        if (o == null) {
                            tvInfo.setText("返回为空登录失败");
                        } else {
                            JSONObject jsonResponse = (JSONObject) o;
                            if (jsonResponse != null && jsonResponse.length() == 0) {
                                tvInfo.setText("返回为空登录失败");
                            }else{
                                tvInfo.setText("登录成功");
                                doComplete((JSONObject)o);
                            }

                        }
                }
            });
        }

        /**
         * Shows the raw JSON, then passes it to the QQ helper and asks the helper to update the
         * user info.
         */
        protected void doComplete(JSONObject values) {
            tvInfo.setText("" + values);
            QQUtils.getInstance().setInfo(values).updateUserInfo();
        }

        @Override
        public void onError(final UiError e) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                        // Shows the error's code, message and detail together.
                        tvInfo.setText("onError:"+"code:" + e.errorCode + ", msg:"
                                + e.errorMessage + ", detail:" + e.errorDetail);
                }
            });

        }

        @Override
        public void onCancel() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                        tvInfo.setText("onCancel");
                }
            });

        }

    }

    /**
     * 微博登录回调
     */
    private class SelfWbAuthListener implements WbAuthListener {
        /**
         * The Weibo token is shown only when its session is valid.
         */
        @Override
        public void onSuccess(final Oauth2AccessToken token) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (token.isSessionValid()) {
                        tvInfo.setText("" + token);
                    }
                }
            });
            if (token.isSessionValid()) {
                Map<String, String> pramas = new HashMap<>();
                pramas.put("access_token", token.getToken());
                pramas.put("uid", token.getUid());
            }
        }

        @Override
        public void cancel() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    tvInfo.setText("微博cancel");
                }
            });
        }

        @Override
        public void onFailure(final WbConnectErrorMessage errorMessage) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Shows the SDK's error message with a Weibo prefix.
                    tvInfo.setText("微博"+errorMessage.getErrorMessage());
                }
            });

        }
    }


    /**
     * Builds the share content with QQShareInfo.createQQShare(1, false, false) and calls the QQ
     * helper's share method for that kind of content. Each listener only logs the outcome.
     */
    public void share(){
        final QQShareInfo qqShareInfo = QQShareInfo.createQQShare(1,false, false);
        switch (1) {
            case 1://默认
                // The default share passes the title, target URL, summary, image URL, app name and
                // the two QQ Zone flags taken from the built info.
                QQUtils.getInstance().shareDefault(qqShareInfo.getTitle(), qqShareInfo.getTargetUrl(), qqShareInfo.getSummary(), qqShareInfo.getImageUrl(),
                        qqShareInfo.getAppName(), qqShareInfo.isShareQQzone(), qqShareInfo.isHideQQzone(), new IUiListener() {
                            @Override
                            public void onComplete(Object response) {
                                Utils.Log("onComplete: " + " " + response.toString());
                            }

                            @Override
                            public void onError(UiError e) {
                                Utils.Log("onError: " + " " + e.errorMessage);
                            }

                            @Override
                            public void onCancel() {
                                Utils.Log("onCancel: " + " ");
                            }
                        });
                break;
            case 2://分享的是音频
                QQUtils.getInstance().shareAudio(qqShareInfo.getTitle(), qqShareInfo.getTargetUrl(), qqShareInfo.getSummary(), qqShareInfo.getImageUrl(),
                        qqShareInfo.getAppName(), qqShareInfo.isShareQQzone(), qqShareInfo.isHideQQzone(),qqShareInfo.getAudioUrl(), new IUiListener() {
                            @Override
                            public void onComplete(Object response) {
                                Utils.Log("onComplete: " + " " + response.toString());
                            }

                            @Override
                            public void onError(UiError e) {
                                Utils.Log("onError: " + " " + e.errorMessage);
                            }

                            @Override
                            public void onCancel() {
                                Utils.Log("onCancel: " + " ");
                            }
                        });
                break;
            case 6://分享app
                QQUtils.getInstance().shareApp(qqShareInfo.getTitle(), qqShareInfo.getTargetUrl(), qqShareInfo.getSummary(), qqShareInfo.getImageUrl(),
                        qqShareInfo.getAppName(), qqShareInfo.isShareQQzone(), qqShareInfo.isHideQQzone(), new IUiListener() {
                            @Override
                            public void onComplete(Object response) {
                                Utils.Log("onComplete: " + " " + response.toString());
                            }

                            @Override
                            public void onError(UiError e) {
                                Utils.Log("onError: " + " " + e.errorMessage);
                            }

                            @Override
                            public void onCancel() {
                                Utils.Log("onCancel: " + " ");
                            }
                        });
                break;
            case 5://纯图片分享
                QQUtils.getInstance().shareImgOnly(qqShareInfo.getImageUrl(), qqShareInfo.isShareQQzone(), qqShareInfo.isHideQQzone(), new IUiListener() {
                    @Override
                    public void onComplete(Object response) {
                        Utils.Log("onComplete: " + " " + response.toString());
                    }

                    @Override
                    public void onError(UiError e) {
                        Utils.Log("onError: " + " " + e.errorMessage);
                    }

                    @Override
                    public void onCancel() {
                        Utils.Log("onCancel: " + " ");
                    }
                });
                break;
        }
    }
}
