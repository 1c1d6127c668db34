/*
 * Orders items in one of three modes chosen at construction: mode 0 compares DownloadItems and
 * mode 1 compares Files by last-modified time, oldest first, and mode 2 orders by a scoring
 * function, highest score first. The map given for modes 0 and 1 caches each timestamp on first
 * use, so each item's time is read once and stays fixed for the whole sort.
 */
package app.proxy;

import java.io.File;
import java.util.Comparator;
import java.util.Map;
import java.util.function.ToIntFunction;

import download.CacheCleaner;
import app.model.DownloadItem;

public final class SortComparator implements Comparator {

    public final int mode;
    public final Object source;

    // The scorer stands for MediaCodecUtil's score provider, which ExoPlayer keeps private.
    public SortComparator(ToIntFunction scorer) {
        this.mode = 2;
        this.source = scorer;
    }

    /**
     * Mode 0 expects DownloadItem keys and mode 1 File keys; any other value takes the scorer
     * branch.
     */
    public SortComparator(Map map, int mode) {
        this.mode = mode;
        this.source = map;
    }

    @Override
    public final int compare(Object file, Object file2) {
        switch (mode) {
            case 0:
                Map map = (Map) source;
                DownloadItem downloadItem = (DownloadItem) file;
                DownloadItem downloadItem2 = (DownloadItem) file2;
                Long timestamp = (Long) map.get(downloadItem);
                Long timestamp2 = (Long) map.get(downloadItem2);
                if (timestamp == null) {
                    timestamp = Long.valueOf(downloadItem.file.lastModified());
                    map.put(downloadItem, timestamp);
                }
                if (timestamp2 == null) {
                    timestamp2 = Long.valueOf(downloadItem2.file.lastModified());
                    map.put(downloadItem2, timestamp2);
                }
                return timestamp.compareTo(timestamp2);
            case 1:
                Map map2 = (Map) source;
                File file3 = (File) file;
                File file4 = (File) file2;
                int defaultKeep = CacheCleaner.defaultKeep;
                Long timestamp3 = (Long) map2.get(file3);
                Long timestamp4 = (Long) map2.get(file4);
                if (timestamp3 == null) {
                    timestamp3 = Long.valueOf(file3.lastModified());
                    map2.put(file3, timestamp3);
                }
                if (timestamp4 == null) {
                    timestamp4 = Long.valueOf(file4.lastModified());
                    map2.put(file4, timestamp4);
                }
                return timestamp3.compareTo(timestamp4);
            default:
                ToIntFunction scorer = (ToIntFunction) source;
                // Subtracting the first score from the second puts higher scores first: scores 3
                // and 7 give 4, so the second item sorts before the first.
                return scorer.applyAsInt(file2) - scorer.applyAsInt(file);
        }
    }
}
