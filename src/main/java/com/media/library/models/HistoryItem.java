/*
 * Stores a serializable snapshot of a PlaylistItem together with the time string at which it was
 * added. The constructor copies each value from the item once, so later changes to that
 * PlaylistItem do not show here. Only the downloaded and chunked flags stay mutable, through their
 * setters. getFileName derives its result from the stored path through PlaylistItem.fileName
 * instead of storing a second name.
 */
package com.media.library.models;

import java.io.Serializable;

public class HistoryItem implements Serializable {
	private static final long serialVersionUID = 1L;
	private final String addTime;
	private final int duration;
	private final String path;
	private final String name;
	private final String cover;
	private boolean downloaded;
	private boolean chunked;
	private final boolean tagReaded;
	private final boolean tagOverwritten;
	private final int startTime;

	/**
	 * The item must be non-null. addTime is kept exactly as given, without parsing.
	 */
	public HistoryItem(PlaylistItem item, String addTime) {
		path = item.getPath();
		name = item.getName();
		cover = item.getCover();
		downloaded = item.isDownloaded();
		chunked = item.isChunked();
		tagReaded = item.isTagReaded();
		tagOverwritten = item.isTagOverwritten();
		startTime = item.getStartTime();
		duration = item.getDuration();
		this.addTime = addTime;
	}

	public String getAddTime() {
		return addTime;
	}

	public String getCover() {
		return cover;
	}

	public int getDuration() {
		return duration;
	}

	public String getFileName() {
		return PlaylistItem.fileName(path);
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

	public boolean isTagOverwritten() {
		return tagOverwritten;
	}

	public boolean isTagReaded() {
		return tagReaded;
	}

	public void setChunked(boolean chunked) {
		this.chunked = chunked;
	}

	public void setDownloaded(boolean downloaded) {
		this.downloaded = downloaded;
	}
}
