/*
 * Shows purchased e-books as a grid built on ListAsGridBaseAdapter, each cell with a cover sized
 * from the list width, the title and a read percentage, e.g. 45 shows "已读45%". Tapping a cell
 * hands its PurchasedEbookInfo to updateUi. setListView must be called before cells are bound,
 * because the cover size is computed from that list view's width on every bind.
 */
package com.ixvavan.readbook.adapter;

import android.content.Context;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvavan.readbook.R;
import com.ixvavan.readbook.bean.PurchasedEbookInfo;
import com.ixvavan.readbook.interfaces.UpdateUi;
import com.ixvavan.readbook.publics.util.BitmapUtils;
import com.ixvavan.readbook.publics.util.Utils;

import java.util.List;

/**
 * 已购电子书GridView布局的Adapter
 */

public class PurchasedEbookGridViewAdapter extends ListAsGridBaseAdapter<PurchasedEbookInfo> {

    private UpdateUi updateUi;
    private ListView mListView;
    private int imageWidth = 100;  //图片宽度，列表总宽度减去图片之间的间隔后除以3

    public PurchasedEbookGridViewAdapter(Context context, UpdateUi updateUi) {
        super(context);
        this.updateUi = updateUi;
    }
    /**
     * Field initializers run after the super constructor, so context is usable here; the spacing
     * is 15dp converted to pixels.
     */
    private int horizontalSpacing = Utils.dpToPx(context, 15);

    /**
     * These constructors leave updateUi null, so cell taps do nothing.
     */
    public PurchasedEbookGridViewAdapter(Context conext, List list) {
        super(conext, list);
    }

    public PurchasedEbookGridViewAdapter(Context context, Object[] array) {
        super(context, array);
    }

    public void setListView(ListView listView){
        this.mListView = listView;
    }

    @Override
    public int getItemCount() {
        // A null list counts as no items, which gives 0 rows.
        return list!=null?list.size():0;
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public View getItemView(int i, View view, ViewGroup viewGroup) {

        final ViewHolder viewHolder;
        if(view == null){
            viewHolder = new ViewHolder();
            view = inflater.inflate(R.layout.layout_collectebook_grid_item, null, false);
            viewHolder.tvTitle = (TextView) view.findViewById(R.id.tv_title);
            viewHolder.ivImage = (ImageView) view.findViewById(R.id.iv_image);
            viewHolder.tvOtherInfo = (TextView) view.findViewById(R.id.tv_other_info);
            viewHolder.llItem = (LinearLayout) view.findViewById(R.id.ll_item_collectbook);

            view.setTag(viewHolder);
        }else{
            viewHolder = (ViewHolder) view.getTag();
        }

        //设置图片的显示高度和宽度
        viewHolder.ivImage.setLayoutParams(getLayoutParams(viewHolder.ivImage));


        final PurchasedEbookInfo info = (PurchasedEbookInfo) getItem(i);

        BitmapUtils.setHttpImage(info.getImage(), viewHolder.ivImage, R.drawable.icon_defulat_book, null);

        viewHolder.tvTitle.setText(info.getName());
        viewHolder.tvOtherInfo.setText("已读"+info.getRead_percent()+"%");

        viewHolder.llItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (updateUi != null){
                    updateUi.updateUI(info);
                }
            }
        });

        return view;
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    private ViewGroup.LayoutParams getLayoutParams(ImageView ivImage) {

        // Three covers per row with two gaps between them: a 1080 px list with 45 px spacing gives
        // (1080 - 90) / 3 = 330 px wide and 330 * 1.32 = 435.6, cut to 435 px high; the 3 is fixed
        // and does not read getNumColumns().
        imageWidth = (mListView.getWidth() - horizontalSpacing * 2) / 3;
        int imageHeight = (int) (imageWidth * 1.32f);

        // The image's own params are changed in place and returned, so the caller's
        // setLayoutParams lays the image out again with the new size.
        ViewGroup.LayoutParams lp = ivImage.getLayoutParams();

        lp.width = imageWidth;
        lp.height = imageHeight;

        return lp;
    }


    private final class ViewHolder {
        ImageView ivImage;
        TextView tvTitle;
        TextView tvOtherInfo;
        LinearLayout llItem;
    }
}
