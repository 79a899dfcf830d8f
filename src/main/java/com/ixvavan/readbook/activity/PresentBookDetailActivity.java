/*
 * Shows the book gift described by the "CouponListItem" extra and starts the gift with
 * SendPresentAsync. The result of that request is a share URL, which is drawn as a QR code and
 * used by every share target. If the request returns no URL, the present button is relabelled 取消
 * and tapping it closes the screen; otherwise tapping it opens a share dialog with five targets.
 * The cover loaded for display is kept in bm so the share targets can send it as an image. Weibo
 * share results come back through onActivityResult to WbUtils and then to the WbShareCallback
 * methods.
 */
package com.ixvavan.readbook.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvavan.readbook.R;
import com.ixvavan.readbook.async.SendPresentAsync;
import com.ixvavan.readbook.bean.CacheActivityManager;
import com.ixvavan.readbook.bean.CouponListItem;
import com.ixvavan.readbook.bean.WbObject;
import com.ixvavan.readbook.interfaces.UpdateUi;
import com.ixvavan.readbook.publics.util.BitmapUtils;
import com.ixvavan.readbook.publics.util.DialogUtils;
import com.ixvavan.readbook.publics.util.QQUtils;
import com.ixvavan.readbook.publics.util.Utils;
import com.ixvavan.readbook.publics.util.WXUtils;
import com.ixvavan.readbook.publics.util.WbUtils;
import com.ixvavan.readbook.txtreader.utils.DisPlayUtil;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.share.WbShareCallback;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

/**
 * 赠书详情
 */
public class PresentBookDetailActivity extends BaseActivity implements View.OnClickListener, WbShareCallback {
    
    private ImageView ivBookPic, ivEcode;
    private TextView tvBookName, tvBookEditor, tvBookInfo, tvPresent;
    private CouponListItem cb;
    
    @Override
    protected int getLayoutRes() {
        return R.layout.activity_presentbook_detail;
    }
    
    @Override
    protected void initView() {
        // getExtras() must be non-null here or this line throws; a bundle without the key leaves
        // cb null, so the views stay empty and no gift is requested.
        cb = (CouponListItem) getIntent().getExtras().getSerializable("CouponListItem");
        ivBookPic = get(R.id.iv_bookpic_detail);
        tvBookName = get(R.id.tv_bookname_detail);
        tvBookEditor = get(R.id.tv_editor_detail);
        tvBookInfo = get(R.id.tv_bookinfo_detail);
        ivEcode = get(R.id.iv_ecode_detail);
        tvPresent = get(R.id.tv_present_detail);
        tvPresent.setOnClickListener(this);
        if (cb != null) {
            // Only the completed load is used: its bitmap is kept in bm for sharing. If loading
            // fails, bm stays null and createBm uses the default drawable instead.
            BitmapUtils.setHttpImage(cb.getImage(), ivBookPic, R.drawable.icon_defulat_book, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String s, View view) {
                
                }
                
                @Override
                public void onLoadingFailed(String s, View view, FailReason failReason) {
                
                }
                
                @Override
                public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                    bm = bitmap;
                }
                
                @Override
                public void onLoadingCancelled(String s, View view) {
                
                }
            });
            tvBookName.setText(cb.getName());
            StringBuilder sb = new StringBuilder();
            // With dynasty 清 and author 崇彝 the line reads "[清]   崇彝 著"; with an empty dynasty the
            // bracket part is left out.
            if (!Utils.strNullMeans(cb.getDynasty())) {
                sb.append("[" + cb.getDynasty() + "]   ");
            }
            sb.append(cb.getAuthor() + " 著");
            tvBookEditor.setText(sb.toString());
            tvBookInfo.setText(cb.getIntro());
            // The gift id is sent in the background; the result is cast to String and becomes the
            // share URL.
            new SendPresentAsync(true, cb.getId(), this, new UpdateUi() {
                @Override
                public void updateUI(Object ob) {
                    shareUrl = (String) ob;
                    if (!Utils.strNullMeans(shareUrl)) {
                        // The QR code is a 100dp square, converted to pixels for the current
                        // screen density.
                        ivEcode.setImageBitmap(BitmapUtils.createQRImage(shareUrl,
                                DisPlayUtil.dip2px(PresentBookDetailActivity.this, 100),
                                DisPlayUtil.dip2px(PresentBookDetailActivity.this, 100), null));
                    } else {
                        // Renaming the button is how onClick knows the gift failed, since the
                        // label text alone decides its action.
                        tvPresent.setText("取消");
                        Utils.Toast(getApplicationContext(), "发起赠书失败");
                    }
                    
                }
            }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }
    
    
    @Override
    public void onClick(View v) {
        if (Utils.isNotFastDoubleClick()) {
            if (v == tvPresent) {
                {
                    if (tvPresent.getText().toString().equals("取消")) {//取消赠书
                        CacheActivityManager.finishSingleActivity(this);
                    } else {//开始分享
                        showShareDialog();
                    }
                    
                }
            }
        }
    }
    
    /**
     * 分享弹出框
     */
    public void showShareDialog() {
        DialogUtils.showShareDailog(this, new UpdateUi() {
            @Override
            public void updateUI(Object ob) {
                // The choice is unboxed as an int; values other than 1 to 5 do nothing.
                int type = (int) ob;
                switch (type) {
                    /**type:
                     1：微信好友分享  2：朋友圈分享  3：QQ分享  4：QZone 5：微博分享
                     */
                    case 1:
                        shareWX(PresentBookDetailActivity.this, createBm(PresentBookDetailActivity.this, bm));
                        break;
                    case 2:
                        shareWXF(PresentBookDetailActivity.this, createBm(PresentBookDetailActivity.this, bm));
                        break;
                    case 3:
                        shareQQ(PresentBookDetailActivity.this);
                        break;
                    case 4:
                        shareQQZone(PresentBookDetailActivity.this);
                        break;
                    case 5:
                        shareWeiBo(PresentBookDetailActivity.this, createBm(PresentBookDetailActivity.this, bm));
                        break;
                }
            }
        });
    }
    
    /**
     * 仅供分享使用，bm为空时使用默认图片，再限制图片大小
     *
     * @return Bitmap
     */
    private Bitmap createBm(Activity activity, Bitmap bm) {
        // The default drawable is decoded only when no cover bitmap has been loaded; either bitmap
        // is then passed through BitmapUtils.limitBitmap.
        return BitmapUtils.limitBitmap(bm == null ? BitmapFactory.decodeResource(activity.getResources(), R.drawable.icon_history_book) : bm, true);
    }
    
    private Bitmap bm;
    
    /**
     * 微信分享
     */
    public void shareWX(Activity activity, Bitmap bm) {
        // This call differs from the one in shareWXF only in its last argument, 0 here and 1
        // there; the dialog is closed right after the call returns.
        WXUtils.getInstance().init(activity).shareWeb(shareUrl, cb.getName(), cb.getIntro(), createBm(activity, bm), 0);
        cancelShareDialog();
    }
    
    /**
     * 微信分享朋友圈
     */
    public void shareWXF(Activity activity, Bitmap bm) {
        WXUtils.getInstance().init(activity).shareWeb(shareUrl, cb.getName(), cb.getIntro(), createBm(activity, bm), 1);
        cancelShareDialog();
    }
    
    /**
     * qq分享
     */
    public void shareQQ(Activity activity) {
        String summary = cb.getIntro();
        // An intro longer than 50 characters is cut to its first 51, so a 60-character intro
        // becomes 51 characters; a null or shorter intro is passed unchanged.
        if (summary != null && summary.length() > 50)
            summary = summary.substring(0, 51);
        // The listener ignores every outcome, and the share dialog is closed right after the call
        // whatever happens.
        QQUtils.getInstance().init(activity).shareDefault(cb.getName(), shareUrl, summary, cb.getImage(), Utils.getAppName(activity), false, false, new IUiListener() {
            @Override
            public void onComplete(Object o) {
            
            }
            
            @Override
            public void onError(UiError uiError) {
            
            }
            
            @Override
            public void onCancel() {
            
            }
        });
        cancelShareDialog();
    }
    
    /**
     * qq空间分享
     */
    public void shareQQZone(Activity activity) {
        String summary = cb.getIntro();
        if (summary != null && summary.length() > 50)
            summary = summary.substring(0, 51);
        // Same as shareQQ except that the first boolean flag is true here.
        QQUtils.getInstance().init(activity).shareDefault(cb.getName(), shareUrl, summary, cb.getImage(), Utils.getAppName(activity), true, false, new IUiListener() {
            @Override
            public void onComplete(Object o) {
            
            }
            
            @Override
            public void onError(UiError uiError) {
            
            }
            
            @Override
            public void onCancel() {
            
            }
        });
        cancelShareDialog();
    }
    
    
    /**
     * 微博分享
     */
    public void shareWeiBo(Activity activity, Bitmap bitmap) {
        // The webpage, text and image objects are built from the same book fields, share URL and
        // bitmap, and are sent in one message; the outcome arrives through the onWbShare methods.
        WebpageObject webpageObject = WbObject.getInstance().getWebpageObj(activity, bitmap, cb.getName(), cb.getIntro(), shareUrl, cb.getAuthor());
        TextObject textObject = WbObject.getInstance().getTextObj(cb.getIntro(), cb.getName(), shareUrl);
        ImageObject imageObject = WbObject.getInstance().getImageObj(activity, bitmap);
        WbUtils.getInstance().init(activity).initShare().sendMultiMessage(textObject, imageObject, webpageObject);
        cancelShareDialog();
    }
    
    /**
     * 分享关闭弹窗
     */
    public void cancelShareDialog() {
        DialogUtils.closeShareDialog();
    }
    
    private String shareUrl;
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every activity result is handed to WbUtils with this activity as callback, which is how
        // a Weibo share outcome reaches onWbShareSuccess, onWbShareCancel or onWbShareFail.
        WbUtils.getInstance().doResultIntent(data, this);
    }
    
    /**
     * Each of the three Weibo callbacks logs its own name and shows a matching toast.
     */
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
    
}
