/*
 * Maps an integer type code to one action built from the owning download thread's fields. Code 0
 * hands the owner's bytes, URL and priority to the request's source. Codes 1 to 5 show a toast
 * from string resources. Any other code posts a Tagged event carrying a ChunkRequest on the
 * default EventBus. Owner fields are read when run executes, not when the object is built.
 */
package download;

import android.widget.Toast;

import com.media.library.R;

import org.greenrobot.eventbus.EventBus;
import app.model.ChunkRequest;
import app.model.Tagged;

/**
 * Result callback for HttpDownloadThread, chosen by type. Toast.makeText needs a thread with a
 * Looper, so run this through a main-looper Handler.
 */
public final class DownloadMessenger implements Runnable {
    /**
     * Selects the branch in run; any value outside 0 to 5 falls to the EventBus case.
     */
    public final int type;
    public final HttpDownloadThread owner;
    public DownloadMessenger(HttpDownloadThread owner, int type) {
        super();
        this.type = type;
        this.owner = owner;
    }

    @Override
    public final void run() {
        switch (type) {
            case 0:
                owner.request.source.onLoaded(owner.data, null, null, null, owner.request.getUrl(), owner.request.priority);
                break;
            case 1:
                // Codes 3 and 5 show the same connecting-error text, and code 4 is the only one
                // shown with the short duration.
                Toast.makeText(owner.context, owner.context.getResources().getString(R.string.downloading_error), Toast.LENGTH_LONG).show();
                break;
            case 2:
                Toast.makeText(owner.context, owner.context.getResources().getString(R.string.file_not_exists), Toast.LENGTH_LONG).show();
                break;
            case 3:
                Toast.makeText(owner.context, owner.context.getResources().getString(R.string.connecting_error), Toast.LENGTH_LONG).show();
                break;
            case 4:
                Toast.makeText(owner.context, owner.context.getResources().getString(R.string.file_exist), Toast.LENGTH_SHORT).show();
                break;
            case 5:
                Toast.makeText(owner.context, owner.context.getResources().getString(R.string.connecting_error), Toast.LENGTH_LONG).show();
                break;
            default:
                try {
                    // Id 35 is used when the owner's nameChanged is set and also carries
                    // urlFileName; otherwise id 25 carries only the URL and the silent flag. No
                    // exception from building or posting the event escapes run.
                    if (owner.nameChanged)
                        EventBus.getDefault().post(new Tagged(35, new ChunkRequest(owner.request.getUrl(), owner.urlFileName, owner.silent)));
                    else
                        EventBus.getDefault().post(new Tagged(25, new ChunkRequest(owner.request.getUrl(), owner.silent)));
                } catch (Exception ignored) {
                }
        }
    }
}
