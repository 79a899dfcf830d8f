/*
 * Sends a mobile number and code to the OAuth register endpoint and returns the resulting user.
 * The constructor serializes both into the body. doInBackground sends it and polls for up to about
 * 30 s. onPostExecute parses the reply, stores the new UserInfo in GlobalInfo.userInfo and hands
 * it to the UpdateUi callback.
 */
package com.ixvavan.readbook.async;

import android.content.Context;
import android.os.AsyncTask;

import com.ixvavan.readbook.bean.UserInfo;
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

public class OauthRegisterAsync extends AsyncTask<Integer, Integer, String> {

	public String api_intf = "/user/oauth/register";
	private String url = GlobalInfo.base_url + api_intf;
	private String content = "";
	private String currentTimestamp = "";
	private boolean tag = false;
	/**
	 * The listener writes this and the polling loop reads it; volatile makes that write visible.
	 */
	private volatile String reply = null;

	private UpdateUi updateUi;
	private Context context;

	public OauthRegisterAsync(boolean tag, String phone, String code,
			Context con, UpdateUi um) {

		updateUi = um;

		GlobalInfo.HttpThread = true;

		context = con;

		this.tag = tag;

		reply = null;

		try {

			JSONObject body = new JSONObject();
			// phone is sent under the key mobile. A null phone or code drops its key from the
			// body.
			body.put("mobile", phone);
			body.put("code", code);

			// This assignment runs only if both puts succeed; otherwise the request carries an
			// empty body.
			content = body.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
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

				}, 0));
		int num = 0;
		// Polls in 500 ms steps, 60 at most, so about 30 s, and exits early if the shared flag is
		// false.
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
				// There is no special case for error "3" here, unlike the login task; every
				// non-zero code shows the "code|message" dialog.
				if ("0".equals(error)) {
					String da = json.optString("data");
					Utils.Log("LoginAsync da = " + da);
					if (!Utils.strNullMeans(da)) {
						// The global user is set before the callback, so code run from updateUI
						// can already read it.
						UserInfo userInfo = new UserInfo(new JSONObject(da));
						GlobalInfo.userInfo = userInfo;
						updateUi.updateUI(userInfo);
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
				// A parse failure leaves GlobalInfo.userInfo unchanged, unless it was already set
				// above, and gives the callback null.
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
