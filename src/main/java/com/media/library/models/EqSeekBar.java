/*
 * Pairs a frequency string, fixed at construction, with an integer position that only setPosition
 * changes afterwards; both values survive Java serialization.
 */
package com.media.library.models;

import java.io.Serializable;

public class EqSeekBar implements Serializable {
	private static final long serialVersionUID = 1L;
	private String frequency;
	private int position;

	public EqSeekBar(String frequency, int position) {
		this.frequency = frequency;
		this.position = position;
	}

	public String getFrequency() {
		return this.frequency;
	}

	public int getPosition() {
		return this.position;
	}

	public void setPosition(int position) {
		this.position = position;
	}
}
