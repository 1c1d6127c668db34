/*
 * Runs the follow-up step for one of three worker objects, picked by the constructor used, which
 * fixes kind. For a CacheStreamer or a DownloadThread it posts a Tagged event with code 32 and the
 * relevant URL on the default EventBus. For a ScrobbleThread it shows a short ok_auth toast and
 * passes the thread's authData with result 1 to its callback.
 */
package app.proxy;

import android.content.Context;
import android.widget.Toast;

import com.media.library.R;

import org.greenrobot.eventbus.EventBus;
import app.model.Tagged;

import download.ScrobbleThread;

public final class DeferredAction implements Runnable {
    
    public final int kind;
    
    public final Object target;
    
    public DeferredAction(CacheStreamer target) {
        this.kind = 0;
        this.target = target;
    }
    
    public DeferredAction(DownloadThread target) {
        this.kind = 1;
        this.target = target;
    }

    public DeferredAction(ScrobbleThread target) {
        this.kind = 2;
        this.target = target;
    }
    
    @Override
    public final void run() {
        // Only the constructors set kind, to 0, 1 or 2. Kind 2 is handled by the default branch,
        // so its cast to ScrobbleThread matches what the third constructor stored.
        switch (this.kind) {
            default: {
                ScrobbleThread thread = (ScrobbleThread) this.target;
                Context context = thread.context;
                Toast.makeText(context, context.getResources().getString(R.string.ok_auth), Toast.LENGTH_SHORT).show();
                thread.callback.onLastSecretResult(thread.authData, 1);
                break;
            }
            case 0: {
                CacheStreamer streamer = (CacheStreamer) this.target;
                streamer.getClass();
                
                EventBus.getDefault().post(new Tagged(32, streamer.url));
                break;
            }
            case 1: {
                DownloadThread task = (DownloadThread) this.target;
                
                int ecode = DownloadThread.INITIAL_STATE;
                task.getClass();
                
                EventBus.getDefault().post(new Tagged(32, task.task.url));
                break;
            }
        }
    }
}
