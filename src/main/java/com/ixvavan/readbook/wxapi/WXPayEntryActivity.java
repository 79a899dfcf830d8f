/*
 * onCreate and onNewIntent are inherited, so the same handleIntent dispatch reaches this onResp.
 * It handles only payment results and closes the screen for every response type.
 */
package com.ixvavan.readbook.wxapi;

import com.ixvavan.readbook.publics.util.GlobalInfo;
import com.ixvavan.readbook.publics.util.Utils;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;

/**
 * 微信支付回调页：MyAccountActivity 发出 PayReq 后由微信启动（包名 + .wxapi.WXPayEntryActivity），
 * 收到结果的方式与 WXEntryActivity 相同。支付成功时把 GlobalInfo.buyCoin 加进 GlobalInfo.myCoin；
 * 关闭后 MyAccountActivity.onResume 显示新余额。
 */
public class WXPayEntryActivity extends WXEntryActivity {

    @Override
    public void onResp(BaseResp resp) {
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
                // The local coin balance grows only on ERR_OK; a cancelled or failed payment
                // leaves it as it was.
                GlobalInfo.myCoin += GlobalInfo.buyCoin;
                Utils.Toast(getApplicationContext(), "支付成功，获得" + GlobalInfo.buyCoin + "阅读币");
            } else if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
                Utils.Toast(getApplicationContext(), "取消支付");
            } else {
                Utils.Toast(getApplicationContext(), "支付失败");
            }
        }
        finish();
    }
}
