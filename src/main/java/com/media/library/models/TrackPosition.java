package com.media.library.models;

import java.io.Serializable;

/** A saved resume position (ms) of the media at path; dropped when the media plays to its end. */
public class TrackPosition implements Serializable {
	private static final long serialVersionUID = 1L;
	private final String path;
	private int position;

	public TrackPosition(String path, int position) {
		this.path = path;
		this.position = position;
	}

	public String getPath() {
		return path;
	}

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}
}
