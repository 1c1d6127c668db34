/*
 * Runnable that starts one playlist entry through the fragment's playTrack. It passes the track's
 * local URL, the fragment's current playbackIndex, the autoPlay flag and an end time taken from
 * the playlist item.
 */
package app.ui;

import com.media.library.models.PlaylistItem;

import app.model.MediaSource;

public final class PlaylistSeekTask implements Runnable {
    public final PlayerFragment fragment;
    public final MediaSource track;
    public final boolean autoPlay;
    public final PlaylistItem playlistItem;

    public PlaylistSeekTask(PlayerFragment fragment, MediaSource track, boolean autoPlay, PlaylistItem playlistItem) {
        this.fragment = fragment;
        this.track = track;
        this.autoPlay = autoPlay;
        this.playlistItem = playlistItem;
    }

    @Override
    public final void run() {
        PlayerFragment fragment = this.fragment;
        MediaSource track = this.track;
        boolean autoPlay = this.autoPlay;
        PlaylistItem playlistItem = this.playlistItem;
        int duration = 0;

        int requestCode = PlayerFragment.PLAYER_REQUEST_CODE;

        String url = track.localUrl;
        // The position comes from the fragment's current playbackIndex, not from the playlist
        // item.
        int position = fragment.playbackIndex;

        // A positive duration gives an end time of start plus duration, e.g. start 60 and duration
        // 30 pass 90; otherwise 0 is passed.
        if (playlistItem.getDuration() > 0) {
            duration = playlistItem.getStartTime() + playlistItem.getDuration();
        }

        fragment.playTrack(url, position, autoPlay, duration);
    }
}
