/*
 * Saves the chosen dark_theme value and restarts the app so the new theme is applied. It writes
 * the preference, schedules MainActivity through AlarmManager about three seconds later, and then
 * finishes the current activity.
 */
package app.ui;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.media.library.activities.MainActivity;

public final class ThemeRestartListener implements DialogInterface.OnClickListener {
    public final OptionsFragment context;
    public final boolean darkTheme;

    public ThemeRestartListener(OptionsFragment context, boolean darkTheme) {
        this.context = context;
        this.darkTheme = darkTheme;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        OptionsFragment context = this.context;
        boolean darkTheme = this.darkTheme;
        int maxPlayerType = OptionsFragment.MAX_PLAYER_TYPE;

        context.prefsEditor = context.prefs.edit();
        context.prefsEditor.putBoolean("dark_theme", darkTheme);
        // commit writes synchronously, so the value is stored before the activity finishes.
        context.prefsEditor.commit();

        Intent mainActivity = new Intent(context.getActivity(), MainActivity.class);
        // FLAG_CANCEL_CURRENT cancels any earlier pending intent with request code 123456, so only
        // the newest one stays valid.
        PendingIntent mainActivityPendingIntent = PendingIntent
                .getActivity(context.getActivity(), 123456, mainActivity, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        AlarmManager alarm = (AlarmManager) context.getActivity().getSystemService(Context.ALARM_SERVICE);

        // RTC uses wall-clock time and does not wake the device; the relaunch fires after the
        // current activity is gone.
        alarm.set(AlarmManager.RTC, System.currentTimeMillis() + 3000, mainActivityPendingIntent);
        context.getActivity().finish();
    }
}
