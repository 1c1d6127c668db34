/*
 * Represents a stored file or folder node and derives its int-array key from the encoded key
 * string `k`. For type 0 nodes, that key is split into a 4-int AES key and an IV. The JSON
 * constructor also decrypts the attribute blob with this key to get the node name. A null `m`
 * marks a public node whose key is only base64url-decoded. `calcKeys` repeats the derivation from
 * `k`, which deserialized instances need.
 */
package com.media.library.mega;

import java.io.Serializable;

import app.crypto.codec.CodecUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class MegaNode implements Serializable
{
	private static final long serialVersionUID = 1L;
	private String id, k;
	/**
	 * These fields are transient, so after deserialization `key` and `iv` stay null until
	 * `calcKeys` is called.
	 */
	private transient int iv[] = null, key[];
	private int type;
	private transient String parentId, folderId, name;
	private long size;
	private transient boolean isPublicNode = false;

	public MegaNode(String id, String key, int type, long size, int m[])
	{
		this.id = id;
		this.k = key;
		this.type = type;
		this.size = size;
		// Only the text after the first colon is decoded; with no colon, `indexOf` gives -1 and
		// the whole string is used.
		this.key = CodecUtils.decryptInts(CodecUtils.decodeIntArray(key.substring(key.indexOf(":") + 1)), m);

		if (type == 0)
		{
			// file key
			iv = new int[]
			{ this.key[4], this.key[5], 0, 0 };
			// A file key holds 8 ints: ints 4 and 5 start the IV, and each AES key int is the XOR
			// of the two halves, e.g. `key[0] ^ key[4]`.
			this.key = new int[]
			{ this.key[0] ^ this.key[4], this.key[1] ^ this.key[5], this.key[2] ^ this.key[6], this.key[3] ^ this.key[7] };
		}
	}

	public MegaNode(JSONObject n, int m[], String folderId)
	{
		this.folderId = folderId;
		id = n.optString("h");
		parentId = n.optString("p");
		type = n.optInt("t");
		size = n.optLong("s");
		k = n.optString("k");
		String keyB64 = k.substring(k.indexOf(":") + 1);
		if (m == null)
		{
			isPublicNode = true;
			key = CodecUtils.bytesToInts(CodecUtils.base64UrlDecode(keyB64));
		}
		else
		{
			key = CodecUtils.decryptInts(CodecUtils.decodeIntArray(keyB64), m);
		}

		if (type == 0)
		{
			// file key
			iv = new int[]
			{ key[4], key[5], 0, 0 };
			key = new int[]
			{ key[0] ^ key[4], key[1] ^ key[5], key[2] ^ key[6], key[3] ^ key[7] };
		}

		// Decrypt attributes
		byte[] attrValue = CodecUtils.base64UrlDecode(n.optString(n.has("at") ? "at" : "a"));
		String jsonName = new String(CodecUtils.aesDecryptBlock(attrValue, CodecUtils.intsToBytes(key))).trim();
		JSONObject attr = null;
		try
		{
			// A leading "MEGA" is stripped; unparsable text yields empty attributes, so the
			// fallback name applies.
			attr = new JSONObject(jsonName.startsWith("MEGA") ? jsonName.substring(4) : jsonName);
		}
		catch (JSONException e)
		{
			attr = new JSONObject();
		}
		name = attr.optString("n");
		if(!attr.has("n")) name = (type == 0 ? "EncryptedNode_" : "EncryptedFolder_") + id;
	}

	public void calcKeys(int[] m)
	{
		// Must use the same `m` as at creation to reproduce the key.
		key = CodecUtils.decryptInts(CodecUtils.decodeIntArray(k.substring(k.indexOf(":") + 1)), m);
		if (type == 0)
		{
			// file key
			iv = new int[]
			{ key[4], key[5], 0, 0 };
			key = new int[]
			{ key[0] ^ key[4], key[1] ^ key[5], key[2] ^ key[6], key[3] ^ key[7] };
		}
	}

	public String getFolderId()
	{
		return folderId;
	}

	public String getId()
	{
		return id;
	}

	public int[] getIv()
	{
		return iv;
	}

	public String getK()
	{
		return k;
	}
	
	public int[] getKey()
	{
		return key;
	}

	public String getName()
	{
		return name;
	}

	public String getParentId()
	{
		return parentId;
	}

	public long getSize()
	{
		return size;
	}

	public int getType()
	{
		return type;
	}

	public boolean isPublicNode()
	{
		return isPublicNode;
	}
}
