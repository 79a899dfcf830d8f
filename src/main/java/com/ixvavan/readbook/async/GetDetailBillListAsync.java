/*
 * Fetches one page of the user's bill entries and passes the page count and the parsed entries to
 * an UpdateUi callback. The page number goes into the query string. doInBackground sends the
 * request through TaskExecutor and waits on the volatile reply set by the listener. onPostExecute
 * unpacks the data object into a page count and a list of BillInfo. Any failure reports null
 * instead. The shared GlobalInfo.HttpThread flag, set in the constructor, gates both the wait and
 * the handling.
 */
package com.ixvavan.readbook.async;

import android.content.Context;
import android.os.AsyncTask;

import com.ixvavan.readbook.bean.BillInfo;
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
 * 作用：获取账单明细
 */
public class GetDetailBillListAsync extends AsyncTask<Integer, Integer, String> {
    private final String TAG = getClass().getSimpleName();
    private Context context;
    private UpdateUi updateUi;
    public String api_intf = "/user/bill";// URL地址；
    private String url = GlobalInfo.base_url + api_intf;
    private String content = "";
    private String currentTimestamp = "";
    private boolean tag = false;
    private volatile String reply = null;

    /**
     * page is added to url through Utils.appendUrlFrist; content stays empty.
     */
    public GetDetailBillListAsync(boolean tag, int page, Context context, UpdateUi updateUi) {
        this.updateUi = updateUi;
        GlobalInfo.HttpThread = true;
        this.context = context;
        this.tag = tag;
        reply = null;
        url += Utils.appendUrlFrist("page", page);
    }

    @Override
    protected String doInBackground(Integer... params) {

        // The stamp repeats hourly because only mmssSSS is kept, for example 0507004 at
        // 09:05:07.004.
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

        // Waits in 500 ms steps for up to 60 counted rounds, about 30 seconds. An interrupt skips
        // the count, and the loop ends early when reply is set or the shared flag is cleared.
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
        // If the shared flag is false, the result is dropped without calling updateUi.
        if (GlobalInfo.HttpThread) {
            // A reply of "1", null or empty leads to a toast and updateUI(null).
            if ("1".equals(reply) || reply == null || "".equals(reply)) {

                Utils.Toast(context, "网络异常，点击重新加载");
                updateUi.updateUI(null);
            } else {
                try {
                    Utils.Log("result = " + reply);
                    JSONObject json = new JSONObject(reply);
                    String error = json.optString("error");
                    // decode throws IllegalArgumentException on a bad % escape, which the catch
                    // handles.
                    String message = URLDecoder.decode(json.optString("message"));
                    if ("0".equals(error)) {
                        String da = json.optString("data");
                        Utils.Log(TAG + " da = " + da);
                        if (!Utils.strNullMeans(da)) {
                            // data must be a JSON object; an array or plain text throws here, and
                            // the catch reports null.
                            JSONObject data = new JSONObject(da);
                            // page_count reads as 0 when the key is missing.
                            int pageCount = data.optInt("page_count");
                            // A missing or non-array list yields null, which leaves billInfos
                            // empty rather than failing.
                            JSONArray jsonArray = data.optJSONArray("list");
                            ArrayList<BillInfo> billInfos = new ArrayList<>();
                            if (jsonArray != null && jsonArray.length() > 0) {
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject jo = jsonArray.optJSONObject(i);
                                    BillInfo info = new BillInfo();
                                    info.setId(jo.optInt("id"));
                                    info.setDatetime(jo.optString("datetime"));
                                    info.setContent(jo.optString("content"));
                                    // optDouble gives NaN when coin is missing or not numeric.
                                    info.setCoin(jo.optDouble("coin"));
                                    billInfos.add(info);
                                }
                            }
                            // Callers get a two-element array: index 0 is the Integer page count
                            // and index 1 the ArrayList of BillInfo. For example, page_count 3
                            // with two entries gives {3, [a, b]}.
                            Object[] objects = {pageCount, billInfos};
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
        if (tag) Utils.ShowPromptDialog(context, 0, " ", "", "取消");
    }
}
