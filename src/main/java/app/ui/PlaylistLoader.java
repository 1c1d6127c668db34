/*
 * Does one of two jobs for the PlayerFragment, chosen by type. Type 0 puts the text into the log
 * view. Any other type parses the text as a playlist into PlaylistItems, either as M3U when it
 * holds "#EXTINF" or as one path per line. Local audio and video paths that do not exist on disk
 * are turned into torrent or site URLs, using the fragment's options. The list is posted once
 * through the fragment's handler. In all cases it then lowers the shared pendingLoads counter,
 * posts action 6 when the counter falls below 1, and clears the buffering and loading flags.
 */
package app.ui;

import android.widget.Toast;

import com.media.library.R;
import com.media.library.models.PlaylistItem;
import com.media.library.models.Site;
import com.media.library.models.TorrentFile;

import app.media.MediaUtils;
import app.media.MediaTypes;
import app.task.DispatchTask;
import app.util.GeneralUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public final class PlaylistLoader implements Runnable {
    public final PlayerFragment activity;
    public final String text;
    public final int type;

    public PlaylistLoader(PlayerFragment playerFragment, String dataType, int id) {
        type = id;
        activity = playerFragment;
        text = dataType;
    }

    @Override
    public final void run() {
        // This branch touches a view, so it must run on the main thread.
        if (type == 0) {
            activity.logViewText.setText(text);
            return;
        }
        // Parse the playlist text: M3U with #EXTINF entries, or one path per line
        if (text != null) {
            boolean m3u = text.contains("#EXTINF");
            String separator = "\r\n";
            int separatorLength;
            // A single CRLF anywhere makes CRLF the separator for the whole text. Otherwise it is
            // LF.
            if (text.contains("\r\n")) {
                separatorLength = 2;
            } else {
                separator = "\n";
                separatorLength = 1;
            }
            List<PlaylistItem> items = new ArrayList<>();
            String title = "";
            String path = "";
            int searchFrom = 0;
            boolean failed = false;
            // Holds the index of the last separator reached. It starts at -1 so that plain mode's
            // first line begins at index 0, and in both modes -1 after advancing ends the loop.
            int linePos = -1;
            while (true) {
                int first = 0;
                int second = 0;
                failed = false;
                if (m3u) {
                    try {
                        // Adding 8 skips "#EXTINF:". For "#EXTINF:12:30,Song\nmusic/a.mp3" the
                        // numbers are "12:30", so first=12 and second=30, the title is "Song" and
                        // the path is "music/a.mp3". The common form "#EXTINF:123,Title" has no
                        // colon, so both numbers stay 0.
                        int start = text.indexOf("#EXTINF:", searchFrom) + 8;
                        int comma = text.indexOf(",", start);
                        String numbers = text.substring(start, comma);
                        int colon = numbers.indexOf(":");
                        if (colon != -1) {
                            try {
                                first = Integer.parseInt(numbers.substring(0, colon));
                            } catch (Exception ignored) {
                            }
                            try {
                                second = Integer.parseInt(numbers.substring(colon + 1));
                            } catch (Exception ignored) {
                            }
                        }
                        int titleStart = comma + 1;
                        // If no separator follows the title, indexOf gives -1 and substring
                        // throws, which marks this entry failed.
                        title = text.substring(titleStart, text.indexOf(separator, titleStart));
                        searchFrom = text.indexOf(separator, titleStart);
                        // The path starts just after the title line's separator. When searched
                        // from searchFrom, indexOf finds that same separator again.
                        int pathStart = text.indexOf(separator, searchFrom) + separatorLength;
                        int next = text.indexOf("#EXTINF:", pathStart);
                        if (next > -1) {
                            // Subtracting 1 drops the '\n' before the next entry. A leftover '\r'
                            // from CRLF is removed by trim().
                            path = text.substring(pathStart, next - 1);
                        } else {
                            path = text.substring(pathStart);
                        }
                        path = path.trim();
                        // Torrent and MEGA URLs are kept as they are. Other paths keep only their
                        // last line, so lines between the title and the path are dropped, and
                        // backslashes become forward slashes.
                        if (!path.startsWith("https://torrent/") && !path.startsWith("https://mega.nz/")) {
                            int lastBreak = path.lastIndexOf("\n");
                            if (lastBreak > -1 && lastBreak < path.length() - 1) {
                                path = path.substring(lastBreak + 1);
                            }
                            path = path.trim().replace("\\", "/");
                        }
                    } catch (Exception e) {
                        failed = true;
                    }
                } else {
                    try {
                        // With CRLF, linePos points at '\r', so the line read from linePos+1
                        // starts with '\n'. The lastIndexOf cut below removes it.
                        int lineEnd = text.indexOf(separator, linePos + separatorLength);
                        path = text.substring(linePos + 1, lineEnd != -1 ? lineEnd : text.length());
                        int lastBreak = path.lastIndexOf("\n");
                        if (lastBreak > -1) {
                            path = path.substring(lastBreak + 1);
                        }
                        path = path.trim().replace("\\", "/");
                        // The title is the file name after the last slash, so "C:\Music\a.mp3"
                        // becomes "C:/Music/a.mp3" with the title "a.mp3".
                        title = path.substring(path.lastIndexOf("/") != -1 ? path.lastIndexOf("/") + 1 : 0);
                    } catch (Exception e) {
                        failed = true;
                    }
                }
                try {
                    // A failed entry is skipped, but the position still moves on below, so one bad
                    // entry does not stop the parse.
                    if (!failed) {
                        // Titles that contain "/res/" make the path relative to the site URL, as
                        // in the else branch. Paths that Site.isValidSite accepts are kept
                        // unchanged.
                        if (!title.contains("/res/")) {
                            if (Site.isValidSite(path, true, false)) {
                                items.add(new PlaylistItem(path, title, first, second));
                            } else {
                                String extension = path.substring(path.lastIndexOf('.', path.contains("?") ? path.indexOf('?') : path.length()) + 1).toLowerCase();
                                int query = extension.indexOf("?");
                                if (query != -1) {
                                    extension = extension.substring(0, query);
                                }
                                // Entries whose extension is in none of the three sets are
                                // dropped.
                                if (MediaTypes.AUDIO_EXTENSIONS.contains(extension)) {
                                    if (!new File(path).exists()) {
                                        // A missing local file is made relative by cutting
                                        // everything up to and including the second music dir,
                                        // when that dir occurs in the path.
                                        if (path.contains(activity.options.getMusicDir2())) {
                                            path = path.substring(path.indexOf(activity.options.getMusicDir2()) + activity.options.getMusicDir2().length());
                                        }
                                        if (activity.options.getSite().isTorrentEnable()) {
                                            List<TorrentFile> torrentFiles = activity.options.getSite().getTorrentFileList();
                                            String relativePath = activity.options.getMusicDir() + "/" + path;
                                            boolean found = false;
                                            for (TorrentFile torrentFile : torrentFiles) {
                                                if (torrentFile.getFilePath().endsWith(relativePath)) {
                                                    path = "https://torrent/" + GeneralUtils.serializeToBase64(torrentFile) + "/" + torrentFile.getFilePath();
                                                    found = true;
                                                    break;
                                                }
                                            }
                                            if (!found) {
                                                // Fall back to a looser match of the file path
                                                for (TorrentFile torrentFile : torrentFiles) {
                                                    if (MediaUtils.endsWithIgnoreCase(torrentFile.getFilePath(), relativePath)) {
                                                        path = "https://torrent/" + GeneralUtils.serializeToBase64(torrentFile) + "/" + torrentFile.getFilePath();
                                                        break;
                                                    }
                                                }
                                            }
                                        } else {
                                            // Without torrents, a missing file becomes site URL +
                                            // music dir + "/" + relative path.
                                            path = activity.options.getSite().getUrl() + activity.options.getMusicDir() + "/" + path;
                                        }
                                    }
                                    items.add(new PlaylistItem(path, title, first, second));
                                } else if (MediaTypes.VIDEO_EXTENSIONS.contains(extension)) {
                                    // Video follows the same steps as audio, using the klip dirs
                                    // in place of the music dirs.
                                    if (!new File(path).exists()) {
                                        if (path.contains(activity.options.getKlipDir2())) {
                                            path = path.substring(path.indexOf(activity.options.getKlipDir2()) + activity.options.getKlipDir2().length());
                                        }
                                        if (activity.options.getSite().isTorrentEnable()) {
                                            List<TorrentFile> torrentFiles = activity.options.getSite().getTorrentFileList();
                                            String relativePath = activity.options.getKlipDir() + "/" + path;
                                            boolean found = false;
                                            for (TorrentFile torrentFile : torrentFiles) {
                                                if (torrentFile.getFilePath().endsWith(relativePath)) {
                                                    path = "https://torrent/" + GeneralUtils.serializeToBase64(torrentFile) + "/" + torrentFile.getFilePath();
                                                    found = true;
                                                    break;
                                                }
                                            }
                                            if (!found) {
                                                // Fall back to a looser match of the file path
                                                for (TorrentFile torrentFile : torrentFiles) {
                                                    if (MediaUtils.endsWithIgnoreCase(torrentFile.getFilePath(), relativePath)) {
                                                        path = "https://torrent/" + GeneralUtils.serializeToBase64(torrentFile) + "/" + torrentFile.getFilePath();
                                                        break;
                                                    }
                                                }
                                            }
                                        } else {
                                            path = activity.options.getSite().getUrl() + activity.options.getKlipDir() + "/" + path;
                                        }
                                    }
                                    items.add(new PlaylistItem(path, title, first, second));
                                } else if (MediaTypes.OTHER_EXTENSIONS.contains(extension)) {
                                    items.add(new PlaylistItem(path, title, first, second));
                                }
                            }
                        } else {
                            items.add(new PlaylistItem(activity.options.getSite().getUrl() + path, title, first, second));
                        }
                    }
                    if (m3u) {
                        // Looks for the next "#EXTINF:" after the line that follows the current
                        // title. linePos here only signals whether one exists. A last header with
                        // no separator after it sets -1 and ends the parse.
                        int next = text.indexOf("#EXTINF:", text.indexOf(separator, searchFrom) + separatorLength);
                        if (next > -1) {
                            linePos = text.indexOf(separator, next);
                        } else {
                            linePos = -1;
                        }
                    } else {
                        // The last line is parsed before this search returns -1, so the final line
                        // without a separator is still included.
                        linePos = text.indexOf(separator, linePos + 1);
                    }
                    if (linePos == -1) {
                        // The list is posted once, after the last entry. An exception in this
                        // block shows a Toast and breaks without posting anything.
                        activity.handler.post(new DispatchTask(activity, items));
                        break;
                    }
                } catch (Exception e) {
                    Toast.makeText(activity.getActivity(), activity.getResources().getString(R.string.wrg_playlist), Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                    break;
                }
            }
        }
        // Runs even when the text is null or parsing stopped early. Action 6 is posted when the
        // counter drops to 0 or below.
        if (--activity.pendingLoads < 1) {
            activity.handler.post(new TorrentActionRunnable(activity, 6));
        }
        // Both flags are cleared on every path through run().
        activity.setBuffering(false);
        activity.loading = false;
    }
}
