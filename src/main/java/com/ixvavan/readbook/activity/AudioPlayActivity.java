/*
 * Plays an audio book chapter by chapter on the shared AudioManage player and mirrors the player's
 * state on screen. initView reads the book from the intent and calls initData, which attaches to
 * an already running player when the intent carries a chapter list, and otherwise fetches the list
 * and starts playback through refreshAudioInfo. Player callbacks (onPrepared, onCompletion,
 * onError, onSeekComplete) and button clicks set the static AudioPlayUtils.nowPlayerState and post
 * codes to timeHanlder, whose one-second UPDATE_TIME tick moves the seek bar while that state is
 * AUDIO_PLAYER_RUNNING. GlobalInfo.audioPlaySaveList works as a stack of opened books: initData
 * pushes an entry, and exitActvity pops it to resume the book beneath, or broadcasts the position
 * home when this book is the last one. Favorites, sharing and a countdown timer fed by broadcasts
 * sit alongside the player.
 */
package com.ixvavan.readbook.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ixvavan.readbook.HomeActivity;
import com.ixvavan.readbook.R;
import com.ixvavan.readbook.async.CollectAsync;
import com.ixvavan.readbook.async.CreateShareAsync;
import com.ixvavan.readbook.async.DelCollectAsync;
import com.ixvavan.readbook.async.GetAudioBookAsync;
import com.ixvavan.readbook.bean.AudioHearInfo;
import com.ixvavan.readbook.bean.AudioPlaySave;
import com.ixvavan.readbook.bean.BookDetail;
import com.ixvavan.readbook.bean.WbObject;
import com.ixvavan.readbook.interfaces.OnAudioAllListener;
import com.ixvavan.readbook.interfaces.UpdateUi;
import com.ixvavan.readbook.publics.downbook.PermissionUtils;
import com.ixvavan.readbook.publics.downbook.bean.BookInfo;
import com.ixvavan.readbook.publics.util.AudioManage;
import com.ixvavan.readbook.publics.util.AudioPlayUtils;
import com.ixvavan.readbook.publics.util.BitmapUtils;
import com.ixvavan.readbook.publics.util.DialogUtils;
import com.ixvavan.readbook.publics.util.GlobalInfo;
import com.ixvavan.readbook.publics.util.QQUtils;
import com.ixvavan.readbook.publics.util.SimpleDateFormatUtils;
import com.ixvavan.readbook.publics.util.Utils;
import com.ixvavan.readbook.publics.util.WXUtils;
import com.ixvavan.readbook.publics.util.WbUtils;
import com.ixvavan.readbook.publics.view.BookListDialog;
import com.ixvavan.readbook.publics.view.CurrencyTitleBarLayout;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.share.WbShareCallback;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkTimedText;

/**
 * Handed to the player as its callback target (setOnAudioAllListener, startPlaying,
 * startPlayerUrl), so every media callback below works on this screen's fields. It also receives
 * Weibo SDK share results through onWbShareSuccess, onWbShareCancel and onWbShareFail.
 */
public class AudioPlayActivity extends BaseActivity implements OnAudioAllListener, View.OnClickListener, WbShareCallback {
    /**
     * Static, so it is shared by every instance. onResume sets it to true and onPause sets it to
     * false.
     */
    public static boolean isFront = false;
    private ImageView previousBTN;// 上一个
    private ImageView playBtn;// 播放暂停
    private ImageView nextBTN;// 下一个
    private CurrencyTitleBarLayout titleBarLayout;
    /**
     * Created in initView for the two countdown actions. It is registered there and unregistered
     * in onDestroy.
     */
    private BroadcastReceiver audioReceiver;

    private ImageView ivCollect;
    private TextView tvDossier;
    private TextView tvTiming;
    private TextView tvSpeed;
    private SeekBar seekBar;
    private TextView titleNameTV;// 标题
    private TextView classNameTV;// 作者
    private TextView currentTimeTV;// 当前时间
    private TextView totalTimeTV;// 总时间
    private ImageView audioImageIV;
    private ImageView ivMenu;
    private ImageView ivDownload;
    /**
     * Book taken from the intent. collect changes its favorite flag, and exitActvity returns that
     * flag and the reached position.
     */
    private BookDetail bookDetail;
    private String title;
    private String imageUrl;
    @SuppressLint("SimpleDateFormat")
    private int nowPlayIndex = 0;
    private int historyNowIndex = -1;
    /**
     * Cover bitmap kept from the last completed image load. It stays null until a load completes,
     * and createBm then uses a bundled drawable for sharing.
     */
    private Bitmap bm;
    private BookListDialog dialog;//目录的全局变量///

    /**
     * Chapter list. It is null until it arrives from the intent or from GetAudioBookAsync, so user
     * actions check it before indexing.
     */
    private ArrayList<AudioHearInfo> aBookHearInfos;

    private HashMap<String, Object>[] collectList;
    /**
     * Stays -1 when the intent had no bookDetail. In that case initData fetches no chapter list
     * and nothing plays.
     */
    private int book_id = -1;
    /**
     * Set after the first successful CreateShareAsync. While it is empty, creatShare has to fetch
     * it first.
     */
    private String shareUrl;
    private String subjectId = "";
    private int hearProgress = -1;//读到多少秒
    private int hearChapter = -1;//读到第几章
    private int type = 0; // 0 目录 1下载
    /**
     * Playback rate. When set from the dialog it is 1, 1.25, 1.5 or 2. onPrepared reapplies it, so
     * it carries over to each new chapter.
     */
    private float speed = 1;
    private String dynasty;
    private String author;
    private float totalDuration;
    private HashMap<String, Object> currentMap;
    private boolean restoring = false;// 退出时已恢复上一本书的播放

    /**
     * Called once from initView after every view is bound, because both branches write straight to
     * the text views, seek bar and play button.
     */
    private void initData() {

        totalDuration = 0;
        // audioManage is a static field, so every screen reads the same instance. The listener is
        // only swapped here when a player already exists; in the other case refreshAudioInfo later
        // passes this activity to startPlaying.
        AudioPlayUtils.audioManage = AudioManage.getInstance();
        if (AudioPlayUtils.audioManage.isPlayerExistence()) {
            AudioPlayUtils.audioManage.setOnAudioAllListener(this);
        }
        // Builds the byline from the parts that are present. With dynasty X and author Y it reads
        // "[X] Y 著"; with no dynasty it reads "Y 著", and with neither it is empty.
        String authorText = "";
        authorText += Utils.strNullMeans(dynasty) ? "" : "[" + dynasty + "] ";
        authorText += Utils.strNullMeans(author) ? "" : author + " 著";
        classNameTV.setText(authorText);
        titleNameTV.setText(title);
        ivCollect.setSelected(bookDetail.getFavorite() == 1);
        // A chapter list in the intent means a player is already running for this book. No new
        // playback starts here; the player's duration, position and state are copied to the screen
        // instead.
        if (getIntent().hasExtra("aBookHearInfos")) {
            aBookHearInfos = getIntent().getParcelableArrayListExtra("aBookHearInfos");
            // The exact float comparisons hold because 1, 1.25, 1.5 and 2 are exactly
            // representable. Any other value leaves the label unchanged.
            if (getIntent().hasExtra("speed")) {
                speed = getIntent().getFloatExtra("speed", 1);
                if (speed == 1) {
                    tvSpeed.setText("倍速");
                } else if (speed == 1.25f) {
                    tvSpeed.setText("1.25X");
                } else if (speed == 1.5f) {
                    tvSpeed.setText("1.5X");
                } else if (speed == 2) {
                    tvSpeed.setText("2X");
                }
            }
            // Moves the index to the saved chapter, playing or paused. hearChapter holds a chapter
            // id, not a list index. If several ids match, the last one wins; if none match, the
            // index stays 0.
            if (aBookHearInfos != null && aBookHearInfos.size() > 0 && hearChapter > 0) {
                for (int i = 0; i < aBookHearInfos.size(); i++) {
                    if (hearChapter == aBookHearInfos.get(i).getId()) {
                        nowPlayIndex = i;
                    }
                }
            }
            // The running player is already at the saved point, so onPrepared must not seek the
            // next chapter to it.
            hearProgress = -1;
            // Duration and position come in the player's millisecond unit, the same unit that
            // seekTo(hearProgress * 1000) uses. The seek bar takes them unchanged.
            seekBar.setMax(AudioPlayUtils.audioManage.getDuration());
            seekBar.setProgress(AudioPlayUtils.audioManage.getCurrentPosition());
            totalTimeTV.setText(AudioPlayUtils.sf.format(new Date(AudioPlayUtils.audioManage.getDuration())));
            updateTime(AudioPlayUtils.audioManage.getCurrentPosition());
            // nowPlayerState is static and has to match the real player, because the UPDATE_TIME
            // tick and onSeekComplete both branch on it.
            if (AudioPlayUtils.audioManage.isPlaying()) {
                AudioPlayUtils.nowPlayerState = AudioPlayUtils.AUDIO_PLAYER_RUNNING;
                playBtn.setImageResource(R.drawable.btn_pause);
            } else {
                AudioPlayUtils.nowPlayerState = AudioPlayUtils.AUDIO_PLAYER_PAUSE;
                playBtn.setImageResource(R.drawable.btn_play2);
            }

            // playBtn starts out unclickable in initView. An existing player enables it here;
            // otherwise onPrepared enables it.
            if (AudioPlayUtils.audioManage.isPlayerExistence()) {
                if (playBtn != null && !playBtn.isClickable()) playBtn.setClickable(true);
            }
            // The cover is loaded for display, and the completion callback keeps the bitmap in bm
            // for sharing. A failed load leaves bm as it was.
            BitmapUtils.setHttpImage(imageUrl, audioImageIV, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String s, View view) {

                }

                @Override
                public void onLoadingFailed(String s, View view, FailReason failReason) {

                }

                @Override
                public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                    bm = bitmap;
                }

                @Override
                public void onLoadingCancelled(String s, View view) {

                }
            });
            // Shows the title of the chapter matched above, or of the first chapter when no id
            // matched.
            tvDossier.setText(aBookHearInfos.get(nowPlayIndex).getTitle());
        } else {
            // No list in the intent, so the chapters are fetched for this book and playback starts
            // once they arrive.
            if (book_id != -1) {
                new GetAudioBookAsync(true, book_id, AudioPlayActivity.this, new UpdateUi() {
                    @Override
                    public void updateUI(Object ob) {
                        aBookHearInfos = (ArrayList<AudioHearInfo>) ob;
                        // A list that comes back after the screen was left starts nothing.
                        if (aBookHearInfos != null && aBookHearInfos.size() > 0 && !isFinishing()) {
                            // Before this book's entry is pushed, the current top entry receives
                            // the live player state and position. exitActvity later uses them to
                            // resume that book.
                            if (GlobalInfo.audioPlaySaveList.size() > 0) {
                                GlobalInfo.audioPlaySaveList.get(GlobalInfo.audioPlaySaveList.size() - 1).nowPlayerState = AudioPlayUtils.nowPlayerState;
                                GlobalInfo.audioPlaySaveList.get(GlobalInfo.audioPlaySaveList.size() - 1).playTime = AudioPlayUtils.audioManage.getCurrentPosition();
                            }
                            // as.type records the source: 1 for a local file returned by findFile,
                            // 0 for the remote audio address. The path recorded is the one of the
                            // item at nowPlayIndex at this point, which is before the chapter
                            // search below.
                            AudioPlaySave as = new AudioPlaySave();
                            String path = "";
                            if (aBookHearInfos.get(nowPlayIndex).findFile() != null) {
                                path = aBookHearInfos.get(nowPlayIndex).findFile().getAbsolutePath();
                                as.type = 1;
                            } else {
                                path = aBookHearInfos.get(nowPlayIndex).getAudio();
                                as.type = 0;
                            }

                            as.audioUrl = path;
                            as.bookId = bookDetail.getId() + "";
                            as.nowPlayerState = AudioPlayUtils.nowPlayerState;
                            GlobalInfo.audioPlaySaveList.add(as);
                            // Resumes a saved chapter only when both values are positive. Example:
                            // hearChapter 57 matching the item at index 3, with hearProgress 90,
                            // selects index 3; refreshAudioInfo loads it, and onPrepared then
                            // seeks to 90 * 1000 = 90000 and clears both fields. If either value
                            // is 0 or below, index 0 plays from the start.
                            if (hearChapter > 0 && hearProgress > 0) {
                                for (int i = 0; i < aBookHearInfos.size(); i++) {
                                    if (hearChapter == aBookHearInfos.get(i).getId()) {
                                        nowPlayIndex = i;
                                    }
                                }
                                refreshAudioInfo(aBookHearInfos.get(nowPlayIndex), nowPlayIndex, hearProgress * 1000);
                            } else {
                                refreshAudioInfo(aBookHearInfos.get(0), 0, 0);

                            }
                        }
                    }
                }).execute();

            }

        }

    }

    /**
     * Switches the screen to the chapter at index and starts loading its audio; playback itself
     * begins in onPrepared. The item's local file is preferred over its remote address, and both
     * time labels show zero until onPrepared sets the real values.
     */
    public void refreshAudioInfo(final AudioHearInfo aBookHearInfo, int index, int time) {
        BitmapUtils.setHttpImage(imageUrl, audioImageIV, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String s, View view) {

            }

            @Override
            public void onLoadingFailed(String s, View view, FailReason failReason) {

            }

            @Override
            public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                bm = bitmap;
            }

            @Override
            public void onLoadingCancelled(String s, View view) {

            }
        });
        // nowPlayIndex is also set here, so callers such as the list dialog only need to pass the
        // index.
        tvDossier.setText(aBookHearInfos.get(index).getTitle());
        nowPlayIndex = index;
        totalTimeTV.setText("00:00");
        currentTimeTV.setText("00:00");
        String path = "";
        if (aBookHearInfo.findFile() != null) {
            path = aBookHearInfo.findFile().getAbsolutePath();
        } else {
            path = aBookHearInfo.getAudio();
        }
        AudioPlayUtils.audioManage.startPlaying(path, this);
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.activity_audio_play;
    }

    @Override
    protected void initView() {
        // Copies the book's fields once. hearProgress is a position in seconds and hearChapter a
        // chapter id; both are used to resume playback.
        if (getIntent().hasExtra("bookDetail")) {
            bookDetail = (BookDetail) getIntent().getSerializableExtra("bookDetail");
            book_id = bookDetail.getId();
            title = bookDetail.getName();
            imageUrl = bookDetail.getImage();
            hearProgress = bookDetail.getHear_progress();
            hearChapter = bookDetail.getHear_chapter();
            dynasty = bookDetail.getDynasty();
            author = bookDetail.getAuthor();
        }
        titleBarLayout = CurrencyTitleBarLayout.get(this);
        titleBarLayout.getBackView().setOnClickListener(getExitActivityListenr());

        seekBar = (SeekBar) findViewById(R.id.seekBar);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The seek fires onSeekComplete, which resumes playback because
                // onStartTrackingTouch left the state at AUDIO_PLAYER_PAUSE.
                updateTime(seekBar.getProgress());
                AudioPlayUtils.audioManage.seekTo(seekBar.getProgress());
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Pauses during the drag and sets AUDIO_PLAYER_PAUSE so onSeekComplete resumes playback
                // afterwards.
                if (AudioPlayUtils.audioManage.isPlayerExistence() && AudioPlayUtils.audioManage.isPlaying()) {
                    AudioPlayUtils.audioManage.pauseAudio();
                    // On the handler, AUDIO_PLAYER_STOP pauses the player again and swaps in the
                    // play icon.
                    timeHanlder.sendEmptyMessage(AudioPlayUtils.AUDIO_PLAYER_STOP);

                }
                AudioPlayUtils.nowPlayerState = AudioPlayUtils.AUDIO_PLAYER_PAUSE;
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
                // Progress set by the tick arrives with fromUser false and is ignored here, since
                // the tick updates the label itself. Only drags reach updateTime on this path.
                if (fromUser) {
                    updateTime(progress);
                }
            }
        });
        titleNameTV = (TextView) findViewById(R.id.title_name_tv);
        classNameTV = (TextView) findViewById(R.id.class_name_tv);
        currentTimeTV = (TextView) findViewById(R.id.current_time_tv);
        totalTimeTV = (TextView) findViewById(R.id.total_time_tv);
        audioImageIV = (ImageView) findViewById(R.id.audio_image_iv);

        previousBTN = (ImageView) findViewById(R.id.previous_btn);
        previousBTN.setOnClickListener(this);
        nextBTN = (ImageView) findViewById(R.id.next_btn);
        nextBTN.setOnClickListener(this);
        playBtn = (ImageView) findViewById(R.id.play_btn);
        playBtn.setOnClickListener(this);
        // Stays disabled until initData finds an existing player or onPrepared runs for a new
        // chapter.
        playBtn.setClickable(false);
        ivCollect = CurrencyTitleBarLayout.crateImageView(this, null, R.drawable.selector_book_collect, Utils.dpToPx(this, 21.0F)
                , Utils.dpToPx(this, 21.0F), "onCollect", titleBarLayout);
        titleBarLayout.addRightView(ivCollect);
        tvDossier = get(R.id.tv_dossier);
        tvTiming = get(R.id.tv_timing);
        tvTiming.setOnClickListener(this);
        tvSpeed = get(R.id.tv_speed);
        tvSpeed.setOnClickListener(this);

        ivMenu = get(R.id.menu_btn);
        ivMenu.setOnClickListener(this);
        ivDownload = get(R.id.download_btn);
        ivDownload.setOnClickListener(this);
        // initData must run after every lookup above because it writes to those views. The
        // receiver is built afterwards and registered right away.
        initData();
        audioReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // timingclose pauses playback. timingupdate carries the remaining time in "times",
                // which setTime displays. A missing or zero value is ignored.
                if (intent.getAction().equals("com.ixvavan.readbook.home.timingclose")) {
                    setAudioPlayerPause();
                } else if (intent.getAction().equals("com.ixvavan.readbook.home.timingupdate")) {
                    long time = intent.getLongExtra("times", 0);
                    if (time > 0) {
                        setTime(time);
                    }
                }
            }
        };
        registerAudioReceiver();
    }


    /**
     * 退出Activity
     */
    @Override
    protected void exitActvity() {
        // More than one saved entry means another book was on the stack when this one opened. This
        // book's entry is popped and the book beneath is reloaded with its saved state, audio path
        // and position.
        if (GlobalInfo.audioPlaySaveList.size() > 1) {
            GlobalInfo.audioPlaySaveList.remove(GlobalInfo.audioPlaySaveList.size() - 1);
            AudioPlayUtils.nowPlayerState = GlobalInfo.audioPlaySaveList.get(GlobalInfo.audioPlaySaveList.size() - 1).nowPlayerState;
            AudioPlayUtils.audioManage.startPlaying(GlobalInfo.audioPlaySaveList.get(GlobalInfo.audioPlaySaveList.size() - 1).audioUrl, this);
            if (AudioPlayUtils.nowPlayerState == 1) {
                timeHanlder.sendEmptyMessageDelayed(1, 1000);
            }
            AudioPlayUtils.audioManage.seekTo(GlobalInfo.audioPlaySaveList.get(GlobalInfo.audioPlaySaveList.size() - 1).playTime);
            // Example: a restored playTime of 75400 gives hearProgress 75. Because hearChapter is
            // positive, onPrepared seeks again to 75 * 1000 = 75000 once the audio is ready.
            hearProgress = GlobalInfo.audioPlaySaveList.get(GlobalInfo.audioPlaySaveList.size() - 1).playTime / 1000;
            // Any positive value works here, because onPrepared only checks hearChapter > 0 before
            // it seeks.
            hearChapter = 1;
            // onDestroy then keeps the handler, so that onPrepared still starts the restored book.
            restoring = true;

            super.exitActvity();
        } else {
            // Last book on the stack. The favorite flag goes back to the caller with result code
            // 291, and the position is then broadcast to the home screen.
            Intent intent = new Intent();
            intent.putExtra("collect", bookDetail.getFavorite());
            setResult(291, intent);
            super.exitActvity();
            // Left before the chapter list came back: there is nothing for the home bar to show.
            if (aBookHearInfos == null || aBookHearInfos.size() == 0)
                return;
            Intent intent1 = new Intent();
            intent1.setAction("com.ixvavan.readbook.home.showitemaudio");
            Bundle bundle = new Bundle();
            // Stores the position in whole seconds and the chapter by id; for example, a progress
            // of 125300 ms becomes 125. The keys bookDetail, aBookHearInfos and speed are the same
            // keys that initView and initData read.
            bookDetail.setHear_progress(seekBar.getProgress() / 1000);
            bookDetail.setHear_chapter(aBookHearInfos.get(nowPlayIndex).getId());
            bundle.putSerializable("bookDetail", bookDetail);
            bundle.putParcelableArrayList("aBookHearInfos", aBookHearInfos);
            bundle.putFloat("speed", speed);
            intent1.putExtras(bundle);
            sendBroadcast(intent1);
        }
    }


    @Override
    public void downError(String error) {

    }

    @Override
    public void onBufferingUpdate(IMediaPlayer mp, int percent) {

    }

    @Override
    public void onCompletion(IMediaPlayer mp) {
        // Outside an error state, this pauses and shows the play icon, refreshes the time once,
        // and queues the next chapter if one exists. After an error, it only resets the state to
        // AUDIO_PLAYER_STOP.
        if (AudioPlayUtils.nowPlayerState != AudioPlayUtils.AUDIO_PLAYER_ERROR) {
            timeHanlder.sendEmptyMessage(AudioPlayUtils.AUDIO_PLAYER_STOP);
            timeHanlder.sendEmptyMessage(AudioPlayUtils.UPDATE_TIME);
            // A later chapter exists when nowPlayIndex < size - 1. With 10 chapters, index 8
            // advances to 9, while index 9 ends the book with nothing queued.
            if (aBookHearInfos != null && nowPlayIndex < aBookHearInfos.size() - 1) {
                // 发送播放下一首
                timeHanlder.sendEmptyMessage(AudioPlayUtils.AUDIO_PLAYER_NEXT);
            }
        } else {
            AudioPlayUtils.nowPlayerState = AudioPlayUtils.AUDIO_PLAYER_STOP;
        }
    }

    /**
     * Errors since the last successful prepare. onPrepared resets it to 0.
     */
    int errorCount = 0;

    @Override
    public boolean onError(IMediaPlayer mp, int what, int extra) {
        // AUDIO_PLAYER_ERROR marks an error, so a completion reported after it is not treated as a normal
        // chapter end.
        AudioPlayUtils.nowPlayerState = AudioPlayUtils.AUDIO_PLAYER_ERROR;
        errorCount++;
        // The first three errors retry the same chapter from its remote address, even if it was
        // started from a local file. The fourth error resets the count and posts
        // AUDIO_PLAYER_ERROR, which moves on to the next chapter or, at the last one, only shows
        // the play icon.
        if (errorCount > 3) {
            errorCount = 0;
            timeHanlder.sendEmptyMessage(AudioPlayUtils.AUDIO_PLAYER_ERROR);
        } else {
            AudioHearInfo audio = aBookHearInfos.get(nowPlayIndex);
            Log.e("onError", audio.getAudio());
            AudioPlayUtils.audioManage.startPlayerUrl(audio.getAudio(), this);
        }
        return true;
    }

    @Override
    public boolean onInfo(IMediaPlayer mp, int what, int extra) {
        switch (what) {
            case IMediaPlayer.MEDIA_INFO_BUFFERING_START:
                break;
            case IMediaPlayer.MEDIA_INFO_BUFFERING_END:

                break;
        }
        return false;
    }

    @Override
    public void onPrepared(final IMediaPlayer mp) {
        // timeHanlder is null only after onDestroy ran without a restore. A prepare that arrives
        // then, with no screen left, shuts the player down and clears the static reference.
        if (timeHanlder != null) {
            errorCount = 0;
            // runOnUiThread runs the body on the main thread so it can touch views. The player is
            // checked again inside because it may be gone by the time the runnable runs.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mp != null && AudioPlayUtils.audioManage.isPlayerExistence()) {
                        AudioPlayUtils.nowPlayerState = AudioPlayUtils.AUDIO_PLAYER_RUNNING;
                        // Every prepared chapter starts and becomes AUDIO_PLAYER_RUNNING, whatever
                        // the earlier state was, including a restored book that had been paused.
                        AudioPlayUtils.audioManage.startAudio();

                        if (AudioPlayUtils.audioManage != null) {
                            AudioPlayUtils.audioManage.changeplayerSpeed(speed);
                            if (speed == 1) {
                                tvSpeed.setText("倍速");
                            } else if (speed == 1.25f) {
                                tvSpeed.setText("1.25X");
                            } else if (speed == 1.5f) {
                                tvSpeed.setText("1.5X");
                            } else if (speed == 2) {
                                tvSpeed.setText("2X");
                            }
                        }

                        // The max is set before the seek, so the progress read afterwards fits
                        // within it.
                        seekBar.setMax(AudioPlayUtils.audioManage.getDuration());
                        // The resume point is used only once: clearing both fields after the seek
                        // makes later chapters start at 0.
                        if (hearChapter > 0 && hearProgress > 0) {
                            AudioPlayUtils.audioManage.seekTo(hearProgress * 1000);
                            hearChapter = -1;
                            hearProgress = -1;
                        }
                        seekBar.setProgress(AudioPlayUtils.audioManage.getCurrentPosition());
                        totalTimeTV.setText(AudioPlayUtils.sf.format(new Date(AudioPlayUtils.audioManage.getDuration())));
                        updateTime(AudioPlayUtils.audioManage.getCurrentPosition());
                        // Starts the progress loop. It keeps running because nowPlayerState was
                        // just set to AUDIO_PLAYER_RUNNING.
                        timeHanlder.sendEmptyMessageDelayed(AudioPlayUtils.UPDATE_TIME, 1000);
                        if (playBtn != null) {
                            if (!playBtn.isClickable()) playBtn.setClickable(true);
                            playBtn.setImageResource(R.drawable.btn_pause);
                        }
                    }
                }
            });

        } else {
            if (AudioPlayUtils.audioManage != null) {
                AudioPlayUtils.audioManage.exit();
                AudioPlayUtils.audioManage = null;
            }

        }
    }

    @Override
    public void onSeekComplete(IMediaPlayer mp) {
        // Resumes only a pause made by the seek bar or the user (AUDIO_PLAYER_PAUSE). A drag therefore
        // restarts playback even if audio was paused before it.
        if (AudioPlayUtils.audioManage.isPlayerExistence() && !AudioPlayUtils.audioManage.isPlaying() && AudioPlayUtils.nowPlayerState == AudioPlayUtils.AUDIO_PLAYER_PAUSE) {
            // Posting AUDIO_PLAYER_RUNNING only swaps the icon. The delayed UPDATE_TIME restarts
            // the tick, which stopped while playback was paused.
            AudioPlayUtils.audioManage.startAudio();
            AudioPlayUtils.nowPlayerState = AudioPlayUtils.AUDIO_PLAYER_RUNNING;
            timeHanlder.sendEmptyMessageDelayed(AudioPlayUtils.UPDATE_TIME, 1000);
            timeHanlder.sendEmptyMessage(AudioPlayUtils.AUDIO_PLAYER_RUNNING);
        }
    }

    @Override
    public void onTimedText(IMediaPlayer mp, IjkTimedText text) {

    }

    /**
     * Message codes: UPDATE_TIME is the one-second progress tick, AUDIO_PLAYER_RUNNING shows the pause icon,
     * AUDIO_PLAYER_PAUSE and AUDIO_PLAYER_STOP pause playback and show the play icon, AUDIO_PLAYER_ERROR moves
     * on after repeated errors, and AUDIO_PLAYER_NEXT plays the next chapter.
     */
    private Handler timeHanlder = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // The tick re-posts itself only while nowPlayerState is AUDIO_PLAYER_RUNNING, so any other state
                // stops the loop. Each place that starts playback must post UPDATE_TIME again.
                case AudioPlayUtils.UPDATE_TIME:
                    // A null audioManage, left after onPrepared shuts the player down, ends the
                    // tick for good because nothing re-posts it.
                    if (AudioPlayUtils.audioManage != null && seekBar != null) {
                        int value =  AudioPlayUtils.audioManage.getCurrentPosition();
                        updateTime(value);
                        seekBar.setProgress(value);
                        Utils.Log("AudioPlayUtils.nowPlayerState = " + AudioPlayUtils.nowPlayerState);
                        if (AudioPlayUtils.nowPlayerState == AudioPlayUtils.AUDIO_PLAYER_RUNNING) {
                            Utils.Log("AUDIO_PLAYER_RUNNING");
                            timeHanlder.sendEmptyMessageDelayed(AudioPlayUtils.UPDATE_TIME, 1000);
                        }
                    }
                    break;
                case AudioPlayUtils.AUDIO_PLAYER_RUNNING:
                    if (playBtn != null)
                        playBtn.setImageResource(R.drawable.btn_pause);
                    break;
                case AudioPlayUtils.AUDIO_PLAYER_PAUSE:
                case AudioPlayUtils.AUDIO_PLAYER_STOP:
                    // The player is paused even if it is already paused. nowPlayerState is not
                    // changed here, so the code that posts these codes sets it when needed.
                    AudioPlayUtils.audioManage.pauseAudio();
                    if (playBtn != null)
                        playBtn.setImageResource(R.drawable.btn_play2);
                    break;
                case AudioPlayUtils.AUDIO_PLAYER_ERROR:
                    // Reached after four errors in a row. With 5 chapters, index 4 has nothing
                    // after it, so only the play icon changes; index 2 moves to 3 and is marked
                    // running before loading.
                    if (aBookHearInfos != null && aBookHearInfos.size() > 0) {
                        if ((nowPlayIndex + 1) >= aBookHearInfos.size()) {
                            if (playBtn != null)
                                playBtn.setImageResource(R.drawable.btn_play2);
                        } else {
                            nowPlayIndex++;
                            AudioPlayUtils.nowPlayerState = AudioPlayUtils.AUDIO_PLAYER_RUNNING;
                            refreshAudioInfo(aBookHearInfos.get(nowPlayIndex), nowPlayIndex, 0);
                        }
                    }
                    break;
                case AudioPlayUtils.AUDIO_PLAYER_NEXT:
                    // Wraps back to 0 after the last chapter, and a single-chapter list does
                    // nothing. onCompletion posts this code only when a later chapter exists.
                    if (aBookHearInfos != null && aBookHearInfos.size() > 1) {
                        nowPlayIndex = (aBookHearInfos.size() - 1) == nowPlayIndex ? 0 : nowPlayIndex + 1;
                        refreshAudioInfo(aBookHearInfos.get(nowPlayIndex), nowPlayIndex, 0);
                        playBtn.setImageResource(R.drawable.btn_pause);

                    }

                    break;
                case AudioPlayUtils.AUDIO_SHOW_LIST_PROGRESS:
                    double[] progress = (double[]) msg.obj;
                    break;
                default:
                    break;
            }
        }
    };
    private int collectNum = -1;

    @Override
    public void onClick(View view) {
        // Taps that follow the previous one too quickly are dropped, as decided by
        // Utils.isNotFastDoubleClick.
        if (Utils.isNotFastDoubleClick()) {
            switch (view.getId()) {
                case R.id.tv_timing: {
                    //倒计时
                    if (AudioPlayUtils.audioManage != null && AudioPlayUtils.audioManage.isPlaying()) {
                        List<String> timingData = new ArrayList<>();
                        timingData.add("15分钟后");
                        timingData.add("30分钟后");
                        timingData.add("45分钟后");
                        timingData.add("60分钟后");
                        timingData.add("关闭倒计时");
                        DialogUtils.showAudioSettingDialog(this, timingData, new UpdateUi() {
                            @Override
                            public void updateUI(Object ob) {
                                int type = (int) ob;
                                long time = 0;
                                switch (type) {
                                    case -1:
                                        tvTiming.setText("定时");
                                        time = 0;
                                        break;
                                    case 0:
                                        tvTiming.setText("15");
                                        time = 15 * 60 * 1000;
                                        break;
                                    case 1:
                                        tvTiming.setText("30分");
                                        time = 30 * 60 * 1000;
                                        break;
                                    case 2:
                                        tvTiming.setText("45分");
                                        time = 45 * 60 * 1000;
                                        break;
                                    case 3:
                                        tvTiming.setText("60分");
                                        time = 60 * 60 * 1000;
                                        break;
                                    case 4:
                                        tvTiming.setText("定时");
                                        time = 0;
                                        break;

                                }
                                if (time > 0) {
                                    HomeActivity.setTimer(time, 1000);
                                } else {
                                    HomeActivity.cancelTimer();
                                }

                            }
                        });
                    }


                    break;
                }
                case R.id.tv_speed:
                    // One device model is refused outright. Below API 23 (M) the rate menu is not
                    // offered either.
                    if ("COL_AL10".equals(Build.MODEL)) {
                        Utils.Toast(this, "暂不支持倍速播放！");
                        return;
                    }
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        List<String> speedData = new ArrayList<>();
                        speedData.add("1X");
                        speedData.add("1.25X");
                        speedData.add("1.5X");
                        speedData.add("2X");
                        speedData.add("正常");
                        DialogUtils.showAudioSettingDialog(this, speedData, new UpdateUi() {
                            @Override
                            public void updateUI(Object ob) {
                                // Options 0 and 4 both mean normal rate, and -1 also resets it to
                                // 1. The new rate goes to the player at once and onPrepared
                                // applies it again for each new chapter.
                                int type = (int) ob;
                                switch (type) {
                                    case -1:
                                        tvSpeed.setText("倍速");
                                        speed = 1;
                                        break;
                                    case 0:
                                        tvSpeed.setText("1X");
                                        speed = 1;
                                        break;
                                    case 1:
                                        tvSpeed.setText("1.25X");
                                        speed = 1.25f;
                                        break;
                                    case 2:
                                        tvSpeed.setText("1.5X");
                                        speed = 1.5f;
                                        break;
                                    case 3:
                                        tvSpeed.setText("2X");
                                        speed = 2;
                                        break;
                                    case 4:
                                        tvSpeed.setText("倍速");
                                        speed = 1;
                                        break;
                                }
                                if (AudioPlayUtils.audioManage != null)
                                AudioPlayUtils.audioManage.changeplayerSpeed(speed);
                            }
                        });
                    } else {
                        Utils.Toast(this, "系统版本过低，不支持倍速播放！");

                    }
                    break;
                case R.id.menu_btn:
                    // The chapter list opens only after write-storage permission is granted.
                    // onRequestPermissionsResult forwards the answer so that this callback runs.
                    PermissionUtils.getInstance().init(new PermissionUtils.CallBack() {
                        @Override
                        public void callBack(boolean isHasPermissions) {
                            if (isHasPermissions) {
                                if (aBookHearInfos != null && aBookHearInfos.size() > 0) {
                                    BookInfo bookInfo = new BookInfo(bookDetail.getAuthor(), bookDetail.getImage(), book_id,
                                            bookDetail.getName(), bookDetail.getDynasty());
                                    type = 0;
                                    // The dialog receives type 0 and the current index. A chosen
                                    // index replaces nowPlayIndex, and that chapter starts from
                                    // its beginning.
                                    dialog = DialogUtils.showBookListDialog(AudioPlayActivity.this, new UpdateUi() {
                                        @Override
                                        public void updateUI(Object ob) {
                                            nowPlayIndex = (int) ob;
                                            refreshAudioInfo(aBookHearInfos.get(nowPlayIndex), nowPlayIndex, 0);
                                        }
                                    }, bookInfo, aBookHearInfos, type, nowPlayIndex);
                                }
                            } else {
                                Utils.Toast(getApplicationContext(), "请在设置里打开文件读写权限");
                            }
                        }
                    }).checkPermissions(this, "android.permission.WRITE_EXTERNAL_STORAGE");


                    break;
                case R.id.previous_btn:
                    // No wrap-around here: at index 0 a toast is shown and nothing changes.
                    if (aBookHearInfos != null && aBookHearInfos.size() > 0) {
                        if ((nowPlayIndex - 1) < 0) {
                            Utils.Toast(this, "已经是第一条音频资料");
                        } else {
                            nowPlayIndex--;
                            refreshAudioInfo(aBookHearInfos.get(nowPlayIndex), nowPlayIndex, 0);
                        }
                    }
                    break;
                case R.id.play_btn:
                    // Pausing also cancels the countdown and resets its label. Resuming sets
                    // AUDIO_PLAYER_RUNNING before the tick is posted, because the tick checks that
                    // state before re-posting.
                    if (AudioPlayUtils.audioManage.isPlayerExistence()) {
                        if (AudioPlayUtils.audioManage.isPlaying()) {
                            AudioPlayUtils.nowPlayerState = AudioPlayUtils.AUDIO_PLAYER_PAUSE;
                            AudioPlayUtils.audioManage.pauseAudio();
                            playBtn.setImageResource(R.drawable.btn_play2);
                            HomeActivity.cancelTimer();
                            tvTiming.setText("定时");
                            playBtn.invalidate();
                        } else {
                            AudioPlayUtils.nowPlayerState = AudioPlayUtils.AUDIO_PLAYER_RUNNING;
                            AudioPlayUtils.audioManage.startAudio();
                            playBtn.setImageResource(R.drawable.btn_pause);
                            // Restarts the progress loop, which stopped when the state left AUDIO_PLAYER_RUNNING.
                            timeHanlder.sendEmptyMessageDelayed(AudioPlayUtils.UPDATE_TIME, 1000);
                            playBtn.invalidate();
                        }
                    }
                    break;
                case R.id.next_btn:
                    // No wrap-around here, unlike AUDIO_PLAYER_NEXT: at the last chapter a toast
                    // is shown and nothing changes.
                    if (aBookHearInfos != null && aBookHearInfos.size() > 0) {
                        if ((nowPlayIndex + 1) >= aBookHearInfos.size()) {
                            Utils.Toast(this, "已经是最后一条音频资料");
                        } else {
                            nowPlayIndex++;
                            refreshAudioInfo(aBookHearInfos.get(nowPlayIndex), nowPlayIndex, 0);
                        }
                    }
                    break;
                case R.id.download_btn:
                    PermissionUtils.getInstance().init(new PermissionUtils.CallBack() {
                        @Override
                        public void callBack(boolean isHasPermissions) {
                            if (isHasPermissions) {
                                if (aBookHearInfos != null && aBookHearInfos.size() > 0) {
                                    BookInfo bookInfo = new BookInfo(bookDetail.getAuthor(), bookDetail.getImage(), book_id,
                                            bookDetail.getName(), bookDetail.getDynasty(), bookDetail.getFavorite());
                                    type = 1;
                                    // A separate list dialog with type 1, starting at index 0 and
                                    // including the favorite flag. Its UpdateUi callback is empty,
                                    // it ignores taps outside, and cancelling it dismisses it.
                                    BookListDialog bookListDialog = new BookListDialog(AudioPlayActivity.this, new UpdateUi() {
                                        @Override
                                        public void updateUI(Object ob) {
                                        }
                                    }, aBookHearInfos, bookInfo, type, 0, true);
                                    bookListDialog.setCanceledOnTouchOutside(false);
                                    bookListDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                        @Override
                                        public void onDismiss(DialogInterface dialog) {

                                        }
                                    });
                                    bookListDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                                        @Override
                                        public void onCancel(DialogInterface dialog) {
                                            bookListDialog.dismiss();
                                        }
                                    });
                                    bookListDialog.show();
                                } else {
                                    Utils.Toast(AudioPlayActivity.this, "没有下载文件");
                                }
                            } else {
                                Utils.Toast(getApplicationContext(), "请在设置里打开文件读写权限");
                            }
                        }
                    }).checkPermissions(this, "android.permission.WRITE_EXTERNAL_STORAGE");

                    break;

            }
        }

    }

    //更新当前播放时间
    private void updateTime(int number) {

        // Formats a millisecond position with AudioPlayUtils.sf into the current-time label.
        // Drags, ticks and prepares all call it.
        currentTimeTV.setText(AudioPlayUtils.sf.format(new Date(number)));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // PermissionUtils needs the result so it can run the callbacks registered in onClick for
        // the list and download buttons.
        PermissionUtils.getInstance().onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    @SuppressLint("SimpleDateFormat")
    protected String getNowDate() {
        return SimpleDateFormatUtils.dataFormat.format(new Date());
    }

    @Override
    protected void onDestroy() {
        // Clearing the handler stops the tick. A later onPrepared for this listener then takes its
        // shutdown branch, unless exitActvity has just restored an earlier book to this listener.
        if (timeHanlder != null) {
            timeHanlder.removeMessages(AudioPlayUtils.UPDATE_TIME);
            if (!restoring)
                timeHanlder = null;
        }
        // Writes the player's current position into the top saved entry before the screen goes
        // away.
        if (GlobalInfo.audioPlaySaveList.size() > 0)
            GlobalInfo.audioPlaySaveList.get(GlobalInfo.audioPlaySaveList.size() - 1).playTime = AudioPlayUtils.audioManage.getCurrentPosition();
        super.onDestroy();
        // Releases the receiver that initView registered.
        unRegisterAudioReceiver();
    }


    //收藏
    public void onCollect(View view) {
        collect(this);
    }

    //分享
    public void onShare(View view) {
        Utils.Toast(this, "分享");
        creatShare(book_id, this);
    }

    public void collect(Context context) {
        if (bookDetail != null) {
            // Toggles on the cached flag: 1 removes the favorite and any other value adds it. The
            // flag and the icon change only when the task returns a non-null result.
            if (bookDetail.getFavorite() == 1) {
                delCollect(context);
            } else {
                addCollect(context);
            }
        }
    }

    public void addCollect(final Context context) {
        new CollectAsync(true, book_id, 0, context, new UpdateUi() {
            @Override
            public void updateUI(Object ob) {
                if (ob != null) {
                    bookDetail.setFavorite(1);
                    ivCollect.setSelected(bookDetail.getFavorite() == 1);
                    Utils.Toast(context.getApplicationContext(), "收藏成功");
                }
            }
        }).execute();
    }

    public void delCollect(final Context context) {
        new DelCollectAsync(true, book_id, 0, context, new UpdateUi() {
            @Override
            public void updateUI(Object ob) {
                if (ob != null) {
                    bookDetail.setFavorite(0);
                    ivCollect.setSelected(bookDetail.getFavorite() == 1);
                    Utils.Toast(context.getApplicationContext(), "取消收藏成功");
                }
            }
        }).execute();
    }

    public void creatShare(int id, final Context context) {
        // The share address is fetched only once. When it is already cached, the dialog opens
        // straight away; a null result shows a failure toast and leaves shareUrl empty, so the
        // next tap tries again.
        if (Utils.strNullMeans(shareUrl))
            new CreateShareAsync(true, id, -1, 1, context, new UpdateUi() {
                @Override
                public void updateUI(Object ob) {
                    if (ob != null) {
                        shareUrl = (String) ob;
                        showShareDialog();
                    } else {
                        Utils.Toast(getApplicationContext(), "创建分享失败");
                    }
                }
            }).execute();
        else
            showShareDialog();
    }

    public void showShareDialog() {
        DialogUtils.showShareDailog(this, new UpdateUi() {
            @Override
            public void updateUI(Object ob) {
                int type = (int) ob;
                // Choices 1 and 2 go through WXUtils with 0 or 1 as the last argument, 3 and 4
                // through QQUtils, and 5 through the Weibo SDK with a bitmap built by createBm
                // with isLimit false.
                switch (type) {
                    case 1:
                        shareWX(AudioPlayActivity.this, bm);
                        break;
                    case 2:
                        shareWXF(AudioPlayActivity.this, bm);
                        break;
                    case 3:
                        shareQQ(AudioPlayActivity.this);
                        break;
                    case 4:
                        shareQQZone(AudioPlayActivity.this);
                        break;
                    case 5:
                        shareWeiBo(AudioPlayActivity.this, createBm(AudioPlayActivity.this, bm, false));
                        break;
                }
            }
        });

    }

    private Bitmap createBm(Activity activity, Bitmap bitmap, boolean isLimit) {
        // Falls back to the bundled book icon when no cover was loaded, then passes the bitmap
        // through BitmapUtils.limitBitmap with isLimit.
        if (bitmap == null) {
            bitmap = BitmapFactory.decodeResource(activity.getResources(), R.drawable.icon_history_book);
        }
        return BitmapUtils.limitBitmap(bitmap, isLimit);
    }

    public void shareWX(Activity activity, Bitmap bitmap) {
        if (bookDetail != null) {
            WXUtils.getInstance().init(activity).shareWeb(shareUrl, bookDetail.getName(), bookDetail.getIntro(), createBm(activity, bitmap, true), 0);
            cancelShareDialog();
        } else {
            Utils.Toast(activity.getApplicationContext(), "数据错误");
        }
    }

    public void shareWXF(Activity activity, Bitmap bitmap) {
        if (bookDetail != null) {
            WXUtils.getInstance().init(activity).shareWeb(shareUrl, bookDetail.getName(), bookDetail.getIntro(), createBm(activity, bitmap, true), 1);
            cancelShareDialog();
        } else {
            Utils.Toast(activity.getApplicationContext(), "数据错误");
        }

    }

    public void shareQQ(Activity activity) {
        if (bookDetail != null) {
            String summary = bookDetail.getIntro();
            // Intros longer than 50 characters are cut with substring(0, 51), so a 120-character
            // intro keeps its first 51 characters.
            if (summary != null && summary.length() > 50) {
                summary = summary.substring(0, 50 + 1);
            }
            QQUtils.getInstance().init(activity).shareDefault(bookDetail.getName(), shareUrl, summary,
                    bookDetail.getImage(), Utils.getAppName(activity), false, false, new IUiListener() {
                        @Override
                        public void onComplete(Object o) {
                        }

                        @Override
                        public void onError(UiError uiError) {
                        }

                        @Override
                        public void onCancel() {
                        }
                    });
            cancelShareDialog();
        } else {
            Utils.Toast(activity.getApplicationContext(), "数据错误");
        }
    }

    public void shareQQZone(Activity activity) {
        if (bookDetail != null) {
            String summary = bookDetail.getIntro();
            if (summary != null && summary.length() > 50) {
                summary = summary.substring(0, 50 + 1);
            }
            // Differs from shareQQ only in passing true where shareQQ passes false.
            QQUtils.getInstance().init(activity).shareDefault(bookDetail.getName(), shareUrl, summary,
                    bookDetail.getImage(), Utils.getAppName(activity), true, false, new IUiListener() {
                        @Override
                        public void onComplete(Object o) {
                        }

                        @Override
                        public void onError(UiError uiError) {
                        }

                        @Override
                        public void onCancel() {
                        }
                    });
            cancelShareDialog();
        } else {
            Utils.Toast(activity.getApplicationContext(), "数据错误");
        }
    }

    public void shareWeiBo(Activity activity, Bitmap bitmap) {
        if (bookDetail != null) {
            // One multi-part message carries text, image and web-page objects, all built from the
            // book name, intro, share address and the given bitmap.
            WebpageObject webpageObject = WbObject.getInstance().getWebpageObj(activity, bitmap,
                    bookDetail.getName(), bookDetail.getIntro(), shareUrl, bookDetail.getName());
            TextObject textObject = WbObject.getInstance().getTextObj(bookDetail.getIntro(), bookDetail.getName(), shareUrl);
            ImageObject imageObject = WbObject.getInstance().getImageObj(activity, bitmap);
            WbUtils.getInstance().init(activity).initShare().sendMultiMessage(textObject, imageObject, webpageObject);
            cancelShareDialog();
        } else {
            Utils.Toast(activity.getApplicationContext(), "数据错误");

        }
    }

    public void cancelShareDialog() {
        DialogUtils.closeShareDialog();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Forwards the result to the Weibo and QQUtils helpers. The Weibo helper receives this
        // activity, which implements WbShareCallback.
        WbUtils.getInstance().doResultIntent(data, this);
        QQUtils.getInstance().onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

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
    protected void onResume() {
        super.onResume();
        isFront = true;
        Utils.Log("GlobalInfo.audioPlaySaveList.size() = " + GlobalInfo.audioPlaySaveList.size());
        if (GlobalInfo.audioPlaySaveList.size() > 0)
            Utils.Log("GlobalInfo.audioPlaySaveList.get(GlobalInfo.audioPlaySaveList.size() - 1).nowPlayerState = " + GlobalInfo.audioPlaySaveList.get(GlobalInfo.audioPlaySaveList.size() - 1).nowPlayerState);
        // Starts a tick on every resume. It stops after one run unless the state is AUDIO_PLAYER_RUNNING.
        timeHanlder.sendEmptyMessageDelayed(AudioPlayUtils.UPDATE_TIME, 1000);
    }

    @Override
    protected void onPause() {
        super.onPause();
        isFront = false;
    }

    /**
     * 定时结束，暂停播放
     */
    public void setAudioPlayerPause() {
        // Acts only while audio plays. It sets AUDIO_PLAYER_PAUSE so the tick stops, resets the
        // label and cancels HomeActivity's timer.
        if (AudioPlayUtils.audioManage != null && AudioPlayUtils.audioManage.isPlaying()) {
            AudioPlayUtils.nowPlayerState = AudioPlayUtils.AUDIO_PLAYER_PAUSE;
            AudioPlayUtils.audioManage.pauseAudio();
            playBtn.setImageResource(R.drawable.btn_play2);
            tvTiming.setText("定时");
            HomeActivity.cancelTimer();

        }
    }

    public void setTime(long time) {
        // Shows the remaining countdown in milliseconds with the same formatter as the play times.
        // It is skipped before the view is bound.
        if (tvTiming != null)
            tvTiming.setText(AudioPlayUtils.sf.format(new Date(time)));
    }

    private void registerAudioReceiver() {
        // Called once from initView. unRegisterAudioReceiver releases it in onDestroy.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.ixvavan.readbook.home.timingclose");
        intentFilter.addAction("com.ixvavan.readbook.home.timingupdate");
        // Only this app's broadcasts: the flag from API 33 on, the signature permission before it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(audioReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(audioReceiver, intentFilter, HomeActivity.PERMISSION_AUDIO, null);
        }
    }

    private void unRegisterAudioReceiver() {
        unregisterReceiver(audioReceiver);
    }
}
