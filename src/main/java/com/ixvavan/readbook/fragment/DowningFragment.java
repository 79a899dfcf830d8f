/*
 * Shows downloads that have not finished and keeps each row's status text in step with callbacks
 * from DownLoaderManger. On resume it queries the unfinished records, indexes them by their audio
 * key in map, and hands the same list to the adapter. Progress callbacks look up the stored record
 * by that key, copy the new state into it, and repaint only that row if it is on screen. Finish
 * and delete callbacks remove the record from both the map and the adapter list. The fragment
 * registers as observer in initView and in onResume, and unregisters in onPause.
 */
package com.ixvavan.readbook.fragment;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvavan.readbook.R;
import com.ixvavan.readbook.adapter.HolderBaseAdapter;
import com.ixvavan.readbook.adapter.OtherBaseAdapter;
import com.ixvavan.readbook.adapter.holder.DowningHolder;
import com.ixvavan.readbook.bean.AudioHearInfo;
import com.ixvavan.readbook.interfaces.UpdateUi;
import com.ixvavan.readbook.publics.downbook.DownLoaderManger;
import com.ixvavan.readbook.publics.downbook.db.DbHelper;
import com.ixvavan.readbook.publics.downbook.pinterface.OnProgressListener;
import com.ixvavan.readbook.publics.util.Utils;
import com.ixvavan.readbook.publics.view.DeleteHorizontalScrollView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 下载中的fragment
 */
public class DowningFragment extends BaseFragment implements  OnProgressListener {

    //数据适配器
    private OtherBaseAdapter<AudioHearInfo> adapter ;

    //下载管理类
    private DownLoaderManger downLoader = null;

    //自定义视图
    private  ListView lvInfo ;
    private View vNoData ;

    /**
     * Maps an audio key to the same object instance the adapter's list holds, so indexOf and
     * remove with it find the matching row. Entries are added on each resume and removed on finish
     * or delete; the map is never cleared, so a later resume overwrites entries that have the same
     * key.
     */
    private Map<String,AudioHearInfo> map = new HashMap<>() ;


    @Override
    protected int getLayoutRes() {
        // Reuses the already-downloaded layout, which is why the list and no-data view ids match
        // AlreadyDownFragment.
        return R.layout.fragment_already_down ;
    }

    @Override
    protected void initView(View v) {
        //初始化数据库帮助器，和下载管理器
        downLoader = DownLoaderManger.getInstance(new DbHelper(activity),this);

        //获取视图控件
        lvInfo = (ListView) v.findViewById(R.id.fragment_alreadyDown_lv_info);
        vNoData = v.findViewById(R.id.no_data_view);

        //设置视图到listview去
        lvInfo.setEmptyView(vNoData);
        // Three row callbacks, each given the row position: the first starts the download of that
        // item, the second deletes its task, and the third does nothing.
        adapter = new HolderBaseAdapter<>(activity, DowningHolder.class,
                R.layout.item_downing, new UpdateUi() {
            @Override
            public void updateUI(Object ob) {
                int position = (int) ob ;
                downLoader.download(adapter.getItem(position),null);
                // Notifying right away redraws the row from its current state; later progress
                // comes through setBean.
                adapter.notifyDataSetChanged();
            }
        }, new UpdateUi() {
            @Override
            public void updateUI(Object ob) {
                int position = (int) ob;
                // The row is not removed here; onDelete removes it when that callback reaches this
                // fragment.
                downLoader.deleteDownTask(adapter.getItem(position),
                        adapter.getItem(position).getBook_id());
            }
        },  new UpdateUi() {
            @Override
            public void updateUI(Object ob) {

            }
        },0);
        lvInfo.setAdapter(adapter);
        downLoader.registerObserver(this);
    }

    @Override
    public void onPause() {
        // While paused the fragment gets no callbacks, so no row updates happen; onResume
        // registers it again.
        downLoader.removeObserver(this);
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // A null result leaves the map untouched and passes null to the adapter.
        List<AudioHearInfo> list = downLoader.queryDataNotFinish();
        if(list!=null){
            for(int i = 0 ; i<list.size() ; i++){
                // If two records share an audio key, the later one wins the map entry, and the
                // earlier one stays in the list without receiving updates.
                map.put(list.get(i).getAudio(),list.get(i)) ;
            }
        }
        DeleteHorizontalScrollView.clear();
        adapter.setList(list);
        downLoader.registerObserver(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPrepare(AudioHearInfo bean) {
        setBean(bean);
    }

    @Override
    public void onStart(AudioHearInfo bean) {
        setBean(bean);
    }

    @Override
    public void onProgress(AudioHearInfo bean) {
        setBean(bean);
    }

    @Override
    public void onStop(AudioHearInfo bean) {
        setBean(bean);
    }

    @Override
    public void onFinish(AudioHearInfo bean) {
        // Only records indexed in map are handled; remove(Object) deletes that exact instance from
        // the adapter list and leaves the others in place.
        if(map.containsKey(bean.getAudio())){
            AudioHearInfo finishBean = map.remove(bean.getAudio()) ;
            adapter.getList().remove(finishBean) ;
            DeleteHorizontalScrollView.clear();
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onError(AudioHearInfo bean) {
        setBean(bean);
    }

    @Override
    public void onDelete(AudioHearInfo bean) {
        if(map.containsKey(bean.getAudio())){
            AudioHearInfo deleteBean = map.remove(bean.getAudio()) ;
            adapter.getList().remove(deleteBean) ;
            DeleteHorizontalScrollView.clear();
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Synchronized on the fragment, with an isAdded guard so callbacks that arrive after detach do
     * not touch views. setInfo mutates the stored object in place, so the adapter's list entry
     * carries the new state even when its row is off screen. indexOf returns -1 if the record is
     * no longer in the list, and setText ignores that value.
     */
    public synchronized void setBean(AudioHearInfo bean){
        if(isAdded()){
            if(map.containsKey(bean.getAudio())){
                //更新从数据库取出的下载数据
                map.get(bean.getAudio()).setInfo(bean);
                //获取下载的索引
                int index = adapter.getList().indexOf(map.get(bean.getAudio())) ;
                //改变视图下载的实时信息和下载的状态
                Utils.Log("index = "+index);
                setText(index,map.get(bean.getAudio()));
            }
        }
    }

    /**
     * Maps an adapter position to a visible child. For example, with first visible position 5 and
     * 4 children, rows 5 to 8 are on screen: position 7 becomes child 2, and position 9 returns
     * without drawing.
     */
    public void setText(int position, AudioHearInfo entity) {
        if (position != -1) {
            int firstListItemPosition = lvInfo.getFirstVisiblePosition();
            int lastListItemPosition = firstListItemPosition + lvInfo.getChildCount() - 1;

            if (position < firstListItemPosition ||  position > lastListItemPosition)
            {
                return;
            }
            final int childIndex = position - firstListItemPosition;
            final View convertView = lvInfo.getChildAt(childIndex);
            final TextView tvDown = (TextView) convertView.findViewById(R.id.item_downing_tv_money);
            //显示下载的信息
            //0 表示未开始状态， 1 表示准备状态 ，2 表示下载中状态 ， 3 表示暂停状态 ，4 表示完成状态 ，5 表示失败状态
            Utils.Log("tvDown = "+position);
            // The state decides the label; paused is the only state that uses the lighter text
            // color.
            switch (entity.getDownloadState())
            {
                case DownLoaderManger.STATE_START :
                    tvDown.setTextColor(getContext().getResources().getColor(R.color.color_main_theme));
                    tvDown.setText("开始下载");
                    break;
                case DownLoaderManger.STATE_WAITING :
                    tvDown.setTextColor(getContext().getResources().getColor(R.color.color_main_theme));
                    tvDown.setText("准备下载");
                    break;
                case DownLoaderManger.STATE_DOWNLOADING :
                    tvDown.setTextColor(getContext().getResources().getColor(R.color.color_main_theme));
                    tvDown.setText("下载中");
                    Utils.Log("tvDown = "+"下载中"+entity.getSize());
                    // Skipped when size is 0 to avoid division by zero; 100L forces long
                    // arithmetic, and integer division floors, e.g. 3500 of 10000 gives "下载中35%".
                    if(entity.getSize()>0){
                        tvDown.append((entity.getFinished()*100L/entity.getSize()+"%"));
                    }
                    break;
                case DownLoaderManger.STATE_PAUSED :
                    tvDown.setTextColor(getContext().getResources().getColor(R.color.text_light));
                    tvDown.setText("已暂停，点击继续下载");
                    break;
                case DownLoaderManger.STATE_DOWNLOADED :
                    tvDown.setTextColor(getContext().getResources().getColor(R.color.color_main_theme));
                    tvDown.setText("下载完毕");
                    break;
                case DownLoaderManger.STATE_ERROR :
                    tvDown.setTextColor(getContext().getResources().getColor(R.color.color_main_theme));
                    tvDown.setText("下载失败");
                    break;
                default:
                    break;
            }
        }
    }

}
