/*
 * Routes one click to an OptionsFragment operation chosen by the integer code fixed at
 * construction. Codes 2 and 1 hide the keyboard and push a settings or site-editor fragment onto
 * the R.id.main container with a back-stack entry. Code 0 fills the site selector with the
 * fragment's current sites and opens its drop-down, and any other code only hides the keyboard.
 */
package app.ui;

import android.view.View;
import android.widget.ArrayAdapter;

import androidx.fragment.app.FragmentManager;

import com.media.library.R;

public final class TabClickListener implements View.OnClickListener {
    public final OptionsFragment owner;
    public final int action;

    public TabClickListener(OptionsFragment optionsFragment, int action) {
        this.action = action;
        this.owner = optionsFragment;
    }

    @Override
    public final void onClick(View view) {
        switch (this.action) {
            case 2: {
                OptionsFragment optionsFragment = this.owner;
                optionsFragment.hideKeyboard();
                // Clearing focus from the site selector before the new screen covers it keeps the
                // auto-complete view from holding focus or its drop-down underneath.
                optionsFragment.siteSelectView.clearFocus();
                String name = RemoteSettingsFragment.class.getName();
                FragmentManager fragmentManager = optionsFragment.getParentFragmentManager();
                androidx.fragment.app.FragmentTransaction transaction = fragmentManager.beginTransaction();
                // add() is used rather than replace(), so the options fragment stays in the
                // container under the new one; the class name serves as the tag and as the
                // back-stack name, which lets the entry be found or popped by that name.
                transaction.add(R.id.main, new RemoteSettingsFragment(), name);
                transaction.addToBackStack(name);
                transaction.commit();
                return;
            }
            case 1: {
                OptionsFragment optionsFragment = this.owner;
                optionsFragment.hideKeyboard();
                String name = SiteEditorFragment.class.getName();
                FragmentManager fragmentManager = optionsFragment.getParentFragmentManager();
                androidx.fragment.app.FragmentTransaction transaction = fragmentManager.beginTransaction();
                // This mirrors the code-2 branch, but it does not clear focus from the site
                // selector first.
                transaction.add(R.id.main, new SiteEditorFragment(), name);
                transaction.addToBackStack(name);
                transaction.commit();
                return;
            }
            case 0: {
                OptionsFragment optionsFragment = this.owner;
                // When menuVisible is false the click is ignored, and no adapter is built or
                // shown.
                if (optionsFragment.menuVisible) {
                    // A new adapter is built on every click from the sites collection, so the
                    // drop-down shows whatever that collection holds at click time.
                    optionsFragment.siteSelectView
                            .setAdapter(new ArrayAdapter<>(optionsFragment.getActivity(), android.R.layout.simple_list_item_1, optionsFragment.sites));

                    optionsFragment.siteSelectView.showDropDown();
                    return;
                }
                return;
            }
            default: {
                // The owner is held here as its BaseFragment supertype, and only hideKeyboard is
                // called on it.
                BaseFragment baseFragment = this.owner;
                baseFragment.hideKeyboard();
            }
        }
    }
}
