package app.ui;

import android.content.Context;

/**
 * The screen's audio service (an android.media.AudioManager): the remote volume steps read and set
 * the music stream through it.
 */
public final class AudioHelper {
    public final Object manager;

    public AudioHelper(Context context) {
        this.manager = context.getSystemService(Context.AUDIO_SERVICE);
    }
}
