/*
 * Sends a book comment to the comment-post endpoint and passes the server's data string back
 * through UpdateUi. The constructor builds the JSON body and sets the shared GlobalInfo.HttpThread
 * flag to true. doInBackground starts the request through TaskExecutor and polls the volatile
 * reply field that the listener fills. onPostExecute runs on the UI thread, closes the optional
 * dialog and reports the result through updateUI, or reports nothing if the flag was cleared in
 * the meantime.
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
 * 提交书籍评论
 * 
 */
public class PostBookMsgAsync extends AsyncTask<Integer, Integer, String> {

	private final String TAG = getClass().getSimpleName();

	public String api_intf = "/comment/book/post";

	private String url = GlobalInfo.base_url + api_intf;

	private String content = "";

	private String currentTimestamp = "";

	private Context context;

	private UpdateUi updateUi;

	private boolean tag = false;

	/**
	 * Volatile so that a write made by the listener on another thread is seen by the polling loop
	 * in doInBackground.
	 */
	private volatile String reply = null;

	public PostBookMsgAsync(boolean tag, int book_id, String des, Context con,
			UpdateUi iu) {
		updateUi = iu;
		GlobalInfo.HttpThread = true;

		context = con;

		this.tag = tag;

		reply = null;

		JSONObject body;

		// If building the body throws, content stays "" and the request still goes out with an
		// empty body.
		try {
			body = new JSONObject();
			body.put("book_id", book_id);
			body.put("content", des);
			content = body.toString();

		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	protected String doInBackground(Integer... params) {
		// Keeps only minutes, seconds and milliseconds, so 12:34:05.007 gives "3405007".
		SimpleDateFormat dateFormater = new SimpleDateFormat("mmssSSS");
		currentTimestamp = dateFormater.format(new Date());

		new TaskExecutor(context).execute(new HttpTask(null, url, content,
				currentTimestamp, new NetReturnListener() {
					@Override
					public void netReturn(String res) {
						reply = res;
					}
				}, 0));

		int num = 0;
		// The loop ends when reply arrives, after 60 sleeps, or when GlobalInfo.HttpThread turns
		// false; the last two cases can return null.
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
					// Decoding turns "+" and "%20" into spaces; a malformed escape throws, and the
					// catch then calls updateUI(null).
					String message = java.net.URLDecoder.decode(json
							.optString("message"));

					// A missing error key reads as "", which counts as failure; on "0" the data
					// string is passed on even when it is empty.
					if ("0".equals(error)) {

						String da = json.optString("data");

						Utils.Log(TAG + " da = " + da);

						updateUi.updateUI(da);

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

		// The dialog opened here is closed in onPostExecute, which checks the same tag.
		if (tag) {
			Utils.ShowPromptDialog(context, 0,
					" ", "", "取消");
		}
	}
}
