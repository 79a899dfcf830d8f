/*
 * Loads the bookmark list, optionally filtered by book and chapter, and hands it to an UpdateUi
 * callback as a List of BookmarkInfo. The constructor appends the non-empty ids to the query URL
 * and sets the shared GlobalInfo.HttpThread flag. doInBackground sends the request through
 * TaskExecutor and polls the volatile reply filled by the listener. onPostExecute checks the JSON
 * envelope and converts each array element through BookmarkInfo.setInfo. A prompt dialog opens in
 * onPreExecute and closes in onPostExecute only when tag is true.
 */
package com.ixvavan.readbook.async;

import android.content.Context;
import android.os.AsyncTask;

import com.ixvavan.readbook.bean.BookmarkInfo;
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
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 作用：获取书签列表
 */
public class GetBookmarkListAsync extends AsyncTask<Integer, Integer, String> {
    private Context context;
    private UpdateUi updateUi;
    public String api_intf = "/bookmark/list?";// URL地址；
    private String url = GlobalInfo.base_url + api_intf;
    private String content = "";
    private String currentTimestamp = "";
    private boolean tag = false;
    /**
     * Volatile so the value set in the listener is visible to the polling loop; null means still
     * waiting.
     */
    private volatile String reply = null;

    /**
     * Both ids must be non-null because length() is called on them. An empty id is left out of the
     * query, so with both empty the url ends at the trailing ? of api_intf.
     */
    public GetBookmarkListAsync(boolean tag, String book_id, String chapter_id, Context context, UpdateUi updateUi) {
        this.updateUi = updateUi;
        GlobalInfo.HttpThread = true;
        this.context = context;
        this.tag = tag;
        reply = null;
        if (book_id.length() > 0) {
            url += Utils.appendUrl("book_id", book_id);
        }
        if (chapter_id.length() > 0) {
            url += Utils.appendUrl("chapter_id", chapter_id);
        }
    }

    @Override
    protected String doInBackground(Integer... params) {

        // The stamp holds minutes, seconds and milliseconds only, for example 3456789 at
        // 12:34:56.789.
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
                }, 1));

        int num = 0;

        // Waits at most 60 × 500 ms, about 30 seconds, for the listener to fill reply.
        while (reply == null && num < 60 && GlobalInfo.HttpThread) {
            // An interrupt does not end the wait; it only skips this round's increment.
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
        // Nothing is reported when the shared flag is false. A reply of "1", null or empty shows a
        // toast before reporting null.
        if (GlobalInfo.HttpThread) {
            // Every failure path (network error, server error, bad data or parse exception) calls
            // updateUi with null, as an empty list does.
            if ("1".equals(reply) || reply == null || "".equals(reply)) {
                Utils.Toast(context, "网络异常，点击重新加载");
                updateUi.updateUI(null);
            } else {
                try {

                    Utils.Log("result = " + reply);
                    JSONObject json = new JSONObject(reply);
                    String error = json.optString("error");
                    // decode throws IllegalArgumentException on a bad % escape, and the outer
                    // catch reports null.
                    String message = URLDecoder.decode(json.optString("message"));
                    // A missing error key reads as an empty string, which goes to the error dialog
                    // branch.
                    if ("0".equals(error)) {
                        String da = json.optString("data");
                        Utils.Log("GetBookmarkListAsync da = " + da);
                        if (!Utils.strNullMeans(da)) {
                            // Non-array data makes this constructor throw, and the catch then
                            // reports null.
                            JSONArray array = new JSONArray(da);
                            List<BookmarkInfo> bookmarkList = new ArrayList<>();

                            // An empty array, "[]" or "[ ]" alike, reports null.
                            if (array.length() == 0) {
                                updateUi.updateUI(null);
                            } else if (array != null && array.length() > 0) {
                                for (int i = 0; i < array.length(); i++) {
                                    JSONObject obj = array.optJSONObject(i);
                                    BookmarkInfo bookmarkInfo = new BookmarkInfo();
                                    // optJSONObject yields null for an element that is not an
                                    // object, and that null is what setInfo receives.
                                    bookmarkInfo.setInfo(obj);
                                    bookmarkList.add(bookmarkInfo);
                                }
                                // Called once, after every element has been mapped, with the items
                                // in the server's order.
                                updateUi.updateUI(bookmarkList);

                            }
                        } else {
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
