package app.ui;

import android.view.View;

import androidx.fragment.app.BackStackRecord;
import androidx.fragment.app.FragmentManager;

import com.media.library.R;

/**
 * Click handler for SearchFragment views. Action 0 opens the file dialog, and every other action
 * value falls through to the default branch.
 */
public final class NavigationClickListener implements View.OnClickListener {
    public final int action;
    public final SearchFragment owner;

    public NavigationClickListener(SearchFragment owner, int action) {
        this.action = action;
        this.owner = owner;
    }

    @Override
    public final void onClick(View view) {
        switch (this.action) {
            case 0:
                SearchFragment fragment = this.owner;
                FileDialogFragment fileDialog = new FileDialogFragment(fragment.headerText, fragment.torrentListener, fragment.editableTorrents);
                String name = FileDialogFragment.class.getName();
                FragmentManager manager = fragment.s();
                BackStackRecord transaction = new BackStackRecord(manager);
                // The dialog's class name is used both as the fragment tag and as the back stack
                // entry name, so the two stay matched.
                transaction.doAddOp(R.id.main, fileDialog, name, 1);
                transaction.addToBackStack(name);
                transaction.e();
                return;
            default:
                this.owner.s().W();
                return;
        }
    }
}
