/*
 * Classifies a location string as one kind of media source and, for torrents, lists the files
 * inside it. The constructors and setUrl normalize the url (trim, backslashes to slashes) and call
 * setType, which raises at most one enable flag per call by testing, in order, fixed prefixes, an
 * existing local directory, the name, torrent-like endings, feed extensions and plain http(s). The
 * static validators run the same order of tests without any object. getTorrentRoot parses the url
 * with jlibtorrent and keeps the sorted result in a transient field.
 */
package com.media.library.models;

import android.net.Uri;

import com.frostwire.jlibtorrent.swig.error_code;
import com.frostwire.jlibtorrent.swig.file_storage;
import com.frostwire.jlibtorrent.swig.torrent_info;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.sort.ItemComparator;

import app.media.MediaUtils;

public class Site implements Serializable {
	private static final long serialVersionUID = 1L;
	private String name;
	private String url;
	private boolean allMediaEnable;
	private boolean ftpEnable;
	private boolean httpEnable;
	private boolean localSdEnable;
	private boolean megaEnable;
	private boolean rssEnable;
	private boolean smbEnable;
	private boolean torrentEnable;
	/**
	 * Filled only by getTorrentRoot. It is null before that call, and because it is transient it
	 * is null again after deserialization.
	 */
	private transient List<TorrentFile> torrentFileList;

	public Site(String name, String url) {
		this.url = url.trim().replace("\\", "/");
		this.name = name;
		setType(this.name, this.url, true);
	}

	/**
	 * The first matching test wins. A url that is an existing directory and also ends in .xml is
	 * classed as local, not as a feed.
	 */
	private void setType(String name, String url, boolean torrent) {
		String lower = url.trim().toLowerCase();
		if (lower.startsWith("ftp://")) {
			this.ftpEnable = true;
		} else if (lower.startsWith("https://mega.nz/")) {
			this.megaEnable = true;
		} else if (lower.startsWith("smb://")) {
			this.smbEnable = true;
		} else {
			// Reached only for urls without the three leading prefixes. This touches the file
			// system, so the result depends on the device at the moment of the call.
			File local = new File(url);
			if (local.exists() && local.isDirectory()) {
				this.localSdEnable = true;
			} else if (name.startsWith("All Device Media Files")) {
				this.allMediaEnable = true;
			} else {
				String extension = MediaUtils.getExtension(lower);
				// With torrent true, a url not ending in a slash counts as a torrent when it
				// starts with magnet, has no extension, has a .torrent or .php extension, or has
				// an extension longer than five characters. The null test comes first, so
				// extension.length() is never called on null.
				if (torrent && !lower.endsWith("/") && (lower.startsWith("magnet") || extension == null || ".torrent".equals(extension) || ".php".equals(extension) || extension.length() > 5)) {
					this.torrentEnable = true;
				} else if (".xml".equals(extension) || ".rss".equals(extension) || ".atom".equals(extension) || ".json".equals(extension)) {
					this.rssEnable = true;
				} else if (lower.startsWith("http://") || lower.startsWith("https://")) {
					this.httpEnable = true;
				}
			}
		}
	}

	/**
	 * Replaces url with its percent-decoded form but does not rerun setType, so the flags keep the
	 * classification of the encoded url.
	 */
	public void decodePath() {
		url = Uri.decode(Site.this.url);
	}

	public String getName() {
		return this.name;
	}

	public List<TorrentFile> getTorrentFileList() {
		return torrentFileList;
	}

	/**
	 * Parses url through torrent_info with an error_code out-parameter. A nonzero code returns
	 * null before torrentFileList is replaced, so any earlier list is kept.
	 */
	public List<TorrentFile> getTorrentRoot() {
		error_code ec = new error_code();
		torrent_info tInfo = new torrent_info(url, ec);
		if (ec.value() != 0) {
			return null;
		}
		torrentFileList = new ArrayList<>();
		file_storage files = tInfo.files();
		int length = files.num_files();
		// The hex info hash is shared by every TorrentFile built below, which ties each file to
		// this torrent.
		String infoHash = tInfo.info_hash().to_hex();

		// The loop index i is stored as numFile even when entries are skipped. Example: files 0
		// a.mp3, 1 x/.pad/1 and 2 b.mp3 produce entries with numFile 0 and 2 only.
		for (int i = 0; i < length; ++i) {
			String filePath = files.file_path(i);
			if (!filePath.contains("/.pad")) {
				TorrentFile file = new TorrentFile(filePath, infoHash, i, files.file_size(i));
				torrentFileList.add(file);
			}
		}
		// The list is sorted after filtering, so callers get ItemComparator.byTorrentPath order
		// rather than torrent index order.
		Collections.sort(torrentFileList, ItemComparator.byTorrentPath);
		return torrentFileList;

	}

	public String getUrl() {
		return this.url;
	}

	public boolean isAllMediaEnable() {
		return this.allMediaEnable;
	}

	public boolean isFtpEnable() {
		return this.ftpEnable;
	}

	public boolean isHttpEnable() {
		return this.httpEnable;
	}

	public boolean isLocalSdEnable() {
		return this.localSdEnable;
	}

	public boolean isMegaEnable() {
		return this.megaEnable;
	}

	public boolean isRssEnable() {
		return this.rssEnable;
	}

	public boolean isSmbEnable() {
		return this.smbEnable;
	}

	public boolean isTorrentEnable() {
		return this.torrentEnable;
	}

	/**
	 * True when any earlier classification raised any flag; false for a url that nothing matched.
	 */
	public boolean isValidSite() {
		return smbEnable || ftpEnable || httpEnable || localSdEnable || megaEnable || allMediaEnable || rssEnable || torrentEnable;
	}

	/**
	 * Follows the setType order, but ftp, smb and plain http(s) urls must end in a slash. It also
	 * sets the matching flag before returning true. https urls on the listed host prefixes are
	 * refused unless vk is true, and isTorrent decides whether torrent-like urls are accepted.
	 */
	public boolean isValidSiteSlash(boolean vk, boolean isTorrent) {
		String lowerUrl = url.trim().toLowerCase();
		if (lowerUrl.startsWith("ftp://") && lowerUrl.endsWith("/")) {
			ftpEnable = true;
			return true;
		} else if (lowerUrl.startsWith("https://mega.nz/")) {
			megaEnable = true;
			return true;
		} else if (lowerUrl.startsWith("smb://") && lowerUrl.endsWith("/")) {
			smbEnable = true;
			return true;
		}
		File local = new File(url);
		if (local.exists() && local.isDirectory()) {
			localSdEnable = true;
			return true;
		} else if (name.startsWith("All Device Media Files")) {
			allMediaEnable = true;
			return true;
		}
		String extension = MediaUtils.getExtension(lowerUrl);
		if (isTorrent && !url.endsWith("/") && (url.startsWith("magnet") || extension == null || ".torrent".equals(extension) || ".php".equals(extension) || extension.length() > 5)) {
			torrentEnable = true;
			return true;
		} else if (".xml".equals(extension) || ".rss".equals(extension) || ".atom".equals(extension) || ".json".equals(extension)) {
			rssEnable = true;
			return true;
		} else if (lowerUrl.startsWith("http://")
				|| (lowerUrl.startsWith("https://")
				&& (vk
				|| (!lowerUrl.startsWith("https://vk.com/")
				&& !lowerUrl.startsWith("https://youtu.be/")
				&& !lowerUrl.startsWith("https://www.youtube.com/")
				&& !lowerUrl.startsWith("https://soundcloud.com/")
				&& !lowerUrl.startsWith("https://www.bbc.co.uk/")
				&& !lowerUrl.startsWith("https://www.dailymotion.com/")
				&& !lowerUrl.startsWith("https://www.extreme.com/")
				&& !lowerUrl.startsWith("https://www.francetvinfo.fr/")
				&& !lowerUrl.startsWith("https://www.jamendo.com")
				&& !lowerUrl.startsWith("https://www.koreus.com")
				&& !lowerUrl.startsWith("https://lelombrik.net/")
				&& !lowerUrl.startsWith("https://mpora.com/")
				&& !lowerUrl.startsWith("https://www.newgrounds.com/")
				&& !lowerUrl.startsWith("https://www.pinkbike.com/")
				&& !lowerUrl.startsWith("https://www.twitch.tv/")
				&& !lowerUrl.startsWith("https://vimeo.com/")
				&& !lowerUrl.startsWith("https://vocaroo.com/")
				&& !lowerUrl.startsWith("https://www.zapiks.fr/"))))) {
			if (lowerUrl.endsWith("/")) {
				httpEnable = true;
				return true;
			}
			return false;
		}
		return false;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Normalizes the url the same way the constructors do, then reclassifies it with torrent urls
	 * allowed.
	 */
	public void setUrl(String url) {
		this.url = url.trim().replace("\\", "/");
		setType(this.name, this.url, true);
	}

	@Override
	public String toString() {
		return this.name;
	}

	/**
	 * The normalized url serves both as the name and as the value setType tests against the
	 * all-media text.
	 */
	public Site(String str) {
		url = str.trim().replace("\\", "/");
		name = url;
		setType(this.url, this.url, true);
	}

	/**
	 * Same as Site(String), except that setType gets torrent false. Magnet or extension-less urls
	 * therefore fall through to the feed and http tests.
	 */
	public Site(String str, boolean vk) {
		url = str.trim().replace("\\", "/");
		name = this.url;
		setType(this.url, this.url, false);
	}

	/**
	 * Applies the classification order to a raw string without building a Site. Like
	 * isValidSiteSlash, it refuses the listed https host prefixes unless vk is true, but it needs
	 * no trailing slash for ftp, smb or http.
	 */
	public static boolean isValidSite(String str, boolean vk, boolean isTorrent) {
		String lowerStr = str.trim().toLowerCase();
		if (lowerStr.startsWith("ftp://")) {
			return true;
		} else if (lowerStr.startsWith("https://mega.nz/")) {
			return true;
		} else if (lowerStr.startsWith("smb://")) {
			return true;
		}
		File local = new File(str);
		if (local.exists() && local.isDirectory()) {
			return true;
		} else if (str.startsWith("All Device Media Files")) {
			return true;
		}
		String extension = MediaUtils.getExtension(lowerStr);
		if (isTorrent && !str.endsWith("/") && (str.startsWith("magnet") || extension == null || ".torrent".equals(extension) || ".php".equals(extension) || extension.length() > 5)) {
			return true;
		} else if (".xml".equals(extension) || ".rss".equals(extension) || ".atom".equals(extension) || ".json".equals(extension)) {
			return true;
		} else if (lowerStr.startsWith("http://") || (lowerStr.startsWith("https://") && (vk || (!lowerStr.startsWith("https://vk.com/") && !lowerStr.startsWith("https://youtu.be/") && !lowerStr.startsWith("https://www.youtube.com/") && !lowerStr.startsWith("https://soundcloud.com/") && !lowerStr.startsWith("https://www.bbc.co.uk/") && !lowerStr.startsWith("https://www.dailymotion.com/") && !lowerStr.startsWith("https://www.extreme.com/") && !lowerStr.startsWith("https://www.francetvinfo.fr/") && !lowerStr.startsWith("https://www.jamendo.com") && !lowerStr.startsWith("https://www.koreus.com") && !lowerStr.startsWith("https://lelombrik.net/") && !lowerStr.startsWith("https://mpora.com/") && !lowerStr.startsWith("https://www.newgrounds.com/") && !lowerStr.startsWith("https://www.pinkbike.com/") && !lowerStr.startsWith("https://www.twitch.tv/") && !lowerStr.startsWith("https://vimeo.com/") && !lowerStr.startsWith("https://vocaroo.com/") && !lowerStr.startsWith("https://www.zapiks.fr/"))))) {
			return true;
		}
		return false;
	}

	public static boolean isValidSiteSlash(String str, boolean vk, boolean isTorrent) {
		String lowerStr = str.trim().toLowerCase();
		if (lowerStr.startsWith("ftp://") && lowerStr.endsWith("/")) {
			return true;
		} else if (lowerStr.startsWith("https://mega.nz/")) {
			return true;
		} else if (lowerStr.startsWith("smb://") && lowerStr.endsWith("/")) {
			return true;
		}
		File local = new File(str);
		if (local.exists() && local.isDirectory()) {
			return true;
		} else if (str.startsWith("All Device Media Files")) {
			return true;
		}
		String extension = MediaUtils.getExtension(lowerStr);
		if (isTorrent && !str.endsWith("/") && (str.startsWith("magnet") || extension == null || ".torrent".equals(extension) || ".php".equals(extension) || extension.length() > 5)) {
			return true;
		} else if (".xml".equals(extension) || ".rss".equals(extension) || ".atom".equals(extension) || ".json".equals(extension)) {
			return true;
		} else if ((lowerStr.startsWith("http://") || (lowerStr.startsWith("https://") && (vk || (!lowerStr.startsWith("https://vk.com/") && !lowerStr.startsWith("https://youtu.be/") && !lowerStr.startsWith("https://www.youtube.com/") && !lowerStr.startsWith("https://soundcloud.com/") && !lowerStr.startsWith("https://www.bbc.co.uk/") && !lowerStr.startsWith("https://www.dailymotion.com/") && !lowerStr.startsWith("https://www.extreme.com/") && !lowerStr.startsWith("https://www.francetvinfo.fr/") && !lowerStr.startsWith("https://www.jamendo.com") && !lowerStr.startsWith("https://www.koreus.com") && !lowerStr.startsWith("https://lelombrik.net/") && !lowerStr.startsWith("https://mpora.com/") && !lowerStr.startsWith("https://www.newgrounds.com/") && !lowerStr.startsWith("https://www.pinkbike.com/") && !lowerStr.startsWith("https://www.twitch.tv/") && !lowerStr.startsWith("https://vimeo.com/") && !lowerStr.startsWith("https://vocaroo.com/") && !lowerStr.startsWith("https://www.zapiks.fr/"))))) && lowerStr.endsWith("/")) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Orders files by String.compareTo on their paths, which compares char values, so "Z.mp3"
	 * sorts before "a.mp3". A null path throws NullPointerException.
	 */
	public static int compareByFilePath(TorrentFile file1,
										TorrentFile file2) {
		String path1 = file1.getFilePath();
		String path2 = file2.getFilePath();
		return path1.compareTo(path2);
	}
}
