/*
 * Handles a click on one of the player fragment's dialogs and chooses the action by kind. Kind 0
 * interrupts and forgets the owner's worker thread, kinds 1 and 2 remove the owner's torrent from
 * the session and drop the handle, and any other kind stops the owner's load task. Every branch
 * dismisses the dialog last.
 */
package app.ui;

import android.content.DialogInterface;

import tasks.StoppableTask;

public final class DialogClickListener implements DialogInterface.OnClickListener {
    public final PlayerFragment owner;
    /**
     * Fixed at construction and only read in onClick; values other than 0, 1 and 2 fall through to
     * the load-task branch.
     */
    public final int kind;

    public DialogClickListener(PlayerFragment owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (kind) {
            case 0: {
                if (owner.workerThread != null) {
                    owner.workerThread.interrupt();
                    // Cleared so a later click sees null and skips the interrupt.
                    owner.workerThread = null;
                }
                dialog.dismiss();
                break;
            }
            case 1: {
                if (owner.torrentHandle != null) {
                    if (owner.torrentHandle.isValid()) {
                        // The session is asked to remove the torrent only while the handle is
                        // still valid, but the handle is nulled either way.
                        owner.session.remove_torrent(owner.torrentHandle.swig());
                    }
                    owner.torrentHandle = null;
                }
                dialog.dismiss();
                break;
            }
            case 2: {
                if (owner.torrentHandle != null) {
                    if (owner.torrentHandle.isValid()) {
                        owner.session.remove_torrent(owner.torrentHandle.swig());
                    }
                    owner.torrentHandle = null;
                }
                dialog.dismiss();
                break;
            }
            default: {
                // The cast throws ClassCastException if the owner's loadTask is not a
                // PlayerFragment.LoadTask, and dereferencing it fails if it is null.
                StoppableTask task = (PlayerFragment.LoadTask) owner.loadTask;
                // The flag is cleared before the interrupt so the task sees it as stopped when the
                // interrupt wakes its thread.
                task.running = false;
                if (task.thread != null) {
                    task.thread.interrupt();
                }
                dialog.dismiss();
                break;
            }
        }
    }
}
