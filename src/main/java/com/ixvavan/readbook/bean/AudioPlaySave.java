/*
 * Plain holder of saved audio playback state for one book, with no logic of its own.
 */
package com.ixvavan.readbook.bean;

public class AudioPlaySave {
    public int type;
    //播放进度/时间
    public int playTime;
    //当前播放状态
    public int nowPlayerState;
    //书籍ID
    public String bookId;
    //连接地址
    public String audioUrl;
}
