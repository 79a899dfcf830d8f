/*
 * Posts a mobile number as JSON to the /user/smscode endpoint and reports the reply's data string,
 * or null, to an UpdateUi callback. The constructor builds the body and sets the shared
 * GlobalInfo.HttpThread flag. doInBackground submits the request through TaskExecutor and polls
 * the volatile reply field filled by the listener. onPostExecute interprets the JSON envelope.
 * When tag is true, a prompt dialog is shown before the request and closed after it.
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

public class GetCodeAsync extends AsyncTask<Integer, Integer, String> {
    private final String TAG = getClass().getSimpleName();
    private Context context;
    private UpdateUi updateUi;
    public String api_intf = "/user/smscode";// 获取验证码
    private String url = GlobalInfo.base_url + api_intf;
    private String content = "";
    private String currentTimestamp = "";
    private boolean tag = false;
    private volatile String reply = null;

    /**
     * The body is {"mobile": mobile}; a null mobile makes JSONObject.put remove the key, so the
     * body becomes {}.
     */
    public GetCodeAsync(boolean tag, String mobile, Context context,
                        UpdateUi updateUi) {
        this.updateUi = updateUi;
        GlobalInfo.HttpThread = true;
        this.context = context;
        this.tag = tag;
        reply = null;
        try {
            JSONObject body = new JSONObject();
            body.put("mobile", mobile);
            content = body.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected String doInBackground(Integer... params) {
        // The timestamp keeps minutes, seconds and milliseconds, for example 0507004 at
        // 09:05:07.004.
        SimpleDateFormat dateFormater = new SimpleDateFormat("mmssSSS");
        currentTimestamp = dateFormater.format(new Date());
        TaskExecutor mTaskExecutor = new TaskExecutor(context);
        mTaskExecutor
                .execute(new HttpTask(null, url, content, currentTimestamp,
                        new NetReturnListener() {
                            @Override
                            public void netReturn(String msg) {
                                reply = msg;
                            }
                        }, 0));

        int num = 0;

        // Up to 60 rounds of 500 ms, about 30 seconds, before giving up with reply still null.
        while (reply == null && num < 60 && GlobalInfo.HttpThread) {
            // A caught interrupt skips num++, so it extends the wait rather than ending it.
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
        // With the shared flag cleared, the result is ignored and updateUi is not called.
        if (GlobalInfo.HttpThread) {
            if ("1".equals(reply) || reply == null || "".equals(reply)) {
                Utils.Toast(context, "网络异常，点击重新加载");
                updateUi.updateUI(null);
            } else {
                try {
                    Utils.Log("result = " + reply);
                    JSONObject json = new JSONObject(reply);
                    String error = json.optString("error");
                    // An invalid % escape makes decode throw IllegalArgumentException, which the
                    // catch converts to updateUI(null).
                    String message = URLDecoder.decode(json.optString("message"));
                    if ("0".equals(error)) {
                        String da = json.optString("data");
                        Utils.Log(TAG + " da = " + da);
                        if (!Utils.strNullMeans(da)) {
                            // data is passed through as a string; a nested object or array arrives
                            // as its JSON text.
                            updateUi.updateUI(da);
                        } else {
                            // Here the dialog is shown before updateUI(null), so the callback runs
                            // with the dialog already open.
                            Utils.ShowPromptDialog(context, 1, "提示", "数据错误！", "确定");
                            updateUi.updateUI(null);
                        }
                    } else {
                        Utils.ShowPromptDialog(context, 1, "提示", error
                                + "|" + message, "确定");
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
