/*
 * Lists the books of one category page by page, under a header that features a single book and two
 * sort toggles. HistoryPresenter reads the launching intent, fetches each page and keeps the
 * latest BookInfo. onBookSuccess then fills the title bar and header on the first page only, sets
 * whether more pages can load, and passes the page's books to onComplete. Choosing the other sort
 * resets paging and reloads. The featured book, each row callback and each item click all open
 * BookDetailActivity with the book id and the presenter's category id.
 */
package com.ixvavan.readbook.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixvavan.readbook.R;
import com.ixvavan.readbook.adapter.HolderBaseAdapter;
import com.ixvavan.readbook.adapter.OtherBaseAdapter;
import com.ixvavan.readbook.adapter.holder.HistoryViewHolder;
import com.ixvavan.readbook.bean.BookBean;
import com.ixvavan.readbook.bean.BookInfo;
import com.ixvavan.readbook.interfaces.UpdateUi;
import com.ixvavan.readbook.presenter.HistoryPresenter;
import com.ixvavan.readbook.publics.util.IntentUtils;
import com.ixvavan.readbook.publics.util.Utils;
import com.ixvavan.readbook.publics.view.CurrencyTitleBarLayout;
import com.ixvavan.readbook.view.HistoryView;

public class HistroyActivity extends RefreshDataListViewActivity<BookBean> implements View.OnClickListener,
        HistoryView {
    private HistoryPresenter historyPresenter;
    /**
     * Holds the header views. It is created in setAdapter, and onBookSuccess and onClick depend on
     * it.
     */
    private HeaderViewHolder hvh;
    private CurrencyTitleBarLayout ctbl;

    @Override
    protected int getLayoutRes() {
        return R.layout.activity_histroy;
    }

    @Override
    protected int getListViewID() {
        return R.id.history_lv_info;
    }

    @Override
    protected void initView() {
        super.initView();
        ctbl = (CurrencyTitleBarLayout) findViewById(R.id.nav_layout);
        historyPresenter = new HistoryPresenter(this);
        // The presenter takes the intent before the first load, because loadNetData asks it for a
        // page right away.
        historyPresenter.getIntent(getIntent());
        loadNetData();
    }

    @Override
    public void setAdapter() {
        // The header is added before super.setAdapter because older Android versions reject
        // addHeaderView once a ListView already has an adapter.
        View headerView = getLayoutInflater().inflate(
                R.layout.header_history, null);
        hvh = new HeaderViewHolder(headerView);
        hvh.tvBuy.setOnClickListener(this);
        hvh.llFrist.setOnClickListener(this);
        // Time sort is marked selected at start, and onClick uses this selection state to ignore
        // taps on the sort that is already active.
        hvh.tvTime.setSelected(true);
        hvh.tvTime.setOnClickListener(this);
        hvh.tvNum.setOnClickListener(this);
        listView.addHeaderView(headerView);
        super.setAdapter();
    }

    @Override
    protected OtherBaseAdapter<BookBean> initAdaper() {

        return new HolderBaseAdapter<BookBean>(this, HistoryViewHolder.class, R.layout.item_history, new UpdateUi() {
            @Override
            public void updateUI(Object ob) {

                // The holder reports the tapped row as an Integer index into the adapter's list,
                // which is turned into the book id sent with the category id.
                int index = (Integer) ob;

                Bundle bundle = new Bundle();
                bundle.putInt("id", (adapter.getList().get(index)).getId());
                bundle.putInt("category_id", historyPresenter.getId());
                IntentUtils.goTo(HistroyActivity.this, BookDetailActivity.class, bundle);
            }
        });
    }

    @Override
    protected void loadNetData() {
        getBookList();
    }

    @Override
    public void onClick(View v) {
        if (Utils.isNotFastDoubleClick()) {
            switch (v.getId()) {
                case R.id.header_history_ll_frist:
                case R.id.header_history_tv_buy:
                    // Both the featured row and its buy button open the featured book's details.
                    Bundle bundle = new Bundle();
                    bundle.putInt("id", historyPresenter.getInfo().getBookBean()
                            .getId());
                    bundle.putInt("category_id", historyPresenter.getId());
                    IntentUtils.goTo(HistroyActivity.this, BookDetailActivity.class, bundle);
                    break;
                case R.id.header_history_tv_time:
                    // Switching sort acts only when the other option was active. It flips both
                    // selections, sets sort 0 for time or 1 for number, resets page to 0, clears
                    // the loaded rows and fetches page 1 again.
                    if (!hvh.tvTime.isSelected()) {
                        hvh.tvTime.setSelected(true);
                        hvh.tvNum.setSelected(false);
                        page = 0;
                        historyPresenter.setSort(0);
                        adapter.clearData();
                        loadNetData();
                    }
                    break;
                case R.id.header_history_tv_num:
                    if (!hvh.tvNum.isSelected()) {
                        hvh.tvTime.setSelected(false);
                        hvh.tvNum.setSelected(true);
                        page = 0;
                        historyPresenter.setSort(1);
                        adapter.clearData();
                        loadNetData();
                    }
                    break;
            }
        }
    }

    @Override
    public void getBookList() {
        // page holds the number of pages loaded, so the request is for page + 1, which is page 1
        // right after a sort change.
        historyPresenter.getBookList(this, page + 1);
    }

    @Override
    public void onBookSuccess() {
        BookInfo info = historyPresenter.getInfo();
        if (info != null) {
            // The title and featured header are filled only for the first page, so later pages
            // leave them untouched.
            if (page == 0) {
                ctbl.setTitleName(Utils.getFitStr(info.getCategory_name()));
                BookBean bookBean = info.getBookBean();
                if (bookBean != null) {
                    hvh.llFrist.setVisibility(View.VISIBLE);
                    hvh.tvTitle.setText(Utils.getFitStr(bookBean.getName()));
                    // A possess value of 1 shows a read button with no icon and hides the price;
                    // any other value shows the buy icon and the price.
                    if (bookBean.getPossess() == 1) {
                        hvh.tvBuy.setText("阅读");
                        hvh.tvMoney.setVisibility(View.GONE);
                        hvh.tvBuy.setCompoundDrawables(null, null, null, null);
                    } else {
                        Utils.setTextViewDrawableLeft(hvh.tvBuy, 14, 14, 4,
                                R.drawable.icon_book_buy);
                        hvh.tvMoney.setVisibility(View.VISIBLE);
                        hvh.tvMoney.setText(Utils.getFitStr(bookBean
                                .getPrice()));
                    }
                    StringBuilder sb = new StringBuilder();
                    if (!Utils.strNullMeans(bookBean.getDynasty())) {
                        sb.append("[" + bookBean.getDynasty() + "]   ");
                    }
                    sb.append(bookBean.getAuthor() + " 著");
                    hvh.tvAuthor.setText(sb.toString());
                    hvh.tvDes.setText(Utils.getFitStr(bookBean.getIntro()));
                    Utils.setHttpImageLimit(bookBean.getImage(), hvh.ivIcon,
                            R.drawable.icon_history_book);
                } else {
                    hvh.llFrist.setVisibility(View.GONE);
                }
            }
            // Loading more stops when the returned page equals the page count, for example page 4
            // of 4.
            if (info.getPage() == info.getPage_count()) {
                listView.isLoadData(false);
            } else {
                listView.isLoadData(true);
            }
            onComplete(info.getList(), false);
        } else {
            // A null info is handled as a failure, which passes null to onComplete.
            onBookFail();
        }
    }

    @Override
    public void onBookFail() {
        onComplete(null, false);
    }

    @Override
    public void setPersenter(HistoryPresenter persenter) {

    }

    public class HeaderViewHolder {
        public LinearLayout llFrist;
        public ImageView ivIcon;
        public TextView tvTitle;
        public TextView tvAuthor;
        public TextView tvDes;
        public TextView tvMoney;
        public TextView tvBuy;
        public TextView tvTime;
        public TextView tvNum;

        public HeaderViewHolder(View layout) {
            llFrist = (LinearLayout) layout.findViewById(R.id.header_history_ll_frist);
            ivIcon = (ImageView) layout.findViewById(R.id.header_history_iv_icon);
            tvTitle = (TextView) layout.findViewById(R.id.header_history_tv_title);
            tvAuthor = (TextView) layout.findViewById(R.id.header_history_tv_author);
            tvDes = (TextView) layout.findViewById(R.id.header_history_tv_des);
            tvMoney = (TextView) layout.findViewById(R.id.header_history_tv_money);
            tvBuy = (TextView) layout.findViewById(R.id.header_history_tv_buy);
            tvTime = (TextView) layout.findViewById(R.id.header_history_tv_time);
            tvNum = (TextView) layout.findViewById(R.id.header_history_tv_num);
            // The buy icon is set at construction, so the button shows it before any data arrives.
            Utils.setTextViewDrawableLeft(tvBuy, 14, 14, 4,
                    R.drawable.icon_book_buy);
        }
    }

    @Override
    public void onItemClick(BookBean entity, int position) {
        super.onItemClick(entity, position);
        Bundle bundle = new Bundle();
        bundle.putInt("id", entity.getId());
        bundle.putInt("category_id", historyPresenter.getId());
        IntentUtils.goTo(HistroyActivity.this, BookDetailActivity.class, bundle);
    }
}
