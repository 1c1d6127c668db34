/*
 * Checks a cache settings number field when it loses focus and puts back a default if its text is
 * not an int: mode 0 covers the max file size field (1600), mode 1 the cache size field (10000),
 * and any other mode the cache count field (1000).
 */
package app.ui;

import android.view.View;

final public class NumberFieldFocusListener implements View.OnFocusChangeListener {

    public final int mode;
    public final CacheSettingsFragment owner;

    public NumberFieldFocusListener(CacheSettingsFragment owner, int mode) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        CacheSettingsFragment owner = this.owner;

        switch (mode) {
            case 0:
                if (!hasFocus) {
                    // The parsed value is discarded and only the exception matters; it is thrown
                    // for empty text or for numbers past the int range such as 3000000000, while
                    // negative numbers pass.
                    try {
                        Integer.parseInt(owner.maxFileSizeEdit.getText().toString());
                    } catch (NumberFormatException e) {
                        owner.maxFileSizeEdit.setText(String.valueOf(1600));
                    }
                }
                return;
            case 1:
                if (!hasFocus) {
                    try {
                        Integer.parseInt(owner.sizeCacheEdit.getText().toString());
                    } catch (NumberFormatException e) {
                        owner.sizeCacheEdit.setText(String.valueOf(10000));
                    }
                }
                return;
            default:
                if (!hasFocus) {
                    try {
                        Integer.parseInt(owner.numCacheEdit.getText().toString());
                    } catch (NumberFormatException e) {
                        owner.numCacheEdit.setText(String.valueOf(1000));
                    }
                }
                return;
        }
    }
}
