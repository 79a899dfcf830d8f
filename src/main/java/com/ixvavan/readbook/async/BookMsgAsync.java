/*
 * Fetches the comments for a book from /comment/book/good and delivers them to UpdateUi as a List
 * of LeaveMsg, or null. Unlike the single-object tasks, the data field is parsed as a JSON array
 * and walked element by element. The constructor adds book_id to the URL and sets the shared
 * GlobalInfo.HttpThread flag. doInBackground waits for the HttpTask listener's reply for up to
 * about 30 s. Each failure path (no reply, an error code, empty data or an exception) reaches the
 * callback as null.
 */
package com.ixvavan.readbook.async;

import android.content.Context;
import android.os.AsyncTask;

import com.ixvavan.readbook.bean.LeaveMsg;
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
 * 获取书籍评论信息
 */
public class BookMsgAsync extends AsyncTask<Integer, Integer, String> {

    private final String TAG = this.getClass().getSimpleName();

    private Context context;
    public String api_intf = "/comment/book/good";
    private String url = GlobalInfo.base_url + api_intf;
    private String content = "";
    private String currentTimestamp = "";
    private UpdateUi updateUi;
    private boolean tag = false;// tag=true,启动加载弹框

    /**
     * Filled by the NetReturnListener callback and read by the polling loop. volatile carries the
     * write across threads, and null means no reply yet.
     */
    private volatile String reply = null;// 获取返回的数据

    public BookMsgAsync(boolean tag, int book_id, final Context context, UpdateUi updateUi) {
        this.updateUi = updateUi;
        // This static flag is shared by all these tasks; clearing it from anywhere ends the wait
        // below and silences onPostExecute.
        GlobalInfo.HttpThread = true;
        this.context = context;
        this.tag = tag;
        this.reply = null;

        // book_id is the only query parameter, so it is added with appendUrlFrist.
        url = url + Utils.appendUrlFrist("book_id", book_id);
    }

    @Override
    protected String doInBackground(Integer... integers) {
        // 在这里执行耗时的方法
        SimpleDateFormat dateFormater = new SimpleDateFormat("mmssSSS");
        // Formats only minutes, seconds and milliseconds: 21:00:30.500 becomes "0030500".
        currentTimestamp = dateFormater.format(new Date());
        TaskExecutor mExecutor = new TaskExecutor(context);
        mExecutor.execute(new HttpTask(null, url, content, currentTimestamp, new NetReturnListener() {

            public void netReturn(String st) {
                reply = st;
            }
        }, 1));
        int tc = 0;
        // Up to 60 checks 500 ms apart. The loop stops on a reply, when the count runs out, or at
        // once when the shared flag is off.
        while (reply == null && tc < 60) {
            if (!GlobalInfo.HttpThread) {
                break;
            }
            try {
                Thread.sleep(500);
                // Runs only after a full sleep, so an interrupted sleep does not count toward the
                // 60 rounds.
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
            // No reply, an empty reply and the literal "1" are all treated as a network problem,
            // giving a toast and a null update.
            if ("1".equals(s) || s == null || "".equals(s)) {
                Utils.Toast(context, "网络异常，点击重新加载");
                updateUi.updateUI(null);
            } else {
                try {
                    Utils.Log("result = " + s);
                    JSONObject entity = new JSONObject(s);
                    // optString gives "" when error is missing, which does not equal "0" and so
                    // leads to the error dialog.
                    String e = entity.optString("error");
                    String msg = entity.optString("message");
                    msg = URLDecoder.decode(msg);
                    if ("0".equals(e)) {
                        JSONArray da = null;
                        String dd = entity.optString("data");
                        Utils.Log(TAG + " da = " + dd);
                        if (!Utils.strNullMeans(dd)) {
                            // data must be a JSON array here; an object or other text throws and
                            // is handled by the catch below.
                            da = new JSONArray(dd);
                            List<LeaveMsg> leaveMsgs = null;

                            // An empty array leaves leaveMsgs null, so the callback cannot tell
                            // "no comments" apart from a failure.
                            if(da != null && da.length()> 0){
                                leaveMsgs = new ArrayList<LeaveMsg>();
                                for(int i = 0;i<da.length();i++){
                                    // optJSONObject returns null for elements that are not
                                    // objects, and those are skipped. For example, [{...}, 5,
                                    // {...}] yields a list of two LeaveMsg.
                                    JSONObject jsonObject = da.optJSONObject(i);
                                    if(jsonObject != null){
                                        LeaveMsg leaveMsg = new LeaveMsg();
                                        leaveMsg.setInfo(jsonObject);
                                        leaveMsgs.add(leaveMsg);
                                    }
                                }
                            }
                            updateUi.updateUI(leaveMsgs);
                        } else {
                            updateUi.updateUI(null);
                            Utils.ShowPromptDialog(context, 1, "提示", "数据错误！", "确定");
                        }

                    } else {
                        updateUi.updateUI(null);
                        Utils.ShowPromptDialog(context, 1, "提示", e + "|" + msg, "确定");
                    }
                } catch (Exception e) {
                    // Any parse error or setInfo exception gives a null update with no dialog.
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
            // Shown on the UI thread before the background work starts; it is closed in
            // onPostExecute when tag is true.
            Utils.ShowPromptDialog(context, 0, " ", "", "取消");
        }
    }
}
