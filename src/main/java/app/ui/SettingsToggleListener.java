/*
 * Reacts to option switches in OptionsFragment, with mode choosing which switch an instance
 * serves. Depending on mode it asks to apply a theme change and restart, warns about settings that
 * conflict with audio output or the visualizer, saves the remote-control vibration flag, or keeps
 * the only-video and without-video boxes from being checked together. Every branch reads or writes
 * state on the one fragment passed in.
 */
package app.ui;

import android.widget.CompoundButton;

import app.model.Tagged;

public final class SettingsToggleListener implements CompoundButton.OnCheckedChangeListener {
    /**
     * Fixed per instance: 0 theme, 1 spatial-audio warning, 2 visualizer warning, 3 vibration
     * preference, 4 unchecks the without-video box, and any other value unchecks the only-video
     * box.
     */
    public final int mode;
    public final OptionsFragment fragment;

    public SettingsToggleListener(OptionsFragment fragment, int mode) {
        this.mode = mode;
        this.fragment = fragment;
    }

    @Override
    public final void onCheckedChanged(CompoundButton v, boolean isChecked) {
        switch (mode) {
            case 0: {
                OptionsFragment frag = fragment;
                // the flag suppresses the dialog for one programmatic change
                if (frag.skipNextThemeDialog) {
                    frag.skipNextThemeDialog = false;
                    return;
                } else {
                    // The new checked state goes both to the OK listener and to the dismiss
                    // listener, and a dismiss listener fires on every dismissal, including after
                    // OK or Cancel.
                    android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(frag.getActivity());

                    builder.setTitle(com.media.library.R.string.apply_and_restart)
                            .setCancelable(true)
                            .setPositiveButton(
                                    frag.getResources().getString(com.media.library.R.string.ok),
                                    new ThemeRestartListener(frag, isChecked))
                            .setNegativeButton(
                                    frag.getResources().getString(com.media.library.R.string.cancel),
                                    DismissClickListener3.DISMISS_4);
                    android.app.AlertDialog dialog = builder.create();
                    dialog.setOnDismissListener(new ThemeDismissListener(frag, isChecked));
                    dialog.show();
                    return;
                }
            }
            case 1: {
                OptionsFragment frag = fragment;

                int i = OptionsFragment.MAX_PLAYER_TYPE;

                frag.getClass();

                // Only a warning: the switch stays checked and nothing is saved here.
                if (isChecked && frag.openSlEsCheckBox.isChecked()) {
                    android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(frag.getActivity());

                    builder.setMessage(com.media.library.R.string.warning_spatial_audio)
                            .setCancelable(true)
                            .setNegativeButton(
                                    frag.getResources().getString(com.media.library.R.string.ok),
                                    DismissClickListener.DISMISS_4);
                    builder.create().show();
                }
                return;
            }
            case 2: {
                OptionsFragment frag = fragment;

                int i = OptionsFragment.MAX_PLAYER_TYPE;

                frag.getClass();

                if (isChecked && frag.options.isVisualizer()) {
                    // Event 38 is posted on the default EventBus before the message appears, so it
                    // is delivered whether or not the user reads the dialog.
                    Tagged message = new Tagged(38, null);
                    org.greenrobot.eventbus.EventBus.getDefault().post(message);

                    android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(frag.getActivity());

                    builder.setMessage(com.media.library.R.string.this_setting_not_compatible_visualizer)
                            .setCancelable(true)
                            .setNegativeButton(
                                    frag.getResources().getString(com.media.library.R.string.ok),
                                    DismissClickListener2.KIND_4);
                    builder.create().show();
                }

                return;
            }
            case 3: {
                BaseFragment frag = fragment;

                int i = OptionsFragment.MAX_PLAYER_TYPE;

                // A fresh editor is taken from prefs on each change, and commit writes
                // synchronously, so the value is stored before this callback returns.
                frag.prefsEditor = frag.prefs.edit();
                frag.prefsEditor.putBoolean("remote_control_vibrate", isChecked);

                frag.prefsEditor.commit();
                return;
            }
            case 4: {
                OptionsFragment frag = fragment;
                int i = OptionsFragment.MAX_PLAYER_TYPE;
                frag.getClass();

                // Only checking clears the other box and unchecking leaves it alone, so through
                // this path the two boxes are never both checked.
                if (isChecked) {
                    frag.withoutVideoCheckBox.setChecked(false);
                }

                return;
            }
            default: {
                OptionsFragment frag = fragment;
                int i = OptionsFragment.MAX_PLAYER_TYPE;
                frag.getClass();

                // Mirror of mode 4 with the two boxes swapped.
                if (isChecked) {
                    frag.onlyVideoCheckBox.setChecked(false);
                }

                return;
            }
        }
    }
}
