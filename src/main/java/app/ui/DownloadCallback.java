package app.ui;

import android.net.Uri;

/**
 * Told by the range downloads of a streamed item (MediaSource.metadata) when its cache file can't
 * be written, and when the whole file is in the cache under its own name.
 */
public interface DownloadCallback {
    void onFailure();

    void onFinished(Uri uri);
}
