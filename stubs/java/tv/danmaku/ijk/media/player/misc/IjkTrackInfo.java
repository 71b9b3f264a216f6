// Stand-in for ijkplayer's IjkTrackInfo (not served): one track of the stream, read from
// android.media.MediaPlayer's TrackInfo (the track types are the same: 1 video, 2 audio, 3 timed text).
package tv.danmaku.ijk.media.player.misc;

import android.media.MediaPlayer;

public class IjkTrackInfo {

    private final MediaPlayer.TrackInfo info;

    public IjkTrackInfo(MediaPlayer.TrackInfo info) {
        this.info = info;
    }

    public int getTrackType() {
        return info.getTrackType();
    }

    public String getLanguage() {
        return info.getLanguage();
    }

    public String getInfoInline() {
        return info.toString();
    }
}
