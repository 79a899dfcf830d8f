/*
 * Loads one page from the favorite-album endpoint and gives an UpdateUi callback an Object[] of
 * page count and AlbumInfo list. The constructor appends the page parameter to the URL and raises
 * the shared GlobalInfo.HttpThread flag. doInBackground issues the request through TaskExecutor
 * and polls the volatile reply for up to 30 seconds. onPostExecute closes the optional dialog,
 * reads data.list and data.page_count and builds the list. Network, server and parse failures
 * reach the callback as null.
 */
package com.ixvavan.readbook.async;

import android.content.Context;
import android.os.AsyncTask;

import com.ixvavan.readbook.bean.AlbumInfo;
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

import org.json.JSONArray;
import org.json.JSONObject;

public class CollectAlbumAsync extends AsyncTask<Integer, Integer, String> {

	private final String TAG = this.getClass().getSimpleName();
	public String api_intf = "/user/favorite/album"; // 我的专辑收藏
	private String url = GlobalInfo.base_url + api_intf;
	private String content = "";
	private String currentTimestamp = "";
	private UpdateUi updateUi;
	private Context context;
	private boolean tag = false;
	private volatile String reply = null;

	public CollectAlbumAsync(boolean th, int page, Context context,
			UpdateUi updateUi) {
		this.updateUi = updateUi;
		GlobalInfo.HttpThread = true;
		this.context = context;
		this.tag = th;
		reply = null;
		// Appended once in the constructor, so each instance is bound to one page and another page
		// needs a new instance.
		url += Utils.appendUrlFrist("page", page);
	}

	@Override
	protected String doInBackground(Integer... params) {
		SimpleDateFormat dateFormater = new SimpleDateFormat("mmssSSS");
		// mmssSSS keeps only minutes, seconds and milliseconds, e.g. 10:20:30.456 gives "2030456".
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
		// Up to 60 × 500 ms = 30 s; stops early when the listener sets reply or
		// GlobalInfo.HttpThread is cleared.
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
		// With the flag cleared, only the dialog is closed and the callback is never called.
		if (GlobalInfo.HttpThread) {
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
						if (!Utils.strNullMeans(da)) {

							JSONObject jsonObject = new JSONObject(da);
							JSONArray jsonArray = jsonObject
									.optJSONArray("list");

							// optInt gives 0 when page_count is missing or not numeric.
							int page_count = jsonObject
									.optInt("page_count");

							ArrayList<AlbumInfo> albumInfos = new ArrayList<AlbumInfo>();
							// A missing or empty list still yields an empty ArrayList inside the
							// array, so the callback can tell an empty page from a failure, which
							// arrives as null.
							if (jsonArray != null && jsonArray.length() > 0) {
								for (int i = 0; i < jsonArray.length(); i++) {
									// optJSONObject returns null for an element that is not an
									// object; the next call then throws and the outer catch turns
									// the whole page into updateUI(null).
									JSONObject jo = jsonArray
											.optJSONObject(i);

									AlbumInfo info = new AlbumInfo();
									// Missing fields fall back to 0 from optInt and the empty
									// string from optString.
									info.setId(jo.optInt("id"));
									info.setTitle(jo.optString("title"));
									info.setIntro(jo.optString("intro"));
									info.setImage(jo.optString("image"));

									albumInfos.add(info);
								}
							}

							// Index 0 holds page_count boxed as Integer and index 1 the
							// ArrayList<AlbumInfo>; e.g. page_count 3 with two albums gives {3,
							// [a, b]}, and callers must cast in that order.
							Object[] objects = { page_count, albumInfos };

							updateUi.updateUI(objects);

						} else {
							updateUi.updateUI(null);
							Utils.ShowPromptDialog(context,
									1, "提示",
									"数据错误！", "确定");
						}

					} else {
						updateUi.updateUI(null);
						// A non-zero error code is shown with the decoded message as
						// error|message.
						Utils.ShowPromptDialog(context,
								1, "提示",
								error + "|" + message, "确定");
					}

				} catch (Exception e) {
					e.printStackTrace();
					// Parse errors still give the callback null.
					updateUi.updateUI(null);
				}
			}
		}
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		if (tag) {

			// Loading dialog that onPostExecute dismisses when tag is true.
			Utils.ShowPromptDialog(context, 0,
					" ", "", "取消");
		}
	}
}
