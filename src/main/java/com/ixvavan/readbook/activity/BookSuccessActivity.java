/*
 * Claims a book and shows either its card or an error panel. A gift link arrives as intent data
 * carrying a code parameter. If the user is signed in, the code is claimed at once through http.
 * Otherwise the code is parked in GlobalInfo.gifiCode, InitActivity is opened and this screen
 * finishes; a later launch without data then claims the parked code. When there is neither link
 * data nor a parked code, the url extra is sent through QRAsync instead. Both responses are
 * rendered the same way, by error value, into one of two panels, and tvLook then either closes the
 * screen or opens the book's detail page.
 */
package com.ixvavan.readbook.activity;

import android.net.Uri;
import android.os.Bundle;
import android.percent.support.PercentLinearLayout;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixvavan.readbook.R;
import com.ixvavan.readbook.async.GetGiftAsync;
import com.ixvavan.readbook.async.QRAsync;
import com.ixvavan.readbook.bean.BookBean;
import com.ixvavan.readbook.bean.BookDetail;
import com.ixvavan.readbook.bean.CacheActivityManager;
import com.ixvavan.readbook.interfaces.UpdateUi;
import com.ixvavan.readbook.publics.util.GlobalInfo;
import com.ixvavan.readbook.publics.util.IntentUtils;
import com.ixvavan.readbook.publics.util.UrlUtils;
import com.ixvavan.readbook.publics.util.Utils;

/**
 * 领取成功
 */
public class BookSuccessActivity extends BaseActivity implements View.OnClickListener {
    /**
     * rllContent holds the book card and rllError the failure message; after a response, one of
     * them is shown and the other hidden.
     */
    private PercentLinearLayout rllContent, rllError;
    private TextView tvResult, tvLook, tvName, tvAuthor, tvDes, tvErrorContent;
    private ImageView ivIcon;
    private LinearLayout llReturn;
    /**
     * Book id as text, taken from the last response; onClick parses it back to an int for the
     * detail screen.
     */
    private String bookId;
    private BookBean bookBean;
    private int type = 0;  //0为二维码扫描直接进入领取界面   1为点击他人赠书链接进入，链接中包括code码

    /**
     * QR payload from the url extra, used only when there is no link data and no parked gift code.
     */
    private String url;

    @Override
    protected int getLayoutRes() {
        return R.layout.activity_book_success;
    }

    @Override
    protected void initView() {

        ivIcon = (ImageView) findViewById(R.id.bookSuccess_iv_icon);
        tvResult = (TextView) findViewById(R.id.tv_result);
        tvName = (TextView) findViewById(R.id.bookSuccess_tv_name);
        tvAuthor = (TextView) findViewById(R.id.bookSuccess_tv_author);
        tvDes = (TextView) findViewById(R.id.bookSuccess_tv_des);
        tvLook = (TextView) findViewById(R.id.bookSuccess_tv_look);
        tvLook.setOnClickListener(this);
        rllContent = (PercentLinearLayout) findViewById(R.id.rll_content);
        rllError = (PercentLinearLayout) findViewById(R.id.rll_error);
        llReturn = (LinearLayout) findViewById(R.id.ll_return);
        llReturn.setOnClickListener(this);
        tvErrorContent = (TextView) findViewById(R.id.tv_error_content);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            url = bundle.getString("url");
        }


        // Intent data means the screen was opened from a gift link. The code query parameter is
        // read through UrlUtils.URLRequest.
        Uri uri = getIntent().getData();
        if (uri != null) {
            type = 1;
            String result = uri.toString();
            Utils.Log("host = " + uri.getHost());
            String code = UrlUtils.URLRequest(result).get("code");
            Utils.Log("code = " + code);
            if (GlobalInfo.userInfo != null) {
                http(code);
            } else {
                // Parks the code and hands off to InitActivity in mode 1, then finishes. On the
                // next launch without data, the else branch below finds the code.
                GlobalInfo.gifiCode = code;
                Bundle _bundle = new Bundle();
                _bundle.putInt("mode", 1);
                IntentUtils.goTo(this, InitActivity.class, _bundle);
                CacheActivityManager.finishSingleActivity(this);
            }
        } else {
            // A parked gift code takes priority over the QR url.
            if (GlobalInfo.gifiCode.length() > 0) {
                type = 1;
                http(GlobalInfo.gifiCode);
            } else {
                type = 0;
                // On this QR path the content panel is made visible only after all fields are
                // filled, and a null result shows the error panel.
                new QRAsync(true, url, this, new UpdateUi() {
                    @Override
                    public void updateUI(Object object) {
                        if (object != null) {
                            bookBean = (BookBean) object;
                            bookId = bookBean.getId() + "";
                            // Error "0" is a successful claim. Errors "1", "2" and "3" switch to
                            // the error panel and return before the card is filled. Any other
                            // value shows the server message and hides tvLook, but the book
                            // details are still filled in.
                            if (bookBean.error.equals("0")) {
                                tvResult.setText("恭喜你，成功获取此书");
                            } else {
                                if (bookBean.error.equals("1") || bookBean.error.equals("2") || bookBean.error.equals("3")) {
                                    rllContent.setVisibility(View.GONE);
                                    rllError.setVisibility(View.VISIBLE);
                                    // Only this branch starts QRAsync, and it sets type to 0
                                    // first, so the QR wording is the one shown.
                                    if (type == 0) {
                                        tvErrorContent.setText("你扫描的二维码有误");
                                    } else {
                                        if (type == 1) {
                                            tvErrorContent.setText("你获得的赠书有误");
                                        }
                                    }
                                    return;
                                } else {
                                    tvResult.setText(bookBean.message);
                                    tvLook.setVisibility(View.GONE);
                                }
                            }
                            Utils.setHttpImageLimit(bookBean.getImage(), ivIcon, R.drawable.icon_defulat_book);
                            tvName.setText(bookBean.getName());
                            StringBuilder authorText = new StringBuilder();
                            if (!Utils.strNullMeans(bookBean.getDynasty())) {
                                // With a dynasty of 唐 and an author A, the line reads "[唐]   A 著";
                                // a blank dynasty drops the bracketed part.
                                authorText.append("[" + bookBean.getDynasty() + "]" + "   ");
                            }
                            authorText.append(bookBean.getAuthor() + " 著");
                            tvAuthor.setText(authorText.toString());
                            tvDes.setText(bookBean.getIntro());
                            rllContent.setVisibility(View.VISIBLE);
                            rllError.setVisibility(View.GONE);
                        } else {
                            rllContent.setVisibility(View.GONE);
                            rllError.setVisibility(View.VISIBLE);
                            if (type == 0) {
                                tvErrorContent.setText("你扫描的二维码有误");
                            } else {
                                if (type == 1) {
                                    tvErrorContent.setText("你获得的赠书有误");
                                }
                            }
                        }
                    }
                }).execute();
            }
        }
    }

    /**
     * Claims a gift by code. The parked code is cleared before the request, so each code is sent
     * only once, even if the request fails.
     */
    public void http(String code) {
        GlobalInfo.gifiCode = "";
        new GetGiftAsync(true, code, BookSuccessActivity.this, new UpdateUi() {
            @Override
            public void updateUI(Object object) {
                if (object != null) {
                    // Unlike the QR path, the content panel is shown first and hidden again only
                    // for error codes 1 to 3 or a null result.
                    rllContent.setVisibility(View.VISIBLE);
                    rllError.setVisibility(View.GONE);
                    BookDetail bookDetail = (BookDetail) object;
                    bookId = bookDetail.getId() + "";
                    if (bookDetail.error.equals("0")) {
                        tvResult.setText("恭喜你，成功获取此书");
                    } else {
                        if (bookDetail.error.equals("1") || bookDetail.error.equals("2") || bookDetail.error.equals("3")) {
                            rllContent.setVisibility(View.GONE);
                            rllError.setVisibility(View.VISIBLE);
                            // Both calls to http above set type to 1 first, so the gift wording is
                            // the one those routes show.
                            if (type == 0) {
                                tvErrorContent.setText("你扫描的二维码有误");
                            } else {
                                if (type == 1) {
                                    tvErrorContent.setText("你获得的赠书有误");
                                }
                            }
                            return;
                        } else {
                            tvResult.setText(bookDetail.message);
                            tvLook.setVisibility(View.GONE);
                        }
                    }
                    Utils.setHttpImageLimit(bookDetail.getImage(), ivIcon, R.drawable.icon_defulat_book);
                    tvName.setText(bookDetail.getName());
                    StringBuilder authorText = new StringBuilder();
                    if (!Utils.strNullMeans(bookDetail.getDynasty())) {
                        authorText.append("[" + bookDetail.getDynasty() + "]" + "   ");
                    }
                    authorText.append(bookDetail.getAuthor() + " 著");
                    tvAuthor.setText(authorText.toString());
                    tvDes.setText(bookDetail.getIntro());
                } else {
                    rllContent.setVisibility(View.GONE);
                    rllError.setVisibility(View.VISIBLE);
                    if (type == 0) {
                        tvErrorContent.setText("你扫描的二维码有误");
                    } else {
                        if (type == 1) {
                            tvErrorContent.setText("你获得的赠书有误");
                        }
                    }
                }
            }
        }).execute();
    }

    @Override
    public void onClick(View v) {
        if (Utils.isNotFastDoubleClick()) {
            if (v == tvLook) {
                // When tvLook's label is 确定, it works as a close button. Any other label opens
                // BookDetailActivity with bookId parsed as an int.
                if (tvLook.getText().toString().equals("确定")) {
                    CacheActivityManager.finishSingleActivity(this);
                } else {
                    Bundle bundle = new Bundle();
                    bundle.putInt("id", Integer.parseInt(bookId));
                    IntentUtils.goTo(this, BookDetailActivity.class, bundle);
                }
            } else if (v == llReturn) {
                // The return area only finishes this screen through CacheActivityManager.
                CacheActivityManager.finishSingleActivity(this);
            }
        }
    }


}
