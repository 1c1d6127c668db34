/*
 * Keeps a list of TagCache entries keyed on the pair of path and size. Both methods walk the list
 * from the start and act on the first match only.
 */
package com.media.library.models;

import java.util.ArrayList;
import java.util.Iterator;

public class TagCaches extends ArrayList<TagCache> {
	private static final long serialVersionUID = 1L;

	/**
	 * If several entries share the key, only the earliest is removed. A null path throws
	 * NullPointerException.
	 */
	public void remove(String path, long size) {
		Iterator<TagCache> it = iterator();
		while (it.hasNext()) {
			TagCache tagCache = it.next();
			if (path.equals(tagCache.getPath()) && size == tagCache.getSize()) {
				it.remove();
				return;
			}
		}
	}

	/**
	 * Returns null when no entry matches both the path and the size.
	 */
	public TagCache search(String filePath, long fileSize) {
		Iterator<TagCache> it = iterator();
		while (it.hasNext()) {
			TagCache tagRead = it.next();
			if (filePath.equals(tagRead.getPath()) && fileSize == tagRead.getSize()) {
				return tagRead;
			}
		}
		return null;
	}
}
