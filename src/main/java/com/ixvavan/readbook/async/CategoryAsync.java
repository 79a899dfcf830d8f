/*
 * Fetches the category list from the server on a background thread and hands the parsed result to
 * an UpdateUi callback on the UI thread. onPreExecute can show a prompt dialog. doInBackground
 * starts an HttpTask through TaskExecutor and polls until the task's listener fills reply.
 * onPostExecute closes the dialog, checks the JSON envelope and calls updateUI with either a list
 * of CategoryInfo or null. The shared static GlobalInfo.HttpThread flag is set to true by the
 * constructor, and clearing it elsewhere ends the wait and suppresses the result.
 */
package com.ixvavan.readbook.async;

import android.content.Context;
import android.os.AsyncTask;

import com.ixvavan.readbook.bean.CategoryInfo;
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

public class CategoryAsync extends AsyncTask<Integer, Integer, String> {

	private final String TAG = this.getClass().getSimpleName();
	public String api_intf = "/home/category"; // 分类接口
	/**
	 * Built once from api_intf when the instance is created; field initialisers run in declaration
	 * order, so a later assignment to the public api_intf does not change this URL.
	 */
	private String url = GlobalInfo.base_url + api_intf;
	private String content = "";
	private String currentTimestamp = "";
	private UpdateUi updateUi;
	private Context context;
	/**
	 * When true, a prompt dialog is shown in onPreExecute and closed again in onPostExecute.
	 */
	private boolean tag = false;
	/**
	 * Written by the network listener and polled by doInBackground; volatile makes the write
	 * visible to the polling thread.
	 */
	private volatile String reply = null;

	public CategoryAsync(boolean th, Context context, UpdateUi updateUi) {
		this.updateUi = updateUi;
		// The flag must be true for the poll loop to run; setting it false anywhere ends the wait
		// early and makes onPostExecute skip result handling.
		GlobalInfo.HttpThread = true;
		this.context = context;
		this.tag = th;
		reply = null;
	}

	@Override
	protected String doInBackground(Integer... params) {
		// The pattern keeps only minutes, seconds and milliseconds, so 12:34:56.789 becomes
		// "3456789"; the value is passed along with the request.
		SimpleDateFormat dateFormater = new SimpleDateFormat("mmssSSS");
		currentTimestamp = dateFormater.format(new Date());

		TaskExecutor executor = new TaskExecutor(context);
		// Sent with an empty body and a final argument of 1; the listener does nothing but store
		// the reply string.
		executor.execute(new HttpTask(null, url, content, currentTimestamp,
				new NetReturnListener() {
					@Override
					public void netReturn(String result) {
						reply = result;
					}
				}, 1));

		// wait up to 30 seconds for the response
		int num = 0;
		// Checks every 500 ms for at most 60 rounds, about 30 seconds; an interrupted sleep skips
		// the increment, so it does not count towards the limit.
		while (reply == null && num < 60 && GlobalInfo.HttpThread) {
			try {
				Thread.sleep(500);
				num++;
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

		// Still null after a timeout or a cleared flag, which onPostExecute treats as a network
		// error.
		return reply;
	}

	@Override
	protected void onPostExecute(String result) {
		if (tag) {
			Utils.closePromptDialog();
		}
		// If the flag was cleared meanwhile, the result is dropped and updateUI is not called at
		// all.
		if (GlobalInfo.HttpThread) {
			// A reply of "1", null or the empty string shows a toast and gives the callback null.
			if ("1".equals(result) || result == null || "".equals(result)) {
				Utils.Toast(context, "网络异常，点击重新加载");
				updateUi.updateUI(null);
			} else {
				try {
					Utils.Log("result = " + result);
					JSONObject json = new JSONObject(result);
					String error = json.optString("error");
					// optString returns "" for a missing field, so an envelope without error falls
					// to the error branch; message is decoded only for that branch's dialog.
					String message = URLDecoder.decode(json.optString("message"));

					if ("0".equals(error)) {
						String da = json.optString("data");
						Utils.Log(TAG + " da = " + da);
						if (!Utils.strNullMeans(da)) {
							
							JSONArray categorys = new JSONArray(da);
							// Stays null for an empty array, so an empty category list reaches the
							// callback as null, the same value as a failure; elements that are not
							// objects are skipped.
							List<CategoryInfo> classInfos = null;
							if (categorys != null && categorys.length() > 0) {
								classInfos = new ArrayList<CategoryInfo>();
								for (int i = 0; i < categorys.length(); i++) {
									JSONObject jsonObject = categorys
											.optJSONObject(i);
									if (jsonObject != null) {
										classInfos.add(new CategoryInfo(
												jsonObject));
									}
								}
							}
							updateUi.updateUI(classInfos);
							
						} else {
							// Data flagged by Utils.strNullMeans: the callback gets null and a
							// dialog reports a data error.
							updateUi.updateUI(null);
							Utils.ShowPromptDialog(context,
									1, "提示",
									"数据错误！", "确定");
						}

					} else {
						// A non-zero error code is shown together with the decoded message as
						// error|message.
						updateUi.updateUI(null);
						Utils.ShowPromptDialog(context,
								1, "提示",
								error + "|" + message, "确定");
					}

				} catch (Exception e) {
					// Malformed JSON or any other exception while parsing still gives the callback
					// null.
					e.printStackTrace();
					updateUi.updateUI(null);
				}
			}
		}
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		// Dialog type 0 with a cancel button, closed in onPostExecute under the same tag check.
		if (tag) {
			Utils.ShowPromptDialog(context, 0,
					" ", "", "取消");
		}
	}
}
