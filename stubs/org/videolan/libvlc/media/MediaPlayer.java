// Stand-in for libVLC's org.videolan.libvlc.media.MediaPlayer: only its OnSeekCompleteListener type
// is used (by VlcPlayer).
package org.videolan.libvlc.media;

public class MediaPlayer {
    public interface OnSeekCompleteListener {
        void onSeekComplete(MediaPlayer mediaPlayer);
    }
}
