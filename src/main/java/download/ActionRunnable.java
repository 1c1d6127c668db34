/*
 * Each instance holds the finished thread and one code, and run reads owner.task, data, files,
 * context and silent only when it executes. The owner must therefore have these set before the
 * runnable is posted.
 */
package download;

import android.widget.Toast;

import com.media.library.R;

import org.greenrobot.eventbus.EventBus;
import app.model.ChunkRequest;
import app.model.RemoteItem;
import app.model.Tagged;

/**
 * Result of the FTP DownloadThread, run on the main looper: 0 hands the read file or the listing
 * to the request's source, 1 to 4 show a toast, and any other code posts event 25 for the saved
 * file.
 */
public final class ActionRunnable implements Runnable {
    public final DownloadThread owner;
    public final int action;

    public ActionRunnable(DownloadThread owner, int action) {
        this.owner = owner;
        this.action = action;
    }

    @Override
    public final void run() {
        switch (action) {
            case 0:
                RemoteItem request = owner.task;
                // The two null arguments fill listener slots that the FTP path does not use. The
                // url and priority are read back from the request, so the source can match the
                // reply to what it asked for.
                request.source.onLoaded(owner.data, owner.files, null, null, request.getUrl(), request.priority);
                break;
            case 1:
                Toast.makeText(owner.context, owner.context.getResources().getString(R.string.downloading_error), Toast.LENGTH_LONG).show();
                break;
            case 2:
                Toast.makeText(owner.context, owner.context.getResources().getString(R.string.connecting_error), Toast.LENGTH_LONG).show();
                break;
            case 3:
                Toast.makeText(owner.context, owner.context.getResources().getString(R.string.file_not_exists), Toast.LENGTH_LONG).show();
                break;
            case 4:
                // Only the "file exists" notice uses the short duration; the three error toasts
                // stay longer.
                Toast.makeText(owner.context, owner.context.getResources().getString(R.string.file_exist), Toast.LENGTH_SHORT).show();
                break;
            default:
                // The exception is printed and swallowed, so a failing post cannot throw out of
                // the main looper.
                try {
                    EventBus.getDefault().post(new Tagged(25, new ChunkRequest(owner.task.getUrl(), owner.silent)));
                } catch (Exception e) {
                    e.printStackTrace();
                }
        }
    }
}
