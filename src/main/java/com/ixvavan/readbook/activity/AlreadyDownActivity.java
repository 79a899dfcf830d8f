/*
 * Shows the finished downloads of one book, which arrives as a serialized BookDetail. Rows can be
 * swiped away one at a time or, in edit mode, checked and deleted in bulk. Rows come from the
 * download manager's finished-data query for the book id and are also indexed by audio key in a
 * map. The activity registers as the manager's observer in initView and unregisters in onDestroy,
 * and onDelete is the only callback that acts: it drops the matching row and corrects the
 * selection totals. The row-toggle callback, select-all and onDelete keep chooseCount and
 * chooseSize in step, and setChooseSize shows them.
 */
package com.ixvavan.readbook.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvavan.readbook.R;
import com.ixvavan.readbook.adapter.AlreadyDownAdapter;
import com.ixvavan.readbook.adapter.holder.DowningHolder;
import com.ixvavan.readbook.bean.AudioHearInfo;
import com.ixvavan.readbook.bean.BookDetail;
import com.ixvavan.readbook.interfaces.UpdateUi;
import com.ixvavan.readbook.publics.downbook.DownLoaderManger;
import com.ixvavan.readbook.publics.downbook.db.DbHelper;
import com.ixvavan.readbook.publics.downbook.pinterface.OnProgressListener;
import com.ixvavan.readbook.publics.util.IntentUtils;
import com.ixvavan.readbook.publics.util.ScreenUtils;
import com.ixvavan.readbook.publics.util.Utils;
import com.ixvavan.readbook.publics.view.CurrencyTitleBarLayout;
import com.ixvavan.readbook.publics.view.DeleteHorizontalScrollView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 已下载界面
 */
public class AlreadyDownActivity extends BaseActivity implements OnProgressListener, View.OnClickListener {

    /**
     * Bottom bar holding select-all, delete and the size summary; it is visible only while type is
     * 1.
     */
    private LinearLayout llTab;
    private TextView tvEnter, tvChoose, tvSize;
    private DownLoaderManger downLoader = null;
    private AlreadyDownAdapter<AudioHearInfo> adapter;
    /**
     * Finished beans keyed by audio string, which onDelete uses to find the row object to remove.
     * It is filled only when a book id was passed, and a repeated audio key keeps the last bean.
     */
    private Map<String, AudioHearInfo> map = new HashMap<>();
    private TextView tvDelete;
    /**
     * -1 means no bookDetail extra arrived; then no rows are queried and the title is not set.
     */
    private int book_id = -1;
    private String name = "";
    private ListView lvInfo;
    private View vNoData;
    private CurrencyTitleBarLayout ctbl;
    /**
     * 0 is browse mode and 1 is edit mode; the value is handed to the adapter on each toggle of
     * the title bar's right text.
     */
    private int type = 0;
    private BookDetail mBookDetail;
    /**
     * %d takes the checked row count and %s the size text produced by Utils.formetFileSize.
     */
    private String sizeStr = "已选%d条，共%s";
    /**
     * Running totals of checked rows and their summed getSize() values; select-all resets both to
     * zero before recounting.
     */
    private int chooseCount = 0;
    private long chooseSize = 0;

    @Override
    protected int getLayoutRes() {
        return R.layout.activity_alread_down;
    }

    @Override
    protected void initView() {

        DeleteHorizontalScrollView.clear();
        ctbl = (CurrencyTitleBarLayout) findViewById(R.id.nav_layout);
        // Caps the title at 2.5/4.5 of the screen width, about 56%. On a screen 1080 pixels wide
        // that is 600 pixels, and longer names are cut to one line ending in an ellipsis.
        ctbl.getTitleTV().setMaxWidth((int) (ScreenUtils.getScreenWidth(this) * 2.5f / 4.5f));
        ctbl.getTitleTV().setSingleLine();
        ctbl.getTitleTV().setEllipsize(TextUtils.TruncateAt.END);

        if (getIntent().hasExtra("bookDetail")) {
            mBookDetail = (BookDetail) getIntent().getSerializableExtra("bookDetail");
            book_id = mBookDetail.getId();
            name = mBookDetail.getName();
            ctbl.setTitleNameBold("" + name);
        }

        tvDelete = ctbl.getRightTextView();
        tvDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The toggle runs only when Utils.isNotFastDoubleClick() returns true.
                if (Utils.isNotFastDoubleClick()) {
                    if (type == 0) {
                        type = 1;
                        llTab.setVisibility(View.VISIBLE);
                        tvDelete.setText("完成");
                    } else {
                        type = 0;
                        llTab.setVisibility(View.GONE);
                        tvDelete.setText("删除");
                    }
                    adapter.setType(type);
                    adapter.notifyDataSetChanged();
                }
            }
        });
        downLoader = DownLoaderManger.getInstance(new DbHelper(this), this);
        lvInfo = (ListView) findViewById(R.id.alreadyDown_lv_info);
        vNoData = findViewById(R.id.no_data_view);
        lvInfo.setEmptyView(vNoData);
        llTab = (LinearLayout) findViewById(R.id.alreadyDown_ll_tab);
        tvEnter = (TextView) findViewById(R.id.alreadyDown_tv_del);
        tvEnter.setOnClickListener(this);
        tvChoose = (TextView) findViewById(R.id.alreadyDown_tv_choose);
        tvChoose.setOnClickListener(this);
        tvSize = (TextView) findViewById(R.id.alreadyDown_tv_size);
        // The three callbacks are, in order: a row's selection toggled, a single row deleted by
        // swipe, and a row tapped.
        adapter = new AlreadyDownAdapter<AudioHearInfo>(this, DowningHolder.class, R.layout.item_downing, new UpdateUi() {
            @Override
            public void updateUI(Object object) {
                adapter.notifyDataSetChanged();
                // The object is the row position, and isSelector() is read as the row now stands.
                // Checking a 500-byte row raises chooseCount by 1 and chooseSize by 500, and
                // unchecking it takes both back.
                int index = (int) object;
                if (adapter.getList().get(index).isSelector()) {
                    chooseCount++;
                    chooseSize = chooseSize + adapter.getList().get(index).getSize();
                } else {
                    chooseCount--;
                    chooseSize = chooseSize - adapter.getList().get(index).getSize();
                }
                setChooseSize(chooseCount, chooseSize);
                tvChoose.setSelected(isAllSelected());
            }
        }, new UpdateUi() {
            @Override
            public void updateUI(Object object) {
                int index = (int) object;
                // Deletes the task with the activity's book_id, then removes the row by position
                // right away rather than waiting for onDelete.
                downLoader.deleteDownTask(adapter.getItem(index), book_id);
                adapter.getList().remove(index);
                adapter.notifyDataSetChanged();
            }
        }, new UpdateUi() {
            @Override
            public void updateUI(Object object) {
                // Tapping a row opens AudioPlayActivity with the same BookDetail that opened this
                // screen.
                Bundle bundle = new Bundle();
                bundle.putSerializable("bookDetail", mBookDetail);
                IntentUtils.goTo(AlreadyDownActivity.this, AudioPlayActivity.class, bundle);
            }
        }, 1);  //1代表已下载
        downLoader.registerObserver(this);
        lvInfo.setAdapter(adapter);
        // Without a book id no rows are loaded, so the list shows its empty view.
        if (book_id != -1) {
            List<AudioHearInfo> list = downLoader.queryDataByIdFinish(book_id);
            for (int i = 0; i < list.size(); i++) {
                map.put(list.get(i).getAudio(), list.get(i));
            }
            adapter.setList(list);
        }
    }

    @Override
    protected void onDestroy() {
        // Unregisters before super.onDestroy so the manager holds no reference to this activity
        // once it is gone.
        downLoader.removeObserver(this);
        super.onDestroy();
    }

    /**
     * Progress events are ignored here; onDelete is the only event that changes this list.
     */
    @Override
    public void onPrepare(AudioHearInfo bean) {

    }

    @Override
    public void onStart(AudioHearInfo bean) {

    }

    @Override
    public void onProgress(AudioHearInfo bean) {

    }

    @Override
    public void onStop(AudioHearInfo bean) {

    }

    @Override
    public void onFinish(AudioHearInfo bean) {

    }

    @Override
    public void onError(AudioHearInfo bean) {

    }

    @Override
    public void onDelete(AudioHearInfo bean) {
        // Beans whose audio key is not in the map are ignored. The row is found by audio key, not
        // by the identity of the bean passed in.
        if (map.containsKey(bean.getAudio())) {
            AudioHearInfo deleteBean = map.remove(bean.getAudio());
            adapter.getList().remove(deleteBean);
            DeleteHorizontalScrollView.clear();
            adapter.notifyDataSetChanged();
            // Only a selected row counts in the totals.
            if (deleteBean.isSelector()) {
                chooseCount--;
                chooseSize -= deleteBean.getSize();
            }
            setChooseSize(chooseCount, chooseSize);
        }
    }

    @Override
    public void onClick(View v) {
        if (Utils.isNotFastDoubleClick()) {
            switch (v.getId()) {
                case R.id.alreadyDown_tv_choose:
                    // Both totals restart at zero so the branch below recomputes them instead of
                    // adding to old values.
                    chooseCount = 0;
                    chooseSize = 0;
                    // If every counted row is already checked, this press clears all rows and the
                    // totals stay 0. An empty list also counts as all selected, so this branch
                    // runs and nothing changes.
                    if (isAllSelected()) {
                        for (int i = 0; i < adapter.getCount(); i++) {
                            adapter.getList().get(i).setSelector(false);
                        }
                        tvChoose.setSelected(false);
                    } else {
                        // Select-all marks and counts every row, including rows that isAllSelected()
                        // skips.
                        for (int i = 0; i < adapter.getCount(); i++) {
                            adapter.getList().get(i).setSelector(true);
                            chooseCount++;
                            chooseSize = chooseSize + adapter.getList().get(i).getSize();
                        }
                        tvChoose.setSelected(true);
                    }
                    adapter.notifyDataSetChanged();
                    setChooseSize(chooseCount, chooseSize);
                    break;
                case R.id.alreadyDown_tv_del:
                    // Checked rows are gathered first so the deletes below do not run while the
                    // adapter list is being walked.
                    List<AudioHearInfo> list = new ArrayList<>();
                    for (int i = 0; i < adapter.getCount(); i++) {
                        if (adapter.getList().get(i).isSelector()) {
                            list.add(adapter.getList().get(i));
                        }
                    }
                    if (list.size() > 0) {
                        for (int i = 0; i < list.size(); i++) {
                            // Each bean's own book id is used. This branch removes no rows itself;
                            // rows leave the list only through onDelete, matched by audio key.
                            downLoader.deleteDownTask(list.get(i), list.get(i).getBook_id());
                        }
                        tvChoose.setSelected(false);
                    } else {
                        Utils.Toast(getApplicationContext(), "请选择删除章节");
                    }
                    break;
            }
        }
    }

    /**
     * Returns false at the first counted row that is unchecked. Rows with a blank audio (per
     * Utils.strNullMeans) or size 0 are skipped, so an empty list, or one holding only such rows,
     * gives true.
     */
    private boolean isAllSelected() {
        boolean flag = true;
        for (int i = 0; i < adapter.getCount(); i++) {
            if (Utils.strNullMeans(adapter.getList().get(i).getAudio()) || adapter.getList().get(i).getSize() == 0) {
                continue;
            } else {
                if (!adapter.getList().get(i).isSelector()) {
                    flag = false;
                    break;
                }
            }
        }
        return flag;
    }

    private void setChooseSize(int chooseCount, long chooseSize) {
        // For example, two checked rows of 1024 and 2048 bytes give "已选2条，共" followed by
        // formetFileSize(3072).
        tvSize.setText(String.format(sizeStr, chooseCount, Utils.formetFileSize(chooseSize)));
    }
}
