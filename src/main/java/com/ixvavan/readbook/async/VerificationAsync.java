/*
 * Sends a mobile number and its verification code to the server and reports the reply's data
 * field, as a raw string, to an UpdateUi callback, or null on failure. The constructor builds a
 * JSON body with both values and raises the shared GlobalInfo.HttpThread flag. doInBackground
 * sends it through a TaskExecutor and polls the volatile reply set by the listener. onPostExecute
 * closes the optional dialog and evaluates the reply on the main thread.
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

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能：手机验证码验证
 */
public class VerificationAsync extends AsyncTask<Integer, Integer, String> {
    private final String TAG = getClass().getSimpleName();

    public String api_intf = "/user/mobile";
    /**
     * Built once from base_url at construction; both inputs travel in the body, not the URL.
     */
    private String url = GlobalInfo.base_url + api_intf;
    private String content = "";
    private String currentTimestamp = "";
    private boolean tag = false;
    /**
     * The listener thread sets it and the polling worker reads it, hence volatile.
     */
    private volatile String reply = null;
    private UpdateUi updateUi;

    private Context context;

    /**
     * @param tag     是否显示加载界面
     * @param mobile  mobile 手机号
     * @param code    code 验证码
     * @param context 查看上下文
     * @param uu      更新就界面的接口
     */
    public VerificationAsync(boolean tag, String mobile, String code, Context context, UpdateUi uu) {
        super();
        this.updateUi = uu;
        // The wait and the result handling both require this shared static flag to stay true.
        GlobalInfo.HttpThread = true;
        this.context = context;
        this.tag = tag;
        this.reply = null;
        try {
            JSONObject body = new JSONObject();
            // Both values go into one object, e.g. mobile "m" and code "c" give the keys mobile
            // and code with those strings. A null argument leaves its key out.
            body.put("mobile", mobile);
            body.put("code", code);
            content = body.toString();
        } catch (JSONException e) {
            // If building fails, content remains "" and is sent as is.
            e.printStackTrace();
        }
    }

    /**
     * Blocks this worker until the listener sets reply, the flag drops, or 60 polls of 500 ms (about
     * 30 s) pass. A timeout returns null.
     */
    @Override
    protected String doInBackground(Integer... params) {
        SimpleDateFormat dateFormater = new SimpleDateFormat("mmssSSS");
        // The mmssSSS stamp is sent alongside the body, for example "0503042" at 08:05:03.042.
        currentTimestamp = dateFormater.format(new Date());// 当前的时间戳
        TaskExecutor executor = new TaskExecutor(context);
        executor.execute(new HttpTask(null, url, content, currentTimestamp,
                new NetReturnListener() {
                    @Override
                    public void netReturn(String msg) {
                        reply = msg;
                    }
                }, 0));
        int num = 0;
        // The wait ends when the listener delivers a reply, when the flag is cleared, or after 60
        // sleeps.
        while (reply == null && num < 60 && GlobalInfo.HttpThread == true) {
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
        // If the flag was cleared meanwhile, the caller gets no callback at all.
        if (GlobalInfo.HttpThread) {
            // A null from the timeout, an empty string and "1" all count as network failure and
            // yield null.
            if ("1".equals(reply) || reply == null || "".equals(reply)) {
                Utils.Toast(context, "网络异常，点击重新加载");
                updateUi.updateUI(null);
            } else {
                try {
                    Utils.Log("result = " + reply);
                    JSONObject json = new JSONObject(reply);
                    // Only the exact string "0" means success; a missing error key reads as "" and
                    // fails. The message is URL-decoded before it is shown.
                    String error = json.optString("error");// 0 正常返回 ， 非0
                    // 错误返回
                    String message = URLDecoder.decode(json.optString("message"));
                    if ("0".equals(error)) {
                        String da = json.optString("data");
                        Utils.Log(TAG + " da = " + da);
                        if (!Utils.strNullMeans(da)) {
                            // The data field reaches the caller as a raw string; interpreting it
                            // is the callback's job.
                            updateUi.updateUI(da);
                        } else {
                            updateUi.updateUI(null);
                            Utils.ShowPromptDialog(context, 1, "提示", "数据错误！", "确定");
                        }
                    } else {
                        updateUi.updateUI(null);
                        // Displays the server code and decoded message joined by a bar.
                        Utils.ShowPromptDialog(context, 1, "提示", error + "|" + message, "确定");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Unparseable replies and other exceptions end in a null callback without a
                    // prompt.
                    updateUi.updateUI(null);
                }
            }
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // When tag is set, the dialog is shown on the main thread before the request starts.
        if (tag)
            Utils.ShowPromptDialog(context, 0, " ", "", "取消");
    }
}
