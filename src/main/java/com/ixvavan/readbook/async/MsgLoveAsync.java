/*
 * Sends a comment's love state to the server as a JSON body and reports the raw data field to an
 * UpdateUi callback. The constructor serializes comment_id and love into content. doInBackground
 * submits it through TaskExecutor and polls for the listener's reply. onPostExecute checks the
 * error code on the UI thread.
 */
package com.ixvavan.readbook.async;

import android.content.Context;
import android.os.AsyncTask;

import com.ixvavan.readbook.interfaces.UpdateUi;
import com.ixvavan.readbook.net.HttpTask;
import com.ixvavan.readbook.net.NetReturnListener;
import com.ixvavan.readbook.net.TaskExecutor;
import com.ixvavan.readbook.publics.util.GlobalInfo;
import com.ixvavan.readbook.publics.util.Utils;

import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class MsgLoveAsync extends AsyncTask<Integer, Integer, String> {
	private final String TAG = getClass().getSimpleName();

	public String api_intf = "/comment/love";
	private String url = GlobalInfo.base_url + api_intf;
	private String content = "";
	private String currentTimestamp = "";
	private boolean tag = false;
	/**
	 * The listener writes this and the polling loop reads it; volatile makes the write visible to
	 * the waiting thread.
	 */
	private volatile String reply = null;

	private UpdateUi updateUi;
	private Context context;

	public MsgLoveAsync(boolean tag, int comment_id, int state, Context con,
			UpdateUi um) {

		updateUi = um;

		GlobalInfo.HttpThread = true;

		context = con;

		this.tag = tag;

		reply = null;

		// If building the JSON throws, content keeps its empty default and the request goes out
		// with an empty body.
		try {

			JSONObject body = new JSONObject();
			body.put("comment_id", comment_id);
			// state is sent unchanged as the love value; no range is checked here.
			body.put("love", state);

			content = body.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected String doInBackground(Integer... params) {
		SimpleDateFormat dateFormater = new SimpleDateFormat("mmssSSS");
		currentTimestamp = dateFormater.format(new Date());
		new TaskExecutor(context).execute(new HttpTask(null, url, content,
				currentTimestamp, new NetReturnListener() {

					@Override
					public void netReturn(String result) {
						reply = result;
					}

				}, 0));
		int num = 0;
		// Waits in 500 ms steps for at most 60 steps, about 30 s, and returns null if no reply
		// arrives or the flag is cleared.
		while (reply == null && num < 60) {
			if (GlobalInfo.HttpThread == false)
				break;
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

		if (tag)
			Utils.closePromptDialog();

		if (GlobalInfo.HttpThread == false)
			return;
		// A null, empty or "1" reply is reported as a network failure with a toast, and the
		// callback gets null.
		if ("1".equals(result) || result == null || "".equals(result)) {
			Utils.Toast(context, "网络异常，点击重新加载");
			updateUi.updateUI(null);
		} else {

			try {
				Utils.Log("result = " + result);
				JSONObject json = new JSONObject(result);

				String error = json.optString("error");
				String errmsg = URLDecoder.decode(json.optString("message"));
				// On success, the data field is passed to the callback as a plain string without
				// parsing. It is "" when absent, because optString returns an empty string.
				if ("0".equals(error)) {
					String da = json.optString("data");
					Utils.Log(TAG + " da = " + da);
					updateUi.updateUI(da);
				} else {
					updateUi.updateUI(null);
					Utils.ShowPromptDialog(context, 1,
							"提示", error + "|" + errmsg, "确定");
				}
			} catch (Exception e) {
				// A reply that is not valid JSON yields null with no dialog.
				e.printStackTrace();
				updateUi.updateUI(null);
			}

		}
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		if (tag)
			Utils.ShowPromptDialog(context,
					0, " ", "", "取消");
	}

}
