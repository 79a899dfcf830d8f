/*
 * Shows the bookmarks of one book, whose id comes from the "bookId" argument, and passes a tapped
 * bookmark to the host activity. The host must implement OnClickCatalogMenu, because initView
 * casts the activity to it. The view starts in the empty state. http fetches the bookmark list and
 * switches between the list and the empty message. After a delete succeeds, the whole list is
 * fetched again.
 */
package com.ixvavan.readbook.fragment.readbook;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvavan.readbook.R;
import com.ixvavan.readbook.adapter.BookmarkAdapter;
import com.ixvavan.readbook.async.DelBookmarkAsync;
import com.ixvavan.readbook.async.GetBookmarkListAsync;
import com.ixvavan.readbook.bean.BookmarkBean;
import com.ixvavan.readbook.bean.BookmarkInfo;
import com.ixvavan.readbook.fragment.BaseFragment;
import com.ixvavan.readbook.interfaces.OnClickCatalogMenu;
import com.ixvavan.readbook.interfaces.UpdateUi;

import java.util.ArrayList;
import java.util.List;

public class FragmentBookMark extends BaseFragment {
    @Override
    protected int getLayoutRes() {
        return R.layout.layout_frag_book_menu1;
    }

    private ListView myListView;
    private List<BookmarkInfo> datas = new ArrayList<>();
    private BookmarkAdapter adapter ;
    private String book_id;
    private OnClickCatalogMenu clickCatalog;

    private LinearLayout llNoData;
    private TextView tvNoData;

    @Override
    protected void initView(View layout) {
        Bundle bundle = getArguments();
        if (bundle !=null){
            book_id = bundle.getString("bookId");
        }
        // Throws ClassCastException if the host activity does not implement OnClickCatalogMenu.
        clickCatalog = (OnClickCatalogMenu) getActivity();
        myListView = (ListView) layout.findViewById(R.id.lv_read_book_menu);
        llNoData = (LinearLayout) layout.findViewById(R.id.ll_no_data);
        tvNoData = (TextView) layout.findViewById(R.id.tv_no_data);

        // The empty message stays visible until http returns data.
        myListView.setVisibility(View.GONE);
        llNoData.setVisibility(View.VISIBLE);
        tvNoData.setText("您还没有添加书签");

        // The first callback jumps to the bookmark's chapter and pointer. The second deletes the
        // bookmark on the server.
        adapter = new BookmarkAdapter(getActivity(), new UpdateUi() {

            @Override
            public void updateUI(Object ob) {
                BookmarkBean bb = (BookmarkBean) ob;
                clickCatalog.onClickMark(bb.getChapter_id(),bb.getPointer());
            }
        }, new UpdateUi() {
            @Override
            public void updateUI(Object ob) {
                BookmarkBean bb = (BookmarkBean) ob;
                new DelBookmarkAsync(true, bb.getId(),  getContext(), new UpdateUi() {
                    @Override
                    public void updateUI(Object ob) {
                        if (ob != null) {

                            // The list is fetched again instead of removing the row locally.
                            http();
                        }
                    }
                }
                ).execute();

            }
        });
        adapter.setList(datas);
        myListView.setAdapter(adapter);

    }

    @Override
    protected void http() {
        // The task runs on the thread-pool executor, so it does not wait behind other AsyncTasks
        // queued on the default serial executor.
        new GetBookmarkListAsync(false, book_id, "",getActivity(), new UpdateUi() {
            @Override
            public void updateUI(Object ob) {
                List<BookmarkInfo> bookmarkList = new ArrayList<>();
                if(ob != null){
                    bookmarkList = (ArrayList<BookmarkInfo>) ob;
                    // The list is shown only when the first entry's inner list is non-null. The
                    // adapter receives the outer list either way.
                    if (bookmarkList.size() > 0 &&   bookmarkList.get(0).getList()!=null){
                        myListView.setVisibility(View.VISIBLE);
                        llNoData.setVisibility(View.GONE);
                    }else{
                        myListView.setVisibility(View.GONE);
                        llNoData.setVisibility(View.VISIBLE);
                    }
                } else {
                    myListView.setVisibility(View.GONE);
                    llNoData.setVisibility(View.VISIBLE);
                }
                // A null result passes an empty list, which clears any rows shown before.
                adapter.setList(bookmarkList);
            }
        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
