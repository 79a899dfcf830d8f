/*
 * Fetches a book list from /book/list, optionally for a given page, and passes a BookInfo built
 * from the data object, or null, to UpdateUi. The constructor adds page only when it is positive
 * and raises the shared GlobalInfo.HttpThread flag. doInBackground submits an HttpTask and waits
 * up to about 30 s for its listener to fill the reply. onPostExecute treats a missing reply, an
 * error code, empty data or any exception as null. The data object goes to BookInfo in one piece,
 * with no per-item parsing here.
 */
package com.ixvavan.readbook.async;

import android.content.Context;
import android.os.AsyncTask;

import com.ixvavan.readbook.bean.BookInfo;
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

public class BuyBookListAsync extends AsyncTask<Integer, Integer, String> {

    private final String TAG = this.getClass().getSimpleName();

    private Context context;
    public String api_intf = "/book/list";
    private String url = GlobalInfo.base_url + api_intf;
    private String content = "";
    private String currentTimestamp = "";
    private UpdateUi updateUi;
    private boolean tag = false;// tag=true,启动加载弹框

    /**
     * The listener writes this and the polling loop reads it; volatile makes the write visible
     * across threads, and null means nothing received yet.
     */
    private volatile String reply = null;// 获取返回的数据

    public BuyBookListAsync(boolean tag, int page, final Context context, UpdateUi updateUi) {
        this.updateUi = updateUi;
        // The same static flag is used by every task; clearing it aborts this task's wait and
        // skips onPostExecute's handling.
        GlobalInfo.HttpThread = true;
        this.context = context;
        this.tag = tag;
        this.reply = null;
        // page is the only possible parameter, so it goes through appendUrlFrist. With page 0 or
        // less the URL stays the bare endpoint with no query.
        if(page>0){
            url = url + Utils.appendUrlFrist("page", page);
        }
    }

    @Override
    protected String doInBackground(Integer... integers) {
        // 在这里执行耗时的方法
        SimpleDateFormat dateFormater = new SimpleDateFormat("mmssSSS");
        // Only minutes, seconds and milliseconds are kept; 09:45:00.007 becomes "4500007".
        currentTimestamp = dateFormater.format(new Date());
        TaskExecutor mExecutor = new TaskExecutor(context);
        mExecutor.execute(new HttpTask(null, url, content, currentTimestamp, new NetReturnListener() {

            public void netReturn(String st) {
                reply = st;
            }
        }, 1));
        int tc = 0;
        // Returns as soon as the reply is set, after 60 rounds of 500 ms, or when the shared flag
        // is false; timeouts and cancels leave null.
        while (reply == null && tc < 60) {
            if (!GlobalInfo.HttpThread) {
                break;
            }
            try {
                // Not reached when sleep is interrupted, so an interruption does not shorten the
                // overall wait.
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
        if (GlobalInfo.HttpThread) {
            // A null, empty or "1" reply gets a retry toast and a null update without parsing.
            if ("1".equals(s) || s == null || "".equals(s)) {
                Utils.Toast(context, "网络异常，点击重新加载");
                updateUi.updateUI(null);
            } else {
                try {
                    Utils.Log("result = " + s);
                    JSONObject entity = new JSONObject(s);
                    // A missing error field reads as "", which fails the "0" test and shows the
                    // error dialog.
                    String e = entity.optString("error");
                    String msg = entity.optString("message");
                    msg = URLDecoder.decode(msg);
                    if ("0".equals(e)) {
                        JSONObject da = null;
                        String dd = entity.optString("data");
                        Utils.Log(TAG + " da = " + dd);
                        // Success with empty data is still treated as an error: a null update and
                        // a data-error dialog.
                        if (!Utils.strNullMeans(dd)) {
                            da = new JSONObject(dd);
                            BookInfo bookInfo = null;
                            if(da != null){
                                bookInfo = new BookInfo(da);
                            }

                            updateUi.updateUI(bookInfo);
                        } else {
                            updateUi.updateUI(null);
                            Utils.ShowPromptDialog(context, 1, "提示", "数据错误！", "确定");
                        }

                    } else {
                        updateUi.updateUI(null);
                        Utils.ShowPromptDialog(context, 1, "提示", e + "|" + msg, "确定");
                    }
                } catch (Exception e) {
                    // Parse errors and exceptions from BookInfo's constructor end in a silent null
                    // update.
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
            // Runs before doInBackground on the UI thread; the prompt appears only when tag is
            // true and is closed in onPostExecute under the same test.
            Utils.ShowPromptDialog(context, 0, " ", "", "取消");
        }
    }
}
