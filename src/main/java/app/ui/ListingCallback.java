/*
 * Turns a finished directory listing into playlist entries for a PlayerFragment and can start
 * listings of each subdirectory. onLoaded receives four possible listing forms: FTP files, an HTTP
 * index page as bytes, SMB host/port entries and Mega nodes. It reads only the one for the first
 * enabled protocol, in the order FTP, HTTP, SMB, Mega. Each file whose extension is in the audio
 * or video set is appended to the fragment's playlistItems under the callback's base path. For a
 * non-null listing, onListingFinished is called when no subdirectory listing was started, and
 * loadingCount is decremented on every call.
 */
package app.ui;

import android.net.Uri;
import android.view.View;

import com.media.library.mega.MegaNode;
import com.media.library.models.PlaylistItem;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import app.media.MediaTypes;
import app.model.HostPort;
import org.apache.commons.net.ftp.FTPFile;
import app.util.GeneralUtils;

public final class ListingCallback implements listing.ListingCallback {
    public final PlayerFragment fragment;
    /**
     * When true, every subdirectory found gets its own listDirectory call, so the tree below path
     * is walked recursively.
     */
    public final boolean showDirectories;
    /**
     * Prefix joined with "/" to every entry name, e.g. "/music" and "song.mp3" give
     * "/music/song.mp3".
     */
    public final String path;

    public ListingCallback(PlayerFragment fragment, boolean showDirectories, String path) {
        this.fragment = fragment;
        this.showDirectories = showDirectories;
        this.path = path;
    }

    @Override
    public final void onLoaded(byte[] hcFiles, FTPFile[] paFiles, List ps, List megaNodes, String _file, long fileSize) {
        final PlayerFragment f = fragment;
        f.listingQueue.size();
        final String in = path;
        // Only the first enabled protocol is read, so with FTP enabled the other three arguments
        // are ignored even if non-null.
        if (f.settings.getSite().isFtpEnable()) {
            // A null array adds nothing and skips onListingFinished, but the loading counter at
            // the end is still decremented.
            if (paFiles != null) {
                ArrayList<PlaylistItem> list = f.playlistItems;
                FTPFile[] files = paFiles;
                StringBuilder builder;

                for (int i = 0; i < files.length; ++i) {
                    if (files[i].getType() == FTPFile.FILE_TYPE) {
                        String fileName = files[i].getName();
                        // The text after the dot, as returned by
                        // StringUtils.substringAfterCharLower, must be in the audio or video
                        // extension set; other files are skipped.
                        String ext = StringUtils.substringAfterCharLower(fileName, '.', 1);
                        if (MediaTypes.AUDIO_EXTENSIONS.contains(ext) || MediaTypes.VIDEO_EXTENSIONS.contains(ext)) {
                            builder = new StringBuilder();
                            builder.append(in);
                            builder.append("/");
                            builder.append(fileName);
                            String fullPath = builder.toString();
                            list.add(new PlaylistItem(fullPath, fileName));
                        }
                    }
                }

                // Directories are handled in a second pass over the same array, so all files of
                // this level are queued before any subdirectory listing starts.
                if (showDirectories) {
                    boolean dirFound = false;
                    files = paFiles;
                    for (int i = 0; i < paFiles.length; ++i) {
                        if (files[i].getType() == FTPFile.DIRECTORY_TYPE) {
                            String fileName = files[i].getName();
                            // The "." and ".." entries point back to this directory and its
                            // parent, so following them would recurse without end.
                            if (!fileName.equals(".") && !fileName.equals("..")) {
                                builder = new StringBuilder();
                                builder.append(in);
                                builder.append("/");
                                builder.append(fileName);
                                f.listDirectory(0, true, builder.toString(), null);
                                dirFound = true;
                            }
                        }
                    }
                    // Completion is reported here only when no recursive listing was started;
                    // otherwise this call does not report it.
                    if (!dirFound) {
                        f.onListingFinished();
                    }
                } else {
                    f.onListingFinished();
                }
            }
        } else {
            if (f.settings.getSite().isHttpEnable()) {
                if (hcFiles != null) {
                    // Entries are parsed out of the HTML directory index page
                    String lineIn = new String(hcFiles, 0, hcFiles.length);
                    int idx = 0;
                    do {
                        // Each match of this marker in the index page starts one entry; the scan
                        // resumes from the advanced idx and ends when indexOf returns -1.
                        idx = lineIn.indexOf("\" alt=\"[", idx);
                        if (idx != -1) {
                            // The file name is read from a fixed 32 characters past the start of
                            // the marker up to the next double quote.
                            idx += 32;
                            int extIndex = lineIn.indexOf('\"', idx);
                            String filename = lineIn.substring(idx, extIndex).replace("&amp;", "&");
                            // '+' is escaped to %2B before Uri.decode and turned back afterwards,
                            // so a plus in the name stays a plus while other escapes are decoded,
                            // e.g. "a%20b+c.mp3" becomes "a b+c.mp3".
                            String encodedUrl = Uri.decode(filename.replace("+", "%2B")).replace("%2B", "+");
                            String ext = StringUtils.substringAfterCharLower(encodedUrl, '.', 1);
                            if (MediaTypes.AUDIO_EXTENSIONS.contains(ext) || MediaTypes.VIDEO_EXTENSIONS.contains(ext)) {
                                // The path keeps the still-encoded link name, while the decoded
                                // name is passed as the item's second argument.
                                String fullPath = in + '/' + filename;
                                ArrayList<PlaylistItem> items = f.playlistItems;
                                items.add(new PlaylistItem(fullPath, encodedUrl));
                            }
                        }
                    } while (idx != -1);

                    if (showDirectories) {
                        boolean dirFound = false;

                        // idx is -1 after the file scan, and String.indexOf treats a negative
                        // start as 0, so this scan covers the page from the beginning.
                        do {
                            idx = lineIn.indexOf("alt=\"[DIR]\"></td><td><a href=\"", idx);
                            if (idx != -1) {
                                // 30 is the length of the matched marker, so idx lands on the
                                // first character of the href value.
                                idx += 30;
                                int extIndex = lineIn.indexOf('\"', idx);
                                // The trailing slash of the directory link is dropped
                                String dirName = lineIn.substring(idx, extIndex - 1).replace("&amp;", "&");
                                String next = in + '/' + dirName;
                                f.listDirectory(0, true, next, null);
                                dirFound = true;
                            }
                        } while (idx != -1);

                        if (!dirFound) {
                            f.onListingFinished();
                        }
                    } else {
                        f.onListingFinished();
                    }
                }
            } else if (f.settings.getSite().isSmbEnable()) {
                if (ps != null) {
                    Iterator entries = ps.iterator();

                    HostPort entry;
                    while (entries.hasNext()) {
                        entry = (HostPort) entries.next();
                        // Entries with port 2 are treated as files here; port 1 entries are taken
                        // as directories in the second pass below.
                        if (entry.port == 2) {
                            String name = entry.host;
                            String ext = StringUtils.substringAfterCharLower(name, '.', 1);
                            if (MediaTypes.AUDIO_EXTENSIONS.contains(ext) || MediaTypes.VIDEO_EXTENSIONS.contains(ext)) {
                                StringBuilder builder = new StringBuilder();
                                builder.append(in);
                                builder.append("/");
                                builder.append(name);
                                String fullFile = builder.toString();
                                f.playlistItems.add(new PlaylistItem(fullFile, name));
                            }
                        }
                    }

                    if (showDirectories) {
                        boolean dirFound = false;
                        entries = ps.iterator();
                        while (entries.hasNext()) {
                            entry = (HostPort) entries.next();
                            // A failure while starting one subdirectory listing is printed and the
                            // loop moves on; dirFound is already set, so such a failure still
                            // counts as a directory found.
                            try {
                                if (entry.port == 1) {
                                    String dir = entry.host;
                                    dirFound = true;
                                    String next = in + "/" + dir;
                                    f.listDirectory(0, true, next, null);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        if (!dirFound) {
                            f.onListingFinished();
                        }
                    } else {
                        f.onListingFinished();
                    }
                }
            } else {
                if (f.settings.getSite().isMegaEnable()) {
                    if (megaNodes != null) {
                        Iterator nodes = megaNodes.iterator();

                        MegaNode entry;
                        String entryName;
                        while (nodes.hasNext()) {
                            entry = (MegaNode) nodes.next();
                            // Nodes of type 0 are handled as files here, and nodes of type 1 as
                            // folders in the second pass.
                            if (entry.getType() == 0) {
                                entryName = entry.getName();
                                String ext = StringUtils.substringAfterCharLower(entryName, '.', 1);
                                if (MediaTypes.AUDIO_EXTENSIONS.contains(ext) || MediaTypes.VIDEO_EXTENSIONS.contains(ext)) {
                                    StringBuilder builder = new StringBuilder();
                                    // The path is the Mega base URL, the node serialized to
                                    // Base64, a slash and the name, so the node itself travels
                                    // inside the playlist path.
                                    builder.append("https://mega.nz/");
                                    String linkFile = GeneralUtils.serializeToBase64(entry);
                                    builder.append(linkFile);
                                    builder.append("/");
                                    builder.append(entryName);
                                    String fullPath = builder.toString();
                                    f.playlistItems.add(new PlaylistItem(fullPath, entryName));
                                }
                            }
                        }

                        if (showDirectories) {
                            boolean dirFound = false;
                            nodes = megaNodes.iterator();
                            while (nodes.hasNext()) {
                                entry = (MegaNode) nodes.next();
                                try {
                                    if (entry.getType() == 1) {
                                        String dirName = entry.getName();
                                        dirFound = true;
                                        String dirPath = in + "/" + dirName;
                                        // Unlike the other protocols, the folder's MegaNode is
                                        // passed along with its path.
                                        f.listDirectory(0, true, dirPath, entry);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            if (!dirFound) {
                                f.onListingFinished();
                            }
                        } else {
                            f.onListingFinished();
                        }
                    }
                }
            }
        }

        // Hide the progress indicator once no listing requests are pending
        --f.loadingCount;
        // Testing below one rather than equal to zero also hides the indicator if the count has
        // gone negative.
        if (f.loadingCount < 1) {
            f.progressView.setVisibility(View.INVISIBLE);
        }
    }
}
