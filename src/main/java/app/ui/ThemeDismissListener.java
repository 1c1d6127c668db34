package app.ui;

import android.content.DialogInterface;

/**
 * On dismiss, the dark theme checkbox is set to the opposite of darkTheme. skipNextThemeDialog is
 * set first, before that change reaches any listener.
 */
public final class ThemeDismissListener implements DialogInterface.OnDismissListener {
    public final OptionsFragment settings;
    public final boolean darkTheme;

    public ThemeDismissListener(OptionsFragment settings, boolean darkTheme) {
        this.settings = settings;
        this.darkTheme = darkTheme;
    }

    @Override
    public final void onDismiss(DialogInterface dialogInterface) {
        OptionsFragment settings = this.settings;
        boolean darkTheme = this.darkTheme;

        settings.skipNextThemeDialog = true;
        settings.darkThemeCheckBox.setChecked(!darkTheme);
    }
}
