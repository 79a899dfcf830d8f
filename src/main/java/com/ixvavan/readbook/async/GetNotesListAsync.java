/*
 * Fetches notes filtered by book and/or chapter. The constructor builds the query, doInBackground
 * sends an HttpTask through TaskExecutor and polls the volatile reply for up to about 30 seconds,
 * and onPostExecute checks the server's error code and turns the data array into NotesInfo
 * objects. The static GlobalInfo.HttpThread, set true by the constructor, keeps the wait going and
 * gates the callback.
 */
package com.ixvavan.readbook.async;

import android.content.Context;
import android.os.AsyncTask;

import com.ixvavan.readbook.bean.NotesInfo;
import com.ixvavan.readbook.interfaces.UpdateUi;
import com.ixvavan.readbook.net.HttpTask;
import com.ixvavan.readbook.net.NetReturnListener;
import com.ixvavan.readbook.net.TaskExecutor;
import com.ixvavan.readbook.publics.util.GlobalInfo;
import com.ixvavan.readbook.publics.util.Utils;

import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 作用：获取笔记列表（按章节分组），没有笔记或出错时回调 null
 */
public class GetNotesListAsync extends AsyncTask<Integer, Integer, String> {
    private Context context;
    private UpdateUi updateUi;
    public String api_intf = "/note/list?";// URL地址；
    private String url = GlobalInfo.base_url + api_intf;
    private String content = "";
    private String currentTimestamp = "";
    private boolean tag = false;
    /**
     * The listener fills this on the network thread; it is volatile so that the polling thread
     * sees the write.
     */
    private volatile String reply = null;

    /**
     * 空字符串的 id 不加入请求
     */
    public GetNotesListAsync(boolean tag, String book_id, String chapter_id, Context context, UpdateUi updateUi) {
        this.updateUi = updateUi;
        GlobalInfo.HttpThread = true;
        this.context = context;
        this.tag = tag;
        reply = null;
        // The path already ends in "?", so both ids go through appendUrl. With both ids null or
        // empty, the request goes to the bare "/note/list?".
        if (book_id != null && book_id.length() > 0) {
            url += Utils.appendUrl("book_id", book_id);
        }
        if (chapter_id != null && chapter_id.length() > 0) {
            url += Utils.appendUrl("chapter_id", chapter_id);
        }
    }

    @Override
    protected String doInBackground(Integer... params) {
        SimpleDateFormat dateFormater = new SimpleDateFormat("mmssSSS");
        // Keeps only minutes, seconds and milliseconds; for example, 12:34:56.789 becomes
        // "3456789".
        currentTimestamp = dateFormater.format(new Date());
        TaskExecutor mTaskExecutor = new TaskExecutor(context);
        mTaskExecutor.execute(new HttpTask(null, url, content, currentTimestamp, new NetReturnListener() {
            @Override
            public void netReturn(String msg) {
                reply = msg;
            }
        }, 1));
        int num = 0;
        // At most 60 counted 500 ms sleeps. An interrupted sleep is not counted, and a timeout
        // leaves reply null for the failure branch.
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
        // If the flag was cleared in the meantime, the caller gets no callback.
        if (GlobalInfo.HttpThread) {
            if ("1".equals(reply) || reply == null || "".equals(reply)) {
                Utils.Toast(context, "网络异常，点击重新加载");
                updateUi.updateUI(null);
            } else {
                try {
                    Utils.Log("result = " + reply);
                    JSONObject json = new JSONObject(reply);
                    String error = json.optString("error");
                    // A malformed percent escape here throws into the catch and yields null, even
                    // when error is "0".
                    String message = URLDecoder.decode(json.optString("message"));
                    if ("0".equals(error)) {
                        String da = json.optString("data");
                        Utils.Log("GetNotesListAsync da = " + da);
                        if (!Utils.strNullMeans(da)) {
                            // Data is parsed with new JSONArray, so data holding an object or
                            // other non-array text throws and ends in the catch's null.
                            JSONArray array = new JSONArray(da);
                            ArrayList<NotesInfo> notesList = new ArrayList<>();
                            for (int i = 0; i < array.length(); i++) {
                                NotesInfo notesInfo = new NotesInfo();
                                notesInfo.setInfo(array.optJSONObject(i));
                                notesList.add(notesInfo);
                            }
                            // An empty array gives null without the dialog. Null therefore means
                            // either no notes or a failure, and only failures show a prompt.
                            updateUi.updateUI(notesList.isEmpty() ? null : notesList);
                        } else {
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
