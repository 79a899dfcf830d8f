/*
 * Shows the app's logo, version and name, all read from GlobalInfo, and opens named links from the
 * app info in WebViewActivity. The three click handlers each pass a fixed name to getData, which
 * looks it up in the app info's link list. When a link is found, its name and url are handed to
 * the web view screen under the keys "title" and "url".
 */
package com.ixvavan.readbook.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvavan.readbook.R;
import com.ixvavan.readbook.bean.LinkInfo;
import com.ixvavan.readbook.publics.util.GlobalInfo;
import com.ixvavan.readbook.publics.util.IntentUtils;
import com.ixvavan.readbook.publics.util.Utils;

public class AboutActivity extends BaseActivity {

    private TextView tvVersion, tvInfo;
    private ImageView ivIcon;

    @Override
    protected int getLayoutRes() {
        return R.layout.activity_about;
    }

    @Override
    protected void initView() {
        tvVersion = (TextView) findViewById(R.id.about_tv_version);
        tvInfo = (TextView) findViewById(R.id.about_tv_info);
        ivIcon = (ImageView) findViewById(R.id.about_iv_logo);
        // The icon URL comes from GlobalInfo.appInfo, so that object must already be filled when
        // this screen is built; the bundled about-logo drawable is passed with it.
        Utils.setHttpImageLimit(GlobalInfo.appInfo.getApp_icon(), ivIcon, R.drawable.icon_about_logo);
        tvVersion.setText("版本: " + GlobalInfo.VERSION);
        tvInfo.setText(GlobalInfo.appInfo.getApp_name());
    }

    public void onAgreement(View v) {
        Bundle bundle = new Bundle();
        // The lookup name must equal a LinkInfo name exactly; if none matches, the click does
        // nothing.
        LinkInfo li = getData("使用协议");
        if (li != null) {
            bundle.putString("title", li.getName());
            bundle.putString("url", li.getUrl());
            IntentUtils.goTo(this, WebViewActivity.class, bundle);
        }
    }

    public void onPrivacy(View v) {
        Bundle bundle = new Bundle();
        LinkInfo li = getData("隐私条款");
        if (li != null) {
            bundle.putString("title", li.getName());
            bundle.putString("url", li.getUrl());
            IntentUtils.goTo(this, WebViewActivity.class, bundle);
        }
    }

    public void onPhone(View v) {
        Bundle bundle = new Bundle();
        LinkInfo li = getData("客服电话");
        if (li != null) {
            bundle.putString("title", li.getName());
            bundle.putString("url", li.getUrl());
            IntentUtils.goTo(this, WebViewActivity.class, bundle);
        }
    }

    /**
     * Scans the link list in order and returns the first entry whose name equals word
     * (case-sensitive String.equals), or null when no entry matches or the list is empty.
     */
    public LinkInfo getData(String word) {
        for (LinkInfo info : GlobalInfo.appInfo.getLinkInfos()) {
            if (info.getName().equals(word)) {
                return info;
            }
        }
        return null;
    }
}
