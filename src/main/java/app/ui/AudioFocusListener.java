/*
 * Reacts to system audio focus changes for a PlayerFragment. Any of the three loss codes pauses a
 * video that is playing and records this in pausedByFocusLoss. A later gain resumes only while
 * that flag is set, by posting a PlaybackTask one second later.
 */
package app.ui;

import android.media.AudioManager;
import android.os.Handler;

// Pauses playback on focus loss and resumes it shortly after focus comes back.
public final class AudioFocusListener implements AudioManager.OnAudioFocusChangeListener {

    public final PlayerFragment owner;

    public AudioFocusListener(PlayerFragment param) {
        this.owner = param;
    }

    @Override
    public final void onAudioFocusChange(int focusChange) {
        PlayerFragment param = owner;
        if ((focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT || focusChange == AudioManager.AUDIOFOCUS_LOSS || focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK) && param.videoView.isPlaying()) {
            // The flag is set before pausing, so a gain undoes only pauses started here.
            param.pausedByFocusLoss = true;
            param.pausePlayback(false);
        } else if (focusChange == AudioManager.AUDIOFOCUS_GAIN && param.pausedByFocusLoss) {
            param.pausedByFocusLoss = false;
            // The flag is cleared first, so a second gain posts no second task. The Handler is
            // bound to the calling thread's looper.
            new Handler().postDelayed(new PlaybackTask(param, 29), 1000);
        }
    }
}
