/*
 * Runnable that moves focus to the owner's recycler view; kind 0, kind 1 and every other kind make
 * the same requestFocus call.
 */
package app.ui;

public final class FocusRunnable implements Runnable {
    public final int kind;
    public final SharedPlaylistsFragment owner;

    public FocusRunnable(SharedPlaylistsFragment owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }


    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                this.owner.recyclerView.requestFocus();
                break;
            case 1:
                this.owner.recyclerView.requestFocus();
                break;
            default:
                this.owner.recyclerView.requestFocus();
                break;
        }
    }
}
