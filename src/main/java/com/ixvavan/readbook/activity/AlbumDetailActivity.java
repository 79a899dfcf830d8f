/*
 * Shows an album's detail page: a list header with image, title, tags and an embedded web page,
 * followed by a list of messages. AlbumDetailPresenter, built with the launching intent, loads the
 * detail and the messages and calls back into this view through onSuccess and msgOnSuccess. A
 * title bar carries collect and share buttons, and its background fades in as the header scrolls
 * away. Tapping the note field opens LeaveMsgActivity for a result, and the messages reload when
 * it returns RESULT_OK. On exit the album id and favorite state go back to the caller.
 */
package com.ixvavan.readbook.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvavan.readbook.R;
import com.ixvavan.readbook.adapter.AlbumDetailAdapter;
import com.ixvavan.readbook.bean.AlbumDetailInfo;
import com.ixvavan.readbook.presenter.AlbumDetailPresenter;
import com.ixvavan.readbook.publics.util.DialogUtils;
import com.ixvavan.readbook.publics.util.IntentUtils;
import com.ixvavan.readbook.publics.util.QQUtils;
import com.ixvavan.readbook.publics.util.ScreenUtils;
import com.ixvavan.readbook.publics.util.UrlUtils;
import com.ixvavan.readbook.publics.util.Utils;
import com.ixvavan.readbook.publics.util.WbUtils;
import com.ixvavan.readbook.publics.view.CurrencyTitleBarLayout;
import com.ixvavan.readbook.publics.view.HTML5WebView;
import com.ixvavan.readbook.view.AlbumDetailView;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.sina.weibo.sdk.share.WbShareCallback;

public class AlbumDetailActivity extends BaseActivity implements AlbumDetailView, View.OnClickListener, WbShareCallback {

    private CurrencyTitleBarLayout ctbl;//标题栏
    private View vBack;
    private View headerView;
    private ImageView ivCollect;//收藏
    private ImageView ivShare;//分享
    private ListView lvInfo;

    /**
     * Holds the header's views; built once in initView and filled in onSuccess.
     */
    private HeaderViewHolder hvh;
    private AlbumDetailAdapter adapter;
    private AlbumDetailPresenter albumDetailPresenter;
    /**
     * Header image captured when loading completes; it is null until then, and it is what the
     * WeChat and Weibo shares receive.
     */
    private Bitmap bm;

    @Override
    protected int getLayoutRes() {
        return R.layout.activity_album_detail;
    }

    @Override
    protected void initView() {
        ctbl = (CurrencyTitleBarLayout) findViewById(R.id.nav_layout);
        vBack = findViewById(R.id.albumDetail_v_back);
        // Caps the title at 2.5/4.5 of the screen width, e.g. 1080 px gives 600 px, and truncates
        // longer titles with an ellipsis at the end.
        ctbl.getTitleTV().setMaxWidth((int) (ScreenUtils.getScreenWidth(this) * 2.5f / 4.5f));
        ctbl.getTitleTV().setSingleLine();
        ctbl.getTitleTV().setEllipsize(TextUtils.TruncateAt.END);
        ((ImageView) ctbl.getBackView()).setImageResource(R.drawable.icon_back_book1);

        lvInfo = (ListView) findViewById(R.id.albumDetail_lv_info);
        // The header is added before setAdapter; older ListView versions accept headers only
        // before an adapter is set.
        headerView = getLayoutInflater().inflate(R.layout.header_album_detail, null);
        hvh = new HeaderViewHolder(headerView);
        hvh.tvNote.setOnClickListener(this);
        lvInfo.addHeaderView(headerView);
        adapter = new AlbumDetailAdapter(this);
        lvInfo.setAdapter(adapter);

        albumDetailPresenter = new AlbumDetailPresenter(this);
        // The presenter gets the intent before getAlbumDetail and getAlbumMsg run below.
        albumDetailPresenter.setIntent(getIntent());

        LinearLayout layout = Utils.createLinearLayout(this);
        // Collect clicks pass through isNotFastDoubleClick, then collect() checks login.
        ivCollect = Utils.createImageView(this, 8, R.drawable.selector_book_collect1, 20, 20, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Utils.isNotFastDoubleClick()) {
                    collect();
                }
            }
        });
        layout.addView(ivCollect);
        ivShare = Utils.createImageView(this, 0, R.drawable.icon_share_black1, 20, 20, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Utils.isNotFastDoubleClick()) {
                    showShareDialog();
                }
            }
        });
        layout.addView(ivShare);
        ctbl.addRightView(layout);
        // Share stays hidden until onSuccess shows it, so no share can start before the details
        // have loaded.
        ivShare.setVisibility(View.GONE);
        getAlbumDetail();
        getAlbumMsg();
        lvInfo.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Besides the update on every onScroll, the alpha is recomputed once more 100 ms
                // after scrolling comes to rest.
                if (scrollState == SCROLL_STATE_IDLE) {//静止
                    ctbl.postDelayed(new Runnable() {
                        public void run() {
                            setTtileAlpth();
                        }
                    }, 100L);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                setTtileAlpth();
            }
        });
        // Runs once before layout, when the header top and the measured heights are still 0, so
        // the title background starts fully transparent.
        setTtileAlpth();
    }

    /**
     * Sets the title-bar background alpha from how far the header has scrolled up (top =
     * -headerView.getTop()). At 0 it is transparent; once top reaches the header image height it
     * is opaque; in the last title-bar-height band before that it ramps linearly. Example: image
     * 600, bar 150, top 500 gives (150 - (600 - 500)) / 150 = 0.33. For top between 0 and 450 none
     * of the branches runs, so the previous alpha stays.
     */
    public void setTtileAlpth() {
        //设置顶部透明度
        int top = -headerView.getTop();
        if (top == 0) {
            vBack.setAlpha(0);
        } else if (top >= hvh.ivIcon.getMeasuredHeight()) {//滑动到listview第一个不可见
            vBack.setAlpha(1);
        } else if (top >= (hvh.ivIcon.getMeasuredHeight() - ctbl.getMeasuredHeight()) && top < hvh.ivIcon.getMeasuredHeight()) {
            float f = 1f * (ctbl.getMeasuredHeight() - (hvh.ivIcon.getMeasuredHeight() - top)) / ctbl.getMeasuredHeight();
            Utils.Log("f = " + f);
            vBack.setAlpha(f);
        }
    }

    @Override
    public void getAlbumDetail() {
        albumDetailPresenter.getAlbumDetail(this);
    }

    @Override
    public void onSuccess() {
        AlbumDetailInfo info = albumDetailPresenter.getAlbumDetailInfo();
        hvh.webContent.loadUrl(info.getUrl());
        // Every link tap is intercepted, because the method always returns true and the web view
        // never navigates by itself. Only URLs containing "home.book.detail" open
        // BookDetailActivity, with the id query parameter and category_id 0; all others are
        // ignored.
        hvh.webContent.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (!TextUtils.isEmpty(url)) {
                    Utils.Log("url = " + url);
                    if (url.contains("home.book.detail")) {
                        String id = UrlUtils.URLRequest(url).get("id");
                        Utils.Log("id = " + id);
                        Bundle bundle = new Bundle();
                        // The id query value must be a decimal integer, or Integer.parseInt throws
                        // NumberFormatException.
                        bundle.putInt("id", Integer.parseInt(id));
                        bundle.putInt("category_id", 0);
                        IntentUtils.goTo(AlbumDetailActivity.this, BookDetailActivity.class, bundle);
                    }
                }
                return true;
            }
        });
        hvh.tvTitle.setText(info.getTitle());
        Utils.setHttpImageLimit(info.getImage(), hvh.ivIcon, R.drawable.icon_album_default, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {

            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
                bm = bitmap;
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {

            }
        });
        ivShare.setVisibility(View.VISIBLE);
        // A favorite value of 1 shows the collect button as selected; any other value shows it
        // unselected.
        ivCollect.setSelected(info.getFavorite() == 1);
        if (info.getTags() != null) {
            for (int i = 0; i < info.getTags().size(); i++) {
                // Tags are appended in order, separated by two spaces, e.g. [a, b, c] shows "a  b
                // c"; with a null tag list the tag line is hidden.
                hvh.tvDes.append(Utils.getTextWithStyle(this, info.getTags().get(i), R.color.text_light, R.color.text_light, null));
                if (i != info.getTags().size() - 1) {
                    hvh.tvDes.append("  ");
                }
            }
        } else {
            hvh.tvDes.setVisibility(View.GONE);
        }
    }

    @Override
    public void onFail() {

    }

    @Override
    public void getAlbumMsg() {
        albumDetailPresenter.getAlbumMsg(this);
    }

    @Override
    public void msgOnSuccess() {
        // Replaces the adapter's list with the presenter's current messages, as on the first load
        // and after a message is left.
        adapter.setList(albumDetailPresenter.getList());
    }

    @Override
    public void msgOnFail() {

    }

    @Override
    public void collect() {
        // The presenter call runs only when Utils.needsLogin returns false.
        if (!Utils.needsLogin(this)) {
            albumDetailPresenter.collect(this);
        }
    }

    @Override
    public void collectOnSuccess() {
        // The button mirrors the favorite value held on the presenter's detail info after the
        // toggle.
        ivCollect.setSelected(albumDetailPresenter.getAlbumDetailInfo().getFavorite() == 1);
    }

    @Override
    public void collectOnFail() {

    }

    @Override
    public void showShareDialog() {
        albumDetailPresenter.creatShare(this);
    }

    @Override
    public void cancelShareDialog() {
        DialogUtils.closeShareDialog();
    }

    @Override
    public void shareWeiXin() {
        // bm may still be null here if the header image has not finished loading.
        albumDetailPresenter.shareWX(this, bm);
    }

    @Override
    public void shareWeiXinF() {
        albumDetailPresenter.shareWXF(this, bm);
    }

    @Override
    public void shareQQ() {
        albumDetailPresenter.shareQQ(this);
    }

    @Override
    public void shareQQZone() {
        albumDetailPresenter.shareQQZone(this);
    }

    @Override
    public void shareWeiBo() {
        albumDetailPresenter.shareWeiBo(this, bm);
    }

    @Override
    public void setPersenter(AlbumDetailPresenter persenter) {

    }

    /**
     * Registered only on the header's note field. It opens LeaveMsgActivity with the album title,
     * the id and type 1 under request code 1110, the code onActivityResult checks.
     */
    @Override
    public void onClick(View v) {
        if (Utils.isNotFastDoubleClick()) {
            if (!Utils.needsLogin(this)) {
                Bundle bundle = new Bundle();
                bundle.putString("name", albumDetailPresenter.getAlbumDetailInfo().getTitle());
                bundle.putInt("id", albumDetailPresenter.getAlbumDetailInfo().getId());
                bundle.putInt("type", 1);
                IntentUtils.goTo(this, LeaveMsgActivity.class, bundle, 1110);
            }
        }
    }

    @Override
    public void onWbShareSuccess() {
        Utils.Log("onWbShareSuccess");
        Utils.Toast(this, "分享成功");
    }

    @Override
    public void onWbShareCancel() {
        Utils.Log("onWbShareCancel");
        Utils.Toast(this, "取消分享");
    }

    @Override
    public void onWbShareFail() {
        Utils.Log("onWbShareFail");
        Utils.Toast(this, "分享失败");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result is first passed to the Weibo and QQ helpers whatever its request code, so
        // their share callbacks fire; only code 1110 with RESULT_OK reloads the messages.
        WbUtils.getInstance().doResultIntent(data, this);
        QQUtils.getInstance().onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1110 && resultCode == RESULT_OK) {
            getAlbumMsg();
        }
    }

    /**
     * Looks up the header layout's views once so onSuccess and the scroll handler can use them
     * directly.
     */
    private class HeaderViewHolder {
        public ImageView ivIcon;
        public TextView tvTitle, tvTime, tvDes, tvNote;
        public HTML5WebView webContent;

        public HeaderViewHolder(View layout) {
            ivIcon = (ImageView) layout.findViewById(R.id.header_albumDetail_iv_icon);
            tvTitle = (TextView) layout.findViewById(R.id.header_albumDetail_tv_title);
            tvTime = (TextView) layout.findViewById(R.id.header_albumDetail_tv_time);
            tvDes = (TextView) layout.findViewById(R.id.header_albumDetail_tv_des);
            webContent = (HTML5WebView) layout.findViewById(R.id.header_albumDetail_wb_content);
            tvNote = (TextView) layout.findViewById(R.id.header_albumDetail_tv_input);
        }
    }

    @Override
    protected void exitActvity() {
        // The id and current favorite state are returned as RESULT_OK only once the detail has
        // loaded; otherwise no result is set before closing.
        if (albumDetailPresenter.getAlbumDetailInfo() != null) {
            Intent intent = new Intent();
            intent.putExtra("id", albumDetailPresenter.getAlbumDetailInfo().getId());
            intent.putExtra("state", albumDetailPresenter.getAlbumDetailInfo().getFavorite());
            setResult(RESULT_OK, intent);
        }
        super.exitActvity();
    }
}
