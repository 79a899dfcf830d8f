/*
 * Ends the session by sending an empty body to the logout endpoint, then reports the reply's data
 * text or null to the caller. The constructor raises the shared HttpThread flag. doInBackground
 * queues one HttpTask and polls the volatile reply. onPostExecute decodes the envelope on the UI
 * thread.
 */
package com.ixvavan.readbook.async;

import android.content.Context;
import android.os.AsyncTask;

import com.ixvavan.readbook.interfaces.UpdateUi;
import com.ixvavan.readbook.net.HttpTask;
import com.ixvavan.readbook.net.NetReturnListener;
import com.ixvavan.readbook.net.TaskExecutor;
import com.ixvavan.readbook.publics.util.GlobalInfo;
import com.ixvavan.readbook.publics.util.Utils;

import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

/**
 * 功能：退出登录，结束服务器上的会话。没有参数，请求体为空；updateUi 得到 data 字符串或 null。
 */
public class LogoutAsync extends AsyncTask<Integer, Integer, String> {
    private final String TAG = getClass().getSimpleName();
    private Context context;
    private UpdateUi updateUi;
    public String api_intf = "/user/logout";
    private String url = GlobalInfo.base_url + api_intf;
    /**
     * Never assigned after this, so the HttpTask always gets an empty body.
     */
    private String content = "";
    private String currentTimestamp = "";
    private boolean tag = false;
    private volatile String reply = null;

    public LogoutAsync(boolean tag, Context context, UpdateUi updateUi) {
        this.updateUi = updateUi;
        GlobalInfo.HttpThread = true;
        this.context = context;
        this.tag = tag;
        reply = null;
    }

    @Override
    protected String doInBackground(Integer... params) {
        SimpleDateFormat dateFormater = new SimpleDateFormat("mmssSSS");
        // mmssSSS keeps only minutes, seconds and milliseconds: at 09:05:07.042 it yields
        // "0507042", so the value is not unique across hours.
        currentTimestamp = dateFormater.format(new Date());
        TaskExecutor mTaskExecutor = new TaskExecutor(context);
        mTaskExecutor.execute(new HttpTask(null, url, content, currentTimestamp,
                new NetReturnListener() {
                    @Override
                    public void netReturn(String msg) {
                        reply = msg;
                    }
                }, 0));
        int num = 0;
        // The flag is tested in the loop condition, so clearing HttpThread stops the wait within
        // one 500 ms sleep. After 60 sleeps, about 30 s, reply is returned and may still be null.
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
        // When the flag has been cleared, nothing is shown and updateUi is never called, so a
        // caller cannot rely on getting a callback.
        if (GlobalInfo.HttpThread) {
            if ("1".equals(reply) || reply == null || "".equals(reply)) {
                Utils.Toast(context, "网络异常，点击重新加载");
                updateUi.updateUI(null);
            } else {
                try {
                    Utils.Log("result = " + reply);
                    JSONObject json = new JSONObject(reply);
                    String error = json.optString("error");
                    String message = URLDecoder.decode(json.optString("message"));
                    if ("0".equals(error)) {
                        String da = json.optString("data");
                        Utils.Log(TAG + " da = " + da);
                        // A data value that Utils.strNullMeans accepts is reported as null without
                        // a dialog. A server error in the branch below is only logged, never
                        // shown.
                        updateUi.updateUI(Utils.strNullMeans(da) ? null : da);
                    } else {
                        Utils.Log(TAG + " " + error + "|" + message);
                        updateUi.updateUI(null);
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
