/*
 * Adds a book or an album to favorites on the server and passes the returned data string to an
 * UpdateUi callback. The constructor picks the JSON key from the two ids and raises
 * GlobalInfo.HttpThread. doInBackground sends the request and polls until the listener stores a
 * reply. onPostExecute checks the envelope, and a zero error code forwards data without an
 * emptiness check, so success can arrive as "".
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

public class CollectAsync extends AsyncTask<Integer, Integer, String> {

	private final String TAG = this.getClass().getSimpleName();
	public String api_intf = "/user/favorite/add"; // 添加收藏
	private String url = GlobalInfo.base_url + api_intf;
	private String content = "";
	private String currentTimestamp = "";
	private UpdateUi updateUi;
	private Context context;
	private boolean tag = false;
	private volatile String reply = null;

	public CollectAsync(boolean th, int book_id, int album_id, Context context,
			UpdateUi updateUi) {
		this.updateUi = updateUi;
		GlobalInfo.HttpThread = true;
		this.context = context;
		this.tag = th;
		reply = null;
		// {"album_id": 1} or {"book_id": 1}
		JSONObject body;
		try {
			body = new JSONObject();
			// book_id 0 selects the album: (0, 7) sends {"album_id":7}, while (3, 7) sends
			// {"book_id":3} and ignores album_id.
			if (book_id == 0) {
				body.put("album_id", album_id);
			} else {
				body.put("book_id", book_id);
			}
			content = body.toString();
		} catch (JSONException e) {
			// On failure content stays "", so the request goes out with an empty body.
			e.printStackTrace();
		}

	}

	@Override
	protected String doInBackground(Integer... params) {
		SimpleDateFormat dateFormater = new SimpleDateFormat("mmssSSS");
		// Only minutes, seconds and milliseconds, e.g. 08:01:02.003 gives "0102003".
		currentTimestamp = dateFormater.format(new Date());

		TaskExecutor executor = new TaskExecutor(context);
		// Posted with a final argument of 0; the listener only records the reply for the loop
		// below.
		executor.execute(new HttpTask(null, url, content, currentTimestamp,
				new NetReturnListener() {
					@Override
					public void netReturn(String result) {
						reply = result;
					}
				}, 0));

		// wait up to 30 seconds for the response
		int num = 0;
		// Caps the wait at 60 half-second sleeps, about 30 seconds, unless GlobalInfo.HttpThread
		// is cleared first.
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
			// A timeout, an empty reply or "1" is reported as a network error with a toast and a
			// null callback.
			if ("1".equals(result) || result == null || "".equals(result)) {
				Utils.Toast(context, "网络异常，点击重新加载");
				updateUi.updateUI(null);
			} else {
				try {
					Utils.Log("result = " + result);
					JSONObject json = new JSONObject(result);
					String error = json.optString("error");
					String message = URLDecoder.decode(json
							.optString("message"));

					if ("0".equals(error)) {
						String da = json.optString("data");
						Utils.Log(TAG + " da = " + da);

						// A missing data field is forwarded as the empty string that optString
						// returns.
						updateUi.updateUI(da);

					} else {
						updateUi.updateUI(null);
						// The server's error code and decoded message are shown together in one
						// dialog.
						Utils.ShowPromptDialog(context,
								1, "提示",
								error + "|" + message, "确定");
					}

				} catch (Exception e) {
					e.printStackTrace();
					// A reply that is not valid JSON ends here and still gives the callback null.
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
