/*
 * Receives WeChat's callbacks. handleIntent, applied to the incoming intent, dispatches to onReq
 * or onResp. Both of these report by toast where relevant and always close the screen. An intent
 * that handleIntent rejects closes the screen at once.
 */
package com.ixvavan.readbook.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.ixvavan.readbook.bean.message.WxMessage;
import com.ixvavan.readbook.publics.util.EventBusUtils;
import com.ixvavan.readbook.publics.util.Utils;
import com.ixvavan.readbook.publics.util.WXUtils;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

/**
 * 微信回调页：微信授权登录或分享结束后由微信启动（包名 + .wxapi.WXEntryActivity）。
 * 授权成功时把 code 交给 WXUtils，并通过 EventBus 发出 WxMessage(-1)，登录页收到后去换取 token。
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // handleIntent returns false when the intent is not a WeChat message it accepts; in that
        // case no callback runs to finish the screen, so it is closed here.
        if (!WXUtils.getInstance().init(this).handleIntent(getIntent(), this)) {
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes getIntent return this newer callback instead of the one that first
        // launched the activity.
        setIntent(intent);
        if (!WXUtils.getInstance().init(this).handleIntent(intent, this)) {
            finish();
        }
    }

    @Override
    public void onReq(BaseReq baseReq) {
        // Requests coming from WeChat are not handled; the screen just closes.
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        if (resp.getType() == ConstantsAPI.COMMAND_SENDAUTH) {
            if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
                // The cast holds because COMMAND_SENDAUTH responses are SendAuth.Resp. The code is
                // stored before the event is posted, so whoever receives WxMessage(-1) can already
                // read it.
                WXUtils.getInstance().setCode(((SendAuth.Resp) resp).code);
                EventBusUtils.post(new WxMessage(-1));
            } else if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
                Utils.Toast(getApplicationContext(), "取消登录");
            } else {
                Utils.Toast(getApplicationContext(), "登录失败");
            }
        } else if (resp.getType() == ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX) {
            if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
                Utils.Toast(getApplicationContext(), "分享成功");
            } else if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
                Utils.Toast(getApplicationContext(), "取消分享");
            } else {
                Utils.Toast(getApplicationContext(), "分享失败");
            }
        }
        finish();
    }
}
