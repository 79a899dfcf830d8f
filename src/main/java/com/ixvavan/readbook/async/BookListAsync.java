/*
 * Requests the recommended book list for a category from /home/book/list and hands the result to
 * UpdateUi as a BookInfo built from the data object, or null. The constructor assembles the query
 * string: category_id always comes first, and page and sort are added only when given.
 * doInBackground sends an HttpTask and polls the volatile reply filled by its listener.
 * onPostExecute checks the reply against the shared GlobalInfo.HttpThread flag, the
 * network-failure markers and the envelope's error code. The whole list is passed to BookInfo's
 * constructor in one piece; this class does not split it into items.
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

/**
 * 获取推荐书籍列表数据
 */
public class BookListAsync extends AsyncTask<Integer, Integer, String> {

    private final String TAG = this.getClass().getSimpleName();

    private Context context;
    public String api_intf = "/home/book/list";
    private String url = GlobalInfo.base_url + api_intf;
    private String content = "";
    private String currentTimestamp = "";
    private UpdateUi updateUi;
    private boolean tag = false;// tag=true,启动加载弹框

    /**
     * The listener assigns this from another thread and the wait loop reads it; volatile ensures
     * the loop observes the change.
     */
    private volatile String reply = null;// 获取返回的数据

    public BookListAsync(boolean tag, int category_id, int page, int sort, final Context context, UpdateUi updateUi) {
        this.updateUi = updateUi;
        // A shared static switch. Starting any task turns it on, and turning it off elsewhere
        // aborts both the wait and onPostExecute's handling.
        GlobalInfo.HttpThread = true;
        this.context = context;
        this.tag = tag;
        this.reply = null;
        // The first parameter goes through appendUrlFrist and later ones through appendUrl, so
        // this call must stay before the optional parameters.
        url = url + Utils.appendUrlFrist("category_id", category_id);

        // A page of 0 or less leaves page out of the URL entirely.
        if(page>0){
            url = url + Utils.appendUrl("page", page);
        }

        // -1 means no sort. For example, category_id 3, page 2, sort -1 yields only category_id
        // and page, while sort 0 would be appended.
        if(sort!=-1){
            url = url + Utils.appendUrl("sort", sort);
        }
    }

    @Override
    protected String doInBackground(Integer... integers) {
        // 在这里执行耗时的方法
        SimpleDateFormat dateFormater = new SimpleDateFormat("mmssSSS");
        // Minutes, seconds and milliseconds only: 10:59:07.005 gives "5907005".
        currentTimestamp = dateFormater.format(new Date());
        TaskExecutor mExecutor = new TaskExecutor(context);
        mExecutor.execute(new HttpTask(null, url, content, currentTimestamp, new NetReturnListener() {

            public void netReturn(String st) {
                reply = st;
            }
        }, 1));
        int tc = 0;
        // Waits up to 60 rounds of 500 ms (about 30 s) for the listener to fill reply. It leaves
        // early when HttpThread is cleared.
        while (reply == null && tc < 60) {
            if (!GlobalInfo.HttpThread) {
                break;
            }
            try {
                Thread.sleep(500);
                // Counted only after an uninterrupted sleep, so an InterruptedException costs no
                // round of the limit.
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
            // A null reply covers both the roughly 30 s timeout and a cleared flag; both are
            // reported as a network error.
            if ("1".equals(s) || s == null || "".equals(s)) {
                Utils.Toast(context, "网络异常，点击重新加载");
                updateUi.updateUI(null);
            } else {
                try {
                    Utils.Log("result = " + s);
                    JSONObject entity = new JSONObject(s);
                    // Success requires error to be exactly "0"; any other value, including an
                    // absent field (""), shows e + "|" + msg in a dialog.
                    String e = entity.optString("error");
                    String msg = entity.optString("message");
                    msg = URLDecoder.decode(msg);
                    if ("0".equals(e)) {
                        JSONObject da = null;
                        String dd = entity.optString("data");
                        Utils.Log(TAG + " da = " + dd);
                        // Empty data under a success code counts as a data error: a null update
                        // and a dialog.
                        if (!Utils.strNullMeans(dd)) {
                            da = new JSONObject(dd);
                            BookInfo bookInfo =null;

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
                    // Catches JSON syntax errors and failures inside BookInfo's constructor, then
                    // sends null without telling the user.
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
            // Opens the loading prompt, mode 0 with a cancel label, only when tag is true;
            // onPostExecute closes it under the same condition.
            Utils.ShowPromptDialog(context, 0, " ", "", "取消");
        }
    }
}
