package com.media.library.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import org.greenrobot.eventbus.EventBus;

import app.model.Tagged;

/**
 * Receives the buttons of the app's notifications and hands each on as an event:
 * ML_PREV 2, ML_NEXT 3, ML_PLAY_PAUSE 5 and ML_EXIT 6 go to the player screen (ML_EXIT also stops
 * the background PlayerService); ML_STOP_TORRENT_GENERATE 9 and ML_STOP_TORRENT_UPDATE 10 carry
 * the job's "numNotif" and make that torrent job cancel itself; ML_STOP_DOWNLOAD 12 carries the
 * download's "numNotif", which the download threads compare with their own id to stop.
 */
public class Notifications extends Service
{
    @Override
    public IBinder onBind(Intent intent)
    {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        if (intent != null && intent.getAction() != null)
        {
            int numNotif = intent.getIntExtra("numNotif", -1);
            switch (intent.getAction())
            {
                case "ML_PREV":
                    EventBus.getDefault().post(new Tagged(2, null));
                    break;
                case "ML_NEXT":
                    EventBus.getDefault().post(new Tagged(3, null));
                    break;
                case "ML_PLAY_PAUSE":
                    EventBus.getDefault().post(new Tagged(5, null));
                    break;
                case "ML_EXIT":
                    EventBus.getDefault().post(new Tagged(6, null));
                    stopService(new Intent(getApplicationContext(), PlayerService.class));
                    break;
                case "ML_STOP_TORRENT_GENERATE":
                    EventBus.getDefault().post(new Tagged(9, numNotif));
                    break;
                case "ML_STOP_TORRENT_UPDATE":
                    EventBus.getDefault().post(new Tagged(10, numNotif));
                    break;
                case "ML_STOP_DOWNLOAD":
                    EventBus.getDefault().post(new Tagged(12, numNotif));
                    break;
            }
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }
}
