/*
 * Collects the options for editing an existing torrent into one object. It holds the same options
 * as TorrentCreateParams minus saveToCache and pieceSizeNum, plus the parsed torrent_info, its
 * file path and a per-file priority vector. Every field is final, but the two jlibtorrent swig
 * objects are held by reference and not copied. Anything done through getTorrentInfo or
 * getFilePriorityVector therefore reaches every other holder of those objects.
 */
package com.media.library.models;

import com.frostwire.jlibtorrent.swig.int_vector;
import com.frostwire.jlibtorrent.swig.torrent_info;

import java.io.Serializable;

public class TorrentEditParams implements Serializable {
	private static final long serialVersionUID = 1L;
	private final String comment;
	private final String trackers;
	private final String webSeeds;
	private final String path;
	private final String playlistName;
	private final String savePath;
	private final String sites;
	private final String torrentFilePath;
	/**
	 * Stored exactly as the caller built it. Nothing here checks its length or index order against
	 * the file count of torrentInfo.
	 */
	private final int_vector filePriorityVector;
	private final boolean autoTrackers;
	private final boolean generatePlaylist;
	private final boolean privateTorrent;
	private final boolean publishEditableTorrents;
	private final boolean startDistribution;
	private final int editableTorrentNum;
	/**
	 * Held as given; this class does no parsing or validation of it.
	 */
	private final torrent_info torrentInfo;

	/**
	 * Sixteen positional parameters, including five booleans and eight strings, so a swapped pair
	 * still compiles. The order also differs from TorrentCreateParams: torrentInfo and
	 * torrentFilePath follow savePath, and filePriorityVector comes last, so check the order when
	 * porting a call between the two.
	 */
	public TorrentEditParams(String path,
							 String savePath,
							 torrent_info torrentInfo,
							 String torrentFilePath,
							 boolean startDistribution,
							 boolean privateTorrent,
							 boolean generatePlaylist,
							 String playlistName,
							 String trackers,
							 String webSeeds,
							 String comment,
							 boolean autoTrackers,
							 boolean publishEditableTorrents,
							 int editableTorrentNum,
							 String sites,
							 int_vector filePriorityVector) {
		this.path = path;
		this.savePath = savePath;
		this.torrentInfo = torrentInfo;
		this.torrentFilePath = torrentFilePath;
		this.startDistribution = startDistribution;
		this.privateTorrent = privateTorrent;
		this.generatePlaylist = generatePlaylist;
		this.playlistName = playlistName;
		this.trackers = trackers;
		this.webSeeds = webSeeds;
		this.comment = comment;
		this.autoTrackers = autoTrackers;
		this.publishEditableTorrents = publishEditableTorrents;
		this.editableTorrentNum = editableTorrentNum;
		this.sites = sites;
		this.filePriorityVector = filePriorityVector;
	}

	public String getComment() {
		return this.comment;
	}

	public int getEditableTorrentNum() {
		return this.editableTorrentNum;
	}

	public int_vector getFilePriorityVector() {
		return this.filePriorityVector;
	}

	public String getPath() {
		return this.path;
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

	public String getTorrentFilePath() {
		return this.torrentFilePath;
	}

	public torrent_info getTorrentInfo() {
		return this.torrentInfo;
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

	public boolean isStartDistribution() {
		return this.startDistribution;
	}
}
