package listing;

import java.util.List;

import org.apache.commons.net.ftp.FTPFile;

/**
 * Receives what a remote read brought back: the raw bytes (an HTTP index page, a whole file), an
 * FTP listing, SMB entries (HostPort) or Mega nodes, with the URL read and the request's priority.
 * Only the part the protocol fills is non-null.
 */
public interface ListingCallback {
    void onLoaded(byte[] data, FTPFile[] ftpFiles, List smbEntries, List megaNodes, String url, long priority);
}
