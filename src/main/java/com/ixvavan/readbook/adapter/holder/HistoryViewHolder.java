/*
 * Binds one BookBean into a reading-history row: cover, title, dynasty/author line, intro, and an
 * action button whose label, icon and price depend on whether the book is owned. A tap on that
 * button is throttled by Utils.isNotFastDoubleClick and passed with the row position to the
 * UpdateUi given at construction, so the hosting screen decides what reading or buying does.
 */
package com.ixvavan.readbook.adapter.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvavan.readbook.R;
import com.ixvavan.readbook.bean.BookBean;
import com.ixvavan.readbook.interfaces.UpdateUi;
import com.ixvavan.readbook.publics.util.Utils;

public class HistoryViewHolder extends BaseViewHolder<BookBean>{

	public ImageView ivIcon;
	public TextView tvTitle;
	public TextView tvDes;
	public TextView tvMoney;
	public TextView tvAuthor;
	public TextView tvBuy;

	public UpdateUi uu;
	
	public HistoryViewHolder(View itemView,Object... objects) {
		super(itemView);
		ivIcon = (ImageView) itemView.findViewById(R.id.item_history_iv_icon);
		tvTitle = (TextView) itemView.findViewById(R.id.item_history_tv_title);
		tvAuthor = (TextView) itemView.findViewById(R.id.item_history_tv_author);
		tvDes = (TextView) itemView.findViewById(R.id.item_history_tv_des);
		tvMoney = (TextView) itemView.findViewById(R.id.item_history_tv_money);
		tvBuy = (TextView) itemView.findViewById(R.id.item_history_tv_buy);
		Utils.setTextViewDrawableLeft(tvBuy,14,14,4,R.drawable.icon_book_buy);
		// The first extra constructor argument must be an UpdateUi: an empty array throws and any
		// other type fails the cast.
		uu = (UpdateUi) objects[0];
	}
	
	@Override
	public void update(BookBean entity, final int positon,int count) {
		// Both branches set visibility, text and drawable explicitly because recycled rows keep
		// the previous book's state; possess equal to 1 means owned, and any other value shows the
		// price.
		if (entity.getPossess()==1){
			//已拥有
			tvMoney.setVisibility(View.GONE);
			tvBuy.setText("阅读");
			tvBuy.setCompoundDrawables(null, null,null, null);
		}else{
			//未拥有
			tvBuy.setText("购买");
			tvMoney.setVisibility(View.VISIBLE);
			tvMoney.setText(Utils.getFitStr(entity.getPrice()) + "币");
			Utils.setTextViewDrawableLeft(tvBuy,14,14,4,R.drawable.icon_book_buy);
		}
		// Each bind installs a new listener, so the captured position always matches the row now
		// shown.
		tvBuy.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (Utils.isNotFastDoubleClick()) {
					if(uu!=null){
						uu.updateUI(positon);
					}
				}
			}
		});
		tvTitle.setText(Utils.getFitStr(entity.getName()));
		// With dynasty "Tang" and author "Li" the line reads "[Tang]   Li 著"; without a dynasty it
		// is just "Li 著".
		StringBuilder sb=new StringBuilder();
		if(!Utils.strNullMeans(entity.getDynasty())){
			sb.append("["+entity.getDynasty()+"]").append("   ");
		}
		sb.append(entity.getAuthor()+" 著");
		tvAuthor.setText(sb.toString());

		tvDes.setText(Utils.getFitStr(entity.getIntro()));
		Utils.setHttpImageLimit(entity.getImage(),ivIcon,R.drawable.icon_history_book);
	}

}
