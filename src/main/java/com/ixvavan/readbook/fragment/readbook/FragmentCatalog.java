/*
 * Shows the chapter list passed in the "chapterInfoList" argument and highlights the chapter given
 * by "num", defaulting to 0. Tapping a chapter reports its position to the host activity, which
 * must implement OnClickCatalogMenu. setCurrentNum moves the highlight later and needs initView to
 * have run, since the adapter is created there.
 */
package com.ixvavan.readbook.fragment.readbook;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.ixvavan.readbook.R;
import com.ixvavan.readbook.adapter.CatalogAdapter;
import com.ixvavan.readbook.bean.ChapterInfo;
import com.ixvavan.readbook.fragment.BaseFragment;
import com.ixvavan.readbook.interfaces.OnClickCatalogMenu;
import com.ixvavan.readbook.interfaces.UpdateUi;

import java.util.ArrayList;
import java.util.List;

public class FragmentCatalog extends BaseFragment {
    @Override
    protected int getLayoutRes() {
        return R.layout.layout_frag_book_menu;
    }

    private ListView myListView;
    private CatalogAdapter adapter ;
    private OnClickCatalogMenu clickCatalog;
    private  List<ChapterInfo> chapterInfoList = new ArrayList<>();
    private int index = 0;
    @Override
    protected void initView(View layout) {
        clickCatalog = (OnClickCatalogMenu) getActivity();

        Bundle bundle  = getArguments();
        if (bundle !=null ) {
            // If the key is missing, getSerializable returns null and replaces the empty default
            // list.
            chapterInfoList = (List<ChapterInfo>) bundle.getSerializable("chapterInfoList");
            index = bundle.getInt("num",0);
        }
        myListView = (ListView) layout.findViewById(R.id.lv_read_book_menu);
        adapter = new CatalogAdapter(getActivity(), chapterInfoList, new UpdateUi() {
            @Override
            public void updateUI(Object ob) {
                int position = (int) ob;
            }
        });
        myListView.setAdapter(adapter);

        myListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // No header views are added here, so the position equals the chapter's index in
                // chapterInfoList.
                clickCatalog.onClickCatalog(position);
            }
        });

        adapter.setCurrentIndex(index);
    }

    public void setCurrentNum(int num) {
        index = num;
        adapter.setCurrentIndex(index);
    }
}
