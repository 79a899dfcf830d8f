/*
 * Fetches one page of the user's favourite e-books from the server and hands them to an UpdateUi
 * callback. The constructor fixes the URL and raises the shared GlobalInfo.HttpThread flag.
 * onPreExecute can show a prompt dialog, and doInBackground submits an HttpTask and polls until
 * its listener fills reply. onPostExecute then parses the JSON reply into CollectEbook objects.
 * While the flag stays set, every outcome calls updateUi.updateUI, with null on any failure; if
 * the flag was cleared, nothing is delivered.
 */
package com.ixvavan.readbook.async;

import android.content.Context;
import android.os.AsyncTask;

import com.ixvavan.readbook.bean.CollectEbook;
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
 * Description: 收藏电子书籍之请求代码
 */
@SuppressWarnings("deprecation")
public class CollectEbookAsync extends AsyncTask<Integer, Integer, String> {
    private final String TAG = getClass().getSimpleName();
    private Context context;
    private boolean tag = false;
    /**
     * Written by the request listener and read by the polling loop in doInBackground; volatile
     * makes the listener's write visible to the polling thread.
     */
    private volatile String reply = null;
    public String api_intf = "/user/favorite/book";
    /**
     * Computed once at field initialisation from GlobalInfo.base_url and api_intf, so changing the
     * public api_intf after construction does not change the request URL.
     */
    private String url = GlobalInfo.base_url + api_intf;
    private String content = "";
    private String currentTimestamp = "";
    private UpdateUi updateUi;

    public CollectEbookAsync(boolean tag, int page, Context context, UpdateUi updateUi) {
        this.updateUi = updateUi;
        // Shared static flag: setting it true lets the polling loop and onPostExecute run, and
        // clearing it elsewhere ends the wait early and suppresses the result.
        GlobalInfo.HttpThread = true;
        this.context = context;
        this.tag = tag;
        reply = null;
        // The page number goes into the query string through Utils.appendUrlFrist; no body is
        // built, so content stays empty.
        url = url + Utils.appendUrlFrist("page", page);
    }

    @Override
    protected String doInBackground(Integer... arg0) {
        // 获取执行请求时的时间戳
        SimpleDateFormat dateFormater = new SimpleDateFormat("mmssSSS");
        // The pattern keeps only minutes, seconds and milliseconds, e.g. 10:05:07.042 gives
        // "0507042"; the value is passed to HttpTask with the request.
        currentTimestamp = dateFormater.format(new Date());
        new TaskExecutor(context).execute(
                new HttpTask(null, url, content, currentTimestamp, new NetReturnListener() {
                    @Override
                    public void netReturn(String result) {
                        reply = result;
                    }
                }, 1));
        int num = 0;
        // Waits at most 60 sleeps of 500 ms, about 30 seconds, and leaves early once reply is set
        // or GlobalInfo.HttpThread turns false; an interrupted sleep does not count toward the 60.
        while (reply == null && num < 60 && GlobalInfo.HttpThread) {
            try {
                Thread.sleep(500);
                num++;
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        // Null when the wait ran out or was stopped before the listener answered; onPostExecute
        // treats that as a network failure.
        return reply;
    }

    @Override
    protected void onPostExecute(String reply) {
        // Closes the dialog opened in onPreExecute under the same tag flag, before any result
        // checks, so it is dismissed on every path.
        if (tag) {
            Utils.closePromptDialog();
        }
        if (GlobalInfo.HttpThread) {
            // A null, empty or "1" reply skips parsing and goes to the toast branch below.
            if (!"1".equals(reply) && reply != null && !"".equals(reply)) {
                try {
                    Utils.Log("result = " + reply);
                    JSONObject json = new JSONObject(reply);
                    String error = json.optString("error");
                    // The message is URL-decoded for the error dialog; error "0" is the only
                    // success code.
                    @SuppressWarnings("deprecation")
                    String message = URLDecoder.decode(json.optString("message"));
                    if ("0".equals(error)) {
                        String da = json.optString("data");
                        Utils.Log(TAG + " da = " + da);
                        // A success reply whose data Utils.strNullMeans flags is reported as a
                        // data error rather than as an empty page.
                        if (!Utils.strNullMeans(da)) {
                            JSONObject joData = new JSONObject(da);
                            JSONArray jsonArray = joData.optJSONArray("list");
                            // optInt yields 0 when page_count is missing, and a missing or empty
                            // list still delivers an empty ArrayList.
                            int page_count = joData.optInt("page_count");
                            ArrayList<CollectEbook> datas = new ArrayList<CollectEbook>();
                            if (jsonArray != null && jsonArray.length() > 0) {
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject jo = jsonArray.optJSONObject(i);
                                    CollectEbook info = new CollectEbook();
                                    info.setId(jo.optInt("id"));
                                    info.setName(jo.optString("name"));
                                    info.setDynasty(jo.optString("dynasty"));
                                    info.setAuthor(jo.optString("author"));
                                    info.setIntro(jo.optString("intro"));
                                    info.setImage(jo.optString("image"));
                                    datas.add(info);
                                }
                            }
                            // Callers receive index 0 as the Integer page count and index 1 as the
                            // ArrayList of CollectEbook.
                            Object[] objects = {page_count, datas};
                            updateUi.updateUI(objects);
                        } else {
                            updateUi.updateUI(null);
                            Utils.ShowPromptDialog(context, 1,
                                    "\u63d0\u793a",
                                    "\u6570\u636e\u9519\u8bef\uff01",
                                    "\u786e\u5b9a"
                            );
                        }
                    } else {
                        // Non-zero error codes are shown as "error|message", e.g. error "2" with
                        // message "x" gives "2|x".
                        updateUi.updateUI(null);
                        Utils.ShowPromptDialog(context, 1,
                                "\u63d0\u793a",
                                error + "|" + message,
                                "\u786e\u5b9a"
                        );
                    }
                } catch (Exception e) {
                    // Malformed JSON, including a list entry that is not an object, lands here and
                    // reports null without a dialog.
                    e.printStackTrace();
                    updateUi.updateUI(null);
                }
            } else {
                Utils.Toast(context, "\u7f51\u7edc\u5f02\u5e38\uff0c\u70b9\u51fb\u91cd\u65b0\u52a0\u8f7d");
                updateUi.updateUI(null);
            }
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Paired with the closePromptDialog call in onPostExecute; both depend on tag.
        if (tag) {
            Utils.ShowPromptDialog(context, 0,
                    " ",
                    "",
                    "\u53d6\u6d88"
            );
        }
    }
}
