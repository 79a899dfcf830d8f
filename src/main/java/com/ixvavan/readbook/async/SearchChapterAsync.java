/*
 * Searches the chapters of one book for a keyword and reports the page count together with the
 * parsed SearchChapterInfo. The constructor places keyword, book id and page in the URL and raises
 * the shared HttpThread flag. doInBackground submits the HttpTask with an empty body and polls the
 * volatile reply. onPostExecute parses the error/message/data envelope. Every outcome handled
 * after the flag check ends in an updateUI call, with null for all failures.
 */
package com.ixvavan.readbook.async;

import android.content.Context;
import android.os.AsyncTask;

import com.ixvavan.readbook.bean.SearchChapterInfo;
import com.ixvavan.readbook.interfaces.UpdateUi;
import com.ixvavan.readbook.net.HttpTask;
import com.ixvavan.readbook.net.NetReturnListener;
import com.ixvavan.readbook.net.TaskExecutor;
import com.ixvavan.readbook.publics.util.GlobalInfo;
import com.ixvavan.readbook.publics.util.Utils;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

/**
 * 在一本书的章节中搜索关键字，回调 Object[]{Integer 总页数, SearchChapterInfo}，出错时为 null
 */
public class SearchChapterAsync extends AsyncTask<Integer, Integer, String> {
    private final String TAG = this.getClass().getSimpleName();
    public String api_intf = "/search/chapter";
    private String url = GlobalInfo.base_url + api_intf;
    private String content = "";
    private String currentTimestamp = "";
    private UpdateUi updateUi;
    private Context context;
    private boolean tag = false;
    private volatile String reply = null;

    public SearchChapterAsync(boolean tag, String keyWord, String bookId, int page, Context context, UpdateUi updateUi) {
        this.updateUi = updateUi;
        GlobalInfo.HttpThread = true;
        this.context = context;
        this.tag = tag;
        reply = null;
        // A null keyword becomes "", so the kw parameter is always present, though possibly empty.
        // If encoding fails, the unencoded text is kept.
        String kw = keyWord == null ? "" : keyWord;
        try {
            // 关键字多为中文，编码后放进地址
            kw = URLEncoder.encode(kw, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Unlike the album search, page is appended even when it is 0, and bookId is not
        // URL-encoded in this constructor.
        url += Utils.appendUrlFrist("kw", kw) + Utils.appendUrl("book_id", bookId) + Utils.appendUrl("page", page);
    }

    @Override
    protected String doInBackground(Integer... params) {
        SimpleDateFormat dateFormater = new SimpleDateFormat("mmssSSS");
        currentTimestamp = dateFormater.format(new Date());
        TaskExecutor executor = new TaskExecutor(context);
        executor.execute(new HttpTask(null, url, content, currentTimestamp, new NetReturnListener() {
            @Override
            public void netReturn(String result) {
                reply = result;
            }
        }, 1));
        int num = 0;
        // The loop polls every 500 ms for at most 60 rounds, about 30 seconds. A cleared
        // HttpThread ends it early, and reply may then still be null.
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
    protected void onPostExecute(String result) {
        if (tag) {
            Utils.closePromptDialog();
        }
        if (GlobalInfo.HttpThread) {
            // A null result after the loop means no reply within about 30 seconds; it is shown as
            // a network error and reported as null.
            if ("1".equals(result) || result == null || "".equals(result)) {
                Utils.Toast(context, "网络异常，点击重新加载");
                updateUi.updateUI(null);
            } else {
                try {
                    Utils.Log("result = " + result);
                    JSONObject json = new JSONObject(result);
                    String error = json.optString("error");
                    String message = URLDecoder.decode(json.optString("message"));
                    if ("0".equals(error)) {
                        String da = json.optString("data");
                        Utils.Log(TAG + " da = " + da);
                        if (!Utils.strNullMeans(da)) {
                            SearchChapterInfo info = new SearchChapterInfo();
                            info.setInfo(new JSONObject(da));
                            // Index 0 holds the page count read from the parsed info and index 1
                            // the info itself. The count is taken after setInfo has filled it in;
                            // reading it before would miss the server's value.
                            Object[] objects = {info.getPage_count(), info};
                            updateUi.updateUI(objects);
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
        if (tag) {
            Utils.ShowPromptDialog(context, 0, " ", "", "取消");
        }
    }
}
