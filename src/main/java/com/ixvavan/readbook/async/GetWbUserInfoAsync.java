/*
 * Fetches a Weibo profile in the same three stages as the other tasks: an optional prompt, a
 * background thread that sends an HttpTask and polls the volatile reply for up to about 30
 * seconds, and a UI-thread step that reads the reply. The reply is Weibo's JSON rather than the
 * app's envelope, so success is decided by the absence of error_code instead of error "0".
 */
package com.ixvavan.readbook.async;

import android.content.Context;
import android.os.AsyncTask;

import com.ixvavan.readbook.bean.WbInfo;
import com.ixvavan.readbook.interfaces.UpdateUi;
import com.ixvavan.readbook.net.HttpTask;
import com.ixvavan.readbook.net.NetReturnListener;
import com.ixvavan.readbook.net.TaskExecutor;
import com.ixvavan.readbook.publics.util.GlobalInfo;
import com.ixvavan.readbook.publics.util.Utils;
import com.ixvavan.readbook.publics.util.WbUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

/**
 * 功能：用微博授权的 access_token 和 uid 取微博用户资料（users/show，地址由
 * WbUtils.getUserInfoUrl 拼出，主机为 GlobalInfo.wb_api_url）。返回的是微博的原始 JSON，
 * 不是本应用的信封；updateUi 得到 WbInfo，出错得到 null。
 */
public class GetWbUserInfoAsync extends AsyncTask<Integer, Integer, String> {
    private final String TAG = getClass().getSimpleName();
    private Context context;
    private UpdateUi updateUi;
    private String url = "";
    private String content = "";
    private String currentTimestamp = "";
    private boolean tag = false;
    private volatile String reply = null;

    public GetWbUserInfoAsync(boolean tag, String access_token, String uid, Context context, UpdateUi updateUi) {
        this.updateUi = updateUi;
        GlobalInfo.HttpThread = true;
        this.context = context;
        this.tag = tag;
        reply = null;
        // The whole URL, including the token and uid, comes from WbUtils; content stays empty.
        url = WbUtils.getInstance().getUserInfoUrl(access_token, uid);
    }

    @Override
    protected String doInBackground(Integer... params) {
        SimpleDateFormat dateFormater = new SimpleDateFormat("mmssSSS");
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
        // Up to 60 counted 500 ms sleeps; interrupted sleeps are not counted, and clearing
        // GlobalInfo.HttpThread ends the wait early.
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
        // With the flag cleared, no callback is made.
        if (GlobalInfo.HttpThread) {
            // A reply of exactly "1" is read as a network failure before any parsing.
            if ("1".equals(reply) || reply == null || "".equals(reply)) {
                Utils.Toast(context, "网络异常，点击重新加载");
                updateUi.updateUI(null);
            } else {
                try {
                    Utils.Log(TAG + " result = " + reply);
                    JSONObject json = new JSONObject(reply);
                    // 出错时微博返回 error_code 和 error
                    if (json.has("error_code")) {
                        Utils.ShowPromptDialog(context, 1, "提示", json.optString("error_code")
                                + "|" + json.optString("error"), "确定");
                        updateUi.updateUI(null);
                    } else {
                        // No field is checked on success: any JSON object without error_code
                        // becomes a WbInfo. Text that is not a JSON object throws in the
                        // JSONObject constructor and yields null.
                        updateUi.updateUI(new WbInfo(json));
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
