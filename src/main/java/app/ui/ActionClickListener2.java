/*
 * Handles a click in one of two ways chosen by mode: modes 0 and 1 remove a Site from a
 * SiteEditorFragment's list along with its row view, and any other mode moves an ImagePickerDialog
 * up one folder and refills its list. The three Object fields hold different types per mode and
 * onClick casts them back, so the mode must match the objects given; the picker constructor always
 * sets mode 2.
 */
package app.ui;

import android.view.View;
import android.widget.RelativeLayout;

import app.download.ImagePickerDialog;
import app.playlist.ImageSelectAdapter;

import com.media.library.models.Site;

final public class ActionClickListener2 implements View.OnClickListener {

    public final int mode;
    public final Object owner;
    public final Object target;
    public final Object view;

    public ActionClickListener2(ImagePickerDialog owner, RelativeLayout target, ImageSelectAdapter view) {
        this.mode = 2;
        this.owner = owner;
        this.target = target;
        this.view = view;
    }

    @Override
    public void onClick(View v) {
        if (mode != 0) {
            if (mode != 1) {
                ImagePickerDialog owner = (ImagePickerDialog)this.owner;
                RelativeLayout target = (RelativeLayout)this.target;
                ImageSelectAdapter adapter = (ImageSelectAdapter)this.view;
                // Cuts the path at its last slash, so "/sdcard/Music" becomes "/sdcard"; "/sdcard"
                // gives an empty string, which the next check turns into the root "/".
                owner.currentPath = owner.currentPath.substring(0, owner.currentPath.lastIndexOf("/"));
                if (owner.currentPath.equals("")) {
                    owner.currentPath = "/";
                }
                // Old entries are cleared before populateList runs for the new path, and the
                // adapter is notified only after that.
                owner.entries.clear();
                owner.populateList(owner.currentPath, target);
                adapter.notifyDataSetChanged();
            } else {
                SiteEditorFragment owner = (SiteEditorFragment)this.owner;
                Site target = (Site)this.target;
                View view = (View)this.view;
                owner.sites.remove(target);
                owner.listLayout.removeView(view);
                owner.listLayout.requestFocus();
            }
        } else {
            SiteEditorFragment owner = (SiteEditorFragment)this.owner;
            Site target = (Site)this.target;
            View view = (View)this.view;
            owner.sites.remove(target);
            owner.listLayout.removeView(view);
            owner.listLayout.requestFocus();
        }
    }

    public ActionClickListener2(SiteEditorFragment owner, Site target, View view, int mode) {
        this.mode = mode;
        this.owner = owner;
        this.target = target;
        this.view = view;
    }
}
