/*
 * Sends a login request built from mobile, password, code and token, and turns the reply into a
 * UserInfo for the caller. The constructor packs the credentials into a JSON body and raises the
 * shared static GlobalInfo.HttpThread flag. doInBackground hands one HttpTask to a TaskExecutor
 * and polls the volatile reply field that the task's listener fills. onPostExecute closes the
 * dialog, checks the flag again and parses the error/message/data envelope.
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

/**
 * 功能：登录。手机号加密码、加短信验证码或加保存的 token（自动登录）三选一，其余传 ""。
 * 成功时服务器开启会话（PHPSESSID），updateUi 得到 UserInfo，失败得到 null。
 */
public class LoginAsync extends AsyncTask<Integer, Integer, String> {
	private final String TAG = getClass().getSimpleName();

	public String api_intf = "/user/login";
	private String url = GlobalInfo.base_url + api_intf;
	private String content = "";
	private String currentTimestamp = "";
	private boolean tag = false;
	/**
	 * volatile because the listener writes it and the polling loop reads it, possibly on different
	 * threads; null means no answer has arrived yet.
	 */
	private volatile String reply = null;

	private UpdateUi updateUi;
	private Context context;

	/**
	 * @param tag      是否显示加载界面
	 * @param mobile   手机号
	 * @param password 密码（密码登录）
	 * @param code     短信验证码（验证码登录）
	 * @param token    上次登录返回的 token（自动登录）
	 */
	public LoginAsync(boolean tag, String mobile, String password, String code, String token,
			Context con, UpdateUi um) {
		updateUi = um;
		GlobalInfo.HttpThread = true;
		context = con;
		this.tag = tag;
		reply = null;
		try {
			JSONObject loginObject = new JSONObject();
			// All four keys are always put, and with org.json a null argument removes the key
			// instead of sending an empty value.
			loginObject.put("mobile", mobile);
			loginObject.put("password", password);
			loginObject.put("code", code);
			loginObject.put("token", token);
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
		// Waits at most 60 sleeps of 500 ms, about 30 seconds. An interrupted sleep does not count
		// toward the 60, and a cleared HttpThread ends the wait at once with whatever reply holds.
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
		// The dialog is closed before the flag check, so it goes away even when the result is then
		// ignored.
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
				// Only an error value of exactly "0" is success; a missing error field reads as ""
				// from optString and takes the failure branch.
				if ("0".equals(error)) {
					String da = json.optString("data");
					Utils.Log(TAG + " da = " + da);
					if (!Utils.strNullMeans(da)) {
						updateUi.updateUI(new UserInfo(new JSONObject(da)));
					} else {
						updateUi.updateUI(null);
						Utils.ShowPromptDialog(context, 1, "提示", "数据错误！", "确定");
					}
				} else {
					// 密码错误、验证码错误、token 失效等：显示服务器的错误
					updateUi.updateUI(null);
					Utils.ShowPromptDialog(context, 1, "提示", error + "|" + errmsg, "确定");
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
			Utils.ShowPromptDialog(context, 0, " ", "", "取消");
	}
}
