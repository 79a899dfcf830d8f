/*
 * Runs the combined search for a keyword, putting the encoded keyword in the URL and sending an
 * empty body. The constructor raises the shared HttpThread flag and builds url. doInBackground
 * queues one HttpTask and polls the volatile reply. onPostExecute unwraps the error/message/data
 * envelope. Only the success path calls updateUi.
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
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

/**
 * 搜索：馆藏图书和专辑。On success updateUi gets the data object's text ({"book":[…],"album":[…]}).
 * Failures are shown as a toast or dialog only: the caller parses the result as a String, so it is
 * not called back with null.
 */
public class SearchAsync extends AsyncTask<Integer, Integer, String> {

	private final String TAG = this.getClass().getSimpleName();
	public String api_intf = "/search/all"; // 综合搜索接口
	private String url = GlobalInfo.base_url + api_intf;
	private String content = "";
	private String currentTimestamp = "";
	private UpdateUi updateUi;
	private Context context;
	private boolean tag = false;
	private volatile String reply = null;

	public SearchAsync(boolean th, String keyWord, Context context, UpdateUi updateUi) {
		this.updateUi = updateUi;
		GlobalInfo.HttpThread = true;
		this.context = context;
		this.tag = th;
		reply = null;
		try {
			// UTF-8 encoding lets non-ASCII keywords travel in the query. On any exception the
			// keyword is appended unencoded.
			url = url + Utils.appendUrlFrist("kw", URLEncoder.encode(keyWord, "UTF-8"));
		} catch (Exception e) {
			url = url + Utils.appendUrlFrist("kw", keyWord);
		}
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
		// The loop runs up to 60 sleeps of 500 ms, about 30 seconds, and ends earlier when the
		// listener sets reply or HttpThread is cleared.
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
		if (GlobalInfo.HttpThread) {
			// A timeout leaves result null and lands here. Only the toast is shown, and the caller
			// is not called back.
			if ("1".equals(result) || result == null || "".equals(result)) {
				Utils.Toast(context, "网络异常，点击重新加载");
			} else {
				try {
					Utils.Log("result = " + result);
					JSONObject json = new JSONObject(result);
					String error = json.optString("error");
					String message = URLDecoder.decode(json.optString("message"));

					// Any error value other than "0", including a missing one, shows the server's
					// code and decoded message in a dialog.
					if ("0".equals(error)) {
						String da = json.optString("data");
						Utils.Log(TAG + " da = " + da);
						if (!Utils.strNullMeans(da)) {
							updateUi.updateUI(da);
						} else {
							Utils.ShowPromptDialog(context,
									1, "提示",
									"数据错误！", "确定");
						}

					} else {
						Utils.ShowPromptDialog(context,
								1, "提示",
								error + "|" + message, "确定");
					}

				} catch (Exception e) {
					// A parse or decode failure is only printed: the caller gets no callback and
					// the loading dialog is already closed.
					e.printStackTrace();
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
