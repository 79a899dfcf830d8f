/*
 * Renders CategoryInfo items as square grid cells holding a title, a network image and an overlay
 * mask image. On each bind, both images are resized to a third of the grid's width after removing
 * two horizontal spacings, so three equal squares fill a row. Items come from OtherBaseAdapter
 * through getItem, and a default category icon shows until the image loads.
 */
package com.ixvavan.readbook.adapter;

import android.content.Context;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvavan.readbook.R;
import com.ixvavan.readbook.bean.CategoryInfo;
import com.ixvavan.readbook.publics.util.BitmapUtils;

/**
 * <完全体>分区列表类adapter
 * 
 */
public class CategoryGridViewAdapter extends OtherBaseAdapter<CategoryInfo> {

	private GridView mGridview;
	/**
	 * Last computed square side in pixels; the initial 100 is overwritten on each getLayoutParams
	 * call.
	 */
	private int imageWidth = 100;

	public CategoryGridViewAdapter(GridView mGridview, Context context) {
		super(context);
		this.mGridview = mGridview;
	}

	@RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.layout_category_grid_item, null, false);
			viewHolder = new ViewHolder();
			viewHolder.tvTitle = (TextView) convertView.findViewById(R.id.tv_title_category_item);
			viewHolder.ivImage = (ImageView) convertView.findViewById(R.id.iv_image_category_item);
			viewHolder.ivMask = (ImageView) convertView.findViewById(R.id.iv_image_category_mask_item);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// The sizing runs on every bind, not only at inflation, so cells follow the grid's current
		// width.
		viewHolder.ivImage.setLayoutParams(getLayoutParams(viewHolder.ivImage));
		viewHolder.ivMask.setLayoutParams(getLayoutParams(viewHolder.ivMask));
		CategoryInfo info = getItem(position);
		BitmapUtils.setHttpImage(info.getImage(), viewHolder.ivImage, R.drawable.icon_category_default, null);
		viewHolder.tvTitle.setText(info.getName());
		return convertView;
	}

	@RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
	private ViewGroup.LayoutParams getLayoutParams(ImageView imageView) {
		WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		// Example: a 1080px grid with 30px spacing gives (1080 - 60) / 3 = 340px per side.
		imageWidth = (mGridview.getWidth() - mGridview.getHorizontalSpacing() * 2) / 3;
		// The ImageView's own params object is edited in place and returned; it comes from the
		// item layout because the root is inflated without a parent.
		ViewGroup.LayoutParams params = imageView.getLayoutParams();
		params.width = imageWidth;
		params.height = imageWidth;
		return params;
	}

	private final class ViewHolder {
		TextView tvTitle;
		ImageView ivImage;
		ImageView ivMask;
	}

}
