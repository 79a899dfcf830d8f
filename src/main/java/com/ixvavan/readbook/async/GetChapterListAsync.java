/*
 * Loads a book's chapter list in the usual AsyncTask stages. onPreExecute may show a cancellable
 * prompt, and doInBackground hands an HttpTask to TaskExecutor and polls the volatile reply until
 * the listener fills it. onPostExecute then closes the prompt, reads the server's
 * error/message/data envelope and calls updateUi once with a list or null. The static
 * GlobalInfo.HttpThread, set true by the constructor, both keeps the polling going and allows the
 * callback.
 */
package com.ixvavan.readbook.async;

import android.content.Context;
import android.os.AsyncTask;

import com.ixvavan.readbook.bean.ChapterInfo;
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
 * 获取一本书的目录，回调 ArrayList<ChapterInfo>，没有章节或出错时为 null
 */
public class GetChapterListAsync extends AsyncTask<Integer, Integer, String> {
    private final String TAG = this.getClass().getSimpleName();
    public String api_intf = "/home/chapter/list";
    private String url = GlobalInfo.base_url + api_intf;
    private String content = "";
    private String currentTimestamp = "";
    private UpdateUi updateUi;
    private Context context;
    private boolean tag = false;
    /**
     * The network listener writes this field and the polling thread reads it, hence volatile; null
     * means no answer has arrived yet.
     */
    private volatile String reply = null;

    public GetChapterListAsync(boolean tag, String book_id, Context context, UpdateUi updateUi) {
        this.updateUi = updateUi;
        GlobalInfo.HttpThread = true;
        this.context = context;
        this.tag = tag;
        reply = null;
        url += Utils.appendUrlFrist("book_id", book_id);
    }

    @Override
    protected String doInBackground(Integer... params) {
        // mmssSSS keeps only minutes, seconds and milliseconds, so 12:34:56.789 gives "3456789".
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
        // Sleeps 500 ms per round for at most 60 rounds, about 30 seconds. An interrupted sleep is
        // logged and not counted, and a timeout leaves reply null, which onPostExecute treats as a
        // network failure.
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
        // If the flag was cleared while waiting, neither the toast nor updateUi runs, so the
        // caller gets no callback at all.
        if (GlobalInfo.HttpThread) {
            if ("1".equals(result) || result == null || "".equals(result)) {
                Utils.Toast(context, "网络异常，点击重新加载");
                updateUi.updateUI(null);
            } else {
                try {
                    Utils.Log("result = " + result);
                    JSONObject json = new JSONObject(result);
                    String error = json.optString("error");
                    // The one-argument decode uses the default charset and throws on a malformed
                    // percent escape. The catch turns that into a null callback, even when error
                    // is "0".
                    String message = URLDecoder.decode(json.optString("message"));
                    if ("0".equals(error)) {
                        String da = json.optString("data");
                        Utils.Log(TAG + " da = " + da);
                        // When strNullMeans accepts da, an empty array is used, so this case
                        // reaches the empty-list branch instead of a parse error.
                        JSONArray array = Utils.strNullMeans(da) ? new JSONArray() : new JSONArray(da);
                        ArrayList<ChapterInfo> list = new ArrayList<ChapterInfo>();
                        for (int i = 0; i < array.length(); i++) {
                            ChapterInfo info = new ChapterInfo();
                            info.setInfo(array.optJSONObject(i));
                            list.add(info);
                        }
                        if (list.isEmpty()) {
                            updateUi.updateUI(null);
                            Utils.ShowPromptDialog(context, 1, "提示", "数据错误！", "确定");
                        } else {
                            updateUi.updateUI(list);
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
