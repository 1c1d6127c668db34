package com.media.library.models;

import java.io.Serializable;

/**
 * An editable torrent (a BEP-46 mutable DHT item): the ed25519 key pair as hex (public 64
 * characters, private 128), the salt and a name. The content is what gets published, the info
 * hash of a torrent as 40 hex characters. The list of them is kept serialized under the pref
 * "editable_torrents".
 */
public class EditableTorrent implements Serializable {
	private static final long serialVersionUID = 1L;
	private String publicKey;
	private String privateKey;
	private String salt;
	private String name;
	private String content;

	public EditableTorrent(String publicKey, String privateKey, String salt, String name, String content) {
		this.publicKey = publicKey;
		this.privateKey = privateKey;
		this.salt = salt;
		this.name = name;
		this.content = content;
	}

	public String getPublicKey() {
		return publicKey;
	}

	public void setPublicKey(String publicKey) {
		this.publicKey = publicKey;
	}

	public String getPrivateKey() {
		return privateKey;
	}

	public void setPrivateKey(String privateKey) {
		this.privateKey = privateKey;
	}

	public String getSalt() {
		return salt;
	}

	public void setSalt(String salt) {
		this.salt = salt;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
