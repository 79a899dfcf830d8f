/*
 * The inflated view is kept in layout when the view is recreated, so initView and http run once
 * per fragment instance. Later onCreateView calls return that same view after detaching it from
 * its old parent.
 */
package com.ixvavan.readbook.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * 所有 Fragment 的基类：第一次创建视图时加载 getLayoutRes() 的布局，调用 initView(layout) 和 http()
 * 取第一批数据；之后再显示时沿用同一个布局。
 */
public abstract class BaseFragment extends Fragment {
    protected Activity activity;
    protected View layout;

    protected abstract int getLayoutRes();

    protected abstract void initView(View layout);

    /** 加载数据，需要时由子类实现 */
    protected void http() {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // activity is set in onAttach, which comes before onCreateView, so subclasses can use it
        // in initView and http.
        activity = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view still attached to an earlier container must be removed first, because Android
        // refuses to add a view that already has a parent.
        if (layout == null) {
            layout = inflater.inflate(getLayoutRes(), container, false);
            initView(layout);
            http();
        } else if (layout.getParent() instanceof ViewGroup) {
            ((ViewGroup) layout.getParent()).removeView(layout);
        }
        return layout;
    }
}
