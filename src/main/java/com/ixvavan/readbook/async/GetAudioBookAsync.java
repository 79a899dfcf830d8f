/*
 * Fetches the audio track list for one book and delivers it to an UpdateUi callback as an
 * ArrayList of AudioHearInfo. The book id goes into the query string and the request body stays
 * empty. doInBackground starts the request through TaskExecutor and waits on the volatile reply
 * that the listener sets. onPostExecute parses the JSON envelope, maps each element of data to an
 * AudioHearInfo, and calls updateUI with the list, or with null on any failure. The shared
 * GlobalInfo.HttpThread flag, set true in the constructor, gates both the wait and the result
 * handling.
 */
package com.ixvavan.readbook.async;

import android.content.Context;
import android.os.AsyncTask;

import com.ixvavan.readbook.bean.AudioHearInfo;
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

public class GetAudioBookAsync extends AsyncTask<Integer, Integer, String> {
    private final String TAG = getClass().getSimpleName();
    private Context context;
    private UpdateUi updateUi;
    public String api_intf = "/book/hear/audio";// URL地址；
    private String url = GlobalInfo.base_url + api_intf;
    private String content = "";
    private String currentTimestamp = "";
    private boolean tag = false;
    /**
     * Volatile because the listener writes it while doInBackground polls it; it stays null until a
     * response arrives.
     */
    private volatile String reply = null;

    /**
     * Only book_id is sent, added to url through Utils.appendUrlFrist; content is left empty.
     */
    public GetAudioBookAsync(boolean tag, int book_id, Context context, UpdateUi updateUi) {
        this.updateUi = updateUi;
        GlobalInfo.HttpThread = true;
        this.context = context;
        this.tag = tag;
        reply = null;
        url += Utils.appendUrlFrist("book_id", book_id);
    }

    @Override
    protected String doInBackground(Integer... params) {

        // Only minutes, seconds and milliseconds are kept, so 09:05:07.004 gives 0507004.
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

        // Waits up to 60 × 500 ms, about 30 seconds, or until the listener fills reply or the shared
        // flag is cleared.
        while (reply == null && num < 60 && GlobalInfo.HttpThread) {
            // An InterruptedException skips num++, so an interrupted round does not count toward
            // the limit.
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
        // When the shared flag has been cleared, the reply is dropped without calling updateUi or
        // showing anything.
        if (GlobalInfo.HttpThread) {
            // A reply of "1", null or empty counts as a network error: a toast is shown and
            // updateUI receives null.
            if ("1".equals(reply) || reply == null || "".equals(reply)) {

                Utils.Toast(context, "网络异常，点击重新加载");
                updateUi.updateUI(null);
            } else {
                try {
                    Utils.Log("result = " + reply);
                    JSONObject json = new JSONObject(reply);
                    String error = json.optString("error");
                    // A malformed % escape makes decode throw IllegalArgumentException, which is
                    // handled by the catch below.
                    String message = URLDecoder.decode(json.optString("message"));
                    if ("0".equals(error)) {
                        String da = json.optString("data");
                        Utils.Log(TAG + " da = " + da);
                        if (!Utils.strNullMeans(da)) {
                            // new JSONArray throws JSONException when data is an object or other
                            // non-array text, and the catch then reports null.
                            JSONArray jsonArray = new JSONArray(da);
                            ArrayList<AudioHearInfo> aBookHearInfos = new ArrayList<>();
                            // An empty array still calls updateUI with an empty list, not null.
                            if (jsonArray != null && jsonArray.length() > 0) {
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    AudioHearInfo info = new AudioHearInfo();
                                    // optJSONObject returns null for an element that is not an
                                    // object, so the next line throws and the catch reports null
                                    // for the whole list.
                                    JSONObject jsonObject = jsonArray.optJSONObject(i);
                                    // Missing numeric keys read as 0 and missing strings as empty,
                                    // so a partial entry still produces an item.
                                    info.setId(jsonObject.optInt("id"));
                                    info.setAudio(jsonObject.optString("audio"));
                                    info.setTitle(jsonObject.optString("title"));
                                    info.setDuration(jsonObject.optInt("duration"));
                                    info.setSize(jsonObject.optInt("size"));

                                    aBookHearInfos.add(info);
                                }
                            }
                            updateUi.updateUI(aBookHearInfos);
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
