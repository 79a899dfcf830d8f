/*
 * Downloads remote audio into a cache folder on external storage and plays it through a single
 * IjkMediaPlayer owned by a lazily created singleton. startPlayerUrl names the cache file by
 * Base64-encoding the URL. If no non-empty file exists, it downloads on a three-thread pool and
 * then plays; otherwise it plays the cached file at once. The url field holds the latest request,
 * so a download that ends after a newer request does not start playback. startPlaying releases any
 * old player, builds a fresh one, attaches one listener for every callback and prepares
 * asynchronously.
 */
package com.ixvavan.readbook.publics.util;

import android.os.Build;
import android.os.Environment;

import com.ixvavan.readbook.interfaces.OnAudioAllListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import tv.danmaku.ijk.media.player.IjkMediaPlayer;

public class AudioManage {

    /**
     * Null until startPlaying creates it and again after stopPlaying releases it, so each playback
     * gets a new player instance.
     */
    private IjkMediaPlayer mPlayer;

    /**
     * Read once when the class loads; every cached audio file sits directly in this directory, the
     * app's own folder on external storage (apps cannot write the system's download cache).
     */
    private static String AUDIO_FILE_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/azhong/cache";

    private static AudioManage instance;
    /**
     * Latest URL given to startPlayerUrl; download tasks compare it by reference with their own
     * URL to detect that a newer request replaced them.
     */
    private String url=null;

    private AudioManage() {

    }

    /**
     * Created on the first request whose file is not cached; three threads, so up to three
     * downloads run at once.
     */
    private ExecutorService audioThreadPool=null;

    /**
     * Double-checked lazy creation on the class lock; after exit() clears instance, the next call
     * builds a new manager.
     */
    public static AudioManage getInstance() {
        if (instance == null) {
            synchronized (AudioManage.class) {
                if (instance == null) {
                    instance = new AudioManage();
                }
            }
        }
        return instance;
    }

    // 是否存在播放器
    public boolean isPlayerExistence() {
        return mPlayer != null;
    }

    // 是否正在播放
    public boolean isPlaying() {
        return isPlayerExistence() ? mPlayer.isPlaying() : false;
    }

    /**
     * Requires mPlayer to be non-null, which startPlaying ensures by calling initPlayer first; one
     * object receives all six callback kinds.
     */
    public void setOnAudioAllListener(OnAudioAllListener listener){
        mPlayer.setOnCompletionListener(listener);
        mPlayer.setOnInfoListener(listener);
        mPlayer.setOnBufferingUpdateListener(listener);
        mPlayer.setOnErrorListener(listener);
        mPlayer.setOnPreparedListener(listener);
        mPlayer.setOnSeekCompleteListener(listener);
    }

    // 设置是否循环播放
    public void isLooping(boolean isLooping) {
        if(mPlayer != null){
            mPlayer.setLooping(isLooping);
        }

    }

    public void startPlayerUrl(final String url,final OnAudioAllListener listener){
        // Removes this URL's cached file and releases the current player before the new request is
        // recorded.
        stopPlaying(url);
        this.url=url;
        // For a null or empty URL the player is already stopped and url is recorded, so nothing
        // plays.
        if (Utils.strNullMeans(url)){
            return;
        }
       // The same URL always maps to the same file name, which stopPlaying(String) relies on to
       // find the file to delete.
       final String audioFileName= Base64.encode(url.getBytes());
        final File file= new File(AUDIO_FILE_PATH, audioFileName);
        // A missing or zero-length file counts as not cached.
        if (file==null || !file.exists() || file.length()<=0){
            if (audioThreadPool==null){
                audioThreadPool=Executors.newFixedThreadPool(3);
            }
            audioThreadPool.execute(new Runnable() {
                @Override
                public void run() {
                    // A queued task whose URL was replaced before it ran skips the network
                    // entirely.
                    if (AudioManage.this.url==url){
                        if (downAudioFile(url,audioFileName)){
                            // Playback then starts on the pool thread, unless a later request
                            // replaced url during the download; startPlaying is synchronized
                            // against other starts and releases.
                            if (AudioManage.this.url==url) {
                                startPlaying(file.getAbsolutePath(),listener);
                            }
                        }else {
                            if (listener!=null){
                                // The listener gets the encoded file name, not the URL.
                                listener.downError(audioFileName);
                            }
                        }
                    }
                }
            });
        }else {
            // A cached file starts on the caller's thread with no pool involved.
            startPlaying(file.getAbsolutePath(),listener);
        }
    }

    //下载指定URL的音频
    private boolean downAudioFile( String url,String audioFileName) {
        // True only if saveFile produced an existing non-empty file; any exception from connecting
        // or reading is printed and yields false.
        boolean downloaded=false;
        try {
            URL realUrl = new URL(url);
            // 打开和URL之间的连接
            URLConnection conn = realUrl.openConnection();
            // 设置通用的请求属性
            conn.setRequestProperty("accept", "*/*");
            conn.setRequestProperty("connection", "Keep-Alive");
            // 建立实际的连接
            conn.connect();
            File file=saveFile(conn.getInputStream(),AUDIO_FILE_PATH,audioFileName);
            if (file!=null && file.exists() && file.length()>0){
                downloaded=true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return downloaded;
    }


    /***
     * 播放本地音频
     *
     * @param src
     *            缓冲后的本地路径
     */
    public synchronized void startPlaying(String src,OnAudioAllListener listener) {
        // Because the old player is released here, initPlayer always builds a new one below; the
        // listener is set before prepareAsync, so its prepared callback can reach it.
        if (mPlayer != null) {
            stopPlaying();
        }
        initPlayer();
        setOnAudioAllListener(listener);
        try {
            mPlayer.setDataSource(src);
            // Returns at once; readiness is reported through the listener, and a failing data
            // source is only printed, leaving the player unprepared.
            mPlayer.prepareAsync();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 暂停
    public  void pauseAudio() {
        try {
            if (mPlayer != null && mPlayer.isPlaying()) {
                mPlayer.pause();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 继续播放
    public  void startAudio() {
        try {
            if (mPlayer != null && !mPlayer.isPlaying()) {
                mPlayer.start();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 准备播放
    public void prepare() {
        try {
            if (mPlayer != null) {
                mPlayer.prepareAsync();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 设置进度
    public void seekTo(int msec) {
        if (mPlayer != null) {
            mPlayer.seekTo(msec);
        }
    }

    // 获取当前时间
    public int getCurrentPosition() {
        // The player's long position is narrowed to int; 0 when no player exists.
        return mPlayer != null ? (int) mPlayer.getCurrentPosition() : 0;
    }

    // 获取总时间
    public int getDuration() {
        return mPlayer != null ? (int) mPlayer.getDuration() : 0;
    }

    // 初始化播放器
    private  void initPlayer() {
        // Double-checked creation on the class lock; from startPlaying the player is always null
        // here, so a new one is made.
        if (mPlayer == null) {
            synchronized (AudioManage.class) {
                if (mPlayer == null) {
                    mPlayer = new IjkMediaPlayer();
                }
            }
        }
    }


    /**
     * 停止播放mPlayer并将其资源释放。Synchronized like startPlaying, so a release cannot null the
     * player while a pool thread is setting it up.
     */
    private synchronized void stopPlaying() {
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
        }
    }

    public void stopPlaying(String url) {
        if (!Utils.strNullMeans(url)){
            // Uses the same naming as startPlayerUrl, so it removes exactly the file cached for
            // this URL.
            String audioFileName=Base64.encode(url.getBytes());
            final File file= new File(AUDIO_FILE_PATH, audioFileName);
            if (file.exists()){
                file.delete();
            }
        }
        stopPlaying();
    }

    /**
     * Stops playback, deletes the current URL's cached file, and drops the pool reference and the
     * singleton.
     */
    public void exit() {
        stopPlaying(url);
        audioThreadPool=null;
        instance = null;
    }

    /**
     * 将输入流保存为文件; null when the stream fails part way, and the partial file is deleted.
     */
    public static File saveFile(InputStream is, String filePath, String fileName) {
        // Null stream, path or name gives null without creating anything.
        if (is == null || Utils.strNullMeans(filePath)
                || Utils.strNullMeans(fileName)) {
            return null;
        }
        File file = new File(filePath, fileName);
        if (!file.getParentFile().exists()) {
            // Creates the cache directory on the first save.
            file.getParentFile().mkdirs();
        }
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file);
            // Copies in 8 KB chunks until read returns -1.
            byte[] buf = new byte[8192];
            int len;
            while ((len = is.read(buf)) != -1) {
                fos.write(buf, 0, len);
                // 刷新
                fos.flush();
            }
        } catch (Exception e) {
            e.printStackTrace();
            file.delete();
            file = null;
        } finally {
            // Both streams are closed whether or not the copy failed.
            try {
                if (fos != null) {
                    fos.close();
                }
                if (is != null) {
                    is.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return file;
    }

    public void changeplayerSpeed(float speed){
        // Only from API 23 upward; below that the call does nothing.
        if(Build.VERSION.SDK_INT >=Build.VERSION_CODES.M){
            try {
                // Both branches set the speed; a player that was not playing is also paused
                // afterwards. With no player the call throws inside the try and is only printed.
                if(mPlayer.isPlaying()){
                    mPlayer.setSpeed(speed);
                }else {
                    mPlayer.setSpeed(speed);
                    mPlayer.pause();
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }


}
