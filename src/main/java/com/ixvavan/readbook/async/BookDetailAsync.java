/*
 * Loads a book's detail from /home/book/detail by numeric id and delivers a BookDetail, or null,
 * through the UpdateUi callback. The constructor builds the URL and raises GlobalInfo.HttpThread.
 * doInBackground submits an HttpTask and waits in 500 ms steps, up to 60 of them, for the
 * listener's reply. onPostExecute maps a missing or failed reply, an error code, empty data or a
 * parse exception to null, and maps success to a filled BookDetail. All tasks share the HttpThread
 * flag, so clearing it stops this task's wait and drops its result.
 */
package com.ixvavan.readbook.async;

import android.content.Context;
import android.os.AsyncTask;

import com.ixvavan.readbook.bean.BookDetail;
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
 * 获取书籍详情
 */
public class BookDetailAsync extends AsyncTask<Integer, Integer, String> {

    private final String TAG = this.getClass().getSimpleName();

    private Context context;
    public String api_intf = "/home/book/detail";
    private String url = GlobalInfo.base_url + api_intf;
    private String content = "";
    private String currentTimestamp = "";
    private UpdateUi updateUi;
    private boolean tag = false;// tag=true,启动加载弹框

    /**
     * The listener sets this field and doInBackground polls it. volatile lets the polling thread
     * see the assignment, and null stands for no reply yet.
     */
    private volatile String reply = null;// 获取返回的数据

    public BookDetailAsync(boolean tag, int id, final Context context, UpdateUi updateUi) {
        this.updateUi = updateUi;
        // Any newly built task sets this shared static flag back to true, including one started
        // after another part of the app cleared it.
        GlobalInfo.HttpThread = true;
        this.context = context;
        this.tag = tag;
        this.reply = null;

        url = url + Utils.appendUrlFrist("id", id);
    }

    @Override
    protected String doInBackground(Integer... integers) {
        // 在这里执行耗时的方法
        SimpleDateFormat dateFormater = new SimpleDateFormat("mmssSSS");
        // For example, 08:05:03.042 formats as "0503042": two digits each for minutes and seconds,
        // then three for milliseconds.
        currentTimestamp = dateFormater.format(new Date());
        TaskExecutor mExecutor = new TaskExecutor(context);
        mExecutor.execute(new HttpTask(null, url, content, currentTimestamp, new NetReturnListener() {

            public void netReturn(String st) {
                reply = st;
            }
        }, 1));
        int tc = 0;
        // Exits when the reply arrives, after 60 sleeps of 500 ms (about 30 s), or when the shared
        // flag is cleared; in the last two cases null is returned.
        while (reply == null && tc < 60) {
            if (!GlobalInfo.HttpThread) {
                break;
            }
            try {
                Thread.sleep(500);
                // This is skipped when the sleep is interrupted, so interruptions lengthen the
                // wait instead of shortening it.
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
            // null, "" and "1" are all handled the same way here: a retry toast and
            // updateUI(null).
            if ("1".equals(s) || s == null || "".equals(s)) {
                Utils.Toast(context, "网络异常，点击重新加载");
                updateUi.updateUI(null);
            } else {
                try {
                    Utils.Log("result = " + s);
                    JSONObject entity = new JSONObject(s);
                    // Only the exact string "0" counts as success. A missing field reads as "" and
                    // is shown as "|message" in the error dialog.
                    String e = entity.optString("error");
                    String msg = entity.optString("message");
                    msg = URLDecoder.decode(msg);
                    if ("0".equals(e)) {
                        JSONObject da = null;
                        String dd = entity.optString("data");
                        Utils.Log(TAG + " da = " + dd);
                        // The data field is read as a string and parsed again as its own JSON
                        // object before it becomes a BookDetail.
                        if (!Utils.strNullMeans(dd)) {
                            da = new JSONObject(dd);
                            BookDetail bookDetail =null;
                            if(da != null){
                                bookDetail = new BookDetail();
                                bookDetail.setInfo(da);
                            }
                            updateUi.updateUI(bookDetail);
                        } else {
                            updateUi.updateUI(null);
                            Utils.ShowPromptDialog(context, 1, "提示", "数据错误！", "确定");
                        }

                    } else {
                        updateUi.updateUI(null);
                        Utils.ShowPromptDialog(context, 1, "提示", e + "|" + msg, "确定");
                    }
                } catch (Exception e) {
                    // JSON parse failures and any exception from BookDetail.setInfo end here with
                    // a silent null update.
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
            // Runs on the UI thread before doInBackground, so the dialog is visible while the
            // request is pending.
            Utils.ShowPromptDialog(context, 0, " ", "", "取消");
        }
    }
}
