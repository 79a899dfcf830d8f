/*
 * Shared playback constants and static state: a time-update message code, player state codes 0 to
 * 6, an mm:ss time formatter, a global slot for the current AudioManage, and the current state,
 * which starts as running.
 */
package com.ixvavan.readbook.publics.util;

import java.text.SimpleDateFormat;

public class AudioPlayUtils {

    public final static int UPDATE_TIME = 0x1000;

    //正在播放
    public final static int AUDIO_PLAYER_RUNNING = 0;
    //暂停
    public final static int AUDIO_PLAYER_PAUSE = 1;
    //停止
    public final static int AUDIO_PLAYER_STOP = 2;
    //错误
    public final static int AUDIO_PLAYER_ERROR = 3;
    //缓冲更新
    public final static int AUDIO_BUFFER_UPDATE = 4;
    //继续播放下一个
    public final static int AUDIO_PLAYER_NEXT = 5;
    //更新显示播放进度
    public final static int AUDIO_SHOW_LIST_PROGRESS = 6;


    public static SimpleDateFormat sf = new SimpleDateFormat("mm:ss");
    // 当前AudioManage
    public static AudioManage audioManage = null;

    public static int nowPlayerState = AUDIO_PLAYER_RUNNING;
}
