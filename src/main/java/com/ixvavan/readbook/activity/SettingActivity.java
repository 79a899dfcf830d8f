/*
 * Settings screen that shows the cache size and offers clearing the cache, opening the about page
 * and logging out. It acts as the view for SettingPresenter: clicks call presenter methods, and
 * the presenter reports back through clearSuccess and logoutSuccess. Clearing the cache disables
 * the cache row and shows a progress dialog until clearSuccess closes the dialog, re-enables the
 * row and re-reads the size.
 */
package com.ixvavan.readbook.activity;

import android.view.View;
import android.widget.TextView;

import com.ixvavan.readbook.R;
import com.ixvavan.readbook.bean.CacheActivityManager;
import com.ixvavan.readbook.interfaces.UpdateUi;
import com.ixvavan.readbook.presenter.SettingPresenter;
import com.ixvavan.readbook.publics.util.DialogUtils;
import com.ixvavan.readbook.publics.util.GlobalInfo;
import com.ixvavan.readbook.publics.util.IntentUtils;
import com.ixvavan.readbook.publics.util.Utils;
import com.ixvavan.readbook.view.SettingView;

public class SettingActivity extends BaseActivity implements View.OnClickListener,SettingView {

    private TextView tvCache;
    private View llCache;
    private SettingPresenter settingPresenter;

    @Override
    protected int getLayoutRes() {
        return R.layout.activity_setting;
    }

    @Override
    protected void initView() {
        tvCache = (TextView)findViewById(R.id.setting_tv_size);
        llCache = findViewById(R.id.setting_ll_cache);
        llCache.setOnClickListener(this);
        findViewById(R.id.setting_ll_about).setOnClickListener(this);
        findViewById(R.id.setting_tv_logout).setOnClickListener(this);
        settingPresenter = new SettingPresenter(this);
        // The displayed size is read once here and read again only after a successful clear.
        tvCache.setText(settingPresenter.getCacheSize(this));
    }

    @Override
    public void onClick(View v) {
        // Clicks are acted on only when Utils.isNotFastDoubleClick() returns true.
        if (Utils.isNotFastDoubleClick()){
            switch (v.getId()){
                case R.id.setting_ll_cache://清理缓存
                    showClearCacheDialog();
                    break;
                case R.id.setting_ll_about:
                    IntentUtils.goTo(SettingActivity.this,AboutActivity.class);
                    break;
                case R.id.setting_tv_logout:
                    // Logout first asks for confirmation, and logout runs only when the dialog
                    // invokes this callback.
                    DialogUtils.showExitDialog(SettingActivity.this, "确认要退出吗？", new UpdateUi() {
                        @Override
                        public void updateUI(Object ob) {
                            logout();
                        }
                    });
                    break;
            }
        }
    }

    @Override
    public void setPersenter(SettingPresenter persenter) {
    }

    @Override
    public void logout() {
        settingPresenter.logout(this);
    }

    @Override
    public void logoutSuccess() {
        // Finishes the activities held by CacheActivityManager and removes the autoLogin,
        // loginphone and token entries from the "setting" store. It then resets the global user
        // info before opening the login screen.
        CacheActivityManager.finishActivity();
        Utils.clearLocalInfo(SettingActivity.this, "setting", "autoLogin");
        Utils.clearLocalInfo(SettingActivity.this, "setting", "loginphone");
        Utils.clearLocalInfo(SettingActivity.this, "setting", "token");
        GlobalInfo.init();//清除全局登录用户的信息
        IntentUtils.goTo(SettingActivity.this,LoginActivity.class);
    }

    @Override
    public void logoutFail() {

    }

    @Override
    public void showClearCacheDialog() {
        DialogUtils.showClearCacheDailog(SettingActivity.this, new UpdateUi() {
            @Override
            public void updateUI(Object ob) {
                clearCache();
            }
        });
    }

    @Override
    public void dismissClearCacheDialog() {

    }

    @Override
    public void clearCache() {
        // The cache row stays unclickable until clearSuccess, so a second clear cannot start while
        // one is running.
        llCache.setClickable(false);
        Utils.ShowPromptDialog(SettingActivity.this, 0, "清理中...", "", "取消");
        settingPresenter.clearCache(this);
    }

    @Override
    public void clearSuccess() {
        // The work is posted to the UI thread, so the presenter may call this from a worker
        // thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Utils.closePromptDialog();
                llCache.setClickable(true);
                tvCache.setText(settingPresenter.getCacheSize(SettingActivity.this));
            }
        });
    }

}
