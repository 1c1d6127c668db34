package com.media.library.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.media.MediaMetadata;
import android.media.session.MediaController;
import android.media.session.PlaybackState;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.media.library.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

/**
 * The background service mirrors the main screen's media session: a start intent hands it the
 * session token ("MEDIA_TOKEN"), and the title of the item the session plays shows in its
 * foreground notification.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayerServiceTest {

    @Test
    public void notificationShowsTheTitleOfThePlayingItem() {
        Context context = RuntimeEnvironment.getApplication();
        MediaSessionCompat session = new MediaSessionCompat(context, "test");
        session.setActive(true);
        PlaybackStateCompat playing = new PlaybackStateCompat.Builder().setState(PlaybackStateCompat.STATE_PLAYING, 0, 1f).build();
        session.setPlaybackState(playing);

        Intent start = new Intent(context, PlayerService.class);
        start.putExtra("MEDIA_TOKEN", session.getSessionToken());
        ServiceController<PlayerService> services = Robolectric.buildService(PlayerService.class, start).create().startCommand(0, 1);
        PlayerService service = services.get();
        assertNotNull(service.mediaController);

        MediaMetadataCompat metadata = new MediaMetadataCompat.Builder()
                .putString(MediaMetadataCompat.METADATA_KEY_ARTIST, "Band")
                .putString(MediaMetadataCompat.METADATA_KEY_TITLE, "Song")
                .build();
        session.setMetadata(metadata);
        // The host's part: Robolectric has no system session service to hand the session's
        // metadata on to its controllers, so the controller is told as that service would.
        MediaController controller = (MediaController) service.mediaController.getMediaController();
        shadowOf(controller).setPlaybackState((PlaybackState) playing.getPlaybackState());
        shadowOf(controller).executeOnMetadataChanged((MediaMetadata) metadata.getMediaMetadata());
        ShadowLooper.idleMainLooper();

        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertNotNull(notification);
        View view = notification.bigContentView.apply(context, new FrameLayout(context));
        assertEquals("Band - Song", ((TextView) view.findViewById(R.id.tvTitle)).getText().toString());
        // the rebuilt notification's buttons still reach the player
        view.findViewById(R.id.ibNextTrack).performClick();
        assertEquals("ML_NEXT", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getAction());

        services.destroy();
        session.release();
    }
}
