/*
 * Shows the notes of one book, whose id comes from the "bookId" argument. It starts in the empty
 * state, and http fetches the notes and switches between the list and the empty message. Deleting
 * a note on the server is followed by a full re-fetch. Unlike the bookmark list, no host-activity
 * callback is used.
 */
package com.ixvavan.readbook.fragment.readbook;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvavan.readbook.R;
import com.ixvavan.readbook.adapter.NotesAdapter;
import com.ixvavan.readbook.async.DelNoteAsync;
import com.ixvavan.readbook.async.GetNotesListAsync;
import com.ixvavan.readbook.bean.NotesBean;
import com.ixvavan.readbook.bean.NotesInfo;
import com.ixvavan.readbook.fragment.BaseFragment;
import com.ixvavan.readbook.interfaces.UpdateUi;

import java.util.ArrayList;
import java.util.List;

public class FragmentNotes extends BaseFragment {
    @Override
    protected int getLayoutRes() {
        return R.layout.layout_frag_book_menu1;
    }

    private ListView myListView;
    private List<NotesInfo> datas = new ArrayList<>();
    private NotesAdapter adapter ;
    private String book_id;

    private LinearLayout llNoNote;
    private TextView tvNoNote;

    @Override
    protected void initView(View layout) {

        Bundle bundle = getArguments();
        if (bundle !=null){
            book_id = bundle.getString("bookId");
        }
        myListView = (ListView) layout.findViewById(R.id.lv_read_book_menu);
        llNoNote = (LinearLayout) layout.findViewById(R.id.ll_no_data);
        tvNoNote = (TextView) layout.findViewById(R.id.tv_no_data);
        // The text is set before the first fetch, so the empty message is ready while the list is
        // hidden.
        tvNoNote.setText("您还没有添加笔记");

        myListView.setVisibility(View.GONE);
        llNoNote.setVisibility(View.VISIBLE);

        adapter = new NotesAdapter(getActivity(), new UpdateUi() {
            @Override
            public void updateUI(Object ob) {
                int position = (int) ob;
            }
        }, new UpdateUi() {
            @Override
            public void updateUI(Object ob) {
                NotesBean nb = (NotesBean) ob;
                // The delete runs on the thread-pool executor and reports a non-null result on
                // success.
                new DelNoteAsync(true, nb.getId(), getActivity(), new UpdateUi() {
                    @Override
                    public void updateUI(Object ob) {
                        if (ob != null) {

                            // The list is fetched again instead of removing the row locally.
                            http();
                        }

                    }
                }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

            }
        });
        adapter.setList(datas);
        myListView.setAdapter(adapter);
    }
    @Override
    protected void http() {
        // The fetch runs on the thread-pool executor, so it does not wait behind other queued
        // AsyncTasks.
        new GetNotesListAsync(false, book_id, "", getActivity(), new UpdateUi() {
            @Override
            public void updateUI(Object ob) {
                List<NotesInfo> notesList = new ArrayList<>();
                if(ob != null){
                    notesList = (ArrayList<NotesInfo>) ob;
                    // The notes are shown only when the first entry's inner list is non-null. The
                    // adapter gets the outer list either way.
                    if (notesList.size() > 0 &&   notesList.get(0).getList()!=null){
                        myListView.setVisibility(View.VISIBLE);
                        llNoNote.setVisibility(View.GONE);
                    }else{
                        myListView.setVisibility(View.GONE);
                        llNoNote.setVisibility(View.VISIBLE);
                    }
                } else {
                    myListView.setVisibility(View.GONE);
                    llNoNote.setVisibility(View.VISIBLE);
                }
                // A null result passes an empty list, which clears any rows shown before.
                adapter.setList(notesList);
            }
        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
