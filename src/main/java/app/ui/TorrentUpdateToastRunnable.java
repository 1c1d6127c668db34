/*
 * Shows one short toast, chosen by a kind number fixed at construction, on the activity of the
 * fragment reached through the holder's fragment field. The constructor stores the holder and
 * kind; run then picks the string resource for that kind. Each branch first checks that the
 * fragment still has an activity, since Toast.makeText needs a context. Kinds with no case of
 * their own drop out of the switch into the fallback toast at the end.
 */
package app.ui;

import android.widget.Toast;
import app.ui.PlayerFragment.PlaylistCallback;

import com.media.library.R;

/**
 * Shows a short toast chosen by kind on the holder's fragment. Kinds 0 to 7 each map to a message,
 * and any other kind falls back to files_not_found.
 */
public final class TorrentUpdateToastRunnable implements Runnable {
    /**
     * Must not be null: run reads holder.fragment with no check, so a null holder throws
     * NullPointerException when the toast is due.
     */
    public final PlaylistCallback holder;
    /**
     * Being final, kind never changes after construction, so one instance always shows the same
     * message.
     */
    public final int kind;

    /**
     * The holder is stored the same way for every kind.
     */
    public TorrentUpdateToastRunnable(PlaylistCallback holder, int kind) {
        // Because holder is final, each path assigns it exactly once; the case branch returns
        // right after its assignment, so the last assignment runs only for kinds outside 0 to 7.
        this.kind = kind;
        switch (kind) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
                this.holder = holder;
                return;
        }
        this.holder = holder;
    }

    @Override
    public final void run() {
        // The toast is skipped whenever getActivity() returns null. Kinds 0 and 1 show the same message.
        switch (kind) {
            // For example, new TorrentUpdateToastRunnable(h, 0).run() shows files_not_found when
            // h.fragment is attached to an activity.
            case 0: {
                PlaylistCallback torrentFragment = holder;

                // Fragment.getActivity() returns null once the fragment is detached, so there
                // would be no context for Toast.makeText.
                if (torrentFragment.fragment.getActivity() != null) {
                    Toast.makeText(
                            torrentFragment.fragment.getActivity(),
                            R.string.files_not_found,
                            Toast.LENGTH_SHORT
                    ).show();
                }
                // Each case returns so control does not fall out of the switch into the fallback
                // toast; without it kind 0 would show files_not_found twice.
                return;
            }
            case 1: {
                PlaylistCallback torrentFragment = holder;

                if (torrentFragment.fragment.getActivity() != null) {
                    Toast.makeText(
                            torrentFragment.fragment.getActivity(),
                            R.string.files_not_found,
                            Toast.LENGTH_SHORT
                    ).show();
                }
                return;
            }
            // Kind 2 reports the torrent as incorrect.
            case 2: {
                PlaylistCallback torrentFragment = holder;

                if (torrentFragment.fragment.getActivity() != null) {
                    Toast.makeText(
                            torrentFragment.fragment.getActivity(),
                            R.string.incorrect_torrent,
                            Toast.LENGTH_SHORT
                    ).show();
                }
                return;
            }
            // Kind 3 reports a file write error.
            case 3: {
                PlaylistCallback torrentFragment = holder;

                if (torrentFragment.fragment.getActivity() != null) {
                    Toast.makeText(
                            torrentFragment.fragment.getActivity(),
                            R.string.error_writing_file,
                            Toast.LENGTH_SHORT
                    ).show();
                }
                return;
            }
            // Kind 4 is the only success message among the kinds.
            case 4: {
                PlaylistCallback torrentFragment = holder;

                if (torrentFragment.fragment.getActivity() != null) {
                    Toast.makeText(
                            torrentFragment.fragment.getActivity(),
                            R.string.torrent_updated_successfully,
                            Toast.LENGTH_SHORT
                    ).show();
                }
                return;
            }
            // Kind 5 reports a rename failure.
            case 5: {
                PlaylistCallback torrentFragment = holder;

                if (torrentFragment.fragment.getActivity() != null) {
                    Toast.makeText(
                            torrentFragment.fragment.getActivity(),
                            R.string.file_renaming_error,
                            Toast.LENGTH_SHORT
                    ).show();
                }
                return;
            }
            // Kind 6 reports that no changes were found.
            case 6: {
                PlaylistCallback torrentFragment = holder;

                if (torrentFragment.fragment.getActivity() != null) {
                    Toast.makeText(
                            torrentFragment.fragment.getActivity(),
                            R.string.no_changes_found,
                            Toast.LENGTH_SHORT
                    ).show();
                }
                return;
            }
            // Kind 7 reports that the torrent file cannot be updated.
            case 7: {
                PlaylistCallback torrentFragment = holder;

                if (torrentFragment.fragment.getActivity() != null) {
                    Toast.makeText(
                            torrentFragment.fragment.getActivity(),
                            R.string.torrent_file_non_updateable,
                            Toast.LENGTH_SHORT
                    ).show();
                }
                return;
            }
        }
        // Reached only for kinds outside 0 to 7.
        PlaylistCallback torrentFragment = holder;

        // For example, kind 8 or -1 ends up here and shows files_not_found, the same text as kinds
        // 0 and 1.
        if (torrentFragment.fragment.getActivity() != null) {
            Toast.makeText(
                    torrentFragment.fragment.getActivity(),
                    R.string.files_not_found,
                    Toast.LENGTH_SHORT
            ).show();
        }
    }
}
