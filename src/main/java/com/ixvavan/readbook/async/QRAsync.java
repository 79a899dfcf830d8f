/*
 * Requests the URL given to the constructor and turns the reply's data object into a BookBean for
 * UpdateUi. The constructor sets GlobalInfo.HttpThread, doInBackground polls the volatile reply
 * that the TaskExecutor listener fills, and onPostExecute runs on the UI thread. The server's
 * error code does not decide success here; instead, the bean carries error and message so the
 * caller can judge them.
 */
package com.ixvavan.readbook.async;

import android.content.Context;
import android.os.AsyncTask;

import com.ixvavan.readbook.bean.BookBean;
import com.ixvavan.readbook.interfaces.UpdateUi;
import com.ixvavan.readbook.net.HttpTask;
import com.ixvavan.readbook.net.NetReturnListener;
import com.ixvavan.readbook.net.TaskExecutor;
import com.ixvavan.readbook.publics.util.GlobalInfo;
import com.ixvavan.readbook.publics.util.Utils;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

/**
 * 扫描二维码
 * 
 */
public class QRAsync extends AsyncTask<Integer, Integer, String> {

	private final String TAG = getClass().getSimpleName();

	private String url = "";

	private String content = "";

	private String currentTimestamp = "";

	private Context context;

	private UpdateUi updateUi;

	private boolean tag = false;

	private volatile String reply = null;

	/**
	 * The url is used exactly as given, with no base URL or query added, and the body stays "".
	 */
	public QRAsync(boolean tag, String url, Context con, UpdateUi iu) {
		this.url = url;

		updateUi = iu;
		GlobalInfo.HttpThread = true;

		context = con;

		this.tag = tag;

		reply = null;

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
		// Polls every 500 ms until reply is set, 60 rounds pass, or GlobalInfo.HttpThread turns
		// false.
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

		// While the flag is still set, a "1", null or empty reply leads only to updateUI(null),
		// with no toast.
		if (GlobalInfo.HttpThread) {
			// 网络异常时，返回值是1
			if ("1".equals(reply) || reply == null || "".equals(reply)) {
				updateUi.updateUI(null);
			} else {

				try {
					Utils.Log("result = " + reply);

					JSONObject json = new JSONObject(reply);
					String error = json.optString("error");
					String message = java.net.URLDecoder.decode(json
							.optString("message"));

					// data is read whatever error says, so a failure reply that still carries data
					// reaches the caller as a bean.
					String da = json.optString("data");

					Utils.Log(TAG + " da = " + da);

					if (!Utils.strNullMeans(da)) {

						JSONObject jsObjDate = new JSONObject(da);

						BookBean bookBean = null;

						if (jsObjDate != null) {
							bookBean = new BookBean();
							// setInfo receives the whole data object; error and message are then
							// copied onto the bean.
							bookBean.setInfo(jsObjDate);
							bookBean.error = error;
							bookBean.message = message;
						}

						updateUi.updateUI(bookBean);

					} else {

						updateUi.updateUI(null);

						Utils.ShowPromptDialog(context,
								1, "提示", "数据错误！",
								"确定");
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
