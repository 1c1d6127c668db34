package app.ui;

import java.io.File;
import java.io.FilenameFilter;

// ------------------------------------------------------------------------------------------------
// Filtering the files for fetching lists.  Ignores the one in use
// ------------------------------------------------------------------------------------------------

public final class PlaylistFileFilter implements FilenameFilter {

    /**
     * Holds a HistoryFragment for modes 0 and 1 and a String for any other mode, and accept casts
     * it to match the mode.
     */
    public final Object target;
    public final int mode;

    public PlaylistFileFilter(HistoryFragment target, int mode) {
        this.mode = mode;
        this.target = target;
    }

    /**
     * Mode 2 matches by name, and target is the exact, case-sensitive name to leave out.
     */
    public PlaylistFileFilter(String target) {
        mode = 2;
        this.target = target;
    }

    @Override
    public final boolean accept(File dir, String name) {
        switch (mode) {
            case 0: {
                HistoryFragment fragment = (HistoryFragment) target;
                // The extension test ignores case, so ".M3U8" also counts. The playlist in use is
                // matched by the full path dir + "/" + name, and a null current path lets every
                // playlist through.
                if (name.toLowerCase().endsWith(".m3u8")) {
                    String currentPath = ((PlayerFragment.PlayerCallback) fragment.callbacks).owner.playlistPath;
                    return currentPath == null || !currentPath.equals(dir + "/" + name);
                }
                return false;
            }
            case 1: {
                HistoryFragment fragment = (HistoryFragment) target;
                if (name.toLowerCase().endsWith(".m3u8")) {
                    String currentPath = ((PlayerFragment.PlayerCallback) fragment.callbacks).owner.playlistPath;
                    return currentPath == null || !currentPath.equals(dir + "/" + name);
                }
                return false;
            }
            default:
                // Folders other than the one with the given name
                return dir.isDirectory() && !name.equals((String) target);
        }
    }
}
