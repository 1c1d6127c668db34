/*
 * Describes one file inside a torrent: its path, the torrent's info hash, its index within the
 * torrent and its size, plus flags for display state. Only filePath, infoHash and numFile survive
 * serialization. The other five fields are transient, so after deserialization the flags are
 * false, encryptPath is null and size is 0.
 */
package com.media.library.models;

import java.io.Serializable;

public class TorrentFile implements Serializable {
	private static final long serialVersionUID = 1L;
	private transient String encryptPath;
	private transient boolean exist;
	private String filePath;
	private String infoHash;
	private transient boolean pleload;
	/**
	 * Site.getTorrentRoot sets this from the torrent's own file index. It can therefore differ
	 * from the file's position in that filtered, sorted list.
	 */
	private int numFile;
	private final transient long size;
	private transient boolean selected;

	public TorrentFile(String filePath,
					   String infoHash,
					   int numFile,
					   long size) {
		this.infoHash = infoHash;
		this.numFile = numFile;
		this.filePath = filePath;
		this.size = size;
	}

	public String getEncryptPath() {
		return this.encryptPath;
	}

	public String getFilePath() {
		return this.filePath;
	}

	public String getInfoHash() {
		return this.infoHash;
	}

	public int getNumFile() {
		return this.numFile;
	}

	public long getSize() {
		return this.size;
	}

	public boolean isExist() {
		return this.exist;
	}

	public boolean isPleload() {
		return this.pleload;
	}

	public boolean isSelected() {
		return this.selected;
	}

	public void setEncryptPath(String encryptPath) {
		this.encryptPath = encryptPath;
	}

	public void setExist(boolean exist) {
		this.exist = exist;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public void setInfoHash(String infoHash) {
		this.infoHash = infoHash;
	}

	public void setNumFile(int numFile) {
		this.numFile = numFile;
	}

	public void setPleload(boolean pleload) {
		this.pleload = pleload;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	@Override
	public String toString() {
		return this.filePath;
	}
}
