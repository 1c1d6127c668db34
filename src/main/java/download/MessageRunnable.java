/*
 * Carries out one outcome of a DownloadTask, picked by an integer action code. Codes 0 and 1 show
 * an authentication toast and report a result through the session's listener. Code 2 hands the
 * session's loaded data to the request's source, and codes 3 to 6 each show a fixed toast. Any
 * other code posts a tagged chunk request on the default EventBus.
 */
package download;

import android.content.Context;
import android.widget.Toast;

import com.media.library.R;

import app.model.ChunkRequest;
import app.model.Tagged;
import org.greenrobot.eventbus.EventBus;

public final class MessageRunnable implements Runnable {

    public final DownloadTask session;
    /**
     * Picks the branch in run; any value outside 0 to 6 falls through to the EventBus post.
     */
    public final int action;

    public MessageRunnable(DownloadTask session, int action) {
        this.action = action;
        this.session = session;
    }

    @Override
    public final void run() {
        switch (action) {
            case 0:
                Context context = session.ctx;
                Toast.makeText(context, context.getResources().getString(R.string.ok_auth), Toast.LENGTH_SHORT).show();
                // Status 1 marks success, while the failure branch reports 2 with a null secret
                // and null numbers.
                session.listener.onMegaSecretResult(session.credentials.secret, session.credentials.numbers, 1);
                break;
            case 1:
                String message = session.credentials.errorMessage;
                // Falls back to the generic auth error string when the credentials carry no
                // message of their own.
                if (message == null)
                    message = session.ctx.getResources().getString(R.string.error_auth);
                Toast.makeText(session.ctx, message, Toast.LENGTH_SHORT).show();
                session.listener.onMegaSecretResult(null, null, 2);
                break;
            case 2:
                // The two middle arguments are always null, and the URL and priority come from the
                // same request object.
                session.rdt.source.onLoaded(session.fileData, null, null, session.nodes, session.rdt.getUrl(), session.rdt.priority);
                break;
            case 3:
                Context context1 = session.ctx;
                Toast.makeText(context1, context1.getResources().getString(R.string.downloading_error), Toast.LENGTH_LONG).show();
                break;
            case 4:
                Context context2 = session.ctx;
                Toast.makeText(context2, context2.getResources().getString(R.string.connecting_error), Toast.LENGTH_LONG).show();
                break;
            case 5:
                Context context3 = session.ctx;
                Toast.makeText(context3, context3.getResources().getString(R.string.file_not_exists), Toast.LENGTH_LONG).show();
                break;
            case 6:
                Context context4 = session.ctx;
                Toast.makeText(context4, context4.getResources().getString(R.string.file_exist), Toast.LENGTH_SHORT).show();
                break;
            default:
                try {
                    // Any exception from building or posting the event is printed and swallowed,
                    // so run still returns normally.
                    EventBus.getDefault().post(new Tagged(25, new ChunkRequest(session.rdt.getUrl(), session.silent)));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }
}
