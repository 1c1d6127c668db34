/*
 * Handles the two buttons of the blocklist dialog. The download button starts a background fetch
 * and shows an indeterminate progress alert; any other type just dismisses the owner's dialog. On
 * the download path the thread is stored in owner.fetchThread before it starts. The alert's Cancel
 * button and its dismiss listener are both built on the owner, and their handlers clear that
 * field. The work itself is a DispatchTask given both the owner and the alert.
 */
package app.download;

import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;

import app.task.DispatchTask;
import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

import com.media.library.R;

public final class BlocklistButtonListener implements View.OnClickListener {
    public final BlockListDialog owner;
    // 0: download button, otherwise: close button
    public final int type;

    public BlocklistButtonListener (BlockListDialog owner, int type) {
        this.owner = owner;
        this.type = type;
    }

    @Override
    public final void onClick (View v) {
        DisplayMetrics metrics;
        final BlockListDialog owner;

        // Any value other than 0 falls into the default branch and closes the dialog.
        switch (type) {
            case 0: {
                owner = this.owner;

                // Shows a progress dialog and downloads the blocklists on a daemon thread
                if (owner.getActivity() != null) {
                    // When getActivity() is null the fragment is not attached, so the click is
                    // dropped without any effect.
                    metrics = new DisplayMetrics();
                    // Density converts dp to pixels below: at density 2.0 the 3 dp stroke becomes
                    // 6 px and the 30 dp top margin 60 px; the int cast truncates, so density 1.5
                    // gives a 4 px stroke.
                    owner.getActivity().getWindow().getWindowManager().getDefaultDisplay().getMetrics(metrics);

                    AlertDialog.Builder builder = new AlertDialog
                        .Builder(owner.getActivity(), R.style.Theme_AppCompat_Dialog);
                    builder.setTitle(com.media.library.R.string.downloading_ip_blocklists_dots);

                    final SmoothProgressBar progressBar = new SmoothProgressBar(owner.getActivity(), null);
                    progressBar.setIndeterminate(true);
                    progressBar.setSmoothProgressDrawableColors(
                        owner.getResources().getIntArray(com.media.library.R.array.colors));
                    progressBar.setInterpolator(new AccelerateInterpolator());
                    progressBar.setSmoothProgressDrawableSectionsCount(7);
                    progressBar.setSmoothProgressDrawableSpeed(1.3F);
                    progressBar.setSmoothProgressDrawableSeparatorLength(10);
                    progressBar.setSmoothProgressDrawableStrokeWidth((int) (3F * metrics.density));
                    final LinearLayout linearLayout = new LinearLayout(owner.getActivity());
                    // The height equals the stroke width so the bar is not clipped.
                    final android.widget.LinearLayout.LayoutParams layoutParams = new android.widget.LinearLayout.LayoutParams(android.widget.LinearLayout.LayoutParams.MATCH_PARENT, (int) (3F * metrics.density));
                    layoutParams.leftMargin = owner.getResources().getDimensionPixelSize(com.media.library.R.dimen.big_margin);
                    layoutParams.rightMargin = owner.getResources().getDimensionPixelSize(com.media.library.R.dimen.big_margin);
                    layoutParams.topMargin = (int) (30F * metrics.density);
                    progressBar.setLayoutParams(layoutParams);
                    linearLayout.addView(progressBar);

                    builder.setView(linearLayout);
                    // Cancel clears owner.fetchThread and dismisses; the dismiss listener clears
                    // it again for any other way the alert closes.
                    builder.setNegativeButton(owner.getResources().getString(com.media.library.R.string.cancel), new DialogClickListener(owner));

                    final DialogDismissListener listener = new DialogDismissListener(owner);
                    builder.setOnDismissListener(listener);

                    final AlertDialog alert = builder.create();

                    BlockListDialog dialog = owner;
                    Runnable runnable = new DispatchTask(owner, alert);

                    // The field is set before start() so the cancel and dismiss handlers can find
                    // the current thread.
                    dialog.fetchThread = new Thread(runnable);
                    // A daemon thread does not keep the JVM alive if the fetch is still running
                    // when the process ends.
                    owner.fetchThread.setDaemon(true);
                    // The thread starts before alert.show(), so the task may begin running before
                    // the alert is visible.
                    owner.fetchThread.start();
                    alert.show();
                }

                break;
            }

            default: {
                owner = this.owner;
                // getDialog() is the BlockListDialog's own dialog, not the progress alert.
                owner.getDialog().dismiss();
            }
        }
    }
}
