/*
 * Passes a select-all checkbox state to every entry of one of two lists, then refreshes the
 * adapter showing that list. The constructor used fixes type, and type decides how dialog and list
 * are cast back. Recommendation pairs get their enabled flag set; torrent files are selected or
 * deselected.
 */
package app.download;

import android.widget.BaseAdapter;
import android.widget.CompoundButton;

import app.model.StringPair;
import app.playlist.RecommendationsAdapter;
import app.playlist.ResourceIds;

public final class CheckAllListener implements CompoundButton.OnCheckedChangeListener {
    /**
     * Both fields are held as Object and cast in onCheckedChanged; each constructor pairs a fixed
     * type with its own argument classes, so the casts match.
     */
    public final Object dialog;
    public final Object list;
    // 0: recommendations dialog, 1: torrent dialog
    public final int type;

    public CheckAllListener (AddRecommendationsDialog dialog, RecommendationsAdapter list) {
        this.type = 0;
        this.dialog = dialog;
        this.list = list;
    }

    public CheckAllListener (OpenTorrentDialog dialog, ResourceIds list) {
        this.type = 1;
        this.dialog = dialog;
        this.list = list;
    }

    @Override
    public final void onCheckedChanged (CompoundButton buttonView, boolean isChecked) {
        BaseAdapter adapter;

        switch (type) {
            case 0: {
                adapter = ((RecommendationsAdapter) list);

                for (StringPair pair : ((AddRecommendationsDialog) dialog).items) {
                    pair.enabled = isChecked;
                }

                // The adapter has to be told, or visible rows keep showing the old flags until
                // they are rebound.
                adapter.notifyDataSetChanged();
                break;
            }

            default: {
                adapter = ((ResourceIds) list);

                // Walks every file index from 0 to size minus 1; an empty file list changes
                // nothing but still refreshes the adapter.
                for (int index = 0; index < ((OpenTorrentDialog) dialog).torrent.files.size(); index++) {
                    ((OpenTorrentDialog) dialog).torrent.files.get(index).setSelected(isChecked);
                }

                adapter.notifyDataSetChanged();
                break;
            }
        }
    }
}
