package data;

import com.media.library.mega.MegaNode;
import com.media.library.models.TorrentFile;

/**
 * One row of a site's folder listing (PlayerFragment.items): url is the entry's path on the site,
 * name what the row shows, kind what a click does (0 a playable file, 1 a file added to the
 * playlist, 2 a playlist file, 5 a text file, 6 a torrent file). A Mega entry carries its node, a
 * torrent entry its file.
 */
public class FileEntry {
	public final String url;
	public final String name;
	public final int kind;
	public final MegaNode megaNode;
	public final TorrentFile torrentFile;

	public FileEntry(String url, String name, int kind) {
		this(url, name, kind, null, null);
	}

	public FileEntry(String url, String name, int kind, MegaNode megaNode, TorrentFile torrentFile) {
		this.url = url;
		this.name = name;
		this.kind = kind;
		this.megaNode = megaNode;
		this.torrentFile = torrentFile;
	}
}
