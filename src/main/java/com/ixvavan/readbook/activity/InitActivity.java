/*
 * Launch screen that records device details in GlobalInfo, chooses the API base URL from the
 * publish_environment string, and reads the saved phone, token and auto-login flag. It then waits
 * for three signals before leaving: the splash image load, a 1.5 second timer and the app update
 * check each post a message to mHandle, and the third message calls finishThis. From there it
 * either logs in with the saved token through LoginPresenter, with loginSuccess and loginFail
 * routing onward, or opens LoginActivity or HomeActivity directly and finishes itself.
 */
package com.ixvavan.readbook.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ImageView;

import com.ixvavan.readbook.HomeActivity;
import com.ixvavan.readbook.R;
import com.ixvavan.readbook.async.AsyncDownApp;
import com.ixvavan.readbook.bean.CacheActivityManager;
import com.ixvavan.readbook.interfaces.UpdateUi;
import com.ixvavan.readbook.presenter.LoginPresenter;
import com.ixvavan.readbook.publics.util.BitmapUtils;
import com.ixvavan.readbook.publics.util.GlobalInfo;
import com.ixvavan.readbook.publics.util.IntentUtils;
import com.ixvavan.readbook.publics.util.Utils;
import com.ixvavan.readbook.view.LoginView;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 启动页
 * */

@SuppressLint("NewApi")
public class InitActivity extends BaseActivity implements LoginView{
	private String oldPhoneNumber = "";
	private String oldToken = "";
	private String autoLogin = "true";
	private String imageUrl;
	private String regId = "";
	private boolean isLoading = true;
	private boolean isOpenPer = false;
	private int width = 0;
	private int height = 0;
	private int count = 0;
	private int mode = 0;

	private Timer timer;
	private LoginPresenter loginPresenter;
	private ImageView ivBg;

	// 图片加载、计时器和版本检查都完成后才跳转
	private final Handler mHandle = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Arrivals are counted, not message kinds: every sender posts 17, and the third one,
			// in any order, pushes count to 3. Example: image done gives 1, timer gives 2, update
			// check gives 3, and 3 > 2 calls finishThis.
			count++;
			if (count > 2) {
				finishThis();
			}
		}
	};

	@Override
	protected int getLayoutRes() {
		return R.layout.activity_init;
	}

	@Override
	protected void initView() {
		ivBg = (ImageView) findViewById(R.id.iv_bg);

		mode = getIntent().getIntExtra("mode", 0);

		GlobalInfo.sdkver =  Build.MODEL+"-"+Build.VERSION.SDK+"-"+Build.VERSION.RELEASE;

		TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

		// The device id is read only when READ_PHONE_STATE is already granted; nothing here asks
		// for it, so without the permission phoneimei keeps its earlier value.
		if (tm != null && ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
			GlobalInfo.phoneimei = tm.getDeviceId();
		}
		Utils.Log(" GlobalInfo.sdkver = " + GlobalInfo.sdkver);
		Utils.Log(" GlobalInfo.phoneimei = " + GlobalInfo.phoneimei);

		String urlType = getString(R.string.publish_environment);
		// Only prod also turns off logging through Utils.showLog; an unrecognised value reaches
		// the last branch and leaves base_url unchanged.
		if(urlType.equals("dev")) {
			GlobalInfo.base_url = "https://api-dev.readbook.example";
		}else if(urlType.equals("test")) {
			GlobalInfo.base_url = "https://api.readbook.example";
		}else if(urlType.equals("prod")) {
			Utils.showLog = false;
			GlobalInfo.base_url = "https://api.readbook.example";
		}else{
			// local: WeChat's and Weibo's look-ups go to the backend stand-in too.
			GlobalInfo.wx_api_url = GlobalInfo.wb_api_url = GlobalInfo.base_url;
		}
		GlobalInfo.Cookies = "";
		oldPhoneNumber = Utils.readLocalInfo(this, "setting", "loginphone");
		oldToken = Utils.readLocalInfo(this, "setting", "token");
		autoLogin = Utils.readLocalInfo(this, "setting", "autoLogin");

		imageUrl = Utils.readLocalInfo(this, "setting", "initImgage");
		// With a saved splash URL the image loader supplies one of the three signals; without one
		// the bundled init drawable is shown and that signal is sent at once.
		if (!Utils.strNullMeans(imageUrl)) {
			BitmapUtils.setHttpImage(imageUrl, ivBg, 0, new ImageLoadingListener() {
				@Override
				public void onLoadingStarted(String s, View view) {

				}

				// A failed or cancelled load counts as done too, so the start goes on without the
				// image.
				@Override
				public void onLoadingFailed(String s, View view, FailReason failReason) {
					mHandle.sendEmptyMessage(17);
				}

				@Override
				public void onLoadingComplete(String s, View view, Bitmap bitmap) {
					mHandle.sendEmptyMessage(17);
				}

				@Override
				public void onLoadingCancelled(String s, View view) {
					mHandle.sendEmptyMessage(17);
				}
			});
		} else {
			ivBg.setImageResource(R.drawable.init);
			mHandle.sendEmptyMessage(17);
		}
		loginPresenter = new LoginPresenter(this);
		//屏蔽访问网络异常
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
					.permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}

		try {
			GlobalInfo.VERSION = this.getPackageManager().getPackageInfo(getPackageName(),0).versionName;
		}catch (Exception e) {
			Utils.Log(e.getMessage());
		}
		// The task runs on the Timer's background thread and moves to the UI thread before
		// signalling; the 1500 ms delay keeps the splash up at least that long even when the other
		// two signals arrive first.
		TimerTask task = new TimerTask() {
			public void run() {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						mHandle.sendEmptyMessage(17);
					}
				});

			}
		};
		timer = new Timer();
		timer.schedule(task, 1500);
		// The update check's callback is the last signal source; until it calls back, count stays
		// below 3 and the screen does not move on.
		AsyncDownApp.updateApp(false, InitActivity.this, new UpdateUi() {
			@Override
			public void updateUI(Object ob) {
				mHandle.sendEmptyMessage(17);
			}
		});
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	@SuppressLint("NewApi")
	private void finishThis() {
		Utils.Log("oldPhoneNumber = " + oldPhoneNumber);
		// The token is masked in the log, showing *** when present and nothing when empty.
		Utils.Log("oldToken = " + (Utils.strNullMeans(oldToken) ? "" : "***"));
		Utils.Log("autoLogin = " + autoLogin);
		// Auto login needs a saved phone, a saved token and autoLogin equal to "true";
		// "true".equals also copes with a null flag. Every other case takes the non-login branch.
		if (!Utils.strNullMeans(oldPhoneNumber) && !Utils.strNullMeans(oldToken)) {
			if("true".equals(autoLogin)) {
				goToActivity(true);
			} else {
				goToActivity(false);
			}
		} else {
			goToActivity(false);
		}
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
    protected void onResume() {
        super.onResume();
    }

	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * With isLogin true only login() runs and this screen is not finished here. Otherwise a
	 * pending gifiCode or bookId sends the user to LoginActivity, else to HomeActivity, and
	 * InitActivity is finished. Both GlobalInfo fields must be non-null, since length() is called
	 * on them.
	 */
	private void goToActivity(boolean isLogin) {
		if (isLogin) {
			login();
		} else {
			Utils.Log("GlobalInfo.gifiCode = " + GlobalInfo.gifiCode);
			Utils.Log("GlobalInfo.bookId = " + GlobalInfo.bookId);
			if (GlobalInfo.gifiCode.length() > 0) {
				IntentUtils.goTo(this, LoginActivity.class);
			} else if (GlobalInfo.bookId.length() > 0) {
				IntentUtils.goTo(this, LoginActivity.class);
			} else {
				IntentUtils.goTo(this, HomeActivity.class);
			}
			CacheActivityManager.finishSingleActivityByClass(InitActivity.class);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void getCode() {

	}

	@Override
	public void login() {
		loginPresenter.loginByToken(oldPhoneNumber, oldToken, this);
	}

	@Override
	public void loginSuccess() {
		IntentUtils.goTo(this, HomeActivity.class);
		CacheActivityManager.finishSingleActivityByClass(InitActivity.class);
	}

	@Override
	public void loginFail() {
		// A refused saved token leads to the login screen; in both outcomes this splash activity
		// is finished.
		IntentUtils.goTo(this, LoginActivity.class);
		CacheActivityManager.finishSingleActivityByClass(InitActivity.class);
	}

	@Override
	public void setPersenter(LoginPresenter persenter) {

	}

	@Override
	protected void exitActvity() {
		// Exit goes through the Utils.isExit callback, which runs the base exit and then ends the
		// process with System.exit(0).
		Utils.isExit(this, new UpdateUi() {
			@Override
			public void updateUI(Object ob) {
				InitActivity.super.exitActvity();
				System.exit(0);
			}
		});
	}
}
