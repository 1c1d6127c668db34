/*
 * Runs one of two UI updates for a BlockListDialog. Type 0 shows a long toast about a file write
 * error; any other type tells the owner's adapter that its data changed.
 */
package app.download;

import android.widget.Toast;

import com.media.library.R;

public final class UiUpdateRunnable implements Runnable {
    public final BlockListDialog owner;
    // 0: write error toast, otherwise: refresh the list
    public final int type;

    public UiUpdateRunnable (BlockListDialog owner, int type) {
        this.type = type;
        this.owner = owner;
    }

    @Override
    public final void run () {
        switch (type) {
            case 0: {
                Toast.makeText(owner.getActivity(), R.string.error_writing_file, Toast.LENGTH_LONG).show();
                break;
            }

            default: {
                // The owner's list is redrawn from whatever its adapter now holds.
                owner.adapter.notifyDataSetChanged();
            }
        }
    }
}
