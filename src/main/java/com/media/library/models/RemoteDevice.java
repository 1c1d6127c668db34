package com.media.library.models;

import java.io.Serializable;

/**
 * A device on the local network that runs the remote control server: its shown name and its IP
 * address. Kept in the "remote_devices" preference (Java serialisation) and handed to the control
 * pad as an argument, so it stays Serializable. Two devices are equal when name and address are;
 * the list shows them ordered by name (ignoring case), then address.
 */
public class RemoteDevice implements Serializable, Comparable<RemoteDevice> {
	private static final long serialVersionUID = 1L;
	private String name;
	private final String ip;

	public RemoteDevice(String name, String ip) {
		this.name = name;
		this.ip = ip;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getIp() {
		return ip;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof RemoteDevice)) {
			return false;
		}
		RemoteDevice other = (RemoteDevice) o;
		return (name == null ? other.name == null : name.equals(other.name))
				&& (ip == null ? other.ip == null : ip.equals(other.ip));
	}

	@Override
	public int compareTo(RemoteDevice other) {
		int byName = String.valueOf(name).compareToIgnoreCase(String.valueOf(other.name));
		return byName != 0 ? byName : String.valueOf(ip).compareTo(String.valueOf(other.ip));
	}

	@Override
	public int hashCode() {
		return (name == null ? 0 : name.hashCode()) * 31 + (ip == null ? 0 : ip.hashCode());
	}
}
