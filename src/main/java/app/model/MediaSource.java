package app.model;

import android.net.Uri;

import com.frostwire.jlibtorrent.swig.torrent_info;
import com.media.library.mega.MegaNode;
import com.media.library.models.TorrentFile;

import java.io.File;

import app.session.TorrentSession;
import app.ui.DownloadCallback;
import app.ui.PlaylistEntry;
import app.util.GeneralUtils;

public class MediaSource {
    /**
     * Codes stored in sourceType; parseUrl leaves sourceType unchanged when no prefix matches, so
     * it stays 0 after construction in that case.
     */
    private static final int SOURCE_HTTP = 1;
    private static final int SOURCE_FTP = 2;
    private static final int SOURCE_SMB = 3;
    private static final int SOURCE_HTTPS = 4;
    private static final int SOURCE_MEGA = 5;
    private static final int SOURCE_TORRENT = 6;

    public final String directory;
    public final String url;
    public final boolean cached;
    public final int fileIndex;
    public final DownloadCallback metadata;
    public final String referer, userAgent;
    public final boolean seekable, resumable;
    public final String mimeType;
    public final String username, password, domain;
    public final int serverPort, bufferSize;
    public final ChoiceList owner;
    public final String thumbnail;
    public final boolean hasFixedSize;
    public final boolean shared;

    public boolean paused;
    public boolean ready, keepAlive;

    /**
     * size and bufferBytes are byte counts, while the constructor receives both in megabytes.
     */
    public long size, bufferBytes;
    public boolean fileExists;

    public String host;
    public String altUrl;
    public String localUrl;
    public String pathQuery;
    public String fileName;
    public String cachePath;
    public String shareName;
    public int sourceType;
    public Uri uri;
    public int timeout;

    public String displayName;
    public MegaNode megaNode;
    public TorrentFile torrentFile;
    public TorrentSession session;
    public int[] decryptKeys;
    public PlaylistEntry playlistEntry;
    public torrent_info torrentInfo;

    public MediaSource(int serverPort, String directory, String url,
                       boolean cached, int bufferSize, int fileIndex, DownloadCallback metadata,
                       boolean seekable, String referer, String userAgent,
                       boolean resumable, ChoiceList owner, boolean hasFixedSize, int size,
                       String username, String password, String domain,
                       String altUrl, int[] decryptKeys, String mimeType, String thumbnail,
                       boolean ready, int bufferBytes, boolean keepAlive, boolean shared) {
        this.serverPort = serverPort;
        this.url = url;
        this.directory = directory;
        this.bufferSize = bufferSize;
        this.fileIndex = fileIndex;
        this.metadata = metadata;
        this.seekable = seekable;
        this.referer = referer;
        this.userAgent = userAgent;
        this.resumable = resumable;
        this.owner = owner;
        this.hasFixedSize = hasFixedSize;
        // Only a fixed size is kept, converted with long arithmetic: 5 becomes 5,242,880 bytes;
        // otherwise size stays 0.
        if (hasFixedSize)
            this.size = size * 1048576L;
        this.username = username;
        this.password = password;
        this.domain = domain;
        this.altUrl = altUrl;
        this.decryptKeys = decryptKeys;
        this.mimeType = mimeType;
        this.thumbnail = thumbnail;
        this.ready = ready;
        this.cached = cached;
        // bufferBytes and keepAlive are taken only for a ready source and stay 0 and false
        // otherwise.
        if (ready) {
            this.bufferBytes = bufferBytes * 1048576L;
            this.keepAlive = keepAlive;
        }
        this.shared = shared;

        // Parsing runs last because it reads directory, serverPort and decryptKeys assigned above.
        parseUrl(url);
    }

    public final void parseUrl(String url) {
        // The ftp, https, http and smb prefixes match in any case, but the mega and torrent
        // prefixes must match exactly; they are tested before the generic https branch, so they
        // take priority.
        if (url.toLowerCase().startsWith("ftp://")) {
            sourceType = SOURCE_FTP;
            uri = Uri.parse(Uri.decode(url));
            // File and display name are the URL-decoded text after the last slash.
            fileName = displayName = Uri.decode(url.substring(url.lastIndexOf("/") + 1));
        } else if (url.startsWith("https://mega.nz/")) {
            sourceType = SOURCE_MEGA;
            try {
                // The payload runs from just after the 16-character prefix to the first
                // newline-slash pair; a missing pair or a null result throws, the exception is
                // printed, and parsing goes on with megaNode possibly null.
                megaNode = (MegaNode) GeneralUtils.deserializeBase64OrDefault
                        (url.substring(16, url.indexOf("\n/", 16)), null);
                megaNode.calcKeys(decryptKeys);
            } catch (Exception e) {
                e.printStackTrace();
            }
            fileName = displayName = Uri.decode(url.substring(url.lastIndexOf("/") + 1));
            uri = Uri.parse(url);
        } else if (url.startsWith("https://torrent/")) {
            sourceType = SOURCE_TORRENT;
            try {
                // Same payload layout as the MEGA branch; an exception is printed and leaves
                // torrentFile null.
                torrentFile = (TorrentFile) GeneralUtils.deserializeBase64OrDefault
                        (url.substring(16, url.indexOf("\n/", 16)), null);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (torrentFile != null) {
                // Only the local url is rewritten, so uri, localUrl and pathQuery come from the
                // new form while the url field keeps the constructor's value; ready is forced
                // false.
                url = "https://torrent/" + torrentFile.toString();
                fileName = displayName = torrentFile.toString();
                ready = false;
            }

            uri = Uri.parse(url);
        } else if (url.toLowerCase().startsWith("https://")) {
            sourceType = SOURCE_HTTPS;
            fileName = displayName = Uri.decode(url.substring(url.lastIndexOf("/") + 1));
            // The query is cut from fileName only: for "clip.mp4?t=1", fileName is "clip.mp4"
            // while displayName keeps "clip.mp4?t=1".
            int endIdx = fileName.indexOf("?");
            if (endIdx != -1)
                fileName = fileName.substring(0, endIdx);
            uri = Uri.parse(url);
        } else if (url.toLowerCase().startsWith("http://")) {
            sourceType = SOURCE_HTTP;
            fileName = displayName = Uri.decode(url.substring(url.lastIndexOf("/") + 1));
            int endIdx = fileName.indexOf("?");
            if (endIdx != -1)
                fileName = fileName.substring(0, endIdx);
            uri = Uri.parse(url);
        } else if (url.toLowerCase().startsWith("smb://")) {
            sourceType = SOURCE_SMB;
            uri = Uri.parse(Uri.decode(url));
            fileName = displayName = Uri.decode(url.substring(url.lastIndexOf("/") + 1));
        }

        // Creates the target directory if missing, since cachePath and the existence check below
        // point into it.
        if (!(new File(directory).exists()))
            new File(directory).mkdirs();
        cachePath = directory + "/" + fileName + "-ml";

        if (uri != null) {
            host = uri.getHost();
            int port = uri.getPort();
            String base = host + (port == -1 ? "" : ":" + port);
            String localBase = "127.0.0.1:" + serverPort;
            localUrl = url.replace(base, localBase);
            switch (sourceType) {
                case SOURCE_FTP:
                    localUrl = localUrl.replaceFirst("(?i)ftp://", "http://");
                    break;
                case SOURCE_MEGA:
                case SOURCE_TORRENT:
                    localUrl = localUrl.replaceFirst("(?i)https://", "http://");
                    break;
                case SOURCE_HTTPS:
                    // Loopback hosts get 25000, others 10000; FTP, SMB, MEGA and torrent sources
                    // leave timeout unchanged.
                    if (host.equalsIgnoreCase("localhost") || host.equals("127.0.0.1"))
                        timeout = 25000;
                    else
                        timeout = 10000;
                    localUrl = localUrl.replaceFirst("(?i)https://", "http://");
                    break;
                // Plain http keeps its scheme, so only the host part changes.
                case SOURCE_HTTP:
                    if (host.equalsIgnoreCase("localhost") || host.equals("127.0.0.1"))
                        timeout = 25000;
                    else
                        timeout = 10000;
                    break;
                case SOURCE_SMB:
                    localUrl = localUrl.replaceFirst("(?i)smb://", "http://");
                    break;
            }

            // Checks the plain file name, not the "-ml" cache path.
            fileExists = new File(directory + "/" + fileName).exists();

            if (host != null) {
                // pathQuery is everything after the first occurrence of the host base, such as
                // "/a.mp4" in the example above.
                int hostIndex = url.indexOf(base);
                pathQuery = url.substring(hostIndex + base.length());
            }
        }
    }

    public String getDirectory() {
        return directory;
    }

    public String getFilePath() {
        return directory + "/" + fileName;
    }

    public ChoiceList getOwner() {
        return owner;
    }

    public String getFileName() {
        return fileName;
    }

    public String getMimeType() {
        return mimeType;
    }

    public MegaNode getMegaNode() {
        return megaNode;
    }

    public int[] getKeys() {
        return decryptKeys;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public String getRelativePath() {
        if (shareName != null) {
            String uriString = uri.toString();
            int firstIndex = uriString.indexOf(shareName, uriString.indexOf("/", 6) + 1);
            return uriString.substring(firstIndex + shareName.length() + 1);
        }
        return null;
    }

    public DownloadCallback getMetadata() {
        return metadata;
    }

    public String getPathQuery() {
        return pathQuery;
    }

    /**
     * Gives -1 when the URI has no explicit port; uri must be set.
     */
    public int getPort() {
        return uri.getPort();
    }

    public String getAltUrl() {
        return altUrl;
    }

    public int getTimeout() {
        return timeout;
    }

    public String getCachePath() {
        return cachePath;
    }

    public int getSourceType() {
        return sourceType;
    }

    public Uri getUri() {
        return uri;
    }

    public boolean isShared() {
        return shared;
    }

    public boolean isReady() {
        return ready;
    }

    public boolean isKeepAlive() {
        return keepAlive;
    }

    /**
     * MEGA keys are recomputed only when both keys and node are present; otherwise the keys are
     * only stored.
     */
    public void setDecryptKeys(int[] decryptKeys) {
        this.decryptKeys = decryptKeys;
        if (decryptKeys != null && megaNode != null) {
            megaNode.calcKeys(decryptKeys);
        }
    }

    public void setAltUrl(String altUrl) {
        this.altUrl = altUrl;
    }

    /**
     * Requires torrentFile, which a torrent URL sets, and passes the url field given to the
     * constructor.
     */
    public void applyTorrentInfo(torrent_info info) {
        info.files().set_params(torrentFile.getNumFile(), url, true);
        torrentInfo = info;
    }

    /**
     * Re-runs parsing on a new URL; the final url field is not changed, and values from an earlier
     * parse, such as megaNode or timeout, stay unless the new branch overwrites them.
     */
    public void updateUrl(String url) {
        parseUrl(url);
    }
}
