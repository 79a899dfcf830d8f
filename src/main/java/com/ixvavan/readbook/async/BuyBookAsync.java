/*
 * Sends a purchase request for a book to /buy/book, with the id in a JSON body instead of the URL,
 * and reports the returned coin value to UpdateUi as a String, or null. The constructor builds the
 * body and raises the shared GlobalInfo.HttpThread flag. doInBackground passes the body to
 * HttpTask with a final argument of 0, where the other tasks pass 1. It then polls for the
 * listener's reply for up to about 30 s. onPostExecute applies the same envelope checks as the
 * fetch tasks.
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
 * 购买书籍
 */
public class BuyBookAsync extends AsyncTask<Integer, Integer, String> {

    private final String TAG = this.getClass().getSimpleName();

    private Context context;
    public String api_intf = "/buy/book";
    private String url = GlobalInfo.base_url + api_intf;
    private String content = "";
    private String currentTimestamp = "";
    private UpdateUi updateUi;
    private boolean tag = false;// tag=true,启动加载弹框

    /**
     * Set from the listener and polled by doInBackground; volatile makes the listener's write
     * visible to the waiting thread.
     */
    private volatile String reply = null;// 获取返回的数据

    public BuyBookAsync(boolean tag, int id, final Context context, UpdateUi updateUi) {
        this.updateUi = updateUi;
        // Shared static flag: it is turned on for every new task, and clearing it elsewhere
        // cancels the wait and the result handling.
        GlobalInfo.HttpThread = true;
        this.context = context;
        this.tag = tag;
        this.reply = null;

        try {
            // For id 42 the body is {"id":42}. If put throws, content stays "" and the request
            // goes out with an empty body.
            JSONObject body = new JSONObject();
            body.put("id", id);
            content = body.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected String doInBackground(Integer... integers) {
        // 在这里执行耗时的方法
        SimpleDateFormat dateFormater = new SimpleDateFormat("mmssSSS");
        // Keeps minutes, seconds and milliseconds: 14:07:09.120 yields "0709120".
        currentTimestamp = dateFormater.format(new Date());
        TaskExecutor mExecutor = new TaskExecutor(context);
        // content carries the JSON body built in the constructor, and the final argument is 0 here
        // instead of 1.
        mExecutor.execute(new HttpTask(null, url, content, currentTimestamp, new NetReturnListener() {

            public void netReturn(String st) {
                reply = st;
            }
        }, 0));
        int tc = 0;
        // Stops when the reply arrives, after 60 half-second sleeps, or at once when the flag is
        // cleared; the last two return null.
        while (reply == null && tc < 60) {
            if (!GlobalInfo.HttpThread) {
                break;
            }
            try {
                Thread.sleep(500);
                // Interrupted sleeps skip this increment, so they do not use up the limit.
                tc += 1;
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        return reply;
    }

    @Override
    protected void onPostExecute(String s) {
        if (tag) {
            Utils.closePromptDialog();
        }
        if (GlobalInfo.HttpThread) {
            // null, "" and "1" all count as a network failure, giving a toast and updateUI(null).
            if ("1".equals(s) || s == null || "".equals(s)) {
                Utils.Toast(context, "网络异常，点击重新加载");
                updateUi.updateUI(null);
            } else {
                try {
                    Utils.Log("result = " + s);
                    JSONObject entity = new JSONObject(s);
                    String e = entity.optString("error");
                    String msg = entity.optString("message");
                    msg = URLDecoder.decode(msg);
                    // Only "0" is success. Any other code, including "" when the field is absent,
                    // is shown to the user as code|message.
                    if ("0".equals(e)) {
                        JSONObject da = null;
                        String dd = entity.optString("data");
                        Utils.Log(TAG + " da = " + dd);
                        if (!Utils.strNullMeans(dd)) {
                            da = new JSONObject(dd);
                            // The callback receives the coin field as a string. It is "" when data
                            // has no coin key, and a non-null "" is not the same as the null sent
                            // on failure.
                            updateUi.updateUI(da.optString("coin"));
                        } else {
                            updateUi.updateUI(null);
                            Utils.ShowPromptDialog(context, 1, "提示", "数据错误！", "确定");
                        }

                    } else {
                        updateUi.updateUI(null);
                        Utils.ShowPromptDialog(context, 1, "提示", e + "|" + msg, "确定");
                    }
                } catch (Exception e) {
                    // Catches malformed JSON in the reply or in data and reports null without any
                    // message.
                    e.printStackTrace();
                    updateUi.updateUI(null);
                }
            }
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (tag) {
            // The loading prompt (mode 0, cancel label) is shown only when tag is true, matching
            // the close in onPostExecute.
            Utils.ShowPromptDialog(context, 0, " ", "", "取消");
        }
    }
}
