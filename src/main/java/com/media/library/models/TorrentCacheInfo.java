/*
 * Keys a serializable record by info hash, carrying either a data string or a torrent file path
 * depending on the constructor used. The setters let the other value be filled in later.
 */
package com.media.library.models;

import java.io.Serializable;

public class TorrentCacheInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	private String infoHash;
	private String data;
	private String torrentFilePath;

	public TorrentCacheInfo(String infoHash, String data) {
		this.infoHash = infoHash;
		this.data = data;
	}

	public String getData() {
		return this.data;
	}

	public String getInfoHash() {
		return this.infoHash;
	}

	public String getTorrentFilePath() {
		return this.torrentFilePath;
	}

	public void setData(String data) {
		this.data = data;
	}

	public void setInfoHash(String infoHash) {
		this.infoHash = infoHash;
	}

	public void setTorrentFilePath(String torrentFilePath) {
		this.torrentFilePath = torrentFilePath;
	}

	// The third parameter only distinguishes this overload from the (infoHash, data) one.
	public TorrentCacheInfo(String infoHash, String torrentFilePath, String ignored) {
		// With this overload data stays null, and with the two-argument one torrentFilePath stays
		// null, so readers must check which value is set.
		this.infoHash = infoHash;
		this.torrentFilePath = torrentFilePath;
	}
}
