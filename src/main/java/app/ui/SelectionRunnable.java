/*
 * Runnable that, when run, calls setSelection with the stored position on the target
 * PlayerFragment's selectionView. The mode value picks a switch branch, but modes 0, 1 and any
 * other value each end in the same call, so the result is the same for every mode.
 */
package app.ui;

public final class SelectionRunnable implements Runnable {
    public final int mode;
    public final PlayerFragment target;
    public final int position;

    public SelectionRunnable(PlayerFragment target, int position, int mode) {
        this.mode = mode;
        this.target = target;
        this.position = position;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0: {
                PlayerFragment fragment = target;
                int index = position;

                fragment.selectionView.setSelection(index);
                return;
            }
            case 1: {
                PlayerFragment fragment = target;
                int index = position;

                fragment.selectionView.setSelection(index);
                return;
            }
        }
        PlayerFragment fragment = target;
        int index = position;

        fragment.selectionView.setSelection(index);
    }
}
