/*
 * Defers a toast until run, which reads the Context from the target and picks the text by kind.
 * Kind 0 shows the given message or, when that is null, text built from the lastfm and error_auth
 * strings. Kind 1 shows the exception's message.
 */
package download;

import android.widget.Toast;

import com.hierynomus.mssmb2.SMBApiException;
import com.media.library.R;

/**
 * The constructor sets kind: 0 for a ScrobbleThread target with a String, 1 for an SmbTask with an
 * SMBApiException. Any kind other than 0 is cast to SmbTask.
 */
public final class ToastTask implements Runnable {
	public final int kind;
	public final Object target;
	public final Object payload;
	
	public ToastTask(ScrobbleThread target, String payload) {
		kind = 0;
		this.target = target;
		this.payload = payload;
	}

	public ToastTask(SmbDownloadThread target, SMBApiException payload) {
		kind = 1;
		this.target = target;
		this.payload = payload;
	}

	@Override
	public final void run() {
		switch (kind) {
			case 0:
				final ScrobbleThread target0 = (ScrobbleThread) target;
				final String payload0 = (String) payload;
				Toast.makeText(target0.context, payload0 == null ?
						target0.context.getResources().getString(R.string.lastfm) + ": " + target0.context.getResources().getString(R.string.error_auth)
						: payload0,
						Toast.LENGTH_SHORT).show();
				// Called after every kind 0 toast, whether the message was supplied or built as
				// the fallback.
				target0.listener.onSecretChanged(null, 2);
				break;
			default:
				final SmbDownloadThread target1 = (SmbDownloadThread) target;
				final SMBApiException payload1 = (SMBApiException) payload;
				// Shown for the long duration, unlike the kind 0 toast.
				Toast.makeText(target1.context, payload1.getMessage(), Toast.LENGTH_LONG).show();
				break;
		}
	}
}
