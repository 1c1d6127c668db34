/*
 * Holds a serializable set of settings that change at run time: a last IP string and port, an
 * overwrite flag, and three string lists. There is no constructor, so each list is null and the
 * port is 0 until its setter runs. Every setter stores the given reference as is, so a caller that
 * keeps a list it passed in shares that list with this object.
 */
package com.media.library.models;

import java.io.Serializable;
import java.util.List;

public class MutableData implements Serializable {
	private static final long serialVersionUID = 1L;
	private List<String> baseSha;
	private List<String> blackList;
	private String lastIp;
	private int lastPort;
	private boolean overwrite;
	private List<String> whiteList;

	public List<String> getBaseSha() {
		return this.baseSha;
	}

	public List<String> getBlackList() {
		return this.blackList;
	}

	public String getLastIp() {
		return this.lastIp;
	}

	public int getLastPort() {
		return this.lastPort;
	}

	public List<String> getWhiteList() {
		return this.whiteList;
	}

	public boolean isOverwrite() {
		return this.overwrite;
	}

	public void setBaseSha(List<String> baseSha) {
		this.baseSha = baseSha;
	}

	public void setBlackList(List<String> blackList) {
		this.blackList = blackList;
	}

	public void setLastIp(String lastIp) {
		this.lastIp = lastIp;
	}

	public void setLastPort(int lastPort) {
		this.lastPort = lastPort;
	}

	public void setOverwrite(boolean overwrite) {
		this.overwrite = overwrite;
	}

	public void setWhiteList(List<String> whiteList) {
		this.whiteList = whiteList;
	}
}
