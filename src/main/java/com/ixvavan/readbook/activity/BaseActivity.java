/*
 * Gives every screen the same life cycle. onCreate registers the activity with
 * CacheActivityManager, prepares the image loader, sets the layout from getLayoutRes() and then
 * calls initView(). onDestroy unregisters it. Both the back key and the listener from
 * getExitActivityListenr go through exitActvity, so overriding that one method changes both ways
 * out.
 */
package com.ixvavan.readbook.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.ixvavan.readbook.bean.CacheActivityManager;
import com.ixvavan.readbook.publics.util.BitmapUtils;

/**
 * 所有界面的基类：创建时登记到 CacheActivityManager、准备好图片加载器、设置 getLayoutRes() 的布局并调用 initView()；
 * 返回键和标题栏的返回按钮走 exitActvity()，默认关闭本界面；销毁时从 CacheActivityManager 移除。
 */
public abstract class BaseActivity extends FragmentActivity {

    protected abstract int getLayoutRes();

    protected abstract void initView();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CacheActivityManager.addActivity(this);
        BitmapUtils.initImageLoader(this);
        // The layout must be set before initView runs, because get(id) lookups made there return
        // null until a content view exists.
        setContentView(getLayoutRes());
        initView();
    }

    @Override
    protected void onDestroy() {
        CacheActivityManager.removeActivity(this);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        exitActvity();
    }

    /** 退出本界面 */
    protected void exitActvity() {
        CacheActivityManager.finishSingleActivity(this);
    }

    /** 点击即退出本界面的监听（标题栏返回按钮用） */
    public View.OnClickListener getExitActivityListenr() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitActvity();
            }
        };
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T get(int id) {
        return (T) findViewById(id);
    }
}
