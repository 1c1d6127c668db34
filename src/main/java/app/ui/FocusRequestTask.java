/*
 * Moves focus to the owner's torrentList. All four branches, default included, make the same call,
 * so run has the same effect for any kind.
 */
package app.ui;

public final class FocusRequestTask implements Runnable {
    public final int kind;
    public final TorrentsManagementFragment owner;

    public FocusRequestTask(TorrentsManagementFragment owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                owner.torrentList.requestFocus();

                return;
            case 1:
                owner.torrentList.requestFocus();

                return;
            case 2:
                owner.torrentList.requestFocus();

                return;
            default:
                owner.torrentList.requestFocus();

                return;
        }
    }
}
