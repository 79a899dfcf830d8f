/*
 * Lists completed book downloads and lets the user open a book or delete its download. The list is
 * reloaded from the download manager each time the fragment resumes. A row click copies the row's
 * BookInfo fields into a BookDetail and opens AlreadyDownActivity with it. The delete callback
 * removes the manager's task by book id and then drops the row from the adapter. The
 * progress-listener methods are all empty, and the fragment removes itself as observer right after
 * obtaining the manager.
 */
package com.ixvavan.readbook.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.ixvavan.readbook.R;
import com.ixvavan.readbook.activity.AlreadyDownActivity;
import com.ixvavan.readbook.adapter.HolderBaseAdapter;
import com.ixvavan.readbook.adapter.OtherBaseAdapter;
import com.ixvavan.readbook.adapter.holder.AlreadDownHolder;
import com.ixvavan.readbook.bean.AudioHearInfo;
import com.ixvavan.readbook.bean.BookDetail;
import com.ixvavan.readbook.interfaces.UpdateUi;
import com.ixvavan.readbook.publics.downbook.DownLoaderManger;
import com.ixvavan.readbook.publics.downbook.bean.BookInfo;
import com.ixvavan.readbook.publics.downbook.db.DbHelper;
import com.ixvavan.readbook.publics.downbook.pinterface.OnProgressListener;
import com.ixvavan.readbook.publics.util.IntentUtils;

public class AlreadyDownFragment extends BaseFragment implements OnProgressListener {

    private ListView lvInfo ;

    private OtherBaseAdapter<BookInfo> adapter ;

    private DownLoaderManger manger ;

    private View vNoData ;

    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_already_down ;
    }

    @Override
    protected void initView(View v) {
        lvInfo = (ListView) v.findViewById(R.id.fragment_alreadyDown_lv_info);
        vNoData = v.findViewById(R.id.no_data_view);
        // The no-data view is shown in place of the list whenever the adapter holds no items.
        lvInfo.setEmptyView(vNoData);
        // Both callbacks receive the tapped row's position, boxed as an Object; the first opens
        // the book, the second deletes it.
        adapter = new HolderBaseAdapter<>(activity, AlreadDownHolder.class, R.layout.item_already_down, new UpdateUi() {
            @Override
            public void updateUI(Object ob) {
                // The cast unboxes the position, so a null argument would throw here.
                int position = (int) ob ;
                Bundle bundle= new Bundle() ;
                BookDetail bookDetail = new BookDetail() ;
                bookDetail.setAuthor(adapter.getItem(position).getAuthor());
                bookDetail.setDynasty(adapter.getItem(position).getDynasty());
                bookDetail.setFavorite(adapter.getItem(position).getFavorite());
                bookDetail.setImage(adapter.getItem(position).getImgUrl());
                bookDetail.setId(adapter.getItem(position).getBook_id());
                bookDetail.setName(adapter.getItem(position).getBookName());
                // The BookDetail is passed as a serializable Bundle extra under the key
                // "bookDetail".
                bundle.putSerializable("bookDetail",bookDetail);
                IntentUtils.goTo(activity,AlreadyDownActivity.class,bundle);
            }
        }, new UpdateUi() {
            @Override
            public void updateUI(Object ob) {
                // The book id must be read through getItem(position) before the row is removed
                // from the list, or it would come from the next row.
                int position = (int) ob ;
                //删除下载的资源
                manger.deleteDownTaskById(adapter.getItem(position).getBook_id());
                //删除视图
                adapter.getList().remove(position);
                adapter.notifyDataSetChanged();
            }
        });
        lvInfo.setAdapter(adapter);
        // The manager is obtained with this fragment as listener and then removeObserver is called
        // at once; the listener methods do nothing either way.
        manger = DownLoaderManger.getInstance(new DbHelper(activity),this) ;
        manger.removeObserver(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Replaces the adapter's list on every resume, so the screen reflects downloads finished
        // or deleted while the fragment was off screen.
        adapter.setList(manger.queateBookListAndSize());
    }

    @Override
    public void onDestroy() {
        // Unregisters from the manager before the base class tears the fragment down.
        manger.removeObserver(this);
        super.onDestroy();
    }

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

    }
}
