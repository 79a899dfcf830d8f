/*
 * Asks the server to create a gift for a book and returns the gift link from the reply. The
 * constructor turns book_id into the JSON body and raises the shared HttpThread flag.
 * doInBackground sends the body once through a TaskExecutor and polls reply. onPostExecute closes
 * the dialog, then extracts data.url. Failures produce a toast or dialog plus updateUI(null).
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
 * 发起赠书：为一本书生成一个赠书码，回报带 code 的赠书链接（失败为 null）
 */
public class SendPresentAsync extends AsyncTask<Integer, Integer, String> {

    private final String TAG = this.getClass().getSimpleName();

    private Context context;
    public String api_intf = "/book/gift/send";
    private String url = GlobalInfo.base_url + api_intf;
    private String content = "";
    private String currentTimestamp = "";
    private UpdateUi updateUi;
    private boolean tag = false;// tag=true,启动加载弹框

    private volatile String reply = null;// 获取返回的数据

    public SendPresentAsync(boolean tag, int book_id, final Context context, UpdateUi updateUi) {
        this.updateUi = updateUi;
        GlobalInfo.HttpThread = true;
        this.context = context;
        this.tag = tag;
        this.reply = null;

        try {
            JSONObject body = new JSONObject();
            // Only book_id is sent. If building the body fails, the request goes out with an empty
            // content string.
            body.put("book_id", book_id);
            content = body.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected String doInBackground(Integer... integers) {
        // 在这里执行耗时的方法
        SimpleDateFormat dateFormater = new SimpleDateFormat("mmssSSS");
        // At 14:02:09.350 the pattern gives "0209350": the hour is dropped.
        currentTimestamp = dateFormater.format(new Date());
        TaskExecutor mExecutor = new TaskExecutor(context);
        mExecutor.execute(new HttpTask(null, url, content, currentTimestamp, new NetReturnListener() {

            // Runs when the HTTP task finishes; writing reply ends the polling loop below at its
            // next check.
            public void netReturn(String st) {
                reply = st;
            }
        }, 0));
        int tc = 0;
        // 每 500 ms 查看一次，最多 60 次（约 30 秒）
        while (reply == null && tc < 60) {
            // The flag is checked before each sleep, so clearing HttpThread elsewhere ends the
            // wait within one round, and reply may still be null then.
            if (!GlobalInfo.HttpThread) {
                break;
            }
            try {
                Thread.sleep(500);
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
        // If the flag is false here, the reply is discarded with no callback, even when a reply
        // did arrive.
        if (GlobalInfo.HttpThread) {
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
                    if ("0".equals(e)) {
                        String dd = entity.optString("data");
                        Utils.Log(TAG + " da = " + dd);
                        if (!Utils.strNullMeans(dd)) {
                            // optString gives "" when data has no url key, so a success can report
                            // an empty string rather than null.
                            updateUi.updateUI(new JSONObject(dd).optString("url"));
                        } else {
                            updateUi.updateUI(null);
                            Utils.ShowPromptDialog(context, 1, "提示", "数据错误！", "确定");
                        }
                    } else {
                        updateUi.updateUI(null);
                        Utils.ShowPromptDialog(context, 1, "提示", e + "|" + msg, "确定");
                    }
                } catch (Exception e) {
                    // Malformed JSON in either the envelope or data, or a bad escape in message,
                    // lands here and reports null with no dialog.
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
            Utils.ShowPromptDialog(context, 0, " ", "", "取消");
        }
    }
}
