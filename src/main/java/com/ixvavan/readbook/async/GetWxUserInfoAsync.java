/*
 * Fetches a WeChat user profile. The constructor builds the query from the token and openid,
 * doInBackground sends it through TaskExecutor and polls the volatile reply for up to about 30
 * seconds, and onPostExecute reads WeChat's own JSON instead of the app's envelope. The static
 * GlobalInfo.HttpThread, set true by the constructor, keeps the wait going and gates the callback.
 */
package com.ixvavan.readbook.async;

import android.content.Context;
import android.os.AsyncTask;

import com.ixvavan.readbook.bean.WxInfo;
import com.ixvavan.readbook.interfaces.UpdateUi;
import com.ixvavan.readbook.net.HttpTask;
import com.ixvavan.readbook.net.NetReturnListener;
import com.ixvavan.readbook.net.TaskExecutor;
import com.ixvavan.readbook.publics.util.GlobalInfo;
import com.ixvavan.readbook.publics.util.Utils;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

/**
 * 功能：用 access_token 和 openid 取微信用户资料（微信开放平台 sns/userinfo，
 * 主机为 GlobalInfo.wx_api_url）。返回的是微信的原始 JSON，不是本应用的信封；
 * updateUi 得到 WxInfo.UserInfo，出错得到 null。
 */
public class GetWxUserInfoAsync extends AsyncTask<Integer, Integer, String> {
    private final String TAG = getClass().getSimpleName();
    private Context context;
    private UpdateUi updateUi;
    public String api_intf = "/sns/userinfo";
    private String url = GlobalInfo.wx_api_url + api_intf;
    private String content = "";
    private String currentTimestamp = "";
    private boolean tag = false;
    private volatile String reply = null;

    public GetWxUserInfoAsync(boolean tag, String access_token, String openid, Context context, UpdateUi updateUi) {
        this.updateUi = updateUi;
        GlobalInfo.HttpThread = true;
        this.context = context;
        this.tag = tag;
        reply = null;
        // access_token is the first query parameter and openid follows; both are appended as
        // given, and content stays empty.
        url = url + Utils.appendUrlFrist("access_token", access_token)
                + Utils.appendUrl("openid", openid);
    }

    @Override
    protected String doInBackground(Integer... params) {
        SimpleDateFormat dateFormater = new SimpleDateFormat("mmssSSS");
        // Keeps only minutes, seconds and milliseconds: 12:34:56.789 becomes "3456789".
        currentTimestamp = dateFormater.format(new Date());
        TaskExecutor mTaskExecutor = new TaskExecutor(context);
        mTaskExecutor.execute(new HttpTask(null, url, content, currentTimestamp,
                new NetReturnListener() {
                    @Override
                    public void netReturn(String msg) {
                        reply = msg;
                    }
                }, 2));
        int num = 0;
        // At most 60 counted 500 ms sleeps; interrupted sleeps are not counted, and a timeout
        // leaves reply null.
        while (reply == null && num < 60 && GlobalInfo.HttpThread) {
            try {
                Thread.sleep(500);
                num++;
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        return reply;
    }

    @Override
    protected void onPostExecute(String reply) {
        if (tag)
            Utils.closePromptDialog();
        // If the flag was cleared while waiting, the caller gets no callback.
        if (GlobalInfo.HttpThread) {
            if ("1".equals(reply) || reply == null || "".equals(reply)) {
                Utils.Toast(context, "网络异常，点击重新加载");
                updateUi.updateUI(null);
            } else {
                try {
                    Utils.Log(TAG + " result = " + reply);
                    JSONObject json = new JSONObject(reply);
                    // 出错时微信返回 errcode 和 errmsg
                    if (json.has("errcode") && json.optInt("errcode") != 0) {
                        Utils.ShowPromptDialog(context, 1, "提示", json.optString("errcode")
                                + "|" + json.optString("errmsg"), "确定");
                        updateUi.updateUI(null);
                    } else {
                        // The whole object is handed to WxInfo.UserInfo without field checks; a
                        // reply that is not a JSON object throws earlier and ends in the catch
                        // with null.
                        updateUi.updateUI(new WxInfo.UserInfo(json));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    updateUi.updateUI(null);
                }
            }
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (tag)
            Utils.ShowPromptDialog(context, 0, " ", "", "取消");
    }
}
