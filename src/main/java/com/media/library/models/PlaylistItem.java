package com.media.library.models;

import android.net.Uri;

import java.io.Serializable;

/**
 * One entry of the playing list: a path (local file, URL, torrent or mega link) and its shown name,
 * with the flags the list and the player set on it. HistoryItem takes a snapshot of it.
 */
public class PlaylistItem implements Serializable {
	private static final long serialVersionUID = 1L;
	private String path;
	private String name;
	private String cover;
	private int startTime;
	private int duration;
	private boolean downloaded;
	private boolean chunked;
	private boolean tagReaded;
	private boolean tagOverwritten;
	private boolean error;
	private boolean invisible;

	public PlaylistItem(String path, String name) {
		this.path = path;
		this.name = name;
	}

	/** An "#EXTINF:start:duration,name" entry of a playlist file. */
	public PlaylistItem(String path, String name, int startTime, int duration) {
		this(path, name);
		this.startTime = startTime;
		this.duration = duration;
	}

	/** The item for a single path; with nameFromPath the name is its decoded last segment, else the path itself. */
	public PlaylistItem(String path, boolean nameFromPath) {
		this(path, nameFromPath ? fileName(path) : path);
	}

	/** The item for a media uri handed to the app (ACTION_VIEW), named by its decoded last segment. */
	public PlaylistItem(Uri uri) {
		this(uri.toString(), true);
	}

	/** Back from a history (or saved queue) entry: all its fields are taken over. */
	public PlaylistItem(HistoryItem item) {
		path = item.getPath();
		name = item.getName();
		cover = item.getCover();
		downloaded = item.isDownloaded();
		chunked = item.isChunked();
		tagReaded = item.isTagReaded();
		tagOverwritten = item.isTagOverwritten();
		startTime = item.getStartTime();
		duration = item.getDuration();
	}

	/** The decoded text after the last "/" of path (all of it when it has none). */
	static String fileName(String path) {
		if (path.contains("/")) {
			return Uri.decode(path.substring(path.lastIndexOf("/") + 1));
		}
		return Uri.decode(path);
	}

	public String getCover() {
		return cover;
	}

	public int getDuration() {
		return duration;
	}

	/**
	 * Returns the decoded text after the last "/", e.g. "music/My%20Song.mp3" gives "My Song.mp3".
	 * A path with no "/" is decoded whole.
	 */
	public String getFileName() {
		return fileName(path);
	}

	public String getName() {
		return name;
	}

	public String getPath() {
		return path;
	}

	public int getStartTime() {
		return startTime;
	}

	public boolean isChunked() {
		return chunked;
	}

	public boolean isDownloaded() {
		return downloaded;
	}

	public boolean isError() {
		return error;
	}

	public boolean isInvisible() {
		return invisible;
	}

	public boolean isTagOverwritten() {
		return tagOverwritten;
	}

	public boolean isTagReaded() {
		return tagReaded;
	}

	public void setChunked(boolean chunked) {
		this.chunked = chunked;
	}

	public void setCover(String cover) {
		this.cover = cover;
	}

	public void setDownloaded(boolean downloaded) {
		this.downloaded = downloaded;
	}

	public void setError(boolean error) {
		this.error = error;
	}

	public void setInvisible(boolean invisible) {
		this.invisible = invisible;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public void setTagOverwritten(boolean tagOverwritten) {
		this.tagOverwritten = tagOverwritten;
	}

	public void setTagReaded(boolean tagReaded) {
		this.tagReaded = tagReaded;
	}
}
