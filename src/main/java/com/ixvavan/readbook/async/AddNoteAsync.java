/*
 * Sends a note to "/note/add" and passes the server's data string to the UpdateUi callback, or
 * null on failure. The request body holds the chapter id, the selected text and the note.
 * doInBackground hands the request to TaskExecutor with a listener that fills reply, then polls
 * that field until it is set, about 30 seconds pass, or GlobalInfo.HttpThread is cleared.
 * onPostExecute runs on the UI thread, closes the dialog that onPreExecute opened when tag is
 * true, and parses the reply.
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
 * Description: 添加笔记之请求代码
 */
@SuppressWarnings("deprecation")
public class AddNoteAsync extends AsyncTask<Integer, Integer, String> {
    private final String TAG = getClass().getSimpleName();
    private Context context;
    private boolean tag = false;
    /**
     * The field is volatile because the listener writes it on another thread while doInBackground
     * polls it.
     */
    private volatile String reply = null;
    public String api_intf = "/note/add";
    private String url = GlobalInfo.base_url + api_intf;
    private String content = "";
    private String currentTimestamp = "";
    private UpdateUi updateUi;

    /**
     * @param chapter_id 笔记所在章节
     * @param text       划选的原文
     * @param note       笔记内容
     */
    public AddNoteAsync(boolean tag, String chapter_id, String text, String note, Context context, UpdateUi updateUi) {
        this.updateUi = updateUi;
        // This flag is shared by every request. Clearing it anywhere stops this task's polling and
        // makes onPostExecute skip everything, including the callback.
        GlobalInfo.HttpThread = true;
        this.context = context;
        this.tag = tag;
        reply = null;
        try {
            JSONObject object = new JSONObject();
            object.put("chapter_id", chapter_id);
            object.put("text", text);
            object.put("note", note);
            // If building the JSON fails, content stays empty and the request is sent with an
            // empty body.
            content = object.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected String doInBackground(Integer... arg0) {
        // The pattern is minutes, seconds and milliseconds, so 12:34:56.789 gives "3456789"; the
        // same value comes round again every hour.
        SimpleDateFormat dateFormater = new SimpleDateFormat("mmssSSS");
        currentTimestamp = dateFormater.format(new Date());
        new TaskExecutor(context).execute(
                new HttpTask(null, url, content, currentTimestamp, new NetReturnListener() {
                    @Override
                    public void netReturn(String result) {
                        reply = result;
                    }
                }, 0));
        int num = 0;
        // Polls every 500 ms, at most 60 times, so the task waits about 30 seconds. An interrupted
        // sleep is logged and the loop continues without counting that round.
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
        if (tag) {
            Utils.closePromptDialog();
        }
        // When the flag has been cleared, no dialog, toast or updateUI call follows, so the caller
        // hears nothing back.
        if (GlobalInfo.HttpThread) {
            // A reply of "1", null or empty is treated as a network failure; anything else must be
            // a JSON object carrying "error" and "message".
            if (!"1".equals(reply) && reply != null && !"".equals(reply)) {
                try {
                    Utils.Log("result = " + reply);
                    JSONObject json = new JSONObject(reply);
                    String error = json.optString("error");
                    // The single-argument decode uses the platform's default charset.
                    String message = URLDecoder.decode(json.optString("message"));
                    // Only an error value of "0" counts as success; a missing key reads as "" and
                    // leads to the error dialog.
                    if ("0".equals(error)) {
                        String da = json.optString("data");
                        Utils.Log(TAG + " da = " + da);
                        if (!Utils.strNullMeans(da)) {
                            // The raw data string is passed on, and the caller parses it.
                            updateUi.updateUI(da);
                        } else {
                            updateUi.updateUI(null);
                            Utils.ShowPromptDialog(context, 1, "提示", "数据错误！", "确定");
                        }
                    } else {
                        updateUi.updateUI(null);
                        Utils.ShowPromptDialog(context, 1, "提示", error + "|" + message, "确定");
                    }
                } catch (Exception e) {
                    // A reply that is not valid JSON still ends in updateUI(null).
                    e.printStackTrace();
                    updateUi.updateUI(null);
                }
            } else {
                Utils.Toast(context, "网络异常，点击重新加载");
                updateUi.updateUI(null);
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
