/*
 * Click handler for HiddenPlaylistsFragment. Kind 0 drops every selected entry from the fragment's
 * items and saves the remaining names as a Base64-serialized list under "hidden_playlists". It
 * then redraws the list. Any other kind pops the back stack.
 */
package app.ui;

import android.view.View;

import app.model.LabeledPair;
import app.util.GeneralUtils;

import java.util.ArrayList;
import java.util.Iterator;

public final class HiddenPlaylistsClickListener implements View.OnClickListener {
    public final int kind;
    public final HiddenPlaylistsFragment owner;

    public HiddenPlaylistsClickListener(HiddenPlaylistsFragment owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }


    @Override
    public final void onClick(View view) {
        int action = this.kind;
        HiddenPlaylistsFragment t = this.owner;
        switch (action) {
            case 0:
                HiddenPlaylistsFragment HiddenPlaylistsFragment = t;
                // A null list means nothing is removed, saved or redrawn.
                if (HiddenPlaylistsFragment.items != null) {
                    Iterator<LabeledPair> iter = HiddenPlaylistsFragment.items.iterator();
                    // Removing through the iterator avoids the ConcurrentModificationException
                    // that removing from the list inside a for-each loop would throw.
                    while (iter.hasNext()) {
                        if (iter.next().selected) {
                            iter.remove();
                        }
                    }
                    HiddenPlaylistsFragment.prefsEditor = HiddenPlaylistsFragment.prefs.edit();
                    // The full remaining list replaces the stored value; e.g. A selected with B
                    // and C unselected saves [B, C].
                    ArrayList<String> names = new ArrayList<String>();
                    Iterator<LabeledPair> it = HiddenPlaylistsFragment.items.iterator();
                    while (it.hasNext()) {
                        names.add(it.next().name);
                    }
                    HiddenPlaylistsFragment.prefsEditor.putString("hidden_playlists", GeneralUtils.serializeToBase64(names));
                    // commit writes synchronously, so the preference is updated before the list is
                    // redrawn.
                    HiddenPlaylistsFragment.prefsEditor.commit();
                    HiddenPlaylistsFragment.recyclerView.getAdapter().notifyDataSetChanged();
                    break;
                }
                break;
            default:
                t.getParentFragmentManager().popBackStack();
                break;
        }
    }
}
