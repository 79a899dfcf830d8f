/*
 * Shows one book's detail page and runs a small bar for the audio book currently playing. The
 * presenter loads the book and its messages on every resume and calls back into onSuccess and
 * msgOnSuccess, which fill the list header, the message list and the buy/read/listen/gift bar. The
 * audio bar follows the shared AudioManage player through broadcasts and GlobalInfo. The track
 * list and the play index are static, so every open instance of this screen shares them. Player
 * callbacks post to timeHanlder, which updates the play button; onResume relies on the presenter
 * that initView creates.
 */
package com.ixvavan.readbook.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvavan.readbook.HomeActivity;
import com.ixvavan.readbook.R;
import com.ixvavan.readbook.adapter.BookDetailAdapter;
import com.ixvavan.readbook.adapter.BookDetailAlbumAdapter;
import com.ixvavan.readbook.async.SaveHearProgressAsync;
import com.ixvavan.readbook.bean.AlbumInfo;
import com.ixvavan.readbook.bean.AudioHearInfo;
import com.ixvavan.readbook.bean.BookBean;
import com.ixvavan.readbook.bean.BookDetail;
import com.ixvavan.readbook.bean.CouponListItem;
import com.ixvavan.readbook.bean.TimePiece;
import com.ixvavan.readbook.interfaces.OnAudioAllListener;
import com.ixvavan.readbook.interfaces.UpdateUi;
import com.ixvavan.readbook.presenter.BookDetailPresenter;
import com.ixvavan.readbook.publics.util.AudioManage;
import com.ixvavan.readbook.publics.util.AudioPlayUtils;
import com.ixvavan.readbook.publics.util.BitmapUtils;
import com.ixvavan.readbook.publics.util.DialogUtils;
import com.ixvavan.readbook.publics.util.GlobalInfo;
import com.ixvavan.readbook.publics.util.IntentUtils;
import com.ixvavan.readbook.publics.util.QQUtils;
import com.ixvavan.readbook.publics.util.ScreenUtils;
import com.ixvavan.readbook.publics.util.Utils;
import com.ixvavan.readbook.publics.util.WbUtils;
import com.ixvavan.readbook.publics.view.CurrencyTitleBarLayout;
import com.ixvavan.readbook.txtreader.ui.ReadbookWebActivity;
import com.ixvavan.readbook.view.BookDetailView;
import com.ixvavan.readbook.view.MyListView;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.sina.weibo.sdk.share.WbShareCallback;

import java.util.ArrayList;
import java.util.List;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkTimedText;

/**
 * Serves as the presenter's view callbacks, the Weibo share result callback and the listener for
 * the shared audio player, so all three kinds of callback land on this one activity.
 */
public class BookDetailActivity extends BaseActivity implements View.OnClickListener,
		BookDetailView, WbShareCallback,
		OnAudioAllListener{
	//Persenter
	private BookDetailPresenter bookDetailPresenter;
	//view
	private RelativeLayout rlBuy;
	private TextView tvBuy;
	/**
	 * llGivingListenReadBook is the container holding the read, listen and gift buttons;
	 * showBottomView shows it or the buy bar, never both.
	 */
	private LinearLayout llReadBook, llListenBook, llGivingBook, llGivingListenReadBook;
	/**
	 * ivline1 is toggled together with the gift button and ivline2 together with the listen
	 * button, so a hidden button takes its separator with it.
	 */
	private ImageView ivline1, ivline2;
	private ListView lvInfo;
	/**
	 * Holds the list header views; the holder is filled once in initView and written again by each
	 * onSuccess.
	 */
	private HeaderViewHolder hvh;
	private BookDetailAdapter adapter;
	private CurrencyTitleBarLayout ctbl;
	private ImageView ivCollect, ivShare;

	/**
	 * Cover bitmap captured when the header image finishes loading; the WeChat and Weibo shares
	 * pass it on, and it stays null until that load completes.
	 */
	private Bitmap bm = null;


	/**
	 * Refetches the detail and the messages on every resume, so coming back from the buy, player
	 * or comment screens shows current data; getRecommendBook and getRecommendAlbum have empty
	 * bodies in this class.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		getBookDetail();
		getBookMsg();
		getRecommendBook();
		getRecommendAlbum();
	}

	@Override
	protected int getLayoutRes() {
		return R.layout.activity_book_detail;
	}

	@Override
	protected void initView() {
		// The presenter gets the launch intent before any fetch, because getBookDetail in onResume
		// goes through it.
		bookDetailPresenter = new BookDetailPresenter(this);
		bookDetailPresenter.setIntent(getIntent(), this);
		//标题
		ctbl = (CurrencyTitleBarLayout) findViewById(R.id.nav_layout);
		// Caps the title at 2.5/4.5 of the screen width so it leaves room for the collect and
		// share icons, e.g. a 1080 px wide screen gives 1080 * 2.5 / 4.5 = 600 px, and longer
		// names end in an ellipsis.
		ctbl.getTitleTV().setMaxWidth((int)(ScreenUtils.getScreenWidth(this) * 2.5f/4.5f));
		ctbl.getTitleTV().setSingleLine();
		ctbl.getTitleTV().setEllipsize(TextUtils.TruncateAt.END);
		//底部
		rlBuy = (RelativeLayout) findViewById(R.id.ll_buy);
		tvBuy = (TextView) findViewById(R.id.bookDetail_tv_buy);
		llReadBook = (LinearLayout) findViewById(R.id.ll_read);
		llListenBook = (LinearLayout) findViewById(R.id.ll_listen);
		llGivingBook = (LinearLayout) findViewById(R.id.ll_giving);
		llGivingListenReadBook = (LinearLayout) findViewById(R.id.ll_giving_listen_read);
		ivline1 = (ImageView) findViewById(R.id.iv_line1);
		ivline2 = (ImageView) findViewById(R.id.iv_line2);
		//详情view
		lvInfo = (ListView) findViewById(R.id.bookDetail_lv_info);
		// Inflated without a parent because the ListView owns it as a header; it is added before
		// setAdapter, which older platform versions require for header views.
		View headerView = getLayoutInflater().inflate(R.layout.header_book_detail, null);
		hvh = new HeaderViewHolder(headerView);
		// The header's tabs, "more" and comment entry all route to this activity's onClick switch.
		hvh.tvDetail.setOnClickListener(this);
		hvh.tvPage.setOnClickListener(this);
		hvh.tvMore.setOnClickListener(this);
		hvh.tvNote.setOnClickListener(this);
		hvh.tvNote.setOnClickListener(this);
		hvh.tvNote.setOnClickListener(this);
		lvInfo.addHeaderView(headerView);
		adapter = new BookDetailAdapter(this);
		lvInfo.setAdapter(adapter);
		//右侧按钮
		LinearLayout layout = Utils.createLinearLayout(this);
		// The fast double click filter keeps a burst of taps from sending several collect
		// requests.
		ivCollect = Utils.createImageView(this, 8, 
				R.drawable.selector_book_collect, 20, 20, new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				if(Utils.isNotFastDoubleClick())
					collect();
			}
		});
		layout.addView(ivCollect);
		ivShare = Utils.createImageView(this, 0, R.drawable.icon_share_black, 20, 20, new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				if(Utils.isNotFastDoubleClick())
					showShareDialog();
			}
		});
		layout.addView(ivShare);
		ctbl.addRightView(layout);
		// Share stays hidden until onSuccess has a loaded detail to share.
		ivShare.setVisibility(View.GONE);

		//audioInfo
		initAudioView();
	}

	@Override
	public void onClick(View v) {
		// The filter guards the whole switch, so a tap inside the double click window is ignored
		// for every view id.
		if(Utils.isNotFastDoubleClick())
		switch(v.getId()){
		//底部听书条的关闭和播放
		case R.id.iv_audio_close_home:
			// upOrClose(0) saves progress and exits the player before the bar is hidden.
			upOrClose(0);
			llAudio.setVisibility(View.GONE);
			break;
		case R.id.iv_up_home:
			upOrClose(1);
			break;
		case R.id.iv_play_home: //播放
			// Toggles only when a player exists; nowPlayerState is kept in step because
			// onSeekComplete reads it.
			if(audioManage.isPlayerExistence()){
				if(audioManage.isPlaying()){
					nowPlayerState = AUDIO_PLAYER_PAUSE;
					audioManage.pauseAudio();
					ivPlay.setImageResource(R.drawable.icon_play_white);
				}else{
					nowPlayerState = AUDIO_PLAYER_RUNNING;
					audioManage.startAudio();
					ivPlay.setImageResource(R.drawable.icon_pause_white);
				}
			}
			break;
		//详情
		case R.id.header_bookDetail_tv_detail:
			// The detail text and the catalog list are exclusive tabs; tapping the tab that is
			// already selected changes nothing.
			if(!hvh.tvDetail.isSelected()){
				hvh.tvDetail.setSelected(true);
				hvh.tvPage.setSelected(false);
				hvh.tvPageDes.setVisibility(View.GONE);
				hvh.tvDetailDes.setVisibility(View.VISIBLE);
			}
			break;
		//page
		case R.id.header_bookDetail_tv_page:
			if(!hvh.tvPage.isSelected()){
				hvh.tvDetail.setSelected(false);
				hvh.tvPage.setSelected(true); 
				hvh.tvPageDes.setVisibility(View.VISIBLE);
				hvh.tvDetailDes.setVisibility(View.GONE);
			}
			break;
		//更多
		case R.id.header_bookDetail_tv_more:
			Bundle moreBundle = new Bundle();
			// The "more" page receives the category id the presenter holds for this book.
			moreBundle.putInt("id", 
					bookDetailPresenter.getCategory_id());
			IntentUtils.goTo(this, HistroyActivity.class, moreBundle);
			break;
		//看了本书的人还看的三本书
		case R.id.header_bookDetail_ll_remindBook1:
			// The index maps to the recommended book slot; onSuccess attaches these listeners only
			// for slots the list actually fills, so the index exists.
			openBookDetail(0);
			break;
		case R.id.header_bookDetail_ll_remindBook2:
			openBookDetail(1);
			break;
		case R.id.header_bookDetail_ll_remindBook3:
			openBookDetail(2);
			break;
		case R.id.header_bookDetail_tv_input:
			// Skipped when needsLogin returns true; request code 1110 brings the comment screen's
			// result back to onActivityResult, which reloads the messages.
			if(!Utils.needsLogin(this)){
				Bundle bundle = new Bundle();
				bundle.putString("name", bookDetailPresenter.getInfo().getName());
				bundle.putInt("id", bookDetailPresenter.getId());
				IntentUtils.goTo(this, LeaveMsgActivity.class, bundle, 1110);
			}
			break;
		//跳转推荐专辑
		case R.id.header_bookDetail_ll_other:
			Bundle otherBundle = new Bundle();
			// Opens the album page using the id of the detail's single recommended album.
			otherBundle.putInt("id", bookDetailPresenter.getInfo().getRcmd_album().getId());
			IntentUtils.goTo(this, AlbumDetailActivity.class, otherBundle);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
	}

	/**
	 * 打开下一个详情
	 * @param i	
	 */
	private void openBookDetail(int i){
		// Opens another instance of this same activity for a recommended book, passing the current
		// category id along with the new book id.
		Bundle bundle = new Bundle();
		bundle.putInt("id", 
				bookDetailPresenter.getInfo().getBookList().get(i).getId());
		bundle.putInt("category_id", bookDetailPresenter.getCategory_id());
		IntentUtils.goTo(this, BookDetailActivity.class, bundle);
	}

	@Override
	public void getBookDetail() {
		bookDetailPresenter.getBookDetail(this);
	}

	@Override
	public void onSuccess() {
		// Runs after the presenter has loaded the detail, so getInfo is non-null for everything
		// below.
		BookDetail bookDetail = bookDetailPresenter.getInfo();
		// Of the loading callbacks, only the completion one does anything: it keeps the bitmap for
		// sharing.
		Utils.setHttpImageLimit(bookDetail.getImage(), hvh.ivIcon, R.drawable.icon_history_book,
				new ImageLoadingListener() {
			@Override
			public void onLoadingStarted(String s, View view) {}
			@Override
			public void onLoadingFailed(String s, View view, FailReason failReason) {}
			@Override
			public void onLoadingComplete(String s, View view, Bitmap bitmap) {
				bm = bitmap;
			}
			@Override
			public void onLoadingCancelled(String s, View view) {}
		});
		hvh.tvName.setText(Utils.getFitStr(
				bookDetail.getName()));
		hvh.tvName.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
		// Builds the author line, e.g. dynasty D and author A give "[D]   A 著"; the bracketed part
		// is dropped when the dynasty is empty.
		StringBuilder sb = new StringBuilder();
		if(!Utils.strNullMeans(bookDetail.getDynasty()))
			sb.append("["+bookDetail.getDynasty()+"]   ");
		sb.append(bookDetail.getAuthor()+" 著");
		hvh.tvAuthor.setText(sb.toString());
		hvh.tvDes.setText(Utils.
				getFitStr(bookDetail.getIntro()));
		hvh.tvDetailDes.setText(Utils.getFitStr(
				bookDetail.getDetail()));
		// A new catalog adapter is set on each success; it reads the presenter's catalog whenever
		// the list asks.
		pageItemAdapter  = new PageItemAdapter();
		hvh.tvPageDes.setAdapter(pageItemAdapter);
		ctbl.setTitleNameBold(Utils.getFitStr(bookDetail.getName()));
		// Shows the price as e.g. "购买 | 12币" for a price of 12.
		tvBuy.setText("购买 | " + Utils.getFitStr(bookDetail.getPrice()) + "币");
		// A favorite value of 1 means collected and selects the icon; any other value clears it.
		ivCollect.setSelected(bookDetailPresenter.getInfo().getFavorite() == 1);
		ivShare.setVisibility(View.VISIBLE);
		//设置其他书目
		List<BookBean> list = bookDetailPresenter.getInfo().getBookList();
		if(list != null){
			if(list.size() > 0){
				Utils.Log("name1 = " + list.get(0).getName());
				Utils.Log("image1 = " + list.get(0).getImage());
				hvh.rlRemind.setVisibility(View.VISIBLE);
				hvh.tvRemindName1.setText(Utils.getFitStr(
						list.get(0).getName()));
				Utils.setHttpImageLimit(list.get(0
						).getImage(),hvh.ivRemindIcon1,R.drawable.icon_history_book);
				hvh.llRemind1.setOnClickListener(this);
			}
			if(list.size() > 1){
				Utils.Log("name2 = " + list.get(1).getName());
				Utils.Log("image2 = " + list.get(1).getImage());
				hvh.tvRemindName2.setText(Utils.getFitStr(
						list.get(1).getName()));
				Utils.setHttpImageLimit(list.get(1
						).getImage(), hvh.ivRemindIcon2, R.drawable.icon_history_book);
				hvh.llRemind2.setOnClickListener(this);
			}
			else{
				hvh.tvRemindName2.setVisibility(View.GONE);
				hvh.ivRemindIcon2.setVisibility(View.GONE);
			}
			if(list.size() > 2){
				Utils.Log("name3 = " + list.get(2).getName());
				Utils.Log("image3 = " + list.get(2).getImage());
				hvh.tvRemindName3.setText(Utils.getFitStr(
						list.get(2).getName()));
				Utils.setHttpImageLimit(list.get(2
						).getImage(), hvh.ivRemindIcon3, R.drawable.icon_history_book);
				hvh.llRemind3.setOnClickListener(this);
			}
			else{
				hvh.tvRemindName3.setVisibility(View.GONE);
				hvh.ivRemindIcon3.setVisibility(View.GONE);
			}
		}
		//美文音频相关
		List<AlbumInfo> infoList =  bookDetailPresenter.getInfo().getRcmd_album_list();
		// The album section appears only when the list has entries; otherwise it keeps the GONE
		// state from the holder constructor.
		if(null != infoList && infoList.size() > 0){
			hvh.albumList.setVisibility(View.VISIBLE);
			hvh.vOther.setVisibility(View.VISIBLE);
			BookDetailAlbumAdapter bdaa = new BookDetailAlbumAdapter(this);
			hvh.albumList.setAdapter(bdaa);
			bdaa.setList(infoList);
		}
		//美文音频相关 END
		//设置底部显示隐藏并传入是否有有声书，是否购买和是否赠送参数。  1 true  0 false
		showBottomView(bookDetail.getHear(), bookDetail.getPossess(), bookDetail.getGift());
	}

	@Override
	public void onFail() {}

	@Override
	public void getBookMsg() {
		bookDetailPresenter.getBookMsg(this);
	}

	@Override
	public void msgOnSuccess() {
		// Replaces the message adapter's content with the presenter's current list.
		adapter.setList(bookDetailPresenter.getList());
	}

	@Override
	public void msgOnFail() {}

	@Override
	public void getRecommendBook() {}

	@Override
	public void getRecommendAlbum() {}

	@Override
	public void collect() {
		// Only logged in users reach the presenter; collectOnSuccess then redraws the icon from
		// the updated favorite value.
		if(!Utils.needsLogin(this))
			bookDetailPresenter.collect(this);
	}

	@Override
	public void collectOnSuccess() {
		ivCollect.setSelected(bookDetailPresenter.getInfo().getFavorite() == 1);
	}

	@Override
	public void collectOnFail() {}

	@Override
	public void showShareDialog() {
		// The presenter builds the share dialog; its choices come back through the share methods
		// below.
		bookDetailPresenter.creatShare(this);
	}

	@Override
	public void cancelShareDialog() {
		// Closes the share dialog through DialogUtils.
		DialogUtils.closeShareDialog();
	}

	@Override
	public void shareWeiXin() {
		// The bitmap is null if the cover had not loaded when the user shares.
		bookDetailPresenter.shareWX(this, bm);
	}

	@Override
	public void shareWeiXinF() {
		bookDetailPresenter.shareWXF(this, bm);
	}

	@Override
	public void shareQQ() {
		// The QQ share methods pass no bitmap to the presenter.
		bookDetailPresenter.shareQQ(this);
	}

	@Override
	public void shareQQZone() {
		bookDetailPresenter.shareQQZone(this);
	}

	@Override
	public void shareWeiBo() {
		bookDetailPresenter.shareWeiBo(this, bm);
	}

	@Override
	public void setPersenter(BookDetailPresenter persenter) {}

	/**
	 * The Weibo SDK reports here after onActivityResult hands it the returned intent; each outcome
	 * is logged and shown as a toast.
	 */
	@Override
	public void onWbShareSuccess() {
		Utils.Log("onWbShareSuccess");
		Utils.Toast(this, "分享成功");
	}

	@Override
	public void onWbShareCancel() {
		Utils.Log("onWbShareCancel");
		Utils.Toast(this, "取消分享");
	}

	@Override
	public void onWbShareFail() {
		Utils.Log("onWbShareFail");
		Utils.Toast(this, "分享失败");
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {	//QQ、微博分享的回调
		// Both share SDKs see every result before the request codes below are checked.
		WbUtils.getInstance().doResultIntent(data, this);
		QQUtils.getInstance().onActivityResult(requestCode, resultCode, data);
		super.onActivityResult(requestCode, resultCode, data);
		// 291 is the request code used by onListenBook; the "collect" extra carries the player
		// screen's favorite state, and when it is absent the current value is kept as the default.
		if(requestCode == 291 &&
				null != data){
			bookDetailPresenter.getInfo().setFavorite
			(data.getIntExtra("collect", bookDetailPresenter.getInfo().getFavorite()));
			collectOnSuccess();
		} 
		//增加评论的回调
		else if(requestCode == 1110 && resultCode == RESULT_OK){
			// 1110 is the comment screen's request code; messages reload only when it returns
			// RESULT_OK.
			getBookMsg();
		}
	}

	/**
	 * Looks up every header view once. The constructor hides the recommended books, the album list
	 * and its separator, and selects the detail tab so the detail text shows first.
	 */
	public class HeaderViewHolder{
		public ImageView ivIcon, ivRemindIcon1, ivRemindIcon2, ivRemindIcon3;
		public TextView tvName, tvAuthor, tvDes, tvDetail, tvPage, tvDetailDes,
		tvRemindName1, tvRemindName2, tvRemindName3, tvNote, tvMore;
		public ListView tvPageDes;
		public LinearLayout llRemind1, llRemind2, llRemind3;
		public View rlRemind, vOther;
		public MyListView albumList;
		public HeaderViewHolder(View layout){
			ivIcon = (ImageView) layout.findViewById(R.id.header_bookDetail_iv_icon);
			ivRemindIcon1 = (ImageView) layout.findViewById(R.id.header_bookDetail_iv_remindBook1);
			ivRemindIcon2 = (ImageView) layout.findViewById(R.id.header_bookDetail_iv_remindBook2);
			ivRemindIcon3 = (ImageView) layout.findViewById(R.id.header_bookDetail_iv_remindBook3);
			tvName = (TextView) layout.findViewById(R.id.header_bookDetail_tv_name);
			tvAuthor = (TextView) layout.findViewById(R.id.header_bookDetail_tv_author);
			tvDes = (TextView) layout.findViewById(R.id.header_bookDetail_tv_des);
			tvDetail = (TextView) layout.findViewById(R.id.header_bookDetail_tv_detail);
			tvPage = (TextView) layout.findViewById(R.id.header_bookDetail_tv_page);
			tvDetailDes = (TextView) layout.findViewById(R.id.header_bookDetail_tv_detailDes);
			tvPageDes = (ListView) layout.findViewById(R.id.header_bookDetail_tv_pageDes);
			tvRemindName1 = (TextView) layout.findViewById(R.id.header_bookDetail_tv_remindBook1);
			tvRemindName2 = (TextView) layout.findViewById(R.id.header_bookDetail_tv_remindBook2);
			tvRemindName3 = (TextView) layout.findViewById(R.id.header_bookDetail_tv_remindBook3);
			tvMore = (TextView) layout.findViewById(R.id.header_bookDetail_tv_more);
			tvNote = (TextView) layout.findViewById(R.id.header_bookDetail_tv_input);
			llRemind1 = (LinearLayout) layout.findViewById(R.id.header_bookDetail_ll_remindBook1);
			llRemind2 = (LinearLayout) layout.findViewById(R.id.header_bookDetail_ll_remindBook2);
			llRemind3 = (LinearLayout) layout.findViewById(R.id.header_bookDetail_ll_remindBook3);
			rlRemind = layout.findViewById(R.id.header_bookDetail_rl_remind);
			albumList = (MyListView) layout.findViewById(R.id.header_album_list);
			vOther = layout.findViewById(R.id.header_bookDetail_v_otherLine);
			rlRemind.setVisibility(View.GONE);
			albumList.setVisibility(View.GONE);
			vOther.setVisibility(View.GONE);
			// The tab handlers in onClick compare against this initial selection.
			tvDetail.setSelected(true);
		}
	}
	//购买
	public void onBuyBook(View view){
		// Buying needs a logged in user; the whole detail is passed on as a Serializable.
		if(!Utils.needsLogin(BookDetailActivity.this)){
			Bundle bundle = new Bundle();
			bundle.putSerializable("bookDetail", bookDetailPresenter.getInfo());
			IntentUtils.goTo(this,BuyDetailActivity.class, bundle);
		}
	}
	//读书
	public void onReadBook(View view){
		// Opens the web reader at the detail's web address; no login check runs here.
		Bundle bundle = new Bundle();
		bundle.putString("url", bookDetailPresenter.getInfo().getWeb());
		IntentUtils.goTo(this, ReadbookWebActivity.class,bundle );
	}
	//听书
	public void onListenBook(View view){
		Bundle bundleHear = new Bundle();
		bundleHear.putSerializable("bookDetail",  bookDetailPresenter.getInfo());
		// Request code 291 lets the result update the collect state when the player screen closes.
		IntentUtils.goTo(this, AudioPlayActivity.class,bundleHear, 291);
	}
	//赠送
	public void onGivingBook(View view){
		// The gift page receives a CouponListItem built from six fields of the current detail.
		BookDetail bookDetail = bookDetailPresenter.getInfo();
		Bundle bundle = new Bundle();
		CouponListItem couponListItem = new CouponListItem();
		couponListItem.setId(bookDetail.getId());
		couponListItem.setImage(bookDetail.getImage());
		couponListItem.setName(bookDetail.getName());
		couponListItem.setAuthor(bookDetail.getAuthor());
		couponListItem.setDynasty(bookDetail.getDynasty());
		couponListItem.setIntro(bookDetail.getIntro());
		bundle.putSerializable("CouponListItem", couponListItem);
		IntentUtils.goTo(this,PresentBookDetailActivity.class, bundle);
	}

	/**
	 * 显示底部选项
	 * @param hear
	 * @param possess
	 * @param gift
	 */
	public void showBottomView(int hear, int possess, int gift){
		//  已购买隐藏购买相关的View，显示读取，听书，和赠送的view
		if(possess == 1){
			// Owned books hide the buy bar and show the combined bar, with listen and gift each
			// shown together with its separator, e.g. hear 0 and gift 1 show read and gift and
			// hide listen and ivline2. Books not owned show only the buy bar and leave the inner
			// buttons as they were.
			rlBuy.setVisibility(View.GONE);
			llGivingListenReadBook.setVisibility(View.VISIBLE);
			//  例如：如果这本书没有  听书 的资源 则 GONE 不然VISIBLE
			if(hear == 1){
				llListenBook.setVisibility(View.VISIBLE);
				ivline2.setVisibility(View.VISIBLE);
			}else{
				llListenBook.setVisibility(View.GONE);
				ivline2.setVisibility(View.GONE);
			}
			//  如果赠送的FLAG为TRUE，那么显示  如果为FALSE  那么隐藏
			if(gift == 1){
				llGivingBook.setVisibility(View.VISIBLE);
				ivline1.setVisibility(View.VISIBLE);
			}else{
				llGivingBook.setVisibility(View.GONE);
				ivline1.setVisibility(View.GONE);
			}

			//阅读按钮通常都需要显示
			llReadBook.setVisibility(View.VISIBLE);
		}
		//  未购买（就是没有），那么显示 购买相关的view  隐藏 读取，听书，和赠送的view
		else{
			rlBuy.setVisibility(View.VISIBLE);
			llGivingListenReadBook.setVisibility(View.GONE);
		}
	}

	@Override
	protected void exitActvity() {
		// Returns the book id and favorite state so the caller can update its entry; nothing is
		// returned if the detail never loaded.
		if(bookDetailPresenter.getInfo() != null){
			Intent intent = new Intent();
			intent.putExtra("id", bookDetailPresenter.getInfo().getId());
			intent.putExtra("state", bookDetailPresenter.getInfo().getFavorite());
			setResult(RESULT_OK, intent);
		}
		super.exitActvity();
	}

	/**
	 * Created in onSuccess; it is null before the first load.
	 */
	PageItemAdapter pageItemAdapter;

	/**
	 * Shows one text row per catalog entry and reads the presenter's catalog on every call instead
	 * of keeping a copy; getItem returns null and every id is 0.
	 */
	public class PageItemAdapter extends BaseAdapter{
		@Override
		public int getCount() {
			return bookDetailPresenter.getInfo().getCatalog().size();
		}
		@Override
		public Object getItem(int position) {
			return null;
		}
		@Override
		public long getItemId(int position) {
			return 0;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LayoutInflater inflater = getLayoutInflater();
			View view;
			// Reuses recycled rows and inflates only when the list supplies none.
			if(convertView == null){
				view = inflater.inflate(R.layout.header_book_detail_page_item,
						null);
		 	}else{
		 		view = convertView;
		 	}
			TextView textView = (TextView) view.findViewById(R.id.text);
			textView.setText(bookDetailPresenter.getInfo().getCatalog().get(position));
			return view;
		}
	}

	/************************************有声书相关入口 ***************************/
	private LinearLayout llAudio;// 每个详情页自己的听书条
	private ImageView ivCloseAudio;// 关闭按钮
	private ImageView ivAudioImg;// 音乐图片
	private TextView tvAudioName;// 当前音频名
	private TextView tvAudioAutor;// 当前音频朝代作者
	private ImageView ivUp;
	private ImageView ivPlay;
	/**
	 * Created and registered in initAudioView and unregistered in onDestroy.
	 */
	private BroadcastReceiver audioReceiver;// 音频返回广播
	private String imageUrl;
	private String title, dynasty, author;
	/**
	 * Stays -1 until initData copies the id from the audio detail, and it is the book id used when
	 * saving progress.
	 */
	private int book_id = -1;// 书籍id

	private BookDetail bookDetail;
	/**
	 * Static, so a list received by one detail screen replaces the list that every other open
	 * instance reads.
	 */
	private static ArrayList<AudioHearInfo> aBookHearInfos ;

	/**
	 * These state values double as the message codes timeHanlder switches on.
	 */
	private static final int AUDIO_PLAYER_RUNNING = 0;// 播放
	private static final int AUDIO_PLAYER_PAUSE = 1;// 暂停
	private static final int AUDIO_PLAYER_STOP = 2;// 停止
	private static final int AUDIO_PLAYER_ERROR = 3;// 播放出错
	private static final int AUDIO_BUFFER_UPDATE = 4;// 缓冲更新进度
	private static final int AUDIO_PLAYER_NEXT = 5;// 下一首
	private static final int AUDIO_SHOW_LIST_PROGRESS = 6;// 列表进度显示
	private boolean isAudio = false;// 是否显示当前音频
	/**
	 * Static and shared like the track list; each change made here is copied to
	 * GlobalInfo.audioPlayIndex.
	 */
	private static int nowPlayIndex = 0;// 当前播放音频索引
	private int nowPlayerState = AUDIO_PLAYER_RUNNING;// 播放状态
	/**
	 * Filled from the detail in initData and used only to find the playing track's index.
	 */
	private int hearChapter = -1;// 恢复听书id
	private int hearProgress = -1;// 恢复听书的时长

	/**
	 * Play speed defaults to 1, is replaced by GlobalInfo or broadcasts, and is forwarded to the
	 * player page.
	 */
	private float totalDuration, speed = 1;
	private static Context mContext;
	private AudioManage audioManage;

	private static TimePiece timePiece;

	/** 初始化听书音频相关UI */
	private void initAudioView() {
		// The bar stays hidden unless GlobalInfo reports active audio below or a showitemaudio
		// broadcast arrives later.
		llAudio =  (LinearLayout)findViewById(R.id.ll_audio_book_home);
		llAudio.setVisibility(View.GONE);

		ivCloseAudio = (ImageView)findViewById(R.id.iv_audio_close_home);
		ivCloseAudio.setOnClickListener(this);
		ivAudioImg = (ImageView)findViewById(R.id.iv_bookimg_home);
		tvAudioName = (TextView)findViewById(R.id.tv_audioname_home);
		tvAudioAutor = (TextView)findViewById(R.id.tv_audioautor_home);

		ivUp = (ImageView)findViewById(R.id.iv_up_home);
		ivUp.setOnClickListener(this);
		ivPlay = (ImageView)findViewById(R.id.iv_play_home);
		ivPlay.setOnClickListener(this);
		// Handles four actions: opening the player page, showing the bar with the detail, list and
		// speed from the extras, closing the bar after saving progress, and pausing when the timed
		// close fires. Because upOrClose(0) sends closeaudioitem itself, this instance also
		// receives its own broadcast; by then isAudio is false, so the close branch does not run
		// again.
		audioReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				if (intent.getAction().equals("com.ixvavan.readbook.home.openaudiopage")) {// 跳听书页面
					upOrClose(1);
				}
                else if(intent.getAction().equals("com.ixvavan.readbook.home.showitemaudio")){// 从详情跳转回来
					isAudio = true;
					llAudio.setVisibility(View.VISIBLE);
					if (intent.hasExtra("bookDetail"))
						bookDetail = (BookDetail) intent.getSerializableExtra("bookDetail");
					if (intent.hasExtra("aBookHearInfos"))
						aBookHearInfos = intent.getParcelableArrayListExtra("aBookHearInfos");
					if (bookDetail != null && aBookHearInfos != null && aBookHearInfos.size() > 0)
						initData();
					if (intent.hasExtra("speed"))
						speed = intent.getFloatExtra("speed", 1.0f);
				}
                else if (intent.getAction().equals("com.ixvavan.readbook.home.closeaudioitem")) {// 从听书页面返回
					upOrClose(0);
					llAudio.setVisibility(View.GONE);
				} else if(intent.getAction().equals("com.ixvavan.readbook.home.timingclose")){
					if(audioManage != null && audioManage.isPlayerExistence() &&  audioManage.isPlaying()){
						nowPlayerState = AUDIO_PLAYER_PAUSE;
						audioManage.pauseAudio();
						ivPlay.setImageResource(R.drawable.icon_play_white);
					}
				}
			}
		};
		registerAudioReceiver();

		// Restores a bar left active by another screen. In a new instance audioManage has not been
		// assigned yet, so the saved progress set below is 0, and initData assigns the player
		// right after.
		if (GlobalInfo.isAudio && GlobalInfo.bookDetail != null && GlobalInfo.aBookHearInfos != null) {
			isAudio = true;
			llAudio.setVisibility(View.VISIBLE);
			bookDetail = GlobalInfo.bookDetail;
			aBookHearInfos = GlobalInfo.aBookHearInfos;
			speed = GlobalInfo.speed;
			nowPlayIndex = GlobalInfo.audioPlayIndex;
			if (bookDetail != null && aBookHearInfos != null && aBookHearInfos.size() > 0) {
				// Assumes GlobalInfo.audioPlayIndex is a valid index into the restored list.
				bookDetail.setHear_chapter(aBookHearInfos.get(nowPlayIndex).getId());
				bookDetail.setHear_progress(audioManage == null ? 0 : (audioManage.getCurrentPosition() / 1000));
				initData();
			}
		}else{
			llAudio.setVisibility(View.GONE);
		}
	}

	// 注册音频广播
	private void registerAudioReceiver() {
		// Listens for the same four actions the receiver switches on.
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.ixvavan.readbook.home.showitemaudio");// BroadCast 显示听书条
		intentFilter.addAction("com.ixvavan.readbook.home.openaudiopage");// BroadCast 打开听书页面
		intentFilter.addAction("com.ixvavan.readbook.home.closeaudioitem");// BroadCast 关闭听书条
		intentFilter.addAction("com.ixvavan.readbook.home.timingclose");
		// The flag argument exists from API 33 on. RECEIVER_NOT_EXPORTED keeps broadcasts from
		// other apps out of this receiver; before it, the signature permission does.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(audioReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(audioReceiver, intentFilter, HomeActivity.PERMISSION_AUDIO, null);
		}
	}

	private void unRegisterAudioReceiver() {
		// Pairs with the single registration made in initAudioView for this instance.
		unregisterReceiver(audioReceiver);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unRegisterAudioReceiver();
		// The shared player may still call this screen; its callbacks check for the null handler.
		timeHanlder = null;
	}

	// 获取当前听书的ID
	public int getCurrentAudioId(){
		// Reads this screen's bar and the track list shared by every instance. It returns the
		// book id of the current track while the bar is visible and the list is non-empty, and -1
		// otherwise.
		return llAudio.getVisibility() == View.VISIBLE && aBookHearInfos != null && aBookHearInfos.size() > 0 ?
				aBookHearInfos.get(nowPlayIndex).getBook_id(): -1;
	}

	/**
	 * Built with the no-argument constructor during activity construction, so it runs on the main
	 * thread's looper; player callbacks post here to change the play icon on that thread.
	 */
	private Handler timeHanlder = new Handler() { // 处理音频相关
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case AUDIO_PLAYER_RUNNING: // 播放
				if(ivPlay != null)
				ivPlay.setImageResource(R.drawable.icon_pause_white);
				break;
			case AUDIO_PLAYER_PAUSE: // 暂停
				if(ivPlay != null)
				ivPlay.setImageResource(R.drawable.icon_play_white);
				break;
			case AUDIO_PLAYER_STOP: // 播放完成
				if(ivPlay != null)
				ivPlay.setImageResource(R.drawable.icon_play_white);
				break;
			case AUDIO_PLAYER_ERROR:
				// After repeated errors it moves to the next track if there is one; on the last
				// track it only shows the play icon.
				if (aBookHearInfos != null && aBookHearInfos.size() > 0) {
					if ((nowPlayIndex + 1) >= aBookHearInfos.size()) {
						if(ivPlay != null)
						ivPlay.setImageResource(R.drawable.icon_play_white);
					} else {
						nowPlayIndex = nowPlayIndex + 1;
						refreshAudioInfo(aBookHearInfos.get(nowPlayIndex), nowPlayIndex, 0);
					}
				}
				break;
			case AUDIO_PLAYER_NEXT:
				if (aBookHearInfos != null && aBookHearInfos.size() > 1) {
					// Wraps to the first track after the last, e.g. size 3 and index 2 give 0, and
					// needs at least two tracks.
					nowPlayIndex = aBookHearInfos.size() - 1 == nowPlayIndex ? 0 : nowPlayIndex + 1;
					refreshAudioInfo(aBookHearInfos.get(nowPlayIndex), nowPlayIndex, 0);
					ivPlay.setImageResource(R.drawable.icon_pause_white);
				}
				break;
			case AUDIO_SHOW_LIST_PROGRESS:
				double[] progress = (double[]) msg.obj;
				break;
			}
		}
	};

	/**
	 * Copies the display fields from the audio detail and takes the shared AudioManage instance.
	 * It registers this screen as listener only when a player exists, then sets the icon from the
	 * playing state.
	 */
	private void initData() {
		book_id = bookDetail.getId();
		title = bookDetail.getName();
		imageUrl = bookDetail.getImage();
		hearProgress = bookDetail.getHear_progress();
		hearChapter = bookDetail.getHear_chapter();
		dynasty = bookDetail.getDynasty();
		author = bookDetail.getAuthor();
		totalDuration = 0;
		audioManage = AudioManage.getInstance();
		if (audioManage.isPlayerExistence()){
			audioManage.setOnAudioAllListener(this);
		}
		// 根据当前播放状态更新按钮
		if (audioManage.isPlaying()) {
			nowPlayerState = AUDIO_PLAYER_PAUSE;
			ivPlay.setImageResource(R.drawable.icon_pause_white);
		} else {
			nowPlayerState = AUDIO_PLAYER_RUNNING;
			ivPlay.setImageResource(R.drawable.icon_play_white);
		}
		BitmapUtils.setHttpImage(imageUrl, ivAudioImg, null);
		// Shows e.g. "[D] A 著"; either part is left out when strNullMeans reports it empty.
		tvAudioAutor.setText((Utils.strNullMeans(dynasty) ? "" : ("[" + dynasty + "] "))
				+ (Utils.strNullMeans(author) ? "" : (author + " 著")));
		tvAudioName.setText(title);

		// Re-enables the play button once a player exists.
		if(audioManage.isPlayerExistence() && ivPlay != null && !ivPlay.isClickable())
			ivPlay.setClickable(true);

		// 找到当前播放章节对应的索引
		if (audioManage.isPlaying() && hearChapter > 0 && hearProgress > 0) {
			// Finds the track whose id matches the saved chapter, only while playing and when both
			// saved values are positive; if ids repeat, the last match wins.
			for (int i = 0; i < aBookHearInfos.size(); i++) {
				if (hearChapter == aBookHearInfos.get(i).getId()) {
					nowPlayIndex = i;
					GlobalInfo.audioPlayIndex = nowPlayIndex;
				}
			}
		}
	}

	/**
	 * 刷新开始播放音频信息
	 *
	 * @param info
	 * @param index
	 * @param progress
	 */
	public void refreshAudioInfo(AudioHearInfo info, int index,
								 int progress) {
		// Keeps the index in step with GlobalInfo and plays the local file from findFile when
		// there is one, otherwise the remote audio address.
		nowPlayIndex = index;
		GlobalInfo.audioPlayIndex = nowPlayIndex;
		String path = info.findFile() != null ? info.findFile().getAbsolutePath()
				: info.getAudio();
		audioManage.startPlaying(path, this);
	}

	/**
	 * Counts onError calls and is reset to 0 only once it passes 3.
	 */
	int errorCount = 0;

	@Override
	public void downError(String msg) {
	}

	@Override
	public void onBufferingUpdate(IMediaPlayer mp, int percent) {
	}

	@Override
	public void onCompletion(IMediaPlayer mp) {
		// A completion that follows an error does not advance the list. The state is then set to
		// STOP, and onPrepared sets it running again for the retried or next track.
		// After onDestroy the handler is null while the shared player may still report here; a
		// closed screen queues nothing.
		if (nowPlayerState != AUDIO_PLAYER_ERROR && timeHanlder != null) {
			// The next track is queued only when the current one is not last, so the final track
			// ends with the play icon shown.
			timeHanlder.sendEmptyMessage(AUDIO_PLAYER_STOP);// 切换动作
			if (aBookHearInfos != null && nowPlayIndex < (aBookHearInfos.size() - 1))
				timeHanlder.sendEmptyMessage(AUDIO_PLAYER_NEXT);
		}
		nowPlayerState = AUDIO_PLAYER_STOP;
	}

	@Override
	public boolean onError(IMediaPlayer mp, int what, int extra) {
		// Errors 1 to 3 retry the current track from its remote address; error 4 resets the count
		// and lets the handler's error case move on, e.g. counts 3 then 4 give one more retry and
		// then a skip.
		nowPlayerState = AUDIO_PLAYER_ERROR;
		errorCount++;
		if (errorCount > 3) {
			errorCount = 0;
			if (timeHanlder != null)
				timeHanlder.sendEmptyMessage(AUDIO_PLAYER_ERROR);
		} else {
			AudioHearInfo audio = aBookHearInfos.get(nowPlayIndex);
			audioManage.startPlayerUrl(audio.getAudio(), this);
		}
		return true;
	}

	@Override
	public boolean onInfo(IMediaPlayer mp, int what, int extra) {
		return false;
	}

	@Override
	public void onPrepared(IMediaPlayer mp) {
		// A retried or next track plays on, so its completion is a normal one again.
		nowPlayerState = AUDIO_PLAYER_RUNNING;
	}

	@Override
	public void onSeekComplete(IMediaPlayer mp) {
		// Resumes playback after a seek only if the saved state is paused and the player is not
		// playing, then switches the icon to pause.
		if (audioManage.isPlayerExistence() && !audioManage.isPlaying()) {
			if(nowPlayerState == AUDIO_PLAYER_PAUSE)
					{
				audioManage.startAudio();
				nowPlayerState = AUDIO_PLAYER_RUNNING;
				timeHanlder.sendEmptyMessage(AUDIO_PLAYER_RUNNING);
			}
		}
	}

	@Override
	public void onTimedText(IMediaPlayer mp, IjkTimedText text) {
	}

	/**
	 * Tag 0 closes the bar and the player, tag 1 opens the full player page; both paths first save
	 * progress when a player and tracks exist.
	 */
	protected void upOrClose(int tag) {
		int tempDuration = 0;
		if (aBookHearInfos != null && aBookHearInfos.size() > 0 && audioManage != null && audioManage.isPlayerExistence()) {
			// Progress is saved in whole seconds together with the id of the current track.
			// Nothing is saved when the list is null or empty, or when no player exists.
			tempDuration = audioManage == null ? 0 : (audioManage.getCurrentPosition() / 1000);
			// 1.保存听书进度
			new SaveHearProgressAsync(false, book_id, tempDuration,
					aBookHearInfos.get(nowPlayIndex).getId(), this,new UpdateUi() {
				@Override
				public void updateUI(Object ob) {
					if (ob != null)
						Utils.Log("保存听书进度成功！");
				}
			}).execute();
		}
		// 关闭听书条
		if (isAudio && tag == 0) {
			// Closing writes the last track and seconds back into this screen's detail, exits the
			// shared player, tells other screens to close their bars and drops the newest entry of
			// audioPlaySaveList; it reads the track list, which must be non-empty here.
			if(bookDetailPresenter.getInfo() != null) {
				bookDetailPresenter.getInfo().setHear_chapter(aBookHearInfos.get(nowPlayIndex).getId());
				bookDetailPresenter.getInfo().setHear_progress(tempDuration);
			}
			nowPlayerState = AUDIO_PLAYER_STOP;
			if (audioManage != null)
				audioManage.exit();
			isAudio = false;
			Intent intent = new Intent();
			intent.setAction("com.ixvavan.readbook.home.closeaudioitem");
			sendBroadcast(intent);
			if (GlobalInfo.audioPlaySaveList.size() > 0)
				GlobalInfo.audioPlaySaveList.remove(GlobalInfo.audioPlaySaveList
						.size() - 1);
		}
		// Opening the player needs bookDetail and a non-empty aBookHearInfos, which are set only
		// through the GlobalInfo restore or a showitemaudio broadcast carrying both.
		if (tag == 1 && bookDetail != null && aBookHearInfos != null && aBookHearInfos.size() > 0) {
			// Stores the raw getCurrentPosition value from AudioPlayUtils' player into the newest
			// saved entry, not the seconds computed above.
			if (GlobalInfo.audioPlaySaveList.size() > 0)
				GlobalInfo.audioPlaySaveList.get(
						GlobalInfo.audioPlaySaveList.size() - 1).playTime = AudioPlayUtils.audioManage
						.getCurrentPosition();

			Bundle bundle = new Bundle();
			// The player page receives the detail stamped with the current track and seconds, the
			// track list and the speed.
			bookDetail.setHear_chapter(aBookHearInfos.get(nowPlayIndex).getId());
			bookDetail.setHear_progress(tempDuration);
			bundle.putSerializable("bookDetail", bookDetail);
			bundle.putParcelableArrayList("aBookHearInfos", aBookHearInfos);
			bundle.putFloat("speed", speed);
			IntentUtils.goTo(this, AudioPlayActivity.class, bundle);
		}
	}

}
