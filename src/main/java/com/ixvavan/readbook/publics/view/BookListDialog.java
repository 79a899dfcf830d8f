/*
 * Shows a book's chapters in a dialog with two pages: on the first, tapping a chapter reports its
 * index to the caller; on the second, the user ticks chapters and queues them for download. The
 * constructor registers the dialog as an observer of the DownLoaderManger singleton and fills map
 * from queryData(), keyed by audio string. A chapter counts as eligible only if its audio is not
 * blank under Utils.strNullMeans, its size is nonzero and its audio is not in map. Selection,
 * counting and downloading skip every chapter that is not eligible. A single BookListAdapter backs
 * both lists, and type decides whether a click picks or toggles.
 */
package com.ixvavan.readbook.publics.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvavan.readbook.R;
import com.ixvavan.readbook.activity.DownLoadActivity;
import com.ixvavan.readbook.adapter.BookListAdapter;
import com.ixvavan.readbook.bean.AudioHearInfo;
import com.ixvavan.readbook.interfaces.UpdateUi;
import com.ixvavan.readbook.publics.downbook.DownLoaderManger;
import com.ixvavan.readbook.publics.downbook.bean.BookInfo;
import com.ixvavan.readbook.publics.downbook.db.DbHelper;
import com.ixvavan.readbook.publics.downbook.pinterface.OnProgressListener;
import com.ixvavan.readbook.publics.util.DialogUtils;
import com.ixvavan.readbook.publics.util.IntentUtils;
import com.ixvavan.readbook.publics.util.StatusBarUtil;
import com.ixvavan.readbook.publics.util.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BookListDialog extends Dialog implements View.OnClickListener,OnProgressListener,AdapterView.OnItemClickListener {

    private UpdateUi uu;
    /**
     * Shared with the adapter; the selection state of each chapter is the selector flag on its
     * item, not a separate set.
     */
    private ArrayList<AudioHearInfo> aBookHearInfos;
    private RelativeLayout rlPage1;
    private TextView tvName;
    private TextView tvEnter1;
    private ListView lvInfo1;
    private TextView tvName2;
    private RelativeLayout rlPage2;
    private ListView lvInfo;
    private RelativeLayout rlDownInfo;
    private TextView tvNum;

    /**
     * Its task map is keyed by audio string, which lets download and setSize check queued work.
     */
    private DownLoaderManger downLoader = null;
    private BookInfo bookInfo ;
    private BookListAdapter mAdapter;
    private int type = 0;// 0 跳转书籍列表，1 跳转书籍下载
    private int startType = 0;  //0 弹出后跳转书籍列表，1 弹出直接跳转书籍下载
    private TextView tvEnter;
    private TextView tvSize;
    private TextView tvChoose;// 全选/反选
    /**
     * Highlighted chapter, passed to the adapter in onCreate and again by setmPosition.
     */
    private int mPosition ;// 选定章节
    private Context context;
    /**
     * Filled by setChooseSize with the selected count first and the formatted size second.
     */
    private String sizeStr = "已选%d条，共%s";
    /**
     * chooseCount and chooseSize are running totals kept in step by onItemClick, the adapter
     * callback and select-all; they are not recomputed from the list.
     */
    private int chooseCount = 0;// 已选章节数
    private long chooseSize = 0;// 已选章节大小
    private boolean isNew;// true 时直接 dismiss，否则交给 DialogUtils 关闭
    /**
     * Holds chapters already known to the download manager, so they cannot be selected; onDelete
     * removes an entry to make its chapter selectable again.
     */
    private Map<String, AudioHearInfo> map;

    public BookListDialog(Context context, UpdateUi uu, ArrayList<AudioHearInfo> aBookHearInfos, BookInfo bookInfo, int type,int position, boolean isNew) {
        super(context,R.style.MyDialog);
        this.uu = uu;
        this.aBookHearInfos = aBookHearInfos;
        this.bookInfo = bookInfo;
        // The observer is removed in dismiss, so callbacks keep arriving until then.
        downLoader = DownLoaderManger.getInstance(new DbHelper(context),this);
        downLoader.registerObserver(this);
        this.type = type;
        this.startType = type;
        mPosition = position;
        this.context = context;
        this.isNew = isNew;

        map = new HashMap<>();
        // If queryData returns null, map stays empty and every chapter with audio and size is
        // eligible; for duplicate audio keys, the last item wins.
        List<AudioHearInfo> bookItems = downLoader.queryData();
        if (null != bookItems) {
            for (int i = 0; i < bookItems.size(); i++) {
                map.put(bookItems.get(i).getAudio(), bookItems.get(i));
            }
        }
    }

    public int getmPosition() {
        return mPosition;
    }
    /**
     * Call only after onCreate, because mAdapter is created there and is null before.
     */
    public void setmPosition(int mPosition) {
        this.mPosition = mPosition;
        mAdapter.setPosition(mPosition);
        mAdapter.notifyDataSetChanged();
    }
    /**
     * Closes on the first back press and ignores auto-repeats; it returns false in every case,
     * leaving the event unconsumed.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        //按下的刚好是后退键
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            //关掉dialog
            if(isNew) {
                dismiss();
            } else {
                DialogUtils.closeBookListDialog();
            }
        }
        return false;
    }

    /**
     * Page 1 is shown and page 2 hidden by default; the type check further down swaps them when
     * the dialog opens in download mode.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.setStatusBarColor(this, context, R.color.white);
        setContentView(R.layout.dialog_book_list);

        rlPage1 = (RelativeLayout)findViewById(R.id.dialog_bookList_rl_page1);
        rlPage1.setVisibility(View.VISIBLE);
        tvName = (TextView)findViewById(R.id.dialog_bookList_tv_name);
        tvEnter1 = (TextView)findViewById(R.id.dialog_bookList_tv_enter1);
        lvInfo1 = (ListView) findViewById(R.id.dialog_bookList_lv_info1);
        tvName.setOnClickListener(this);
        tvEnter1.setOnClickListener(this);
        findViewById(R.id.dialog_bookList_v_cancel1).setOnClickListener(this);
        findViewById(R.id.dialog_bookList_ll_info).setOnClickListener(this);

        tvName2 = (TextView)findViewById(R.id.dialog_bookList_tv_name2);
        rlPage2= (RelativeLayout)findViewById(R.id.dialog_bookList_rl_page2);
        rlPage2.setVisibility(View.GONE);
        lvInfo = (ListView) findViewById(R.id.dialog_bookList_lv_info);

        rlDownInfo= (RelativeLayout)findViewById(R.id.dialog_bookList_rl_downInfo);
        tvNum = (TextView)findViewById(R.id.dialog_bookList_tv_num);
        tvEnter = (TextView)findViewById(R.id.dialog_bookList_tv_enter);
        tvSize = (TextView)findViewById(R.id.dialog_bookList_tv_size);
        tvNum.setOnClickListener(this);
        tvEnter.setOnClickListener(this);
        findViewById(R.id.dialog_bookList_v_cancel).setOnClickListener(this);
        findViewById(R.id.dialog_bookList_tv_down).setOnClickListener(this);
        tvChoose = (TextView) findViewById(R.id.dialog_bookList_tv_choose);
        Utils.setTextViewDrawableLeft(tvChoose,18,18,8,R.drawable.selector_btn_choose);
        tvChoose.setOnClickListener(this);

        tvNum.append(Utils.getTextByColor(getContext(), "10", R.color.color_main_theme, null));

        // The callback acts only outside picking mode and treats ob as a chapter index. It reads
        // the flag after the change: if a 2048-byte chapter is now selected, chooseCount rises by
        // 1 and chooseSize by 2048, otherwise both fall by the same amounts.
        mAdapter = new BookListAdapter(getContext(), new UpdateUi() {
            @Override
            public void updateUI(Object ob) {
                if(type != 0) {
                    int i = (int) ob;
                    boolean isSelector = aBookHearInfos.get(i).isSelector();
                    if (isSelector) {
                        chooseCount++;
                        chooseSize=chooseSize+aBookHearInfos.get(i).getSize();
                    } else {
                        chooseCount--;
                        chooseSize=chooseSize-aBookHearInfos.get(i).getSize();
                    }
                    setChooseSize(chooseCount,chooseSize);
                    tvChoose.setSelected(isAllSelected());
                }
            }
        },map);

        // Position, type and list are set before the adapter is attached, so the first draw
        // already reflects them.
        mAdapter.setPosition(mPosition);
        mAdapter.setType(type);
        mAdapter.setList(aBookHearInfos);

        // Both lists share one adapter, so each notifyDataSetChanged refreshes both pages.
        lvInfo.setAdapter(mAdapter);
        lvInfo1.setAdapter(mAdapter);
        tvName.setText(Utils.getFitStr(bookInfo.getBookName()));
        tvName2.setText(Utils.getFitStr(bookInfo.getBookName()));
        setSize();
        // A type of 1 opens straight on the download page.
        if(type == 1 ) {
            rlPage2.setVisibility(View.VISIBLE);
            rlPage1.setVisibility(View.GONE);
        }

        lvInfo1.setOnItemClickListener(this);
        lvInfo.setOnItemClickListener(this);
    }

    // 设置下载
    private void setSize() {
        // setText replaces any earlier label text, and the count is taken fresh from the manager's
        // task map on each call.
        tvNum.setText("下载中 ");
        tvNum.append(downLoader.getmTaskMap().size()+"");
    }

    public void onClick(View view) {
        // The handler body runs only when Utils.isNotFastDoubleClick() returns true.
        if (Utils.isNotFastDoubleClick()) {
            switch (view.getId()) {
                // Type changes on both the adapter and the dialog, so later item clicks toggle
                // selection instead of reporting a chapter and closing.
                case R.id.dialog_bookList_tv_enter1:// 进入批量下载
                    rlPage2.setVisibility(View.VISIBLE);
                    rlPage1.setVisibility(View.GONE);
                    mAdapter.setType(1);
                    type = 1;
                    mAdapter.notifyDataSetChanged();
                    break;
                case R.id.dialog_bookList_v_cancel1:// 关闭
                case R.id.dialog_bookList_v_cancel:// 关闭
                    if(isNew) {
                        dismiss();
                    } else {
                        DialogUtils.closeBookListDialog();
                    }
                    break;
                // Opens DownLoadActivity with "type" set to 1 and leaves this dialog open.
                case R.id.dialog_bookList_tv_num:// 跳转下载页面
                    Bundle bundle = new Bundle();
                    bundle.putInt("type",1);
                    IntentUtils.goTo(getContext(), DownLoadActivity.class,bundle);
                    break;
                // Closes without starting any download.
                case R.id.dialog_bookList_tv_enter:// 关闭
                    if(isNew) {
                        dismiss();
                    } else {
                        DialogUtils.closeBookListDialog();
                    }
                    break;
                case R.id.dialog_bookList_tv_choose:// 全选/反选
                    // Totals are reset first, so they come only from this pass. Clearing all
                    // leaves them at zero, and selecting all sums every eligible chapter. For
                    // example, eligible sizes of 100 and 300 plus one chapter found in map give 2
                    // chapters and 400.
                    chooseCount = 0;
                    chooseSize = 0;
                    // With no eligible chapters, isAllSelected returns true, so this takes the
                    // clear branch and unticks the button.
                    if(isAllSelected()) {
                        for(int i=0;i<aBookHearInfos.size();i++) {// 反选
                            if(!Utils.strNullMeans(aBookHearInfos.get(i).getAudio())&&aBookHearInfos.get(i).getSize()!=0) {
                                if(map!=null&&map.containsKey(aBookHearInfos.get(i).getAudio())) {

                                } else {
                                    aBookHearInfos.get(i).setSelector(false);
                                }
                            }
                        }
                        tvChoose.setSelected(false);
                    } else {
                        for(int i=0;i<aBookHearInfos.size();i++) {// 全选
                            if(!Utils.strNullMeans(aBookHearInfos.get(i).getAudio())&&aBookHearInfos.get(i).getSize()!=0) {
                                if(map!=null&&map.containsKey(aBookHearInfos.get(i).getAudio())) {

                                } else {
                                    aBookHearInfos.get(i).setSelector(true);
                                    chooseSize = chooseSize + aBookHearInfos.get(i).getSize();
                                    chooseCount++;
                                }
                            }
                        }
                        tvChoose.setSelected(true);
                    }
                    setChooseSize(chooseCount,chooseSize);
                    mAdapter.notifyDataSetChanged();
                    break;
                case R.id.dialog_bookList_tv_down:// 下载
                    // Collects eligible chapters that are ticked; chapters in map are never
                    // collected, even if their flag is set.
                    List<AudioHearInfo> selector =  new ArrayList<>();
                    for(int i=0;i<aBookHearInfos.size();i++) {
                        if(!Utils.strNullMeans(aBookHearInfos.get(i).getAudio())&&aBookHearInfos.get(i).getSize()!=0) {
                            if(map!=null&&map.containsKey(aBookHearInfos.get(i).getAudio())) {

                            } else {
                                if(aBookHearInfos.get(i).isSelector()) {
                                    selector.add(aBookHearInfos.get(i));
                                }
                            }
                        }
                    }
                    if(selector.size()>0) {
                        for(int i=0;i<selector.size();i++) {
                            // Skips audio already in the task map, so a chapter is not queued
                            // twice.
                            if (!downLoader.getmTaskMap().containsKey(selector.get(i).getAudio())) {
                                downLoader.download(selector.get(i), bookInfo);
                            }
                        }
                        // Refreshes the count before closing so the label reflects the new tasks.
                        setSize();
                        if(isNew) {
                            dismiss();
                        } else {
                            DialogUtils.closeBookListDialog();
                        }
                    } else {
                        // With nothing selected the dialog stays open and only a toast is shown.
                        Utils.Toast(getContext().getApplicationContext(),"请选择下载章节");
                    }
                    break;
            }
        }
    }

    /**
     * 判断章节是否全选
     */
    private boolean isAllSelected() {
        boolean flag = true;
        for(int i=0;i<aBookHearInfos.size();i++) {
            if(!Utils.strNullMeans(aBookHearInfos.get(i).getAudio())&&aBookHearInfos.get(i).getSize()!=0) {
                if(map!=null&&map.containsKey(aBookHearInfos.get(i).getAudio())) {

                } else {
                    if(!aBookHearInfos.get(i).isSelector()) {
                        flag =  false;
                        break;
                    }
                }
            }
        }
        return flag;
    }

    /**
     * 设置选中章节数及占用空间大小
     * @param count
     * @param length
     */
    private void setChooseSize(int count, long length) {
        tvSize.setText(String.format(sizeStr, count,Utils.formetFileSize(length)));
    }

    /**
     * Every download callback refreshes the task count label and ignores the item itself, except
     * onDelete.
     */
    @Override
    public void onPrepare(AudioHearInfo bookItem) {
        setSize();
    }

    @Override
    public void onStart(AudioHearInfo bookItem) {
        setSize();
    }

    @Override
    public void onProgress(AudioHearInfo bookItem) {
        setSize();
    }

    @Override
    public void onStop(AudioHearInfo bookItem) {
        setSize();
    }

    @Override
    public void onFinish(AudioHearInfo bookItem) {
        setSize();
    }

    @Override
    public void onError(AudioHearInfo bookItem) {
        setSize();
    }

    /**
     * Besides refreshing the label, the deleted chapter leaves map, so it can be selected again.
     */
    @Override
    public void onDelete(AudioHearInfo bookItem) {
        setSize();
        deleteMap(bookItem);
    }

    /**
     * Removes the observer before closing so that later download events no longer update this
     * dialog's views.
     */
    public void dismiss() {
        downLoader.removeObserver(this);
        super.dismiss();
    }

    /**
     * Synchronized on the dialog so removals from map do not interleave; the list is redrawn even
     * when the key was absent.
     */
    private synchronized void deleteMap(AudioHearInfo bookItem) {
        if (map.containsKey(bookItem.getAudio())) {
            map.remove(bookItem.getAudio());
        }
        mAdapter.notifyDataSetChanged();
    }

    /**
     * In picking mode the clicked position goes to uu, if set, and the dialog closes. In selecting
     * mode only eligible chapters toggle: unticking a 500-byte chapter drops the totals by 1 and
     * 500, and the select-all button then follows isAllSelected.
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        if (Utils.isNotFastDoubleClick()) {
            if(type == 0) {
                if(uu!=null) {
                    uu.updateUI(i);
                }
                if(isNew) {
                    dismiss();
                } else {
                    DialogUtils.closeBookListDialog();
                }
            } else {
                AudioHearInfo info = aBookHearInfos.get(i);
                if(!Utils.strNullMeans(info.getAudio())&&info.getSize()!=0) {
                    if(map!=null&&map.containsKey(aBookHearInfos.get(i).getAudio())) {
                        return;
                    } else {
                        info.setSelector(!info.isSelector());
                        mAdapter.notifyDataSetChanged();
                        if (aBookHearInfos.get(i).isSelector()) {
                            chooseCount++;
                            chooseSize=chooseSize+aBookHearInfos.get(i).getSize();
                        } else {
                            chooseCount--;
                            chooseSize=chooseSize-aBookHearInfos.get(i).getSize();
                        }
                        setChooseSize(chooseCount,chooseSize);
                        tvChoose.setSelected(isAllSelected());
                    }
                }
            }
        }
    }
}
