/*
 * Runs a foreground media browser service that mirrors an external media session in a persistent
 * custom notification. onStartCommand receives the session token in an intent extra, publishes it
 * as the service's own token and builds a MediaControllerCompat with mediaCallback registered.
 * Metadata and playback-state changes then rewrite the RemoteViews layout and re-post the
 * notification under id 1 via startForeground. onCreate sets up the channel, builder and first
 * view, so the builder exists before any callback uses it. onGetRoot launches MainActivity in the
 * background while no controller exists, and grants a browse root only to the app's own package.
 */
package com.media.library.services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.text.TextUtils;
import android.widget.RemoteViews;

import java.util.List;

import androidx.media.MediaBrowserServiceCompat;

import com.media.library.R;
import com.media.library.activities.MainActivity;
import androidx.core.app.NotificationCompat;

public class PlayerService extends MediaBrowserServiceCompat
{
    /**
     * Created in onStartCommand from the token passed in the intent; it stays null until then,
     * which onGetRoot and onDestroy both check.
     */
    public MediaControllerCompat mediaController;
    /**
     * Replaced on every updateNotification call, while the paused and playing states only swap the
     * play icon on the current instance.
     */
    public RemoteViews notificationView;
    public NotificationManager notificationManager;
    public NotificationCompat.Builder notificationBuilder;
    /**
     * Album art now shown; it is recycled before being replaced or cleared, so at most one decoded
     * cover is held.
     */
    public Bitmap coverBitmap;

    /**
     * Guards the one-time notification setup in onCreate.
     */
    public boolean initialized = false;

    @Override
    public BrowserRoot onGetRoot(String clientPackageName, int clientUid, Bundle rootHints)
    {
        // No controller means no token has arrived through onStartCommand yet, so MainActivity is
        // launched with the "start_in_background" action; a cancelled PendingIntent is ignored.
        if (mediaController == null)
        {
            Intent startIntent = new Intent(getApplicationContext(), MainActivity.class);
            startIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startIntent.setAction("start_in_background");
            PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, startIntent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            try
            {
                pendingIntent.send();
            }
            catch (PendingIntent.CanceledException ignore)
            {
            }
        }

        // Only clients from this same package get a root named after the app; any other caller
        // gets null, which refuses the connection.
        if (TextUtils.equals(clientPackageName, getPackageName()))
        {
            return new BrowserRoot(getString(R.string.app_name), null);
        }
        return null;
    }

    @Override
    public void onLoadChildren(String parentId, Result<List<MediaBrowserCompat.MediaItem>> result)
    {
        // No browsable items are offered; every parent id yields a null result.
        result.sendResult(null);
    }

    /**
     * Builds a fresh RemoteViews, so the play button shows the layout's default icon until the
     * next paused or playing state, then re-posts the notification.
     */
    public void updateNotification(String title, String imageUri)
    {
        notificationView = new RemoteViews(getApplicationContext().getPackageName(), R.layout.notification);
        setButtonIntents(notificationView);
        notificationView.setTextViewText(R.id.tvTitle, title);
        // A non-null uri replaces the cover: the old bitmap is recycled first, then the file is
        // decoded, and any throwable leaves the cover null.
        if (imageUri != null)
        {
            if (coverBitmap != null)
            {
                coverBitmap.recycle();
            }
            try
            {
                coverBitmap = BitmapFactory.decodeFile(imageUri);
            }
            catch (Throwable error)
            {
                coverBitmap = null;
            }
            notificationView.setImageViewBitmap(R.id.ivCover, coverBitmap);
        } else if (coverBitmap != null)
        {
            // With no uri, the image view is cleared and the previous bitmap released.
            notificationView.setImageViewBitmap(R.id.ivCover, null);
            coverBitmap.recycle();
            coverBitmap = null;
        }
        notificationBuilder.setContentTitle(title);

        Notification notification = notificationBuilder.build();
        // The custom layout is used as the expanded view, and FLAG_NO_CLEAR keeps the user from
        // clearing it.
        notification.bigContentView = notificationView;
        notification.flags |= Notification.FLAG_NO_CLEAR;

        // Uses the same id 1 as onCreate and the state callback, so each call replaces the single
        // notification rather than adding one.
        startForeground(1, notification);
    }

    private void setButtonIntents(RemoteViews views)
    {
        Context context = getApplicationContext();
        // Every button uses request code 0, but each intent has its own action or target, so the
        // PendingIntents stay distinct.
        int flags = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
        views.setOnClickPendingIntent(R.id.ibShowApp, PendingIntent.getActivity(context, 0, new Intent(context, MainActivity.class), PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        // Transport buttons send their action strings to the Notifications service rather than to
        // the session directly.
        views.setOnClickPendingIntent(R.id.ibPreviousTrack, PendingIntent.getService(context, 0, new Intent(context, Notifications.class).setAction("ML_PREV"), flags));
        views.setOnClickPendingIntent(R.id.ibNextTrack, PendingIntent.getService(context, 0, new Intent(context, Notifications.class).setAction("ML_NEXT"), flags));
        views.setOnClickPendingIntent(R.id.ibPlay, PendingIntent.getService(context, 0, new Intent(context, Notifications.class).setAction("ML_PLAY_PAUSE"), flags));
        views.setOnClickPendingIntent(R.id.ibClose, PendingIntent.getService(context, 0, new Intent(context, Notifications.class).setAction("ML_EXIT"), flags));
    }

    /**
     * Registered on mediaController in onStartCommand and unregistered in onDestroy.
     */
    public final MediaControllerCompat.Callback mediaCallback = new MediaControllerCompat.Callback()
    {
        @Override
        public void onMetadataChanged(MediaMetadataCompat metadata)
        {
            // Example: artist "A" and title "B" give the title "A - B"; a missing key appears as
            // "null" through string concatenation.
            updateNotification(metadata.getString(MediaMetadataCompat.METADATA_KEY_ARTIST) + " - " + metadata.getString(MediaMetadataCompat.METADATA_KEY_TITLE), metadata.getString(MediaMetadataCompat.METADATA_KEY_ALBUM_ART_URI));
        }

        @Override
        public void onPlaybackStateChanged(PlaybackStateCompat state)
        {
            // Paused and playing only swap the play icon on the current view and re-post it; none,
            // skipping and error rebuild the view with a status text and no cover; any other state
            // leaves the notification unchanged.
            switch (state.getState())
            {
                case PlaybackStateCompat.STATE_NONE:
                    updateNotification(getResources().getString(R.string.app_name), null);
                    break;
                case PlaybackStateCompat.STATE_PAUSED:
                    notificationView.setImageViewResource(R.id.ibPlay, R.drawable.play);
                    Notification notification = notificationBuilder.build();
                    notification.bigContentView = notificationView;
                    notification.flags = notification.flags | Notification.FLAG_NO_CLEAR;
                    startForeground(1, notification);
                    break;
                case PlaybackStateCompat.STATE_PLAYING:
                    notificationView.setImageViewResource(R.id.ibPlay, R.drawable.pause);
                    Notification n = notificationBuilder.build();
                    n.bigContentView = notificationView;
                    n.flags = n.flags | Notification.FLAG_NO_CLEAR;
                    startForeground(1, n);
                    break;
                case PlaybackStateCompat.STATE_SKIPPING_TO_NEXT:
                    updateNotification(getResources().getString(R.string.skip), null);
                    break;
                case PlaybackStateCompat.STATE_ERROR:
                    updateNotification(getResources().getString(R.string.skip_error), null);
                    break;
            }
        }
    };

    @Override
    public void onCreate()
    {
        super.onCreate();

        if (!initialized)
        {
            initialized = true;

            notificationView = new RemoteViews(getApplicationContext().getPackageName(), R.layout.notification);
            setButtonIntents(notificationView);

            // Notification channels exist only from Android O, and notificationManager is assigned
            // only on this path.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            {
                NotificationChannel notificationChannel = new NotificationChannel("777", getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW);
                notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
                notificationManager.createNotificationChannel(notificationChannel);
            }

            notificationBuilder = new NotificationCompat.Builder(getApplicationContext(), "777");
            notificationBuilder.setSmallIcon(R.drawable.ic_launcher);
            notificationBuilder.setContent(notificationView);
            notificationBuilder.setContentTitle(getResources().getString(R.string.app_name));
            notificationBuilder.setOngoing(true);
            notificationBuilder.setOnlyAlertOnce(true);
            notificationBuilder.setPriority(Notification.PRIORITY_HIGH);
            // Deferred behavior lets the system briefly delay showing the foreground notification.
            notificationBuilder.setForegroundServiceBehavior(NotificationCompat.FOREGROUND_SERVICE_DEFERRED);

            Notification notification = notificationBuilder.build();
            notification.bigContentView = notificationView;
            notification.flags |= Notification.FLAG_NO_CLEAR;

            // The service enters the foreground with the idle layout at once, before any session
            // token arrives.
            startForeground(1, notification);
        }
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();

        // A playing session is paused before the callback is removed, so playback does not
        // continue after the service ends.
        if (mediaController != null && mediaController.getPlaybackState().getState() == PlaybackStateCompat.STATE_PLAYING)
        {
            mediaController.getTransportControls().pause();
        }
        if (mediaController != null)
        {
            mediaController.unregisterCallback(mediaCallback);
        }

        // Removes the notification along with the foreground state; the channel is deleted only on
        // O and later, where onCreate created it.
        stopForeground(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            notificationManager.deleteNotificationChannel("777");
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        if (intent != null)
        {
            MediaSessionCompat.Token token = intent.getParcelableExtra("MEDIA_TOKEN");
            MediaSessionCompat.Token t = getSessionToken();

            // Session token is taken over only once
            if (t == null)
            {
                // The first start command must carry a token, or it throws; later commands skip
                // this block because the service already has one.
                if (token == null)
                {
                    throw new IllegalArgumentException("Session token may not be null.");
                }
                if (t != null)
                {
                    throw new IllegalStateException("The session token has already been set.");
                }
                setSessionToken(token);
            }

            // The controller is built only once; if construction fails, the exception is printed
            // and the next start command tries again.
            if (mediaController == null)
            {
                try
                {
                    mediaController = new MediaControllerCompat(getApplicationContext(), token);
                    mediaController.registerCallback(mediaCallback);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        }
        // Not recreated after the system kills it unless a new start intent arrives.
        return START_NOT_STICKY;
    }
}
