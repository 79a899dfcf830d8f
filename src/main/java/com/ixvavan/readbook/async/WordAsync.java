/*
 * Fetches one word entry by id from the server and passes the parsed Words object, or null on any
 * failure, to the UpdateUi callback. The constructor appends the id to the endpoint URL and sets
 * the shared GlobalInfo.HttpThread flag. doInBackground starts an HttpTask and polls for its
 * reply, and onPostExecute shows toasts or dialogs on the UI thread before calling updateUI. When
 * tag is true, a cancellable prompt dialog opens in onPreExecute and closes in onPostExecute.
 * Clearing GlobalInfo.HttpThread elsewhere ends the polling early and skips all result handling.
 */
package com.ixvavan.readbook.async;

import android.content.Context;
import android.os.AsyncTask;

import com.ixvavan.readbook.bean.Words;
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

public class WordAsync extends AsyncTask<Integer, Integer, String> {

	private final String TAG = getClass().getSimpleName();
	public String api_intf = "/home/book/word"; //api接口名称

	private String url = GlobalInfo.base_url + api_intf;
	private UpdateUi updateUi;
	private Context context;
	private String content = "";
	private String currentTimestamp = "";
	private boolean tag = false;
	/**
	 * The network listener writes this on another thread and the polling loop reads it, hence
	 * volatile; null means no reply has arrived yet.
	 */
	private volatile String reply = null;

	public WordAsync(boolean tag, String id, Context context, UpdateUi uu) {
		this.updateUi = uu;
		GlobalInfo.HttpThread = true;
		this.context = context;
		this.tag = tag;
		reply = null;
		url += Utils.appendUrlFrist("id", id);
	}

	@Override
	protected String doInBackground(Integer... params) {
		// The pattern "mmssSSS" keeps only minutes, seconds and milliseconds, so 12:34:56.789
		// becomes "3456789".
		SimpleDateFormat dateFormater = new SimpleDateFormat("mmssSSS");
		currentTimestamp = dateFormater.format(new Date());

		TaskExecutor taskExecutor = new TaskExecutor(context);
		taskExecutor.execute(new HttpTask(null, url, content, currentTimestamp,
				new NetReturnListener() {
					@Override
					public void netReturn(String msg) {
						reply = msg;
					}
				}, 0));

		int num = 0;
		// Polls every 500 ms for at most 60 rounds, about 30 seconds in all; on timeout reply is
		// still null, which is then reported as a network error.
		while (reply == null && num < 60 && GlobalInfo.HttpThread) {
			try {
				Thread.sleep(500);
				num += 1;
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		return reply;
	}

	@Override
	protected void onPostExecute(String reply) {
		if (tag) {
			Utils.closePromptDialog();
		}
		if (GlobalInfo.HttpThread) {
			// A reply of "1", null or empty counts as a network failure; updateUI still receives
			// null so the caller can offer a reload.
			if ("1".equals(reply) || reply == null || "".equals(reply)) {
				Utils.Toast(context, "网络异常，点击重新加载");
				updateUi.updateUI(null);
			} else {
				try {
					Utils.Log("result = " + reply);
					JSONObject json = new JSONObject(reply);
					String error = json.optString("error");
					String message = URLDecoder.decode(json.optString("message"));
					// Only error "0" counts as success; any other value is shown together with the
					// decoded message as "error|message".
					if ("0".equals(error)) { // 服务器处理成功
						String da = json.optString("data");
						Utils.Log(TAG + " da = " + da);
						if (!Utils.strNullMeans(da)) {
							JSONObject data = new JSONObject(da);
							Words words = new Words();
							words.setInfo(data);
							updateUi.updateUI(words);
						} else {
							updateUi.updateUI(null);
							Utils.ShowPromptDialog(context, 1, "提示",
									"数据错误！", "确定");
						}
					} else { // 处理失败
						updateUi.updateUI(null);
						Utils.ShowPromptDialog(context, 1, "提示", error
								+ "|" + message, "确定");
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
