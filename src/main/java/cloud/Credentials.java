package cloud;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONObject;

import app.crypto.codec.CodecUtils;

import com.media.library.mega.MegaNode;

/**
 * A Mega account session: logs in with an e-mail and a password, or is rebuilt from a stored secret
 * (the session id) and numbers (the master key that wraps the node keys). It lists the account's
 * nodes and opens decrypting streams of files.
 *
 * The API address is the system property "mega_api"; without it the client talks to the stand-in on
 * this machine (stubs/mega/MegaServer, port 8091).
 */
public class Credentials {

	private static final AtomicInteger SEQUENCE = new AtomicInteger((int) (System.currentTimeMillis() & 0xffff));

	public final String loginName;
	public final String pass;

	/** Session id; null until a login succeeds. */
	public String secret;
	/** Master key. */
	public int[] numbers;
	/** Handle of the cloud drive root, known after fetchNodes. */
	public String rootId;
	/** The server's own text for a failed login, when it gave one (else the caller says error_auth). */
	public String errorMessage;

	private boolean tried;

	public Credentials(String loginName, String pass) {
		this.loginName = loginName;
		this.pass = pass;
	}

	public Credentials(String secret, int[] numbers) {
		this.loginName = null;
		this.pass = null;
		this.secret = secret;
		this.numbers = numbers;
		this.tried = true;
	}

	public static String apiUrl() {
		String url = System.getProperty("mega_api", "http://127.0.0.1:8091/");
		return url.endsWith("/") ? url : url + "/";
	}

	/**
	 * Logs in with the e-mail and password: the password key derives from the password, the user
	 * hash from the e-mail, and the answer holds the master key wrapped with the password key and a
	 * temporary session id whose second half is its first half encrypted with the master key.
	 */
	public boolean login() {
		tried = true;
		if (loginName == null || pass == null)
			return secret != null;
		try {
			String email = loginName.trim().toLowerCase(java.util.Locale.ROOT);
			int[] passwordKey = prepareKey(CodecUtils.utf8ToInts(pass));
			String userHash = userHash(email, passwordKey);
			JSONObject req = new JSONObject().put("a", "us").put("user", email).put("uh", userHash);
			Object answer = request(req, null);
			if (!(answer instanceof JSONObject))
				return false;
			JSONObject res = (JSONObject) answer;
			int[] master = CodecUtils.decryptInts(CodecUtils.decodeIntArray(res.getString("k")), passwordKey);
			String tsid = res.optString("tsid", null);
			if (tsid == null) {
				errorMessage = "Mega: unsupported session kind";
				return false;
			}
			byte[] raw = CodecUtils.base64UrlDecode(tsid);
			if (raw.length < 32)
				return false;
			int[] check = CodecUtils.encryptInts(CodecUtils.bytesToInts(java.util.Arrays.copyOfRange(raw, 0, 16)), master);
			if (!java.util.Arrays.equals(CodecUtils.intsToBytes(check), java.util.Arrays.copyOfRange(raw, raw.length - 16, raw.length)))
				return false;
			numbers = master;
			secret = tsid;
			return true;
		} catch (Exception e) {
			errorMessage = e.getMessage();
			return false;
		}
	}

	/** True once a session exists; a login not yet tried is tried here. */
	public boolean isValid() {
		if (secret == null && !tried)
			login();
		return secret != null && numbers != null;
	}

	/** The stored session (DownloadThread keeps it and rebuilds the client from it with getKeys). */
	public String getUrl() {
		return secret;
	}

	public int[] getKeys() {
		return numbers;
	}

	/** All nodes of the account that carry a key; rootId is set from the root node. */
	public List<MegaNode> fetchNodes() throws IOException {
		List<MegaNode> nodes = new ArrayList<>();
		if (!isValid())
			return nodes;
		try {
			Object answer = request(new JSONObject().put("a", "f").put("c", 1), secret);
			if (!(answer instanceof JSONObject))
				throw new IOException("Mega error " + answer);
			JSONArray list = ((JSONObject) answer).getJSONArray("f");
			for (int i = 0; i < list.length(); i++) {
				JSONObject n = list.getJSONObject(i);
				int type = n.optInt("t");
				// 2 is the cloud drive root; 3 and 4 (inbox, rubbish bin) are not listed.
				if (type == 2) {
					rootId = n.optString("h");
				} else if (type == 0 || type == 1) {
					nodes.add(new MegaNode(n, numbers, null));
				}
			}
		} catch (org.json.JSONException e) {
			throw new IOException(e);
		}
		return nodes;
	}

	/**
	 * Opens the decrypted content of a file node from byte start (null: from 0) to end (null: to the
	 * end). The content is AES-CTR with the node key, the counter starting at the node's IV.
	 */
	public InputStream openStream(MegaNode node, Long start, Long end, int timeout) throws IOException {
		if (!isValid() || node == null)
			return null;
		String url;
		try {
			Object answer = request(new JSONObject().put("a", "g").put("g", 1).put("n", node.getId()), secret);
			if (!(answer instanceof JSONObject))
				throw new IOException("Mega error " + answer);
			url = ((JSONObject) answer).getString("g");
		} catch (org.json.JSONException e) {
			throw new IOException(e);
		}
		long from = start == null ? 0L : start;
		long aligned = from - from % 16;
		HttpURLConnection con = (HttpURLConnection) new URL(url + "/" + aligned + "-" + (end == null ? "" : String.valueOf(end))).openConnection();
		con.setConnectTimeout(timeout);
		con.setReadTimeout(timeout);
		if (con.getResponseCode() / 100 != 2) {
			con.disconnect();
			throw new IOException("HTTP " + con.getResponseCode());
		}
		IvParameterSpec iv = CodecUtils.incrementIv(new IvParameterSpec(CodecUtils.intsToBytes(node.getIv())), aligned, 16);
		Cipher cipher = CodecUtils.initCipher("AES/CTR/NoPadding", Cipher.DECRYPT_MODE,
				new SecretKeySpec(CodecUtils.intsToBytes(node.getKey()), "AES"), iv);
		InputStream in = new CipherInputStream(con.getInputStream(), cipher);
		for (long skip = from - aligned; skip > 0; skip--) {
			if (in.read() < 0)
				break;
		}
		return in;
	}

	/** One API command: the answer's first element, a JSONObject or an error number. */
	private static Object request(JSONObject command, String sid) throws IOException {
		String address = apiUrl() + "cs?id=" + SEQUENCE.incrementAndGet() + (sid == null ? "" : "&sid=" + sid);
		HttpURLConnection con = (HttpURLConnection) new URL(address).openConnection();
		con.setConnectTimeout(15000);
		con.setReadTimeout(25000);
		con.setRequestMethod("POST");
		con.setDoOutput(true);
		con.setRequestProperty("Content-Type", "application/json");
		try (OutputStream out = con.getOutputStream()) {
			out.write(new JSONArray().put(command).toString().getBytes(StandardCharsets.UTF_8));
		}
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		try (InputStream in = con.getInputStream()) {
			byte[] buf = new byte[8192];
			int len;
			while ((len = in.read(buf)) > 0)
				body.write(buf, 0, len);
		} finally {
			con.disconnect();
		}
		String text = body.toString("UTF-8").trim();
		try {
			if (text.startsWith("["))
				return new JSONArray(text).get(0);
			return Integer.valueOf(text);
		} catch (Exception e) {
			throw new IOException("Mega answer: " + text);
		}
	}

	/** Password key: 65536 rounds of AES over a fixed start value, keyed by the password's blocks. */
	private static int[] prepareKey(int[] password) {
		int[] pkey = { 0x93C467E3, 0x7DB0C7A4, 0xD1BE3F81, 0x0152CB56 };
		try {
			Cipher[] ciphers = new Cipher[(password.length + 3) / 4];
			for (int j = 0; j < ciphers.length; j++) {
				int[] key = new int[4];
				for (int i = 0; i < 4 && j * 4 + i < password.length; i++)
					key[i] = password[j * 4 + i];
				ciphers[j] = Cipher.getInstance("AES/ECB/NoPadding");
				ciphers[j].init(Cipher.ENCRYPT_MODE, new SecretKeySpec(CodecUtils.intsToBytes(key), "AES"));
			}
			byte[] block = CodecUtils.intsToBytes(pkey);
			for (int r = 0; r < 65536; r++)
				for (Cipher c : ciphers)
					block = c.doFinal(block);
			return CodecUtils.bytesToInts(block);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** User hash: the e-mail folded into four ints, 16384 times AES with the password key. */
	private static String userHash(String email, int[] passwordKey) {
		int[] s = CodecUtils.utf8ToInts(email);
		int[] h = new int[4];
		for (int i = 0; i < s.length; i++)
			h[i % 4] ^= s[i];
		try {
			Cipher c = Cipher.getInstance("AES/ECB/NoPadding");
			c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(CodecUtils.intsToBytes(passwordKey), "AES"));
			byte[] block = CodecUtils.intsToBytes(h);
			for (int r = 0; r < 16384; r++)
				block = c.doFinal(block);
			h = CodecUtils.bytesToInts(block);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		return CodecUtils.base64UrlEncode(CodecUtils.intsToBytes(new int[] { h[0], h[2] }));
	}
}
