// Stand-in for ijkplayer's tv.danmaku.ijk.media.player.IMediaPlayer (bilibili ijkplayer-java), which no
// registry serves: the listener interfaces the app's OnAudioAllListener bundles and the info/error codes.
package tv.danmaku.ijk.media.player;

/**
 * Only constants and listeners are declared here; the real IMediaPlayer also declares the player
 * methods, such as start, pause and setDataSource.
 */
public interface IMediaPlayer {
    int MEDIA_INFO_BUFFERING_START = 701;
    int MEDIA_INFO_BUFFERING_END = 702;
    int MEDIA_ERROR_UNKNOWN = 1;
    int MEDIA_ERROR_IO = -1004;

    interface OnPreparedListener {
        void onPrepared(IMediaPlayer mp);
    }

    interface OnCompletionListener {
        void onCompletion(IMediaPlayer mp);
    }

    interface OnBufferingUpdateListener {
        void onBufferingUpdate(IMediaPlayer mp, int percent);
    }

    interface OnSeekCompleteListener {
        void onSeekComplete(IMediaPlayer mp);
    }

    interface OnErrorListener {
        boolean onError(IMediaPlayer mp, int what, int extra);
    }

    interface OnInfoListener {
        boolean onInfo(IMediaPlayer mp, int what, int extra);
    }

    interface OnTimedTextListener {
        void onTimedText(IMediaPlayer mp, IjkTimedText text);
    }
}
