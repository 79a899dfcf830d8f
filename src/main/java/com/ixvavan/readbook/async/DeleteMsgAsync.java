/*
 * Sends a delete request for one message id and reports the outcome to an UpdateUi callback. The
 * constructor builds the JSON body and sets the shared GlobalInfo.HttpThread flag. doInBackground
 * hands the request to a TaskExecutor and polls the volatile reply field that the listener fills.
 * onPostExecute then parses the reply and calls updateUI with the data string, or with null on any
 * failure. When tag is true, onPreExecute opens a prompt dialog and onPostExecute closes it.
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

public class DeleteMsgAsync extends AsyncTask<Integer, Integer, String> {
    private final String TAG = getClass().getSimpleName();
    private Context context;
    private UpdateUi updateUi;
    public String api_intf = "/message/delete";// URL地址；
    private String url = GlobalInfo.base_url + api_intf;
    private String content = "";
    private String currentTimestamp = "";
    private boolean tag = false;
    /**
     * Volatile so the polling loop in doInBackground sees the value the listener writes, whichever
     * thread calls netReturn; null means no answer yet.
     */
    private volatile String reply = null;

    /**
     * The body is a JSON object with one key, so id 42 gives {"id":42}. Setting
     * GlobalInfo.HttpThread to true here re-enables both the wait loop and the result handling for
     * this task.
     */
    public DeleteMsgAsync(boolean tag, int id, Context context, UpdateUi updateUi) {
        this.updateUi = updateUi;
        GlobalInfo.HttpThread = true;
        this.context = context;
        this.tag = tag;
        reply = null;
        try {
            JSONObject body = new JSONObject();
            body.put("id", id);
            content = body.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected String doInBackground(Integer... params) {

        // The pattern mmssSSS keeps only minutes, seconds and milliseconds, so 12:34:56.789
        // becomes 3456789. The value repeats every hour.
        SimpleDateFormat dateFormater = new SimpleDateFormat("mmssSSS");
        currentTimestamp = dateFormater.format(new Date());

        TaskExecutor mTaskExecutor = new TaskExecutor(context);
        mTaskExecutor
                .execute(new HttpTask(
                        null, url, content,
                        currentTimestamp, new NetReturnListener() {

                    @Override
                    public void netReturn(String msg) {
                        reply = msg;
                    }
                }, 0));

        int num = 0;

        // Polls every 500 ms for at most 60 rounds, about 30 seconds. On timeout reply is still
        // null.
        while (reply == null && num < 60 && GlobalInfo.HttpThread) {
            // An interrupt is caught and skips num++, so an interrupted round does not count
            // toward the 60.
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
        if (tag) Utils.closePromptDialog();
        // If the shared flag was cleared in the meantime, nothing below runs and updateUi is never
        // called.
        if (GlobalInfo.HttpThread) {
            // A reply of "1", a null reply (the timeout case) and an empty reply are all handled
            // as a network failure.
            if ("1".equals(reply) || reply == null || "".equals(reply)) {
                Utils.Toast(context, "网络异常，点击重新加载");
                updateUi.updateUI(null);
            } else {
                try {
                    Utils.Log("result = " + reply);
                    JSONObject json = new JSONObject(reply);
                    String error = json.optString("error");
                    // URLDecoder.decode throws IllegalArgumentException on a malformed % escape,
                    // which the catch below turns into updateUI(null).
                    String message = URLDecoder.decode(json.optString("message"));
                    // A missing error key makes optString return an empty string, so the reply
                    // falls to the else branch and the dialog shows only "|" followed by the
                    // message.
                    if ("0".equals(error)) {
                        String da = json.optString("data");
                        Utils.Log(TAG + " da = " + da);
                        if (!Utils.strNullMeans(da))
                            updateUi.updateUI(da);
                        else {
                            updateUi.updateUI(null);
                            Utils.ShowPromptDialog(context, 1, "提示", "数据错误！", "确定");
                        }
                    } else {
                        updateUi.updateUI(null);
                        Utils.ShowPromptDialog(context, 1, "提示", error + "|" + message, "确定");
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
        if (tag) Utils.ShowPromptDialog(context, 0, " ", "", "取消");
    }
}
