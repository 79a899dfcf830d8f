/*
 * Binds BookBean records to home-list rows showing a cover, the name, a "[dynasty] author 著" line
 * and the intro. When tag is 0, the last row also shows an llUpdate area whose click calls
 * uu.updateUI("update"). Tapping any row opens BookDetailActivity with the book id and this
 * adapter's category_id in a Bundle. Child views are looked up once at inflate time and kept in a
 * ViewHolder set as the view tag.
 */
package com.ixvavan.readbook.adapter;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixvavan.readbook.R;
import com.ixvavan.readbook.activity.BookDetailActivity;
import com.ixvavan.readbook.bean.BookBean;
import com.ixvavan.readbook.interfaces.UpdateUi;
import com.ixvavan.readbook.publics.util.BitmapUtils;
import com.ixvavan.readbook.publics.util.IntentUtils;
import com.ixvavan.readbook.publics.util.Utils;

import java.util.List;

public class BooksAdapter extends BaseAdapter {


    private Context mContext;
    private LayoutInflater inflater;
    private List<BookBean> datas;
    /**
     * With 0, only the final row shows the update area; any other value hides it on all rows.
     */
    private int tag = 0;
    private UpdateUi uu;
    /**
     * Forwarded unchanged to BookDetailActivity under the key "category_id".
     */
    private int category_id;

    public BooksAdapter(int tag, List<BookBean> datas, Context mContext, UpdateUi uu, int category_id) {
        this.datas = datas;
        this.mContext = mContext;
        this.inflater = LayoutInflater.from(mContext);
        this.tag = tag;
        this.uu = uu;
        this.category_id = category_id;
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
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_book_home, null);
            viewHolder.ivBookPic = (ImageView) convertView.findViewById(R.id.iv_pic_books);
            viewHolder.tvBookName = (TextView) convertView.findViewById(R.id.tv_bookname_books);
            viewHolder.tvBookEditor = (TextView) convertView.findViewById(R.id.tv_author_books);
            viewHolder.tvInfo = (TextView) convertView.findViewById(R.id.tv_bookinfo_books);
            viewHolder.llUpdate = (LinearLayout) convertView.findViewById(R.id.ll_other_books);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        //显示书籍图片
        BitmapUtils.setHttpImage(datas.get(position).getImage(), viewHolder.ivBookPic, R.drawable.icon_defulat_book, null);
        //显示书籍名字等
        viewHolder.tvBookName.setText(datas.get(position).getName());
        StringBuilder sb = new StringBuilder();
        // The dynasty prefix is added only when strNullMeans is false. For example, dynasty X and
        // author Y give "[X]   Y 著", and an empty dynasty gives "Y 著".
        if (!Utils.strNullMeans(datas.get(position).getDynasty()))
            sb.append("[").append(datas.get(position).getDynasty() + "]   ");
        sb.append(datas.get(position).getAuthor() + " 著");
        viewHolder.tvBookEditor.setText(sb.toString());
        viewHolder.tvInfo.setText(datas.get(position).getIntro());
        // Both branches set visibility because a recycled row keeps whatever visibility it had
        // when it last showed another position.
        if (tag == 0 && position == getCount() - 1) {
            viewHolder.llUpdate.setVisibility(View.VISIBLE);
        } else {
            viewHolder.llUpdate.setVisibility(View.GONE);
        }
        // The listener is attached on every bind, but a GONE view takes no clicks, so it only acts
        // on the visible last row.
        viewHolder.llUpdate.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                uu.updateUI("update");
            }
        });
        convertView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Repeated taps are filtered by Utils.isNotFastDoubleClick(), so one tap opens
                // only one detail screen.
                if (Utils.isNotFastDoubleClick()) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("id", datas.get(position).getId());
                    bundle.putInt("category_id", category_id);
                    IntentUtils.goTo(mContext, BookDetailActivity.class, bundle);
                }
            }
        });
        return convertView;
    }

    class ViewHolder {
        private ImageView ivBookPic;
        private TextView tvBookName;
        private TextView tvBookEditor;
        private TextView tvInfo;
        private LinearLayout llUpdate;
    }

}
