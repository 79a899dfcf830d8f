/*
 * Runs a paged book search against the server and hands the parsed results to an UpdateUi
 * callback. The constructor builds the query URL and raises the shared GlobalInfo.HttpThread flag.
 * onPreExecute can show a cancelable prompt dialog. doInBackground submits an HttpTask and polls
 * for its reply. onPostExecute closes the dialog, checks the reply and the flag, parses the JSON
 * and gives the callback either the parsed page or null.
 */
package com.ixvavan.readbook.async;

import android.content.Context;
import android.os.AsyncTask;

import com.ixvavan.readbook.bean.SearchBookInfo;
import com.ixvavan.readbook.interfaces.UpdateUi;
import com.ixvavan.readbook.net.HttpTask;
import com.ixvavan.readbook.net.NetReturnListener;
import com.ixvavan.readbook.net.TaskExecutor;
import com.ixvavan.readbook.publics.util.GlobalInfo;
import com.ixvavan.readbook.publics.util.Utils;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public class MoreBookSearchAsync extends AsyncTask<Integer, Integer, String> {
	private final String TAG = getClass().getSimpleName();

	public String api_intf = "/search/book";
	private String url = GlobalInfo.base_url + api_intf;
	private String content = "";
	private String currentTimestamp = "";
	private boolean tag = false;
	/**
	 * The network listener writes this and the polling loop in doInBackground reads it; volatile
	 * makes the write visible across threads. It stays null until a reply arrives.
	 */
	private volatile String reply = null;

	private UpdateUi updateUi;
	private Context context;

	public MoreBookSearchAsync(boolean tag, int page, String keyword,
			Context con, UpdateUi um) {

		updateUi = um;

		// This static flag is shared by all these task classes. Setting it true here re-enables
		// polling and delivery; if it is false later, the wait loop and onPostExecute both stop
		// early.
		GlobalInfo.HttpThread = true;

		context = con;

		this.tag = tag;

		reply = null;

		try {
			// The keyword is URL-encoded as UTF-8 and becomes the first query parameter. If
			// encoding throws, the raw keyword is appended instead.
			url += Utils.appendUrlFrist("kw", URLEncoder.encode(keyword, "UTF-8"));
		} catch (Exception e) {
			url += Utils.appendUrlFrist("kw", keyword);
		}

		// The page is sent only when it is positive, so 0 or a negative value leaves page out of
		// the query.
		if (page > 0)
			url += Utils.appendUrl("page", page);
	}

	@Override
	protected String doInBackground(Integer... params) {
		// The stamp holds only minutes, seconds and milliseconds: 12:34:56.789 gives "3456789".
		SimpleDateFormat dateFormater = new SimpleDateFormat("mmssSSS");
		currentTimestamp = dateFormater.format(new Date());
		new TaskExecutor(context).execute(new HttpTask(null, url, content,
				currentTimestamp, new NetReturnListener() {

					@Override
					public void netReturn(String result) {
						reply = result;
					}

				}, 1));
		int num = 0;
		// Waits for the listener in 500 ms steps, at most 60 steps or about 30 s; on timeout or a
		// cleared flag, reply is still null. An interrupt is logged but does not end the wait or
		// count as a step.
		while (reply == null && num < 60) {
			if (GlobalInfo.HttpThread == false)
				break;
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

		if (tag)
			Utils.closePromptDialog();

		// The dialog is already closed at this point, so it does not stay open when a cleared flag
		// drops the result.
		if (GlobalInfo.HttpThread == false)
			return;
		// A null, empty or "1" reply counts as a network failure: a toast is shown and the
		// callback gets null.
		if ("1".equals(result) || result == null || "".equals(result)) {
			Utils.Toast(context, "网络异常，点击重新加载");
			updateUi.updateUI(null);
		} else {

			try {
				Utils.Log("result = " + result);
				JSONObject json = new JSONObject(result);

				String error = json.optString("error");
				String errmsg = URLDecoder.decode(json.optString("message"));
				// Only error "0" counts as success. Any other code shows a dialog with the code
				// and the decoded message joined by "|", for example "2|bad".
				if ("0".equals(error)) {
					String da = json.optString("data");
					Utils.Log(TAG + " da = " + da);
					if (!Utils.strNullMeans(da)) {
						JSONObject obj = new JSONObject(da);
						// page_count is 0 when absent. The callback receives it as an Integer in
						// objects[0] and the book list in objects[1].
						int pageCount = obj.optInt("page_count");

						JSONArray jsonArray = obj.optJSONArray("list");

						// A missing or empty list gives the callback null rather than an empty
						// array, the same as a failure.
						if (jsonArray != null && jsonArray.length() > 0) {
							ArrayList<SearchBookInfo> books = new ArrayList<SearchBookInfo>();
							JSONObject jo = null;
							for (int i = 0; i < jsonArray.length(); i++) {
								jo = jsonArray.optJSONObject(i);
								SearchBookInfo book = new SearchBookInfo();
								book.setId(jo.optInt("id"));
								book.setName(jo.optString("name"));
								book.setDynasty(jo.optString("dynasty"));
								book.setAuthor(jo.optString("author"));
								book.setIntro(jo.optString("intro"));
								book.setImage(jo.optString("image"));
								book.setResult(jo.optInt("result"));
								book.setPossess(jo.optString("possess"));
								book.setFavorite(jo.optString("favorite"));
								books.add(book);
							}
							Object[] objects = { pageCount, books };
							updateUi.updateUI(objects);
						} else {
							updateUi.updateUI(null);
						}
					} else {
						updateUi.updateUI(null);
						Utils.ShowPromptDialog(context,
								1, "提示", "数据错误！",
								"确定");
					}
				} else {
					updateUi.updateUI(null);
					Utils.ShowPromptDialog(context, 1,
							"提示", error + "|" + errmsg, "确定");
				}
			} catch (Exception e) {
				// A reply that is not valid JSON ends up here; the callback gets null and no
				// dialog is shown.
				e.printStackTrace();
				updateUi.updateUI(null);
			}

		}
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		// The dialog is shown only when tag is true, which matches the close at the start of
		// onPostExecute.
		if (tag)
			Utils.ShowPromptDialog(context,
					0, " ", "", "取消");
	}

}
