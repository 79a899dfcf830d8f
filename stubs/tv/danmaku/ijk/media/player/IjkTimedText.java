// Stand-in for ijkplayer's tv.danmaku.ijk.media.player.IjkTimedText (a subtitle line handed to
// OnTimedTextListener), which no registry serves. The app uses it only as a parameter type; audio books
// carry no subtitles, so the stand-in player never makes one.
package tv.danmaku.ijk.media.player;

public final class IjkTimedText {
}
