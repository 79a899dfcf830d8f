/*
 * Fetches one page of purchased e-books and hands the parsed list to UpdateUi. The constructor
 * appends the page parameter to the URL and also sets GlobalInfo.HttpThread. doInBackground sends
 * the request through TaskExecutor with an empty body and waits for the volatile reply by polling.
 * onPostExecute maps each entry of data.list to a PurchasedEbookInfo on the UI thread and passes
 * on only the list, with no page count.
 */
package com.ixvavan.readbook.async;

import android.content.Context;
import android.os.AsyncTask;

import com.ixvavan.readbook.bean.PurchasedEbookInfo;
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
 *已购书籍
 */
public class PurchasedEbookAsync extends AsyncTask<Integer, Integer, String> {

	private final String TAG = getClass().getSimpleName();

	public String api_intf = "/book/list";

	private String url = GlobalInfo.base_url + api_intf;

	private String content = "";

	private String currentTimestamp = "";

	private Context context;

	private UpdateUi updateUi;

	private boolean tag = false;

	/**
	 * The listener sets this from another thread; volatile makes the polling loop see the new
	 * value.
	 */
	private volatile String reply = null;

	public PurchasedEbookAsync(boolean tag, int page,Context con, UpdateUi iu) {
		updateUi = iu;
		GlobalInfo.HttpThread = true;

		context = con;

		this.tag = tag;

		reply = null;
		
		// The URL is fixed at construction, so loading another page needs a fresh task.
		url+=Utils.appendUrlFrist("page",page);

	}

	protected String doInBackground(Integer... params) {
		// Keeps only minutes, seconds and milliseconds, e.g. "3405007" for 12:34:05.007, and the
		// value is passed to HttpTask with the request.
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
		// A timeout after 60 sleeps of 500 ms returns null, which onPostExecute treats the same
		// way as a network failure.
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

		// If the shared flag turned false, the dialog still closes but nothing is delivered.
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
					// A malformed %-escape in message makes decode throw, which ends in
					// updateUI(null) even when error is "0".
					String message = java.net.URLDecoder.decode(json
							.optString("message"));

					if ("0".equals(error)) {

						String da = json.optString("data");

						Utils.Log(TAG + " da = " + da);

						if (!Utils.strNullMeans(da)) {
							JSONObject jsonObj = new JSONObject(da);
							JSONArray jsonArray = jsonObj.optJSONArray("list");
							ArrayList<PurchasedEbookInfo> purchasedEbookInfoList=new ArrayList<PurchasedEbookInfo>();
							// If list is missing or empty, the caller still receives an empty
							// ArrayList rather than null.
							if (jsonArray != null && jsonArray.length() > 0) {
								for (int i = 0; i < jsonArray.length(); i++) {
									// An element that is not an object yields null, so the
									// following setters throw and the whole page is discarded
									// through the catch.
									JSONObject jo = jsonArray.optJSONObject(i);
									PurchasedEbookInfo ebookInfo=new PurchasedEbookInfo();
									ebookInfo.setId(jo.optInt("id"));
									ebookInfo.setName(jo.optString("name"));
									ebookInfo.setDynasty(jo.optString("dynasty"));
									ebookInfo.setAuthor(jo.optString("author"));
									ebookInfo.setIntro(jo.optString("intro"));
									ebookInfo.setImage(jo.optString("image"));
									ebookInfo.setRead_progress(jo.optInt("read_progress"));
									ebookInfo.setHear_progress(jo.optInt("hear_progress"));
									ebookInfo.setHear_chapter(jo.optInt("hear_chapter"));
									ebookInfo.setRead_chapter(jo.optInt("read_chapter"));
									purchasedEbookInfoList.add(ebookInfo);
								}
							}
							updateUi.updateUI(purchasedEbookInfoList);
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
