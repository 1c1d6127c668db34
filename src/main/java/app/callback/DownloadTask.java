package app.callback;

import java.io.File;
import java.util.ArrayList;

/**
 * The publish host of the playlist screens: publishes playlist files as shared playlists, loads
 * the shared playlists of others (filtered by the admin black and white lists), and requests them
 * again. Each call ends in listener.onComplete.
 */
public interface DownloadTask {
    void publish(ArrayList<File> playlists, CompletionListener listener, boolean overwrite, ArrayList<String> blackList, ArrayList<String> whiteList);

    void load(ArrayList<File> playlists, CompletionListener listener, boolean overwrite, ArrayList<String> blackList, ArrayList<String> whiteList);

    void requestPlaylists(CompletionListener listener);
}
