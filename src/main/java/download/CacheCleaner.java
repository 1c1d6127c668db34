package download;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import app.model.ChoiceList;
import app.model.DownloadItem;
import app.proxy.SortComparator;

/**
 * Keeps the cache within its limits on a thread of its own, oldest files deleted first.
 * The torrent form keeps at most maxTorrents ".torrent" files in the torrents folder and never
 * deletes the one of infoHash. The cache form is started before a new file of newSize bytes is
 * written into the cache: with toFreeSpace it deletes until the storage has room for it, else until
 * the cache holds fewer than numCache files and at most sizeCache MiB with the new file. Files being
 * downloaded (activeDownloads), the playing file (currentPath) and, unless deleteTempFiles is set,
 * the "-ml" part files are kept.
 */
public class CacheCleaner extends Thread {
    public static int defaultKeep = 30;

    public final String torrentsDir;
    public final String infoHash;
    public final int maxTorrents;

    public final ChoiceList activeDownloads;
    public final List<DownloadItem> files;
    public final boolean toFreeSpace;
    public final int numCache;
    public final int sizeCache;
    public final boolean deleteTempFiles;
    public final String currentPath;
    public final long newSize;

    public CacheCleaner(String torrentsDir, String infoHash, int maxTorrents) {
        this.torrentsDir = torrentsDir;
        this.infoHash = infoHash;
        this.maxTorrents = maxTorrents;
        this.activeDownloads = null;
        this.files = null;
        this.toFreeSpace = false;
        this.numCache = 0;
        this.sizeCache = 0;
        this.deleteTempFiles = false;
        this.currentPath = null;
        this.newSize = 0;
    }

    public CacheCleaner(ChoiceList activeDownloads, List<DownloadItem> files, boolean toFreeSpace, int numCache, int sizeCache,
                        boolean deleteTempFiles, String currentPath, long newSize, String infoHash) {
        this.torrentsDir = null;
        this.infoHash = infoHash;
        this.maxTorrents = 0;
        this.activeDownloads = activeDownloads;
        this.files = files;
        this.toFreeSpace = toFreeSpace;
        this.numCache = numCache;
        this.sizeCache = sizeCache;
        this.deleteTempFiles = deleteTempFiles;
        this.currentPath = currentPath;
        this.newSize = newSize;
    }

    @Override
    public void run() {
        try {
            if (torrentsDir != null)
                cleanTorrents();
            else
                cleanCache();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void cleanTorrents() {
        File[] list = new File(torrentsDir).listFiles();
        if (list == null)
            return;
        int keep = maxTorrents > 0 ? maxTorrents : defaultKeep;
        List<File> torrents = new ArrayList<>();
        for (File file : list) {
            String name = file.getName().toLowerCase();
            if (name.endsWith(".torrent") && !(infoHash != null && name.startsWith(infoHash.toLowerCase())))
                torrents.add(file);
        }
        // The kept torrent of infoHash counts as one of them.
        int count = torrents.size() + 1;
        Collections.sort(torrents, new SortComparator(new HashMap(), 1));
        for (int i = 0; i < torrents.size() && count > keep; i++) {
            if (torrents.get(i).delete())
                count--;
        }
    }

    public final void cleanCache() {
        List<DownloadItem> candidates = new ArrayList<>();
        long total = 0;
        int count = 0;
        for (DownloadItem item : files) {
            // visible entries are folders
            if (item.visible || !item.file.isFile())
                continue;
            count++;
            total += item.file.length();
            String path = item.file.getPath();
            if (currentPath != null && path.equals(currentPath))
                continue;
            if (infoHash != null && path.contains(infoHash))
                continue;
            if (!deleteTempFiles && item.name.contains("-ml"))
                continue;
            if (activeDownloads != null && isActive(path))
                continue;
            candidates.add(item);
        }
        Collections.sort(candidates, new SortComparator(new HashMap(), 0));
        long maxBytes = (long) sizeCache * 1024 * 1024;
        File root = files.isEmpty() ? null : files.get(0).file.getParentFile();
        for (DownloadItem item : candidates) {
            boolean over;
            if (toFreeSpace)
                over = root != null && root.getUsableSpace() < newSize;
            else
                over = count >= numCache || total + newSize > maxBytes;
            if (!over)
                break;
            long length = item.file.length();
            if (item.file.delete()) {
                count--;
                total -= length;
            }
        }
    }

    public final boolean isActive(String path) {
        synchronized (activeDownloads) {
            for (int i = 0; i < activeDownloads.size(); i++) {
                if (activeDownloads.get(i).name.equals(path))
                    return true;
            }
        }
        return false;
    }
}
