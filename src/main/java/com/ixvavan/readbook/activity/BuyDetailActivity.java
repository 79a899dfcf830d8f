/*
 * Shows the purchase screen for one book passed in the intent as a serializable BookDetail.
 * initView fills the cover, title, author line, intro and price, then compares the global coin
 * balance with the price to choose between a confirm-pay row and a charge button. A tap on confirm
 * starts BuyBookAsync for the book id. On success the callback stores the returned balance in
 * GlobalInfo.myCoin and closes the screen once the success dialog is dismissed. The charge button
 * opens MyAccountActivity instead.
 */
package com.ixvavan.readbook.activity;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixvavan.readbook.R;
import com.ixvavan.readbook.async.BuyBookAsync;
import com.ixvavan.readbook.bean.BookDetail;
import com.ixvavan.readbook.bean.CacheActivityManager;
import com.ixvavan.readbook.interfaces.UpdateUi;
import com.ixvavan.readbook.publics.util.DialogUtils;
import com.ixvavan.readbook.publics.util.GlobalInfo;
import com.ixvavan.readbook.publics.util.IntentUtils;
import com.ixvavan.readbook.publics.util.Utils;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

public class BuyDetailActivity extends BaseActivity implements View.OnClickListener {
    private ImageView ivCover;
    private TextView tvBookTitle;
    private TextView tvAuthor;
    private TextView tvSummary;
    private TextView tvPrice;
    private TextView tvBalance;
    private TextView tvNotEnough;
    private TextView tvCharge;
    private LinearLayout llConfirmPay;
    private TextView tvAmount;
    /**
     * Whether the global balance covers the book price; initView recomputes it, and it decides
     * which purchase controls are shown.
     */
    private boolean isEnough = true;
    /**
     * Starts as an empty BookDetail so the getters in initView have an object to read when the
     * intent carries no bookDetail extra.
     */
    BookDetail bookDetail = new BookDetail();
    @Override
    protected int getLayoutRes() {
        return R.layout.activity_buy_detail;
    }

    @Override
    protected void initView() {
        if(getIntent().hasExtra("bookDetail")){
            bookDetail = (BookDetail) getIntent().getSerializableExtra("bookDetail");
        }

        ivCover = get(R.id.iv_book_cover);
        // Loads the cover with book_none as the placeholder; the listener handles none of the
        // loading stages.
        Utils.setHttpImageLimit(bookDetail.getImage(), ivCover, R.drawable.book_none, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {

            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {

            }
        });

        tvBookTitle = get(R.id.tv_book_title);
        tvBookTitle.setText(bookDetail.getName());

        tvAuthor = get(R.id.tv_book_author);
        // Builds the author line: a non-empty dynasty goes in brackets followed by three spaces,
        // then the author and the suffix 著, so dynasty X and author Y give [X]   Y 著.
        StringBuilder sb = new StringBuilder();
        if (!Utils.strNullMeans(bookDetail.getDynasty())) {
            sb.append("[" + bookDetail.getDynasty() + "]   ");
        }
        sb.append(bookDetail.getAuthor() + " 著");
        tvAuthor.setText(sb.toString());

        tvSummary = get(R.id.tv_book_summary);
        tvSummary.setText(bookDetail.getIntro());

        tvPrice = get(R.id.tv_price);
        tvPrice.setText(bookDetail.getPrice());

        tvBalance = get(R.id.tv_balance);
        tvBalance.setText(GlobalInfo.myCoin + "阅读币");

        // The price string is parsed as a double, so it must be numeric; with a balance of 5.0 and
        // a price of 8, isEnough becomes false.
        if(GlobalInfo.myCoin >= Double.parseDouble(bookDetail.getPrice())){
            isEnough = true;
        }else{
            isEnough = false;
        }

        tvNotEnough = get(R.id.tv_not_enough);
        tvCharge = get(R.id.tv_charge);
        tvCharge.setOnClickListener(this);
        llConfirmPay = get(R.id.ll_confirm_pay);
        llConfirmPay.setOnClickListener(this);
        tvAmount = get(R.id.tv_amount);
        tvAmount.setText(bookDetail.getPrice());

        // Only one route is offered: enough balance shows just the confirm-pay row, otherwise the
        // charge button and the not-enough hint are shown.
        if(isEnough){
            tvCharge.setVisibility(View.GONE);
            llConfirmPay.setVisibility(View.VISIBLE);
            tvNotEnough.setVisibility(View.GONE);
        }else{
            tvCharge.setVisibility(View.VISIBLE);
            llConfirmPay.setVisibility(View.GONE);
            tvNotEnough.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        // Clicks are handled only when Utils.isNotFastDoubleClick() returns true.
        if (Utils.isNotFastDoubleClick()) {
            if(tvCharge == v){
                //去充值界面
                IntentUtils.goTo(this, MyAccountActivity.class);
            }else if(llConfirmPay == v){
                // Buys by book id; the callback gets the new balance as a String on success, or
                // null on failure.
                new BuyBookAsync(true, bookDetail.getId(), this, new UpdateUi(){
                    @Override
                    public void updateUI(Object ob) {
                        if(ob != null){
                            // The returned balance replaces the global one, so screens opened
                            // later read the figure after the purchase.
                            GlobalInfo.myCoin = Double.parseDouble((String) ob);
                            Utils.Log("GlobalInfo.myCoin = " + GlobalInfo.myCoin);
                            // The dialog's callback closes this screen, so the user returns to the
                            // previous page only after seeing the success message.
                            DialogUtils.showHintDialog(BuyDetailActivity.this, "购买成功", new UpdateUi() {
                                @Override
                                public void updateUI(Object ob) {
                                    CacheActivityManager.finishSingleActivity(BuyDetailActivity.this);
                                }
                            });
                        }else{
                            // On failure the dialog's callback does nothing, so the user stays
                            // here and can retry or charge.
                            DialogUtils.showHintDialog(BuyDetailActivity.this, "购买失败", new UpdateUi() {
                                @Override
                                public void updateUI(Object ob) {

                                }
                            });
                        }
                    }
                }).execute();

            }
        }
    }
}
