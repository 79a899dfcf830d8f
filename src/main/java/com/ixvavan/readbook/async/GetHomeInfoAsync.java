/*
 * Fetches the home page payload in three stages: an optional prompt dialog, then a background
 * thread that sends an HttpTask and polls a volatile field for about 30 seconds, then a UI-thread
 * step that checks the server's error code. Unlike the list tasks, it does not build beans; the
 * data text goes to updateUi for the page to parse.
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

import org.json.JSONObject;

/**
 * 首页信息：slider、book（各分类推荐书）、hear（每日一课）、album、category。
 * Hands the data object's text to updateUi, or null on any failure.
 */
public class GetHomeInfoAsync extends AsyncTask<Integer, Integer, String> {

	private final String TAG = this.getClass().getSimpleName();
	public String api_intf = "/home/index"; // 首页接口
	private String url = GlobalInfo.base_url + api_intf;
	private String content = "";
	private String currentTimestamp = "";
	private UpdateUi updateUi;
	private Context context;
	private boolean tag = false;
	private volatile String reply = null;

	public GetHomeInfoAsync(boolean th, Context context, UpdateUi updateUi) {
		this.updateUi = updateUi;
		// The flag is static, so setting it here also re-enables waiting and callbacks for any
		// earlier task still in flight.
		GlobalInfo.HttpThread = true;
		this.context = context;
		this.tag = th;
		reply = null;
	}

	@Override
	protected String doInBackground(Integer... params) {
		SimpleDateFormat dateFormater = new SimpleDateFormat("mmssSSS");
		currentTimestamp = dateFormater.format(new Date());

		TaskExecutor executor = new TaskExecutor(context);
		executor.execute(new HttpTask(null, url, content, currentTimestamp,
				new NetReturnListener() {
					@Override
					public void netReturn(String result) {
						reply = result;
					}
				}, 1));

		// wait up to 30 seconds for the response
		int num = 0;
		// Ends on a reply, after 60 sleeps of 500 ms, or when GlobalInfo.HttpThread turns false;
		// an interrupted sleep does not count toward the 60.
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
		// With the flag cleared, no callback is made.
		if (GlobalInfo.HttpThread) {
			if ("1".equals(result) || result == null || "".equals(result)) {
				Utils.Toast(context, "网络异常，点击重新加载");
				updateUi.updateUI(null);
			} else {
				try {
					Utils.Log("result = " + result);
					JSONObject json = new JSONObject(result);
					String error = json.optString("error");
					// The one-argument decode throws on a malformed percent escape, so such a
					// message ends in the catch with null, even when error is "0".
					String message = URLDecoder.decode(json.optString("message"));

					if ("0".equals(error)) {
						String da = json.optString("data");
						Utils.Log(TAG + " da = " + da);
						if (!Utils.strNullMeans(da)) {
							// The data is passed as a String, not a JSONObject, so the receiver of
							// the callback must parse it itself.
							updateUi.updateUI(da);
						} else {
							updateUi.updateUI(null);
							Utils.ShowPromptDialog(context,
									1, "提示",
									"数据错误！", "确定");
						}

					} else {
						updateUi.updateUI(null);
						Utils.ShowPromptDialog(context,
								1, "提示",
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
		if (tag) {
			Utils.ShowPromptDialog(context, 0,
					" ", "", "取消");
		}
	}
}
