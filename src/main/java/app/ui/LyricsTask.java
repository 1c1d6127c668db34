/*
 * Fetches song lyrics with two HTTP GET requests and reports failures on the main thread. With
 * kind 0, run queries a search address built from the lyrics_site preference and the owner's
 * artist and title fields. It takes the first "url" value from that response, downloads the page
 * and cuts out the text between the lyrics container and its footer. The text goes to the main
 * looper as a LyricsResultRunnable. Each failure instead posts a new LyricsTask with kind 1 to 6,
 * which shows an error toast and dismisses the dialog.
 */
package app.ui;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.media.library.R;

import androidx.appcompat.app.AlertDialog;
import app.media.GrowableByteBuffer;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public final class LyricsTask implements Runnable {
    /**
     * 0 performs the download; 1 to 6 mark where it failed (1 no footer, 2 no lyrics container, 3
     * page not 200, 4 no url in the search result, 5 search not 200, 6 exception).
     */
    public final int kind;
    public final TrackEditorFragment owner;
    public final AlertDialog callback;

    public LyricsTask(TrackEditorFragment owner, AlertDialog callback, int kind) {
        this.kind = kind;
        switch (kind) {
            default:
                this.owner = owner;
                this.callback = callback;
                break;
        }
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                HttpURLConnection connection = null;

                try {
                    // Artist and title are URI-encoded separately and joined with a literal "+",
                    // so a space inside either one is escaped and does not become a separator.
                    // The lyrics site's address is the pref "lyrics_site" (a try points it at a stand-in).
                    String rawURL = owner.prefs.getString("lyrics_site", "https://api.genius.com/") + "search?access_token=YOUR_GENIUS_ACCESS_TOKEN&" +
                            "q=" + Uri.encode(owner.artistField.getText().toString()) +
                            "+" + Uri.encode(owner.titleField.getText().toString());

                    connection = (HttpURLConnection) new URL(rawURL).openConnection();
                    // Connecting and each read wait up to 25 seconds.
                    connection.setReadTimeout(25000);
                    connection.setConnectTimeout(25000);
                    connection.setRequestMethod("GET");
                    connection.connect();

                    if (connection.getResponseCode() == 200) {
                        InputStream stream = connection.getInputStream();
                        int size;
                        // The whole body is gathered into a growable buffer in reads of up to 128
                        // KiB before any parsing.
                        GrowableByteBuffer byteBuffer = new GrowableByteBuffer(0);
                        byte[] buffer = new byte[128 * 1024];

                        while ((size = stream.read(buffer)) != -1) {
                            byteBuffer.write(buffer, 0, size);
                        }

                        stream.close();

                        String json = new String(byteBuffer.buffer);
                        // A plain text search rather than a JSON parse, so the first "url" key
                        // anywhere in the response wins.
                        int start = json.indexOf("\"url\":\"");

                        if (start != -1) {
                            json = json.substring(start + 7, json.indexOf("\"", start + 7));
                            // The search connection is closed before the variable is reused for
                            // the page request.
                            connection.disconnect();
                            connection = (HttpURLConnection) new URL(json).openConnection();
                            connection.setReadTimeout(25000);
                            connection.setConnectTimeout(25000);
                            connection.setRequestMethod("GET");
                            connection.connect();

                            if (connection.getResponseCode() == 200) {
                                stream = connection.getInputStream();
                                byteBuffer = new GrowableByteBuffer(0);

                                while ((size = stream.read(buffer)) != -1) {
                                    byteBuffer.write(buffer, 0, size);
                                }

                                String data = new String(byteBuffer.buffer);

                                start = data.indexOf("class=\"Lyrics__Container");

                                if (start != -1) {
                                    // The lyrics begin just after the '>' that ends the
                                    // container's opening tag and run up to the footer div.
                                    start = data.indexOf(">", start) + 1;
                                    int end = data.indexOf("<div class=\"Lyrics__Footer", start);

                                    if (end != -1) {
                                        // Html.fromHtml turns the markup into plain text before
                                        // trimming.
                                        json = Html.fromHtml(data.substring(start, end))
                                                .toString().trim();
                                        // Results are posted to the main looper so the owner's
                                        // views are updated on the UI thread.
                                        new Handler(Looper.getMainLooper())
                                                .post(new LyricsResultRunnable(owner, json, callback));
                                    } else {
                                        new Handler(Looper.getMainLooper()).post(new LyricsTask(owner, callback, 1));
                                    }
                                } else {
                                    new Handler(Looper.getMainLooper()).post(new LyricsTask(owner, callback, 2));
                                }
                            } else {
                                new Handler(Looper.getMainLooper()).post(new LyricsTask(owner, callback, 3));
                            }
                        } else {
                            new Handler(Looper.getMainLooper()).post(new LyricsTask(owner, callback, 4));
                        }
                    } else {
                        new Handler(Looper.getMainLooper()).post(new LyricsTask(owner, callback, 5));
                    }
                } catch (Exception e) {
                    // No error is shown when the owner's worker is null or interrupted, so a
                    // cancelled lookup ends quietly.
                    if (owner.worker != null && !owner.worker.isInterrupted()) {
                        new Handler(Looper.getMainLooper())
                                .post(new LyricsTask(owner, callback, 6));
                    }
                }

                // Runs after success and after any caught failure, closing whichever connection is
                // still open.
                if (connection != null) {
                    connection.disconnect();
                }

                return;
            case 1:
                // Cases 1 to 5 and default act the same: a short error toast, then the dialog
                // passed in is dismissed.
                Fragment owner = this.owner;
                AlertDialog dialog = this.callback;
                Toast.makeText(owner.getActivity(), R.string.error_receiving_song_lyrics, Toast.LENGTH_SHORT).show();
                dialog.dismiss();
                return;
            case 2:
                owner = this.owner;
                dialog = this.callback;
                Toast.makeText(owner.getActivity(), R.string.error_receiving_song_lyrics, Toast.LENGTH_SHORT).show();
                dialog.dismiss();
                return;
            case 3:
                owner = this.owner;
                dialog = this.callback;
                Toast.makeText(owner.getActivity(), R.string.error_receiving_song_lyrics, Toast.LENGTH_SHORT).show();
                dialog.dismiss();
                return;
            case 4:
                owner = this.owner;
                dialog = this.callback;
                Toast.makeText(owner.getActivity(), R.string.error_receiving_song_lyrics, Toast.LENGTH_SHORT).show();
                dialog.dismiss();
                return;
            case 5:
                owner = this.owner;
                dialog = this.callback;
                Toast.makeText(owner.getActivity(), R.string.error_receiving_song_lyrics, Toast.LENGTH_SHORT).show();
                dialog.dismiss();
                return;
            default:
                owner = this.owner;
                dialog = this.callback;
                Toast.makeText(owner.getActivity(), R.string.error_receiving_song_lyrics, Toast.LENGTH_SHORT).show();
                dialog.dismiss();
                return;
        }
    }
}
