/*
 * Fetches one page of messages and passes the parsed list to an UpdateUi callback. The constructor
 * builds the URL and sets GlobalInfo.HttpThread. The background step sends an HttpTask and polls
 * for the reply. onPostExecute parses the JSON on the UI thread and calls back with a ListInfo or
 * null.
 */
package com.ixvavan.readbook.async;

import android.content.Context;
import android.os.AsyncTask;

import com.ixvavan.readbook.bean.ListInfo;
import com.ixvavan.readbook.bean.MsgInfo;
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

public class MsgListAsync extends AsyncTask<Integer, Integer, String> {
	private final String TAG = getClass().getSimpleName();

	public String api_intf = "/message/list";
	private String url = GlobalInfo.base_url + api_intf;
	private String content = "";
	private String currentTimestamp = "";
	private boolean tag = false;
	/**
	 * The listener callback sets this and doInBackground polls it; volatile makes that write
	 * visible across threads.
	 */
	private volatile String reply = null;

	private UpdateUi updateUi;
	private Context context;

	public MsgListAsync(boolean tag, String page, Context con,
			UpdateUi um) {

		updateUi = um;

		GlobalInfo.HttpThread = true;

		context = con;

		this.tag = tag;

		reply = null;

		// page is the only query parameter. It is appended as given, with no check or encoding,
		// and the request body stays empty.
		url += Utils.appendUrlFrist("page", page);
	}

	@Override
	protected String doInBackground(Integer... params) {
		SimpleDateFormat dateFormater = new SimpleDateFormat("mmssSSS");
		// The stamp is minute, second and millisecond, for example 05:07.042 gives "0507042".
		currentTimestamp = dateFormater.format(new Date());
		new TaskExecutor(context).execute(new HttpTask(null, url, content,
				currentTimestamp, new NetReturnListener() {

					@Override
					public void netReturn(String result) {
						reply = result;
					}

				}, 1));
		int num = 0;
		// Polls every 500 ms up to 60 times, about 30 s. Returns null on timeout or when the
		// shared flag is false.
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

		// A false flag drops the reply with no callback at all, after the dialog has already been
		// closed.
		if (GlobalInfo.HttpThread == false)
			return;
		// A null, empty or "1" reply shows the network toast and gives the callback null.
		if ("1".equals(result) || result == null || "".equals(result)) {
			Utils.Toast(context, "网络异常，点击重新加载");
			updateUi.updateUI(null);
		} else {

			try {
				Utils.Log("result = " + result);
				JSONObject json = new JSONObject(result);

				String error = json.optString("error");
				String errmsg = URLDecoder.decode(json.optString("message"));
				// Success requires error "0". Missing data shows the data-error dialog and passes
				// null; other codes show "code|message".
				if ("0".equals(error)) {
					String da = json.optString("data");
					Utils.Log(TAG + " da = " + da);
					if (!Utils.strNullMeans(da)) {
						JSONObject obj = new JSONObject(da);
						// ListInfo receives the data object and MsgInfo.class, and the callback
						// gets that ListInfo as is.
						ListInfo<MsgInfo> listInfo = null;
						if (obj != null)
							listInfo = new ListInfo<MsgInfo>(obj, MsgInfo.class);
						updateUi
								.updateUI(listInfo);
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
				// Invalid JSON gives the callback null, with no dialog.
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
