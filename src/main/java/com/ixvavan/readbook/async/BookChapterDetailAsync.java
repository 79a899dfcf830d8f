/*
 * Fetches one chapter's detail from /home/chapter/detail and passes a ChapterDetail, or null on
 * any failure, to the UpdateUi callback. The constructor appends the id to the URL and raises the
 * shared GlobalInfo.HttpThread flag. onPreExecute can show a prompt dialog, and doInBackground
 * submits an HttpTask and polls until its listener stores the reply. onPostExecute then closes the
 * dialog and reads the JSON envelope's error, message and data fields. If HttpThread is cleared
 * elsewhere, the wait ends early and onPostExecute skips the callback entirely.
 */
package com.ixvavan.readbook.async;

import android.content.Context;
import android.os.AsyncTask;

import com.ixvavan.readbook.bean.ChapterDetail;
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
 * 获取章节详情
 */
public class BookChapterDetailAsync extends AsyncTask<Integer, Integer, String> {

    private final String TAG = this.getClass().getSimpleName();

    private Context context;
    public String api_intf = "/home/chapter/detail";
    private String url = GlobalInfo.base_url + api_intf;
    private String content = "";
    private String currentTimestamp = "";
    private UpdateUi updateUi;
    private boolean tag = false;// tag=true,启动加载弹框

    /**
     * The HttpTask listener writes this and the polling loop reads it; volatile makes a write from
     * the listener's thread visible to the loop. Null means no answer has arrived yet.
     */
    private volatile String reply = null;// 获取返回的数据

    public BookChapterDetailAsync(boolean tag, String id, final Context context, UpdateUi updateUi) {
        this.updateUi = updateUi;
        // This is a static flag shared by every task of this kind. Setting it here re-arms waiting
        // for all of them, and clearing it anywhere cancels both this task's wait and its result
        // handling.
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
        // The pattern mmssSSS keeps only minutes, seconds and milliseconds, so 12:34:56.789
        // becomes "3456789"; the value goes to HttpTask with the request.
        currentTimestamp = dateFormater.format(new Date());
        TaskExecutor mExecutor = new TaskExecutor(context);
        mExecutor.execute(new HttpTask(null, url, content, currentTimestamp, new NetReturnListener() {

            public void netReturn(String st) {
                reply = st;
            }
        }, 1));
        int tc = 0;
        // Checks for the reply every 500 ms, at most 60 times (about 30 s). On timeout or a
        // cleared flag, reply is still null.
        while (reply == null && tc < 60) {
            if (!GlobalInfo.HttpThread) {
                break;
            }
            try {
                Thread.sleep(500);
                // tc only grows after a full sleep. An interrupt jumps to the catch without
                // counting, so interrupted rounds do not use up the 60-round limit.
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
            // A reply of "1", null (timeout or cancel) or an empty string counts as a network
            // failure. It produces a toast and a null update, and no JSON is parsed.
            if ("1".equals(s) || s == null || "".equals(s)) {
                Utils.Toast(context, "网络异常，点击重新加载");
                updateUi.updateUI(null);
            } else {
                try {
                    Utils.Log("result = " + s);
                    JSONObject entity = new JSONObject(s);
                    String e = entity.optString("error");
                    String msg = entity.optString("message");
                    // The one-argument decode uses the platform default charset. The decoded text
                    // is only shown in the dialog when error is not "0".
                    msg = URLDecoder.decode(msg);
                    // optString returns "" for a missing key, so a reply without an error field
                    // goes to the error dialog branch.
                    if ("0".equals(e)) {
                        JSONObject da = null;
                        String dd = entity.optString("data");
                        Utils.Log(TAG + " da = " + dd);
                        // A success code with empty data still ends in a null update plus a
                        // data-error dialog.
                        if (!Utils.strNullMeans(dd)) {
                            da = new JSONObject(dd);
                            ChapterDetail chapterDetail = new ChapterDetail();
                            chapterDetail.setInfo(da);
                            updateUi.updateUI(chapterDetail);
                        } else {
                            updateUi.updateUI(null);
                            Utils.ShowPromptDialog(context, 1, "提示", "数据错误！", "确定");
                        }

                    } else {
                        updateUi.updateUI(null);
                        Utils.ShowPromptDialog(context, 1, "提示", e + "|" + msg, "确定");
                    }
                } catch (Exception e) {
                    // Non-JSON replies and malformed data land here, and the callback gets null
                    // with no dialog or toast.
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
            // Shows a mode-0 prompt with only a cancel label; onPostExecute closes it when tag is
            // true.
            Utils.ShowPromptDialog(context, 0, " ", "", "取消");
        }
    }
}
