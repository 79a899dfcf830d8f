/*
 * Fetches one page of purchased audio books and delivers the page count together with the parsed
 * list through UpdateUi. The constructor appends the page parameter to the URL and sets
 * GlobalInfo.HttpThread. doInBackground sends the request through TaskExecutor with an empty body
 * and polls the volatile reply for up to 60 rounds of 500 ms. onPostExecute parses the reply's
 * data object into PurchasedAudioBookInfo beans on the UI thread and ends each path in an updateUI
 * call, unless the shared flag was cleared, in which case nothing is delivered.
 */
package com.ixvavan.readbook.async;

import android.content.Context;
import android.os.AsyncTask;

import com.ixvavan.readbook.bean.PurchasedAudioBookInfo;
import com.ixvavan.readbook.interfaces.UpdateUi;
import com.ixvavan.readbook.net.HttpTask;
import com.ixvavan.readbook.net.NetReturnListener;
import com.ixvavan.readbook.net.TaskExecutor;
import com.ixvavan.readbook.publics.util.GlobalInfo;
import com.ixvavan.readbook.publics.util.Utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 *已购语音书籍
 */
public class PurchasedAudioBookAsync extends AsyncTask<Integer, Integer, String> {

	private final String TAG = getClass().getSimpleName();

	public String api_intf = "/book/hear";

	private String url = GlobalInfo.base_url + api_intf;

	private String content = "";

	private String currentTimestamp = "";

	private Context context;

	private UpdateUi updateUi;

	private boolean tag = false;

	/**
	 * The listener writes this from another thread and the polling loop reads it, so it is
	 * volatile.
	 */
	private volatile String reply = null;

	public PurchasedAudioBookAsync(boolean tag, int page,Context con, UpdateUi iu) {
		updateUi = iu;
		GlobalInfo.HttpThread = true;

		context = con;

		this.tag = tag;

		reply = null;
		// Utils.appendUrlFrist adds the page to the URL only here, in the constructor, so each
		// page needs a new task instance.
		url += Utils.appendUrlFrist("page", page);

	}

	protected String doInBackground(Integer... params) {
		SimpleDateFormat dateFormater = new SimpleDateFormat("mmssSSS");
		currentTimestamp = dateFormater.format(new Date());

		new TaskExecutor(context).execute(new HttpTask(null, url, content,
				currentTimestamp, new NetReturnListener() {
					@Override
					public void netReturn(String res) {
						reply = res;
					}
				}, 1));

		int num = 0;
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

		// If the shared flag has turned false, the dialog is still closed but no toast or callback
		// follows.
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
					String message = java.net.URLDecoder.decode(json
							.optString("message"));

					if ("0".equals(error)) {

						String da = json.optString("data");

						Utils.Log(TAG + " da = " + da);

						// data must pass Utils.strNullMeans; otherwise the caller gets null and a
						// data-error prompt.
						if (!Utils.strNullMeans(da)) {
							JSONObject jsonObj = new JSONObject(da);
							JSONArray jsonArray = jsonObj.optJSONArray("list");
							// optInt returns 0 when page_count is missing or not numeric.
							int page_count = jsonObj.optInt("page_count");
							ArrayList<PurchasedAudioBookInfo> purchasedAudioBookInfoList=new ArrayList<PurchasedAudioBookInfo>();
							// A missing or empty list still produces an empty ArrayList, so the
							// caller receives a zero-length list, not null.
							if (jsonArray != null && jsonArray.length() > 0) {
								for (int i = 0; i < jsonArray.length(); i++) {
									// An element that is not an object gives null here, so the
									// setter calls below throw and the catch sends updateUI(null)
									// instead of a partial list.
									JSONObject jo = jsonArray.optJSONObject(i);
									PurchasedAudioBookInfo audioBookInfo=new PurchasedAudioBookInfo();
									audioBookInfo.setId(jo.optInt("id"));
									audioBookInfo.setName(jo.optString("name"));
									audioBookInfo.setImage(jo.optString("image"));
									audioBookInfo.setDynasty(jo.optString("dynasty"));
									audioBookInfo.setAuthor(jo.optString("author"));
									audioBookInfo.setIntro(jo.optString("intro"));
									audioBookInfo.setHear_chapter(jo.optInt("hear_chapter"));
									audioBookInfo.setHear_progress(jo.optInt("hear_progress"));
									audioBookInfo.setFavorite(jo.optInt("favorite"));
									audioBookInfo.setHear_percent(jo.optString("hear_percent"));
									purchasedAudioBookInfoList.add(audioBookInfo);
								}
							}
							// Index 0 holds the boxed page count and index 1 holds the list.
							Object[] objects={page_count,purchasedAudioBookInfoList};
							updateUi.updateUI(objects);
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
			Utils.ShowPromptDialog(context, 0,
					" ", "", "取消");
		}
	}
}
