/*
 * Carries a serializable message made of an integer type plus optional data and file byte arrays.
 * The type is final; any array not passed to the chosen constructor stays null.
 */
package com.media.library.models;

import java.io.Serializable;

public class RemoteMessage implements Serializable {
	private static final long serialVersionUID = 1L;
	private byte[] data;
	private byte[] file;
	private final int type;

	public RemoteMessage(int type) {
		this.type = type;
	}

	public byte[] getData() {
		return this.data;
	}

	public byte[] getFile() {
		return this.file;
	}

	public int getType() {
		return this.type;
	}

	public RemoteMessage(int type, byte[] data) {
		this.type = type;
		this.data = data;
	}

	public RemoteMessage(int type, byte[] data, byte[] file) {
		this.type = type;
		this.data = data;
		this.file = file;
	}
}
