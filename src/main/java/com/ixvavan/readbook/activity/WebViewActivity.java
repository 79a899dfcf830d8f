/*
 * Shows one web page in an HTML5WebView, with its heading and address taken from the Intent extras
 * "title" and "url". init wires the views, loads the page with caching off and installs two
 * clients. A WebViewClient turns tel: links into a phone call, asking for CALL_PHONE first when it
 * is missing. A WebChromeClient drives the progress bar. The layout's back button and the hardware
 * back key behave alike: they step back through page history and finish the screen through
 * CacheActivityManager only when no history is left.
 */
package com.ixvavan.readbook.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixvavan.readbook.R;
import com.ixvavan.readbook.bean.CacheActivityManager;
import com.ixvavan.readbook.publics.util.StatusBarUtil;
import com.ixvavan.readbook.publics.util.Utils;
import com.ixvavan.readbook.publics.view.HTML5WebView;

public class WebViewActivity extends Activity implements OnClickListener {
    private ProgressBar myProgressBar;
    private LinearLayout llReturn;
    private TextView tvTitle, tvTile;

    private String title = "", url = "";// 标题，链接地址
    private HTML5WebView mWeb;
    private String temString = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.setStatusBarColor(this, R.color.white);
        setContentView(R.layout.activity_html);
        // Adding the activity only when it is absent keeps the shared CacheActivityManager list
        // free of duplicates.
        if (!CacheActivityManager.activityList.contains(this)) {
            CacheActivityManager.addActivity(this);
        }
        init();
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

    public void init() {
        Bundle bundle = getIntent().getExtras();
        // Without extras, title and url keep their empty defaults, so an empty address is loaded.
        if (bundle != null) {
            title = bundle.getString("title");
            url = bundle.getString("url");
            temString = bundle.getString("url");
        }
        llReturn = (LinearLayout) findViewById(R.id.ll_return_web);
        llReturn.setOnClickListener(this);
        tvTitle = (TextView) findViewById(R.id.tv_title_web);
        tvTitle.setText(title);
        myProgressBar = (ProgressBar) findViewById(R.id.web_bean_cockpit_ProgressBar);
        mWeb = (HTML5WebView) findViewById(R.id.h5_web);
        // LOAD_NO_CACHE makes each load fetch from the network rather than the WebView cache.
        mWeb.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        mWeb.loadUrl(url);
        mWeb.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                String tag = WebView.SCHEME_TEL;
                if (url.startsWith(tag)) {
                    Utils.Log("Url = " + url);
                    // The number is what follows "tel:", less the "//" some links add; the call
                    // data is a tel: address.
                    String mobile = url.substring(tag.length()).replace("/", "");
                    Utils.Log("mobile = " + mobile);
                    Intent mIntent = new Intent(Intent.ACTION_CALL);
                    mIntent.setData(Uri.parse(tag + mobile));
                    // Without the permission, this tap only asks for it with request code 1; the
                    // call itself is not started.
                    if (ActivityCompat.checkSelfPermission(WebViewActivity.this, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
                        startActivity(mIntent);
                    } else {
                        ActivityCompat.requestPermissions(WebViewActivity.this, new String[]{Manifest.permission.CALL_PHONE}, 1);
                    }
                    // Returning true tells the WebView the tel: link is handled here, so it does
                    // not try to load it as a page.
                    return true;
                }
                // Every other link loads in this WebView.
                return false;
            }
        });

        mWeb.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                if (!Utils.strNullMeans(title)) {
                }
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // At 100 the bar is hidden. Any lower value shows it again if it was hidden, so a
                // new load after a finished one brings the bar back.
                if (newProgress == 100) {
                    myProgressBar.setVisibility(View.GONE);
                } else {
                    if (View.GONE == myProgressBar.getVisibility()) {
                        myProgressBar.setVisibility(View.VISIBLE);
                    }
                    Utils.Log("newProgress = " + newProgress);
                    myProgressBar.setProgress(newProgress);
                }
                super.onProgressChanged(view, newProgress);
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Runs only when Utils.isNotFastDoubleClick() returns true.
        if (Utils.isNotFastDoubleClick())
            if (v == llReturn) {
                if (mWeb.canGoBack()) {
                    mWeb.goBack();
                } else {
                    CacheActivityManager.finishSingleActivityByClass(WebViewActivity.class);
                }
            }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Any page still loading is stopped once the screen leaves view.
        mWeb.stopLoading();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is always consumed. It steps back in page history, and only with no history
        // left does it finish the screen, matching the on-screen back button.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mWeb.canGoBack()) {
                mWeb.goBack();
            } else {
                CacheActivityManager.finishSingleActivityByClass(WebViewActivity.class);
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
