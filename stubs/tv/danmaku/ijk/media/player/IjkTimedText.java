// Stand-in for ijkplayer's tv.danmaku.ijk.media.player.IjkTimedText (a subtitle line handed to
// OnTimedTextListener), which no registry serves. Audio books carry no subtitles, so the stand-in
// player never makes one.
package tv.danmaku.ijk.media.player;

public final class IjkTimedText {
    private final String text;

    public IjkTimedText(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
