/*
 * Requests the user's coin value and passes the reply's data string to an UpdateUi callback, or
 * null on failure. The constructor only stores its arguments and sets the shared
 * GlobalInfo.HttpThread flag. doInBackground sends the request through TaskExecutor and waits for
 * the listener to fill the volatile reply. onPostExecute reads the JSON envelope. When tag is
 * true, a prompt dialog surrounds the call.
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

public class GetCoinAsync extends AsyncTask<Integer, Integer, String> {
    private final String TAG = getClass().getSimpleName();
    private Context context;
    private UpdateUi updateUi;
    public String api_intf = "/user/coin";// URL地址；
    private String url = GlobalInfo.base_url + api_intf;
    private String content = "";
    private String currentTimestamp = "";
    private boolean tag = false;
    /**
     * Volatile so the loop in doInBackground sees the listener's write; null until a response
     * arrives.
     */
    private volatile String reply = null;

    /**
     * Takes no request parameters: url is the bare endpoint and content stays empty.
     */
    public GetCoinAsync(boolean tag, Context context, UpdateUi updateUi) {
        this.updateUi = updateUi;
        GlobalInfo.HttpThread = true;
        this.context = context;
        this.tag = tag;
        reply = null;
    }

    @Override
    protected String doInBackground(Integer... params) {

        // Minutes, seconds and milliseconds only, so 12:34:56.789 yields 3456789.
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

        // Polls every 500 ms for up to 60 counted rounds, about 30 seconds, stopping early once
        // reply is set or GlobalInfo.HttpThread is false. On timeout reply stays null.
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
        if (tag) Utils.closePromptDialog();
        // Nothing is reported if the shared flag was cleared before the result arrived.
        if (GlobalInfo.HttpThread) {
            // "1", null and empty replies are all treated as a network failure.
            if ("1".equals(reply) || reply == null || "".equals(reply)) {

                Utils.Toast(context, "网络异常，点击重新加载");
                updateUi.updateUI(null);
            } else {
                try {
                    Utils.Log("result = " + reply);
                    JSONObject json = new JSONObject(reply);
                    String error = json.optString("error");
                    // A malformed % escape throws here, and the catch reports null.
                    String message = URLDecoder.decode(json.optString("message"));
                    if ("0".equals(error)) {
                        String da = json.optString("data");
                        Utils.Log(TAG + " da = " + da);
                        // Any non-empty data value is passed on unparsed; a numeric 12 arrives as
                        // the text "12".
                        if (!Utils.strNullMeans(da))
                            updateUi.updateUI(da);
                        else {
                            updateUi.updateUI(null);
                            Utils.ShowPromptDialog(context, 1, "提示", "数据错误！", "确定");
                        }
                    } else {
                        updateUi.updateUI(null);
                        Utils.ShowPromptDialog(context, 1, "提示",
                                error + "|" + message, "确定");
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
