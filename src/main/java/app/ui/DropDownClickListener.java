package app.ui;

import android.view.View;

public final class DropDownClickListener implements View.OnClickListener {
    public final int action;
    public final CacheSettingsFragment fragment;

    public DropDownClickListener(CacheSettingsFragment fragment, int action) {
        this.action = action;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        switch (action) {
            case 0:
                // The folder list is reloaded and the drop-down shown only while the page is visible;
                // otherwise the click does nothing.
                if (fragment.visibleToUser) {
                    fragment.loadCacheFolders();
                    fragment.cacheFolderEdit.showDropDown();
                }
                break;
            default:
                fragment.hideKeyboard();
                break;
        }
    }
}
