/*
 * Logs in through an OAuth account. The constructor packs the account's profile fields into a JSON
 * body, doInBackground sends it via TaskExecutor and waits for the reply, and onPostExecute turns
 * the response into a UserInfo for the UpdateUi callback. A successful login also stores that
 * UserInfo in GlobalInfo.userInfo, so the global user changes on this path. Error code 3 is
 * handled apart from the other failures.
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

public class OauthLoginAsync extends AsyncTask<Integer, Integer, String> {

	public String api_intf = "/user/oauth/login";
	private String url = GlobalInfo.base_url + api_intf;
	private String content = "";
	private String currentTimestamp = "";
	private boolean tag = false;
	/**
	 * The listener sets this and the polling loop reads it; volatile makes the cross-thread write
	 * visible.
	 */
	private volatile String reply = null;

	private UpdateUi updateUi;
	private Context context;

	/**
	 * Every profile field goes into the body as given. A null argument leaves that key out,
	 * because JSONObject.put removes a key whose value is null.
	 */
	public OauthLoginAsync(boolean tag, String type, String openid,
			String unionid, String nickname, String sex, String country,
			String province, String city, String birthday, String face,
			Context con, UpdateUi um) {

		updateUi = um;

		GlobalInfo.HttpThread = true;

		context = con;

		this.tag = tag;

		reply = null;

		try {

			JSONObject loginObject = new JSONObject();
			loginObject.put("type", type);
			loginObject.put("openid", openid);
			loginObject.put("unionid", unionid);
			loginObject.put("nickname", nickname);
			loginObject.put("sex", sex);
			loginObject.put("country", country);
			loginObject.put("province", province);
			loginObject.put("city", city);
			loginObject.put("birthday", birthday);
			loginObject.put("face", face);

			// content is replaced only after every put succeeds; if one throws, the empty default
			// is sent.
			content = loginObject.toString();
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
		// Polls every 500 ms up to 60 times, about 30 s, and stops early when the shared flag is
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

		// A false flag skips the callback entirely; GlobalInfo.userInfo is then left as it was.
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
				// Error "3" is not shown as a failure. The callback gets a new, empty UserInfo and
				// GlobalInfo.userInfo is left unchanged, which lets the caller tell this case
				// apart from both success and null.
				if ("3".equals(error)) {
					updateUi.updateUI(new UserInfo());
				} else if ("0".equals(error)) {
					String da = json.optString("data");
					Utils.Log("LoginAsync da = " + da);
					if (!Utils.strNullMeans(da)) {
						// The parsed user becomes the global current user before the callback
						// runs, so the callback already sees it in GlobalInfo.userInfo.
						UserInfo userInfo = new UserInfo(new JSONObject(da));
						GlobalInfo.userInfo = userInfo;
						updateUi.updateUI(userInfo);
					} else {
						// Error "0" with missing data passes null and shows the data-error dialog.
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
				// If parsing or building the UserInfo throws, GlobalInfo.userInfo is not updated
				// and the callback gets null.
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
