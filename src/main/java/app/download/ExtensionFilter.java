/*
 * Filters directory listings by extension, ignoring case. Type 0 keeps .zip files, and any other
 * type keeps .m3u and .m3u8 playlists. The two shared constants cover both cases.
 */
package app.download;

import java.io.File;
import java.io.FilenameFilter;

import app.ui.EditPlaylistsFragment;

public final class ExtensionFilter implements FilenameFilter {
    public static final ExtensionFilter ZIP_FILTER = new ExtensionFilter(0);
    public static final ExtensionFilter PLAYLIST_FILTER = new ExtensionFilter(1);
    // 0: zip archives, otherwise: m3u/m3u8 playlists
    public final int type;

    public ExtensionFilter (int type) {
        this.type = type;
    }

    @Override
    public final boolean accept (File dir, String filename) {
        switch (type) {
            case 0: {
                int i = BlockListDialog.STYLE_NORMAL;
                // Lowercasing first makes "LIST.ZIP" match as well as "list.zip"; only the end of
                // the name is checked, so "a.zip.txt" is rejected.
                filename = filename.toLowerCase();
                return filename.endsWith(".zip");
            }

            default: {
                int i = EditPlaylistsFragment.DEFAULT_FLAG;
                filename = filename.toLowerCase();
                // ".m3u8" needs its own test because it does not end with ".m3u".
                return filename.endsWith(".m3u8") || filename.endsWith(".m3u");
            }
        }
    }
}
