/*
 * Binds a list of recommendation groups, each row showing a group name, a nested ListView of books
 * and a "more" link. getView reuses the row's ViewHolder from the convertView tag, then builds a
 * fresh BooksAdapter over the group's own book list. When that inner adapter fires its callback,
 * GetRecommendBookAsync fetches books for the group id on the thread-pool executor, and the result
 * replaces the list contents in place before the outer list is redrawn. The "more" link opens
 * HistroyActivity with the group id under the key "id".
 */
package com.ixvavan.readbook.adapter;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvavan.readbook.R;
import com.ixvavan.readbook.activity.HistroyActivity;
import com.ixvavan.readbook.async.GetRecommendBookAsync;
import com.ixvavan.readbook.bean.BookBean;
import com.ixvavan.readbook.bean.RecommendBookBean;
import com.ixvavan.readbook.interfaces.UpdateUi;
import com.ixvavan.readbook.publics.util.IntentUtils;

import java.util.List;

public class RecommendBookAdapter extends BaseAdapter {

    /**
     * Backing data; each entry supplies a row's name, its id and the book list that a refresh
     * mutates in place.
     */
    private List<RecommendBookBean> datas;
    private Context mContext;
    private LayoutInflater inflater;
    private UpdateUi uu;
    public RecommendBookAdapter(List<RecommendBookBean> datas,Context mContext,UpdateUi uu) {
        this.datas=datas;
        this.mContext=mContext;
        inflater=LayoutInflater.from(mContext);
        this.uu=uu;
    }

    @Override
    public int getCount() {
        return datas.size();
    }

    @Override
    public Object getItem(int position) {
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id follows the slot, not the group, when the list
        // changes.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // Only a fresh row inflates and looks up its views; a recycled row gets them back from the
        // tag set just below.
        if (convertView==null){
            viewHolder=new ViewHolder();
            convertView=inflater.inflate(R.layout.item_recommend_home,null);
            viewHolder.tvTitle= (TextView) convertView.findViewById(R.id.tv_title_reconmmend_books);
            viewHolder.tvMore= (TextView) convertView.findViewById(R.id.tv_more_reconmmend_books);
            viewHolder.lvBook= (ListView) convertView.findViewById(R.id.lv_books);
            convertView.setTag(viewHolder);
        }else {
            viewHolder= (ViewHolder) convertView.getTag();
        }
        viewHolder.tvTitle.setText(datas.get(position).getName());
        final int index=position;
        // This is the same list object the data entry holds, so clearing and refilling it below
        // also changes what datas returns.
        final  List<BookBean> books= datas.get(position).getList();
        BooksAdapter adapter=new BooksAdapter(0, books, mContext, new UpdateUi() {
            @Override
            public void updateUI(Object ob) {
                // Runs on AsyncTask's shared thread pool, so several rows can refresh at once; the
                // group id is read from datas through index when the callback fires.
                new GetRecommendBookAsync(true, datas.get(index).getId(), mContext, new UpdateUi() {
                    @Override
                    public void updateUI(Object ob) {
                        List<BookBean> newList= (List<BookBean>) ob;
                        // A null or empty result keeps the current books rather than blanking the
                        // row.
                        if (newList!=null&&newList.size()>0){
                            books.clear();
                            books.addAll(newList);
                            // Redraws the outer list; rebinding this row then creates a new
                            // BooksAdapter over the refilled books.
                            notifyDataSetChanged();
                        }
                    }
                }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        },datas.get(position).getId());
        // A new inner adapter is set on every bind, recycled row or not, so it always matches this
        // position's group.
        viewHolder.lvBook.setAdapter(adapter);
        viewHolder.tvMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle=new Bundle();
                // The group id travels in the Bundle under the key "id".
                bundle.putInt("id",datas.get(index).getId());
                IntentUtils.goTo(mContext, HistroyActivity.class,bundle);

            }
        });
        return convertView;
    }

    class ViewHolder{
        private ListView lvBook;
        private TextView tvTitle,tvMore;
    }
}
