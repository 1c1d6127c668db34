/*
 * Ties a tag string and a cover string to a file identified by both path and size. All fields are
 * final and serializable, and TagCaches matches entries on that pair.
 */
package com.media.library.models;

import java.io.Serializable;

public class TagCache implements Serializable {
	private static final long serialVersionUID = 1L;
	private final String path;
	private final long size;
	private final String tag;
	private final String cover;

	public TagCache(String path, long size, String tag, String cover) {
		this.path = path;
		this.size = size;
		this.tag = tag;
		this.cover = cover;
	}

	public String getCover() {
		return this.cover;
	}

	public String getPath() {
		return this.path;
	}

	public long getSize() {
		return this.size;
	}

	public String getTag() {
		return this.tag;
	}
}
