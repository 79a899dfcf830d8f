/*
 * Binds category cells by holding the list reference it was given, never a copy. Each inflated
 * cell keeps a ViewHolder in its tag, so recycled cells skip the view lookups and only get a new
 * icon and name.
 */
package com.ixvavan.readbook.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvavan.readbook.R;
import com.ixvavan.readbook.bean.CategoryInfo;
import com.ixvavan.readbook.publics.util.BitmapUtils;

import java.util.List;

/**
 * 首页分类格子：icon and name of each category. Works on the caller's list, which FragmentHome
 * refills in place before notifyDataSetChanged.
 */
public class CategoryhomeAdapter extends BaseAdapter {

    private List<CategoryInfo> datas;
    private LayoutInflater inflater;

    public CategoryhomeAdapter(List<CategoryInfo> datas, Context mContext) {
        this.datas = datas;
        this.inflater = LayoutInflater.from(mContext);
    }

    @Override
    public int getCount() {
        // A null list gives zero cells, so getItem and getView, which do not check for null, are
        // never called for it.
        return datas == null ? 0 : datas.size();
    }

    @Override
    public Object getItem(int position) {
        // The return type is Object, so callers must cast the result to CategoryInfo.
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id follows its slot rather than its category when
        // the list is refilled.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder vh;
        if (convertView == null) {
            // The cell is inflated without a parent, so layout parameters on the layout's root are
            // ignored.
            convertView = inflater.inflate(R.layout.item_category_home, null);
            vh = new ViewHolder();
            vh.ivIcon = (ImageView) convertView.findViewById(R.id.iv_icon_category_home);
            vh.tvName = (TextView) convertView.findViewById(R.id.tv_name_category_home);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }
        CategoryInfo info = datas.get(position);
        // The image is set on every bind, including for recycled cells, so each cell shows the
        // icon of the category it now holds.
        BitmapUtils.setHttpImage(info.getIcon(), vh.ivIcon, R.drawable.icon_category_default, null);
        vh.tvName.setText(info.getName());
        return convertView;
    }

    /**
     * Holds the two views that are found once per inflated cell.
     */
    class ViewHolder {
        ImageView ivIcon;
        TextView tvName;
    }
}
