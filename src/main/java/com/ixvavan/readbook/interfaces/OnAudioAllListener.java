/*
 * Merges seven IjkPlayer IMediaPlayer listener interfaces into one type and adds downError, which
 * takes an error string.
 */
package com.ixvavan.readbook.interfaces;

import tv.danmaku.ijk.media.player.IMediaPlayer;

public interface OnAudioAllListener extends IMediaPlayer.OnCompletionListener,
        IMediaPlayer.OnSeekCompleteListener, IMediaPlayer.OnBufferingUpdateListener,
        IMediaPlayer.OnErrorListener, IMediaPlayer.OnInfoListener, IMediaPlayer.OnTimedTextListener,
        IMediaPlayer.OnPreparedListener{
    void downError(String error);
}
