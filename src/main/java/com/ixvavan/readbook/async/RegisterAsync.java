/*
 * Registers an account by posting mobile, password and code as JSON, and returns the server's data
 * string through UpdateUi. The constructor builds the body and sets GlobalInfo.HttpThread.
 * doInBackground sends the body through TaskExecutor and polls the volatile reply that the
 * listener fills. onPostExecute closes the optional dialog on the UI thread and reports the
 * outcome.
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

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册
 * 
 */
public class RegisterAsync extends AsyncTask<Integer, Integer, String> {

	private final String TAG = getClass().getSimpleName();

	public String api_intf = "/user/register";

	private String url = GlobalInfo.base_url + api_intf;

	private String content = "";

	private String currentTimestamp = "";

	private Context context;

	private UpdateUi updateUi;

	private boolean tag = false;

	private volatile String reply = null;

	public RegisterAsync(boolean tag, String mobile,String password,String code, Context con,
			UpdateUi iu) {
		updateUi = iu;
		GlobalInfo.HttpThread = true;

		context = con;

		this.tag = tag;

		reply = null;
		
		JSONObject body;

		// If put or toString throws, content remains "" and an empty body is sent.
		try {
			body = new JSONObject();
			// With Android's JSONObject, a null value removes the key, so a null mobile, password
			// or code is left out of the body.
			body.put("mobile", mobile);
			body.put("password", password);
			body.put("code", code );
			content = body.toString();

		} catch (JSONException e) {
			e.printStackTrace();
		}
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
				}, 0));

		int num = 0;
		// Each round sleeps 500 ms; after 60 rounds, or once the shared flag is false, reply is
		// returned, and it may be null.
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

					// error is compared as a string, so a missing key ("") or any other code goes
					// to the prompt branch.
					if ("0".equals(error)) {

						String da = json.optString("data");

						Utils.Log(TAG + " da = " + da);

					
						// Success needs both error "0" and data that passes Utils.strNullMeans;
						// otherwise a data-error prompt follows.
						if (!Utils.strNullMeans(da)) {
							updateUi.updateUI(da);
						} else {
							updateUi.updateUI(null);
							Utils.ShowPromptDialog(context,
									1, "提示", "数据错误！",
									"确定");
						}

					} else {
						updateUi.updateUI(null);
						// The prompt shows the raw code and the decoded message joined by "|",
						// e.g. "5|taken" for error 5 and message "taken".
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
