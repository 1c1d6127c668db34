/*
 * Serializable listing of a torrent's files. It copies the path strings from a string vector into
 * filePaths and builds a TorrentFile entry from the file storage for each path not containing
 * "/.pad". Each entry keeps its storage index, so the indices skip numbers where padding files
 * were dropped.
 */
package app.model;

import com.frostwire.jlibtorrent.swig.file_storage;
import com.frostwire.jlibtorrent.swig.string_vector;
import com.media.library.models.TorrentFile;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class TorrentFileList implements Serializable {
    public final String torrentName;
    public List<TorrentFile> files;
    public String[] filePaths;

    public TorrentFileList(String torrentName, String btCachePath, file_storage files, string_vector fileVector) {
        this.torrentName = torrentName;
        int size = (int) fileVector.size();
        // filePaths stays null when the vector is empty.
        if (size > 0) {
            this.filePaths = new String[size];

            for (int i = 0; i < size; ++i) {
                String path = fileVector.get(i);
                filePaths[i] = path;
            }
        }
        int numFiles = files.num_files();
        this.files = new ArrayList<>();

        for (int i = 0; i < numFiles; ++i) {
            String filePath = files.file_path(i);
            if (!filePath.contains("/.pad")) {
                TorrentFile torrentFile = new TorrentFile(filePath, torrentName, i, files.file_size(i));
                this.files.add(torrentFile);
            }
        }
    }
}
