/*
 * Reports listening progress for a book to the server and passes the response's data text back to
 * the caller. The constructor serialises book_id, hear_progress and hear_chapter into the JSON
 * body and raises the shared HttpThread flag. doInBackground sends the body through a TaskExecutor
 * and polls reply. onPostExecute closes any dialog and reads the error/message/data envelope.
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

/**
 * Saves how far the user listened to a book (audio chapter id and seconds into it); on success passes
 * the data string to updateUi, else null.
 */
public class SaveHearProgressAsync extends AsyncTask<Integer, Integer, String> {

	private final String TAG = this.getClass().getSimpleName();
	public String api_intf = "/book/hear/progress"; // 保存听书进度
	private String url = GlobalInfo.base_url + api_intf;
	private String content = "";
	private String currentTimestamp = "";
	private UpdateUi updateUi;
	private Context context;
	private boolean tag = false;
	private volatile String reply = null;

	public SaveHearProgressAsync(boolean th, int book_id, int hear_progress, int hear_chapter, Context context,
			UpdateUi updateUi) {
		this.updateUi = updateUi;
		GlobalInfo.HttpThread = true;
		this.context = context;
		this.tag = th;
		reply = null;
		// {"book_id":1,"hear_progress":95,"hear_chapter":102}
		try {
			// If a put throws, content stays "" and the request is still sent, with an empty body.
			JSONObject object = new JSONObject();
			object.put("book_id", book_id);
			object.put("hear_progress", hear_progress);
			object.put("hear_chapter", hear_chapter);
			content = object.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected String doInBackground(Integer... params) {
		SimpleDateFormat dateFormater = new SimpleDateFormat("mmssSSS");
		// The timestamp is taken when the background work starts, not in the constructor, so it
		// reflects the send time. The mmssSSS pattern drops the hour and repeats every hour.
		currentTimestamp = dateFormater.format(new Date());

		TaskExecutor executor = new TaskExecutor(context);
		executor.execute(new HttpTask(null, url, content, currentTimestamp,
				new NetReturnListener() {
					@Override
					public void netReturn(String result) {
						reply = result;
					}
				}, 0));

		// wait up to 30 seconds for the response
		int num = 0;
		// HttpThread is checked before each sleep, so a cleared flag ends the wait within at most
		// 500 ms.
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
	protected void onPostExecute(String result) {
		if (tag) {
			Utils.closePromptDialog();
		}
		// If HttpThread was cleared while waiting, the result is dropped and updateUi gets no call
		// at all.
		if (GlobalInfo.HttpThread) {
			// The literal "1" is handled as a network failure alongside null, which covers the
			// timeout, and "".
			if ("1".equals(result) || result == null || "".equals(result)) {
				Utils.Toast(context, "网络异常，点击重新加载");
				updateUi.updateUI(null);
			} else {
				try {
					Utils.Log("result = " + result);
					JSONObject json = new JSONObject(result);
					String error = json.optString("error");
					String message = URLDecoder.decode(json.optString("message"));

					if ("0".equals(error)) {
						String da = json.optString("data");
						Utils.Log(TAG + " da = " + da);
						// There is no emptiness check here: a success without data passes "" from
						// optString rather than null, so callers should test for both.
						updateUi.updateUI(da);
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
		if (tag) {
			Utils.ShowPromptDialog(context, 0, " ", "", "取消");
		}
	}
}
