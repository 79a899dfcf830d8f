/*
 * Renders collected e-book entries from the inherited list, each with a cover image, a title and a
 * "[dynasty] author 著" line. The cover width is a third of the ListView's width minus two 15dp
 * spacings, and its height is 1.32 times that. For this reason setListView must be called before
 * any item is bound. Clicking an item hands its CollectEbook to the UpdateUi passed at
 * construction, if one was passed.
 */
package com.ixvavan.readbook.adapter;

import android.content.Context;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvavan.readbook.R;
import com.ixvavan.readbook.bean.CollectEbook;
import com.ixvavan.readbook.interfaces.UpdateUi;
import com.ixvavan.readbook.publics.util.BitmapUtils;
import com.ixvavan.readbook.publics.util.Utils;

import java.util.List;

/**
 * <收藏读本列表类adapter
 * 
 */
public class CollectEbookGridViewAdapter extends ListAsGridBaseAdapter<CollectEbook> {

	private ListView mListView;
	private int imageWidth = 100;
	/**
	 * Field initializers run after the super constructor, so this conversion reads the inherited
	 * context only after super(context) has run.
	 */
	private int horizontalSpacing = Utils.dpToPx(context, 15);
	/**
	 * Only the (Context, UpdateUi) constructor sets this; with the other constructors it stays
	 * null and item clicks do nothing.
	 */
	private UpdateUi updateUi;

	public CollectEbookGridViewAdapter(Context context) {
		super(context);
	}
	public CollectEbookGridViewAdapter(Context context,UpdateUi updateUi) {
		super(context);
		this.updateUi = updateUi;
	}

	public CollectEbookGridViewAdapter(Context context, List list) {
		super(context, list);
	}

	public CollectEbookGridViewAdapter(Context context, Object[] list) {
		super(context, list);
	}
	
	/**
	 * getLayoutParams reads this ListView's width, so it must be set before the first getItemView
	 * call.
	 */
	public void setListView(ListView listView){
		mListView = listView;
	}


	@Override
	public int getItemCount() {
		// A null list yields zero items.
		return list != null ? list.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
	@Override
	public View getItemView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.layout_collectebook_grid_item, null, false);
			viewHolder = new ViewHolder();
			viewHolder.tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
			viewHolder.ivImage = (ImageView) convertView.findViewById(R.id.iv_image);
			viewHolder.tvOtherInfo = (TextView) convertView.findViewById(R.id.tv_other_info);
			viewHolder.llItem = (LinearLayout) convertView.findViewById(R.id.ll_item_collectbook);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		viewHolder.ivImage.setLayoutParams(getLayoutParams(viewHolder.ivImage));
		// Declared final so the click listener below captures this exact item.
		final CollectEbook info = (CollectEbook) getItem(position);
		BitmapUtils.setHttpImage(info.getImage(), viewHolder.ivImage, R.drawable.icon_defulat_book, null);
		viewHolder.tvTitle.setText(info.getName());
		StringBuilder sb = new StringBuilder();
		if (!Utils.strNullMeans(info.getDynasty()))
			sb.append("[").append(info.getDynasty() + "]   ");
		sb.append(info.getAuthor() + " 著");
		viewHolder.tvOtherInfo.setText(sb.toString());
		viewHolder.llItem.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(updateUi != null)
					updateUi.updateUI(info);
			}
		});
		return convertView;
	}

	@RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
	private ViewGroup.LayoutParams getLayoutParams(ImageView imageView) {
		// Example: a 1080px ListView with 15dp equal to 45px gives (1080 - 90) / 3 = 330 wide, and
		// (int)(330 * 1.32) = 435 high.
		imageWidth = (mListView.getWidth() - horizontalSpacing * 2) / 3;
		int imageHeight = (int) (imageWidth * 1.32f);
		ViewGroup.LayoutParams params = imageView.getLayoutParams();
		params.width = imageWidth;
		params.height = imageHeight;
		return params;
	}

	private final class ViewHolder {
		TextView tvTitle;
		TextView tvOtherInfo;
		ImageView ivImage;
		LinearLayout llItem;
	}
}
