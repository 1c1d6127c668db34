/*
 * Collects every option for creating a torrent from path into one serializable object instead of
 * fifteen separate arguments. All fields are final and set once in the constructor, and each
 * getter only returns its field, so an instance never changes after it is built. Trackers, web
 * seeds and sites are each held as a single string, with no splitting or checking done here.
 */
package com.media.library.models;

import java.io.Serializable;

public class TorrentCreateParams implements Serializable {
	private static final long serialVersionUID = 1L;
	private final String comment;
	private final boolean autoTrackers;
	private final boolean generatePlaylist;
	private final boolean privateTorrent;
	private final boolean publishEditableTorrents;
	private final boolean saveToCache;
	private final boolean startDistribution;
	/**
	 * Both numbers are stored as given, with no range check. pieceSizeNum is not turned into a
	 * byte count in this class.
	 */
	private final int editableTorrentNum;
	private final int pieceSizeNum;
	private final String path;
	private final String playlistName;
	private final String savePath;
	private final String sites;
	private final String trackers;
	private final String webSeeds;

	/**
	 * The parameters are positional, and six booleans and seven strings share types, so swapping
	 * two of them still compiles. Keep callers in exactly this order; a swapped pair silently
	 * changes behaviour.
	 */
	public TorrentCreateParams(String path,
							   String savePath,
							   boolean startDistribution,
							   boolean privateTorrent,
							   boolean generatePlaylist,
							   boolean saveToCache,
							   String playlistName,
							   String trackers,
							   String webSeeds,
							   String comment,
							   boolean autoTrackers,
							   boolean publishEditableTorrents,
							   int editableTorrentNum,
							   int pieceSizeNum,
							   String sites) {
		this.path = path;
		this.savePath = savePath;
		this.startDistribution = startDistribution;
		this.privateTorrent = privateTorrent;
		this.generatePlaylist = generatePlaylist;
		this.saveToCache = saveToCache;
		this.playlistName = playlistName;
		this.trackers = trackers;
		this.webSeeds = webSeeds;
		this.comment = comment;
		this.autoTrackers = autoTrackers;
		this.publishEditableTorrents = publishEditableTorrents;
		this.editableTorrentNum = editableTorrentNum;
		this.pieceSizeNum = pieceSizeNum;
		this.sites = sites;
	}

	public String getComment() {
		return this.comment;
	}

	public int getEditableTorrentNum() {
		return this.editableTorrentNum;
	}

	public String getPath() {
		return this.path;
	}

	public int getPieceSizeNum() {
		return this.pieceSizeNum;
	}

	public String getPlaylistName() {
		return this.playlistName;
	}

	public String getSavePath() {
		return this.savePath;
	}

	public String getSites() {
		return this.sites;
	}

	public String getTrackers() {
		return this.trackers;
	}

	public String getWebSeeds() {
		return this.webSeeds;
	}

	public boolean isAutoTrackers() {
		return this.autoTrackers;
	}

	public boolean isGeneratePlaylist() {
		return this.generatePlaylist;
	}

	public boolean isPrivateTorrent() {
		return this.privateTorrent;
	}

	public boolean isPublishEditableTorrents() {
		return this.publishEditableTorrents;
	}

	public boolean isSaveToCache() {
		return this.saveToCache;
	}

	public boolean isStartDistribution() {
		return this.startDistribution;
	}
}
