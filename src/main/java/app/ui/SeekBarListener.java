/*
 * Sends command 16 with the bar's position to the remote control fragment only when the touch
 * ends. A whole drag therefore produces one command instead of one per progress step.
 */
package app.ui;

import android.widget.SeekBar;

public class SeekBarListener implements SeekBar.OnSeekBarChangeListener {
    public final RemoteControlFragment fragment;

    public SeekBarListener(RemoteControlFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        fragment.sendCommand(16, seekBar.getProgress());
    }
}
