/*
 * Posts a text comment on an album and reports the server's data field to an UpdateUi callback.
 * The constructor builds a JSON body holding album_id and content. doInBackground submits it
 * through TaskExecutor and polls for the listener's reply. onPostExecute maps the response to
 * either the data string or null.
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

public class PostAlbumMsgAsync extends AsyncTask<Integer, Integer, String> {
	private final String TAG = getClass().getSimpleName();

	public String api_intf = "/comment/album/post";
	private String url = GlobalInfo.base_url + api_intf;
	private String content = "";
	private String currentTimestamp = "";
	private boolean tag = false;
	/**
	 * The listener callback sets this and the polling loop reads it; volatile makes the write
	 * visible to the loop.
	 */
	private volatile String reply = null;

	private UpdateUi updateUi;
	private Context context;

	public PostAlbumMsgAsync(boolean tag, int album_id, String text,
			Context con, UpdateUi um) {

		updateUi = um;

		GlobalInfo.HttpThread = true;

		context = con;

		this.tag = tag;

		reply = null;

		try {

			JSONObject body = new JSONObject();
			body.put("album_id", album_id);
			// The text goes under the key content, the same name as the field that holds the
			// serialized body. A null text leaves the key out.
			body.put("content", text);

			// content is replaced only once both puts succeed; otherwise the empty default is
			// sent.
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
		// Waits 500 ms per step for up to 60 steps, about 30 s. The result is null on timeout or
		// when the shared flag is false.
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

		// A false flag drops the reply without a callback, after the dialog is already closed.
		if (GlobalInfo.HttpThread == false)
			return;
		// A null, empty or "1" reply shows the network toast and passes null.
		if ("1".equals(result) || result == null || "".equals(result)) {
			Utils.Toast(context, "网络异常，点击重新加载");
			updateUi.updateUI(null);
		} else {

			try {
				Utils.Log("result = " + result);
				JSONObject json = new JSONObject(result);

				String error = json.optString("error");
				String errmsg = URLDecoder.decode(json.optString("message"));
				// On error "0", the data field goes to the callback unparsed; it is "" when
				// absent.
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
				// Invalid JSON passes null to the callback and shows no dialog.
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
