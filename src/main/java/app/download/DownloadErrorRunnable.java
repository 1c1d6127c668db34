/*
 * Shows a short toast that appends result.key to the list-download error text; both type values
 * give the same message. The owner must be attached when this runs, because getActivity() supplies
 * the toast's context.
 */
package app.download;

import android.widget.Toast;

import com.media.library.R;

import app.model.NamedFlag;

public final class DownloadErrorRunnable implements Runnable {
    public final NamedFlag result;
    public final BlockListDialog owner;
    public final int type;

    public DownloadErrorRunnable (BlockListDialog owner, NamedFlag result, int type) {
        this.type = type;
        this.owner = owner;
        this.result = result;
    }

    @Override
    public final void run () {
        switch (type) {
            case 0: {
                Toast.makeText(owner.getActivity(), owner.getString(R.string.error_downloading_list_colon) + result.key, Toast.LENGTH_SHORT).show();
                break;
            }

            default: {
                Toast.makeText(owner.getActivity(), owner.getString(R.string.error_downloading_list_colon) + result.key, Toast.LENGTH_SHORT).show();
                break;
            }
        }
    }
}
