/*
 * Fetches one page of album search results for a keyword and gives the caller the page count
 * together with the parsed AlbumInfo list. The constructor builds the whole query into url, and
 * the request body stays empty. doInBackground submits the HttpTask and polls reply for up to
 * about 30 seconds. onPostExecute checks the shared HttpThread flag, unwraps the
 * error/message/data envelope and converts each list entry. Network failures, server errors,
 * missing data and an empty list all end in updateUI(null), so that value alone does not tell an
 * empty page from an error.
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
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Runs a keyword album search for one page and hands Object[]{Integer pageCount,
 * ArrayList of AlbumInfo} to the caller's UpdateUi; null on failure or an empty page.
 */
public class MoreAlbumSearchAsync extends AsyncTask<Integer, Integer, String> {
	private final String TAG = getClass().getSimpleName();

	public String api_intf = "/search/album";
	private String url = GlobalInfo.base_url + api_intf;
	private String content = "";
	private String currentTimestamp = "";
	private boolean tag = false;
	private volatile String reply = null;

	private UpdateUi updateUi;
	private Context context;

	public MoreAlbumSearchAsync(boolean tag, int page, String keyword,
			Context con, UpdateUi um) {

		updateUi = um;

		GlobalInfo.HttpThread = true;

		context = con;

		this.tag = tag;

		reply = null;

		try {
			// The keyword is URL-encoded as UTF-8 and starts the query string. If encoding throws,
			// for instance on a null keyword, the raw keyword is appended instead.
			url += Utils.appendUrlFrist("kw", URLEncoder.encode(keyword, "UTF-8"));
		} catch (Exception e) {
			url += Utils.appendUrlFrist("kw", keyword);
		}

		// A page of 0 or less leaves the page parameter out of the query entirely.
		if (page > 0)
			url += Utils.appendUrl("page", page);
	}

	@Override
	protected String doInBackground(Integer... params) {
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
		// Each round sleeps 500 ms, so 60 rounds cap the wait near 30 seconds. Clearing HttpThread
		// elsewhere breaks out early, with reply possibly still null.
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

		if (GlobalInfo.HttpThread == false)
			return;
		if ("1".equals(result) || result == null || "".equals(result)) {
			Utils.Toast(context, "网络异常，点击重新加载");
			updateUi.updateUI(null);
		} else {

			try {
				Utils.Log("result = " + result);
				JSONObject json = new JSONObject(result);

				String error = json.optString("error");
				String errmsg = URLDecoder.decode(json.optString("message"));
				if ("0".equals(error)) {
					String da = json.optString("data");
					Utils.Log(TAG + " da = " + da);
					if (!Utils.strNullMeans(da)) {
						JSONObject obj = new JSONObject(da);
						// optInt yields 0 when page_count is missing or not numeric, and that 0 is
						// passed on as the page count.
						int pageCount = obj.optInt("page_count");

						JSONArray jsonArray = obj.optJSONArray("list");

						if (jsonArray != null && jsonArray.length() > 0) {
							ArrayList<AlbumInfo> albums = new ArrayList<AlbumInfo>();
							for (int i = 0; i < jsonArray.length(); i++) {
								AlbumInfo album = new AlbumInfo();
								// Entries are converted in array order, so albums keeps the
								// server's ordering. A non-object entry reaches setInfo as null
								// from optJSONObject.
								album.setInfo(jsonArray.optJSONObject(i));
								albums.add(album);
							}
							// The boxed page count sits at index 0 and the list at index 1, and
							// callers read them by position; page_count 3 with two entries gives
							// {3, [album0, album1]}.
							Object[] objects = { pageCount, albums };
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
				e.printStackTrace();
				updateUi.updateUI(null);
			}

		}
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		if (tag)
			Utils.ShowPromptDialog(context,
					0, " ", "", "取消");
	}

}
