/*
 * Redeems a gift code. The constructor builds a JSON body holding the code, doInBackground sends
 * it through TaskExecutor and polls for the reply, and onPostExecute turns any reply with data
 * into a BookDetail. The static GlobalInfo.HttpThread, set true by the constructor, keeps the wait
 * going and allows the callback.
 */
package com.ixvavan.readbook.async;

import android.content.Context;
import android.os.AsyncTask;

import com.ixvavan.readbook.bean.BookDetail;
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
 * 领取赠书：用赠书码领取。与扫码（QRAsync）一样不在这里判断 error，
 * 只要有 data 就生成 BookDetail 并带上 error 和 message，由页面区分成功与各种错误。
 */
public class GetGiftAsync extends AsyncTask<Integer, Integer, String> {

	private final String TAG = getClass().getSimpleName();

	public String api_intf = "/book/gift/receive";

	private String url = GlobalInfo.base_url + api_intf;

	private String content = "";

	private String currentTimestamp = "";

	private Context context;

	private UpdateUi updateUi;

	private boolean tag = false;

	/**
	 * The listener sets this on the network thread and the waiting thread reads it, hence
	 * volatile.
	 */
	private volatile String reply = null;

	public GetGiftAsync(boolean tag, String code, Context con, UpdateUi iu) {
		updateUi = iu;
		GlobalInfo.HttpThread = true;

		context = con;

		this.tag = tag;

		reply = null;

		// Gives a body such as {"code":"A1"}; if put throws, content stays empty and the request
		// is still sent.
		try {
			JSONObject codeObject = new JSONObject();
			codeObject.put("code", code);
			content = codeObject.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	protected String doInBackground(Integer... params) {
		SimpleDateFormat dateFormater = new SimpleDateFormat("mmssSSS");
		// Keeps only minutes, seconds and milliseconds: 12:34:56.789 becomes "3456789".
		currentTimestamp = dateFormater.format(new Date());

		new TaskExecutor(context).execute(new HttpTask(null, url, content,
				currentTimestamp, new NetReturnListener() {
					@Override
					public void netReturn(String res) {
						reply = res;
					}
				}, 0));

		int num = 0;
		// 每 500 ms 查看一次，最多 60 次（约 30 秒）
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

		// When the flag has been cleared, no callback of any kind is made.
		if (GlobalInfo.HttpThread) {
			// 网络异常时，返回值是1
			if ("1".equals(reply) || reply == null || "".equals(reply)) {
				// Unlike the sibling tasks, no toast is shown here; the page learns of the failure
				// only from the null.
				updateUi.updateUI(null);
			} else {

				try {
					Utils.Log("result = " + reply);

					JSONObject json = new JSONObject(reply);
					String error = json.optString("error");
					// Decoding comes first, so a malformed percent escape in message sends the
					// task to the catch and yields null, even when the data is good.
					String message = java.net.URLDecoder.decode(json
							.optString("message"));

					String da = json.optString("data");

					Utils.Log(TAG + " da = " + da);

					if (!Utils.strNullMeans(da)) {
						BookDetail bookDetail = new BookDetail();
						bookDetail.setInfo(new JSONObject(da));
						bookDetail.error = error;
						bookDetail.message = message;

						updateUi.updateUI(bookDetail);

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
