/*
 * Runs the main screen: three tabs (home, purchased, my account) in a FragmentTabHost, plus a
 * bottom bar for the current audiobook. Broadcasts show, open or close that bar. A show broadcast
 * stores the book and chapter list, and initData then takes over the shared AudioManage player.
 * Player callbacks post codes to timeHanlder, which swaps the play icon and moves between chapters
 * on the main thread. Static fields (bar view, chapter list, index, context, timer) back the
 * static helpers, so initView must run before getCurrentAudioId or setTimer is called. Most of
 * this state is mirrored into GlobalInfo for other screens.
 */
package com.ixvavan.readbook;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.ixvavan.readbook.activity.AudioPlayActivity;
import com.ixvavan.readbook.activity.BaseActivity;
import com.ixvavan.readbook.activity.BookDetailActivity;
import com.ixvavan.readbook.activity.BookSuccessActivity;
import com.ixvavan.readbook.async.SaveHearProgressAsync;
import com.ixvavan.readbook.bean.AudioHearInfo;
import com.ixvavan.readbook.bean.BookDetail;
import com.ixvavan.readbook.bean.TimePiece;
import com.ixvavan.readbook.fragment.FragmentHome;
import com.ixvavan.readbook.fragment.FragmentMy;
import com.ixvavan.readbook.fragment.FragmentPurchased;
import com.ixvavan.readbook.interfaces.OnAudioAllListener;
import com.ixvavan.readbook.interfaces.UpdateUi;
import com.ixvavan.readbook.publics.util.AudioManage;
import com.ixvavan.readbook.publics.util.AudioPlayUtils;
import com.ixvavan.readbook.publics.util.BitmapUtils;
import com.ixvavan.readbook.publics.util.GlobalInfo;
import com.ixvavan.readbook.publics.util.IntentUtils;
import com.ixvavan.readbook.publics.downbook.PermissionUtils;
import com.ixvavan.readbook.publics.util.Utils;
import com.ixvavan.readbook.publics.view.FragmentTabHost;
import com.ixvavan.readbook.publics.view.TabButton;

import java.util.ArrayList;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkTimedText;

/**
 * Acts as the player's listener while the bar is shown, and handles clicks for the bar's close,
 * expand and play buttons.
 */
public class HomeActivity extends BaseActivity implements OnAudioAllListener,View.OnClickListener {
    /**
     * Actions handled by audioReceiver; the show action may carry "bookDetail", "aBookHearInfos"
     * and "speed" extras.
     */
    public  static final String ACTION_OPEN_AUDIO_PAGE="com.ixvavan.readbook.home.openaudiopage";
    public  static final String ACTION_SHOW_ITEM_AUDIO="com.ixvavan.readbook.home.showitemaudio";
    public  static final String ACTION_CLOSE_AUDIO_ITEM="com.ixvavan.readbook.home.closeaudioitem";
    public static final String ACTION_TIMING_CLOSE="com.ixvavan.readbook.home.timingclose";
    /** Signature permission that a sender must hold to reach the audio receivers below API 33. */
    public static final String PERMISSION_AUDIO="com.ixvavan.readbook.permission.AUDIO";
    public static final String ACTION_TIMING_UPDATE="com.ixvavan.readbook.home.timingupdate";
    FragmentTabHost mTabHost;
    private View tabs;
    public FragmentHome mfragmentHome;
    /**audio item**/
    private BookDetail bookDetail;
    /**
     * Static so that getCurrentAudioId can check whether the bar is visible.
     */
    private static LinearLayout llAudio;
    private ImageView ivCloseAudio;
    private ImageView ivAudioImg;
    private TextView tvAudioName;
    private TextView tvAudioAutor;
    private ImageView ivUp;
    private ImageView ivPlay;
    private float totalDuration;
    /**
     * True from a show broadcast until the bar is closed or the activity is destroyed; each change
     * is copied into GlobalInfo.isAudio.
     */
    private boolean isAudio = false;
    /**
     * Holds one of the AUDIO_PLAYER_* codes. onCompletion reads it to tell an error stop from a
     * normal end.
     */
    private int nowPlayerState=0;//播放状态
    /**
     * These numbers serve both as nowPlayerState values and as timeHanlder message codes.
     */
    private static final int AUDIO_PLAYER_RUNNING = 0;
    private static final int AUDIO_PLAYER_PAUSE = 1;
    private static final int AUDIO_PLAYER_STOP = 2;
    private static final int AUDIO_PLAYER_ERROR = 3;
    private static final int AUDIO_BUFFER_UPDATE = 4;
    private static final int AUDIO_PLAYER_NEXT=5;
    private static final int AUDIO_SHOW_LIST_PROGRESS=6;//更新列表进度
    private AudioManage audioManage;
    private String dynasty;
    private String author;
    private String title;
    private String imageUrl;
    /**
     * Chapter list from the latest show broadcast that carried one; earlier values stay when a
     * broadcast omits it.
     */
    private static ArrayList<AudioHearInfo> aBookHearInfos;
    private BroadcastReceiver audioReceiver;
    /**
     * Set in initView; setTimer passes it to every new TimePiece.
     */
    private static Context mContext;
    /**
     * At most one timer exists at a time: setTimer cancels the old one before starting a new one.
     */
    private static TimePiece timePiece;
    /**
     * Stays -1 until initData runs; it is the book id sent with each saved progress.
     */
    private int book_id=-1;

    @Override
    protected int getLayoutRes() {
        return R.layout.activity_home;
    }

    @Override
    protected void initView() {
      // Set first so the static timer helpers have a context as soon as the screen exists.
      mContext=this;
      PermissionUtils.initPermission(this);
      initTab();
      initAudioView();
      Utils.Log("GlobalInfo.gifiCode = "+GlobalInfo.gifiCode);
      Utils.Log("GlobalInfo.bookId = "+GlobalInfo.bookId);
      // The two checks are independent; if both values are set, both screens are started, success
      // screen first.
      if(GlobalInfo.gifiCode.length()> 0){
          IntentUtils.goTo(this,BookSuccessActivity.class);
      }
      if(GlobalInfo.bookId.length()> 0){
          Bundle bundle=new Bundle();
          // bookId must be a decimal string such as "42", which opens book 42; Integer.parseInt
          // throws NumberFormatException otherwise.
          bundle.putInt("id",Integer.parseInt(GlobalInfo.bookId));
          bundle.putInt("category_id",0);
          IntentUtils.goTo(this,BookDetailActivity.class,bundle);
      }
    }
    private void initTab(){
        tabs = findViewById(android.R.id.tabs);
        mTabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
        mTabHost.setup(this, getSupportFragmentManager(), R.id.realcontent);
        mfragmentHome=new FragmentHome();
        // Tabs are keyed "a", "b", "c" and shown in that order; all three share one text colour
        // selector.
        addFragment("a", R.string.home_tab_1, R.drawable.selector_home_tab1_draw, R.color.selector_home_tab1_text, mfragmentHome.getClass(), null);
        addFragment("b", R.string.home_tab_2, R.drawable.selector_home_tab2_draw, R.color.selector_home_tab1_text, FragmentPurchased.class, null);
        addFragment("c", R.string.home_tab_3, R.drawable.selector_home_tab3_draw, R.color.selector_home_tab1_text, FragmentMy.class,null);
        mTabHost.setCurrentTab(0);
        mTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            @Override
            public void onTabChanged(String tabId) {

            }
        });
        // Replacing the tab view's click listener means a tap no longer switches tabs by itself;
        // this handler decides.
        mTabHost.getTabWidget().getChildTabViewAt(1)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // This handler selects the tab only when Utils.needsLogin returns false.
                        if (!Utils.needsLogin(HomeActivity.this)) {
                            mTabHost.setCurrentTab(1);
                            mTabHost.getTabWidget().requestFocus(2);
                        }
                    }
                });
        // Same login gate as the purchased tab.
        mTabHost.getTabWidget().getChildTabViewAt(2)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!Utils.needsLogin(HomeActivity.this)) {
                            mTabHost.setCurrentTab(2);
                            mTabHost.getTabWidget().requestFocus(2);
                        }
                    }
                });
    }
    /**
     * Builds a TabButton as the indicator and registers the tab with its fragment class and
     * arguments; the returned button is not used by the callers here.
     */
    private TabButton addFragment(String tabSpec, int tabName, int drawable, int textColor, Class<?> fragmentClass, Bundle bundle) {
        TabButton tabButton = new TabButton(this, drawable, tabName, textColor);
        mTabHost.addTab(mTabHost.newTabSpec(tabSpec).setIndicator(tabButton), fragmentClass, bundle);
        return tabButton;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    @Override
    protected void exitActvity() {
        // Leaves the exit decision to Utils.isExit, with a callback that does nothing.
        Utils.isExit(this, new UpdateUi() {
            @Override
            public void updateUI(Object ob) {

            }
        });
    }
    @Override
    protected void onResume() {
        super.onResume();
    }
    /**audio**/
    private void initAudioView(){
        // The bar starts hidden and becomes visible only on a show broadcast.
        llAudio= (LinearLayout) findViewById(R.id.ll_audio_book_home);
        llAudio.setVisibility(View.GONE);
        ivCloseAudio= (ImageView) findViewById(R.id.iv_audio_close_home);
        ivCloseAudio.setOnClickListener(this);
        ivAudioImg= (ImageView) findViewById(R.id.iv_bookimg_home);
        tvAudioName= (TextView) findViewById(R.id.tv_audioname_home);
        tvAudioAutor= (TextView) findViewById(R.id.tv_audioautor_home);
        ivUp= (ImageView) findViewById(R.id.iv_up_home);
        ivUp.setOnClickListener(this);
        ivPlay= (ImageView) findViewById(R.id.iv_play_home);
        ivPlay.setOnClickListener(this);

        audioReceiver=new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Open goes through upOrClose(1), which saves progress before starting the full
                // player.
                if(intent.getAction().equals(ACTION_OPEN_AUDIO_PAGE)){//打开音频页面
                    upOrClose(1);
                }else if(intent.getAction().equals(ACTION_SHOW_ITEM_AUDIO)){//显示底部item
                    // The bar is shown even when no extras arrive; then the book and list from an
                    // earlier broadcast are used.
                    isAudio=true;
                    GlobalInfo.isAudio=isAudio;
                    llAudio.setVisibility(View.VISIBLE);
                    if(intent.hasExtra("bookDetail")){
                        bookDetail= (BookDetail) intent.getSerializableExtra("bookDetail");
                    }
                    if(intent.hasExtra("aBookHearInfos")){
                        aBookHearInfos=intent.getParcelableArrayListExtra("aBookHearInfos");
                        GlobalInfo.aBookHearInfos=aBookHearInfos;
                    }
                    // initData runs only once both a book and a non-empty list are known, possibly
                    // from separate broadcasts.
                    if(bookDetail!=null&&aBookHearInfos!=null&&aBookHearInfos.size()>0){
                        GlobalInfo.bookDetail=bookDetail;
                        initData();
                    }
                    if(intent.hasExtra("speed")){
                        // Speed defaults to 1 and is later passed on to AudioPlayActivity.
                        speed=intent.getFloatExtra("speed",1f);
                        GlobalInfo.speed=speed;
                    }
                }else if(intent.getAction().equals(ACTION_CLOSE_AUDIO_ITEM)){//关闭底部item
                    // upOrClose(0) saves progress and stops the player before the bar is hidden.
                    upOrClose(0);
                    llAudio.setVisibility(View.GONE);
                }else if(intent.getAction().equals(ACTION_TIMING_CLOSE)){
                    // The timer pauses only audio that is playing, but cancels the timer in every
                    // case.
                    if(audioManage!=null&&audioManage.isPlayerExistence()&&audioManage.isPlaying()){
                        nowPlayerState=AUDIO_PLAYER_PAUSE;
                        audioManage.pauseAudio();
                        ivPlay.setImageResource(R.drawable.icon_play_white);
                    }
                    cancelTimer();
                }
            }
        };
       // Registered once per activity instance and unregistered in onDestroy.
       registerAudioReceiver();
    }

    private void registerAudioReceiver(){
        IntentFilter intentFilter=new IntentFilter();
        intentFilter.addAction(ACTION_SHOW_ITEM_AUDIO);
        intentFilter.addAction(ACTION_OPEN_AUDIO_PAGE);
        intentFilter.addAction(ACTION_CLOSE_AUDIO_ITEM);
        intentFilter.addAction(ACTION_TIMING_CLOSE);
        intentFilter.addAction(ACTION_TIMING_UPDATE);
        // RECEIVER_NOT_EXPORTED exists only from API 33 and limits the receiver to this app's
        // broadcasts. Older versions take only senders that hold this app's signature permission.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(audioReceiver,intentFilter,Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(audioReceiver,intentFilter,PERMISSION_AUDIO,null);
        }
    }
    private void unRegisterAudioReceiver(){
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered, so this depends on initView having run.
        unregisterReceiver(audioReceiver);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Hands the result on to the callback that FragmentPurchased gave PermissionUtils.
        PermissionUtils.getInstance().onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // When audio is active, it stops the shared player and drops the handler; the timer is
        // cancelled either way.
        unRegisterAudioReceiver();
        if(isAudio){
            nowPlayerState=AUDIO_PLAYER_STOP;
            if(audioManage!=null)
                audioManage.exit();
            timeHanlder=null;
            isAudio=false;
            GlobalInfo.isAudio=isAudio;
        }
        cancelTimer();
    }
    /**
     * Index into aBookHearInfos of the current chapter, copied to GlobalInfo.audioPlayIndex at
     * each change.
     */
    private static int nowPlayIndex=0;
    /**
     * Gives the book id of the current item while the bar is visible with a non-empty list, else
     * -1.
     */
    public static int getCurrentAudioId(){
        if(llAudio.getVisibility()==View.VISIBLE&&aBookHearInfos!=null&&aBookHearInfos.size()>0){
            return aBookHearInfos.get(nowPlayIndex).getBook_id();
        }else{
            return -1;
        }
    }
    /**
     * Copies the book's fields and attaches this activity to the AudioManage singleton, but only
     * when a player already exists.
     */
    private void initData() {
        book_id=bookDetail.getId();
        title = bookDetail.getName();
        imageUrl = bookDetail.getImage();
        hearProgress=bookDetail.getHear_progress();
        hearChapter=bookDetail.getHear_chapter();
        dynasty = bookDetail.getDynasty();
        author = bookDetail.getAuthor();
        totalDuration=0;
        audioManage = AudioManage.getInstance();
        if(audioManage.isPlayerExistence()) {
            audioManage.setOnAudioAllListener(this);
        }

        // The icon follows the player: pause icon while audio plays, play icon otherwise.
        if(audioManage.isPlaying()){
            nowPlayerState=AUDIO_PLAYER_PAUSE;
            ivPlay.setImageResource(R.drawable.icon_pause_white);
        }else{
            nowPlayerState=AUDIO_PLAYER_RUNNING;
            ivPlay.setImageResource(R.drawable.icon_play_white);
        }
        BitmapUtils.setHttpImage(imageUrl,ivAudioImg, null);
        //显示
        String dynastyName=Utils.strNullMeans(dynasty) ? "" : "[" + dynasty + "] ";
        String authorName=(Utils.strNullMeans(author) ? "" : author+" 著");
        tvAudioAutor.setText(dynastyName+authorName);
        tvAudioName.setText(title);
        // Turns the play button back on once a player exists.
        if(audioManage.isPlayerExistence()&&ivPlay!=null&&!ivPlay.isClickable()){
            ivPlay.setClickable(true);
        }
        // The index follows the saved chapter whenever it is in the list, playing or paused. If
        // several items match, the last match wins. With no match, it starts at 0, since the
        // previous index may belong to another book.
        nowPlayIndex=0;
        GlobalInfo.audioPlayIndex=nowPlayIndex;
        if(hearChapter>0){
            // For hearChapter 17 and chapter ids [5, 17, 23], the index becomes 1; a hearChapter
            // of 0 or less keeps 0.
            for (int i = 0; i <aBookHearInfos.size() ; i++) {
                if(hearChapter==aBookHearInfos.get(i).getId()){
                    nowPlayIndex=i;
                    GlobalInfo.audioPlayIndex=nowPlayIndex;
                }
            }

        }
    }

    /**
     * Saved chapter id and progress read from the book in initData.
     */
    private int hearChapter=-1;
    private int hearProgress=-1;
    private float speed=1f;

    /**
     * Plays the chapter at index, using the local file when findFile returns one and its remote
     * audio URL otherwise; this activity is passed as the listener.
     */
    public void refreshAudioInfo(AudioHearInfo audioHearInfo,int index,int hearProgress){
        nowPlayIndex=index;
        GlobalInfo.audioPlayIndex=nowPlayIndex;
        String url;
        if(audioHearInfo.findFile()!=null){
            url=audioHearInfo.findFile().getAbsolutePath();
        }else{
            url=audioHearInfo.getAudio();
        }
        audioManage.startPlaying(url,this);
    }

    @Override
    public void downError(String error) {

    }

    @Override
    public void onBufferingUpdate(IMediaPlayer mp, int percent) {

    }

    /**
     * After a normal end the icon resets, and the next chapter is queued unless this was the last.
     * With 3 chapters at index 2 only STOP is posted.
     */
    @Override
    public void onCompletion(IMediaPlayer mp) {
        if(nowPlayerState!=AUDIO_PLAYER_ERROR){
            timeHanlder.sendEmptyMessage(AUDIO_PLAYER_STOP);
            // NEXT is posted only below the last index, so the handler's wrap to 0 is not reached
            // from here.
            if(aBookHearInfos!=null&&nowPlayIndex<aBookHearInfos.size()-1){
                timeHanlder.sendEmptyMessage(AUDIO_PLAYER_NEXT);
            }
        }
        nowPlayerState=AUDIO_PLAYER_STOP;
    }
    /**
     * Reset only once it passes 3, so errors on different chapters add up.
     */
    int errorCount=0;
    @Override
    public boolean onError(IMediaPlayer mp, int what, int extra) {
        nowPlayerState=AUDIO_PLAYER_ERROR;
        errorCount++;
        if(errorCount>3){
            errorCount=0;
            timeHanlder.sendEmptyMessage(AUDIO_PLAYER_ERROR);
        }else{
            AudioHearInfo audioHearInfo=aBookHearInfos.get(nowPlayIndex);
            audioManage.startPlayerUrl(audioHearInfo.getAudio(), this);
        }
        return true;
    }

    @Override
    public boolean onInfo(IMediaPlayer mp, int what, int extra) {
        // Returns false: no info event is handled here.
        return false;
    }

    @Override
    public void onPrepared(IMediaPlayer mp) {
        // A retried or next track plays on, so its completion is a normal one again.
        nowPlayerState=AUDIO_PLAYER_RUNNING;
    }

    /**
     * A seek made while paused resumes playback and posts RUNNING so the pause icon comes back.
     */
    @Override
    public void onSeekComplete(IMediaPlayer mp) {
        if (audioManage.isPlayerExistence() && !audioManage.isPlaying()
                && nowPlayerState == AUDIO_PLAYER_PAUSE) {
            audioManage.startAudio();
            nowPlayerState = AUDIO_PLAYER_RUNNING;
            timeHanlder.sendEmptyMessage(AUDIO_PLAYER_RUNNING);
        }
    }

    @Override
    public void onTimedText(IMediaPlayer mp, IjkTimedText text) {

    }

    @Override
    public void onClick(View v) {
        // Utils.isNotFastDoubleClick filters out rapid repeat taps on all three buttons.
        if (Utils.isNotFastDoubleClick()) {
            switch (v.getId()){
                case R.id.iv_audio_close_home:
                    upOrClose(0);
                    llAudio.setVisibility(View.GONE);
                    break;
                case R.id.iv_up_home:
                    upOrClose(1);
                    break;
                case R.id.iv_play_home:
                    // With no player the play button does nothing; otherwise it toggles between
                    // pause and play.
                    if(audioManage.isPlayerExistence()){
                        if(audioManage.isPlaying()){
                            nowPlayerState=AUDIO_PLAYER_PAUSE;
                            audioManage.pauseAudio();
                            ivPlay.setImageResource(R.drawable.icon_play_white);
                        }else{
                            nowPlayerState=AUDIO_PLAYER_RUNNING;
                            audioManage.startAudio();
                            ivPlay.setImageResource(R.drawable.icon_pause_white);
                        }
                    }
                    break;
            }
        }
    }

    /**
     * Created with the no-argument constructor, it runs on the looper of the thread that built the
     * activity, so player callbacks reach the views on that thread.
     */
    private Handler timeHanlder=new Handler(){
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case AUDIO_PLAYER_PAUSE:
                case AUDIO_PLAYER_STOP:
                    if(ivPlay!=null){
                        ivPlay.setImageResource(R.drawable.icon_play_white);
                    }
                    break;
                case AUDIO_PLAYER_ERROR:
                    if(aBookHearInfos!=null&&aBookHearInfos.size()>0){
                        // With 3 chapters, index 2 stops with the play icon shown, while index 0
                        // moves to chapter 1.
                        if(nowPlayIndex+1>=aBookHearInfos.size()){
                            if(ivPlay!=null){
                                ivPlay.setImageResource(R.drawable.icon_play_white);
                            }
                            return;
                        }
                        nowPlayIndex=nowPlayIndex+1;
                        refreshAudioInfo(aBookHearInfos.get(nowPlayIndex),nowPlayIndex,0);
                    }
                    break;
                case AUDIO_PLAYER_NEXT:
                    if(aBookHearInfos!=null&&aBookHearInfos.size()>1){
                        // Wraps from the last chapter to the first: with 3 chapters, index 2
                        // becomes 0.
                        nowPlayIndex=aBookHearInfos.size()-1==nowPlayIndex?0:nowPlayIndex+1;
                        refreshAudioInfo(aBookHearInfos.get(nowPlayIndex),nowPlayIndex,0);
                        ivPlay.setImageResource(R.drawable.icon_pause_white);
                    }
                    break;
                case AUDIO_PLAYER_RUNNING:
                    if(ivPlay!=null){
                        ivPlay.setImageResource(R.drawable.icon_pause_white);
                    }
                    break;
                case AUDIO_SHOW_LIST_PROGRESS:
                    double []progress= (double[]) msg.obj;
                    break;
            }
        }
    };
    /**
     * tag 0 closes the bar and tag 1 opens the full player. Progress is saved in both cases when
     * the list is non-empty and a player exists. The position is in milliseconds and divided by 1000, so 125400
     * becomes 125 seconds. It is stored against the chapter id of the current item.
     */
    protected void upOrClose(int tag) {
        int tempDuration=0;
        // tempDuration stays 0 when there is no list or player, so the full player is then opened
        // with progress 0.
        if(aBookHearInfos!=null&&aBookHearInfos.size()>0&&audioManage!=null&&audioManage.isPlayerExistence()){
            if(audioManage!=null){
                tempDuration= audioManage.getCurrentPosition()/1000;
            }
            // The save runs in the background and only logs on success; a failure passes null and
            // is ignored.
            new SaveHearProgressAsync(false,book_id,
                    tempDuration, aBookHearInfos.get(nowPlayIndex).getId(), this,
                    new UpdateUi() {
                        @Override
                        public void updateUI(Object ob) {
                            if(ob!=null){
                                Utils.Log("保存听书进度成功！");
                            }
                        }
                    }).execute();
        }
        // Closing tears down only while audio is active: it stops the player and drops the last
        // entry of GlobalInfo.audioPlaySaveList.
        if(isAudio&&tag==0){
            nowPlayerState=AUDIO_PLAYER_STOP;
            if(audioManage!=null){
                audioManage.exit();
            }
            isAudio=false;
            GlobalInfo.isAudio=isAudio;
            if(GlobalInfo.audioPlaySaveList.size()>0){
                GlobalInfo.audioPlaySaveList.remove(GlobalInfo.audioPlaySaveList.size()-1);
            }
        }
        // Opening the player needs the book and a non-empty list, which only a show broadcast
        // carrying both gives; before that there is nothing to open.
        if(tag==1&&bookDetail!=null&&aBookHearInfos!=null&&aBookHearInfos.size()>0){
            if(GlobalInfo.audioPlaySaveList.size()>0){
                // Stores the position in milliseconds, without dividing, as the last saved entry's
                // playTime, read through AudioPlayUtils.audioManage.
                GlobalInfo.audioPlaySaveList.get(GlobalInfo.audioPlaySaveList.size()-1).playTime= AudioPlayUtils.audioManage.getCurrentPosition();
            }
            Bundle audioBundle=new Bundle();
            // Writes the current chapter and seconds into the book so the full player resumes
            // there; index 1 with chapter id 17 at 125 seconds passes chapter 17, progress 125.
            bookDetail.setHear_chapter(aBookHearInfos.get(nowPlayIndex).getId());
            bookDetail.setHear_progress(tempDuration);
            audioBundle.putSerializable("bookDetail",bookDetail);
            audioBundle.putParcelableArrayList("aBookHearInfos", aBookHearInfos);
            audioBundle.putFloat("speed",speed);
            IntentUtils.goTo(this, AudioPlayActivity.class,audioBundle);
        }
    }
    /**
     * Replaces any running timer with a new TimePiece built from total and cutDown; it needs
     * mContext from initView.
     */
    public static void setTimer(long total, long cutDown){
        if (timePiece != null) {
            timePiece.cancel();
            timePiece = null;
        }
        timePiece = new TimePiece(total, cutDown,mContext);
        timePiece.start();
    }
    /**
     * Safe to call repeatedly: it does nothing when no timer is running. It is called from the
     * timing-close broadcast and from onDestroy.
     */
    public static void cancelTimer() {
        if (timePiece != null) {
            timePiece.cancel();
            timePiece = null;
        }
    }
}
