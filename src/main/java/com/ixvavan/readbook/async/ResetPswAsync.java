/*
 * Submits a new password as a one-field JSON body and hands the server's data string to UpdateUi.
 * The constructor builds the body and sets GlobalInfo.HttpThread. doInBackground sends the body
 * through TaskExecutor and waits for the volatile reply. onPostExecute runs on the UI thread,
 * closes the optional dialog, and then reports success, shows a network toast, or shows a prompt.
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

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 重置密码
 * 
 */
public class ResetPswAsync extends AsyncTask<Integer, Integer, String> {

	private final String TAG = getClass().getSimpleName();

	public String api_intf = "/user/password";

	private String url = GlobalInfo.base_url + api_intf;

	private String content = "";

	private String currentTimestamp = "";

	private Context context;

	private UpdateUi updateUi;

	private boolean tag = false;

	/**
	 * The listener writes this and the polling loop reads it from a different thread, hence
	 * volatile.
	 */
	private volatile String reply = null;

	public ResetPswAsync(boolean tag, String password, Context con, UpdateUi iu) {
		updateUi = iu;
		GlobalInfo.HttpThread = true;

		context = con;

		this.tag = tag;

		reply = null;

		JSONObject body;

		try {
			body = new JSONObject();
			body.put("password", password);
			// If serialising fails, content stays "" and the request goes out with an empty body.
			content = body.toString();

		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	protected String doInBackground(Integer... params) {
		SimpleDateFormat dateFormater = new SimpleDateFormat("mmssSSS");
		// Keeps only minutes, seconds and milliseconds, e.g. "3405007" for 12:34:05.007.
		currentTimestamp = dateFormater.format(new Date());

		new TaskExecutor(context).execute(new HttpTask(null, url, content,
				currentTimestamp, new NetReturnListener() {
					@Override
					public void netReturn(String res) {
						reply = res;
					}
				}, 0));

		// num counts completed sleeps only; an interrupted sleep skips num++, so it adds an extra
		// round.
		int num = 0;
		// Waits at most 60 × 500 ms, about 30 s, for the listener to set reply.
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

	protected void onPostExecute(String reply) {
		if (tag) {
			Utils.closePromptDialog();
		}

		// With the flag cleared, nothing happens beyond closing the dialog.
		if (GlobalInfo.HttpThread) {
			// 网络异常时，返回值是1并提示信息
			if ("1".equals(reply) || reply == null || "".equals(reply)) {
				Utils.Toast(context, "网络异常，点击重新加载");
				updateUi.updateUI(null);
			} else {

				try {
					Utils.Log("result = " + reply);

					JSONObject json = new JSONObject(reply);
					String error = json.optString("error");
					// A malformed %-escape makes decode throw, so the catch sends updateUI(null)
					// without showing a prompt.
					String message = java.net.URLDecoder.decode(json
							.optString("message"));

					if ("0".equals(error)) {

						String da = json.optString("data");

						Utils.Log(TAG + " da = " + da);

						// Even with error "0", data that fails Utils.strNullMeans leads to
						// updateUI(null) and a data-error prompt.
						if (!Utils.strNullMeans(da)) {
							updateUi.updateUI(da);
						} else {
							updateUi.updateUI(null);
							Utils.ShowPromptDialog(context,
									1, "提示", "数据错误！",
									"确定");
						}

					} else {
						updateUi.updateUI(null);
						Utils.ShowPromptDialog(context,
								1, "提示", error + "|"
										+ message, "确定");
					}
				} catch (Exception e) {
					e.printStackTrace();
					updateUi.updateUI(null);
				}
			}
		}
	}

	protected void onPreExecute() {
		super.onPreExecute();

		if (tag) {
			// The dialog is opened before doInBackground starts and closed first thing in
			// onPostExecute, in both places only when tag is true.
			Utils.ShowPromptDialog(context, 0,
					" ", "", "取消");
		}
	}
}
