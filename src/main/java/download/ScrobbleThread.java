package download;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.media.library.R;
import com.media.library.models.PlaylistItem;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONObject;

import app.callback.ScrobbleListener;
import app.proxy.DeferredAction;
import app.task.DispatchTask;
import callbacks.SecretListener;

/**
 * One Last.fm request on its own thread. Without a secret (session key) it logs in with login and
 * pass (auth.getMobileSession) and hands the session key on: to callback (the account page's check,
 * which stores it as secretLast) and to listener (the player, which stores and saves it). With a
 * track it then scrobbles that track (track.scrobble) under the session key, played from timestamp
 * (seconds since 1970; 0: it ends now) for duration seconds (0: unknown).
 *
 * The service address is the system property "lastfm_api"; without it the stand-in on this machine
 * (stubs/lastfm/LastFmServer, port 8092) is used. The application key and the secret that signs the
 * calls are the properties "lastfm_key" and "lastfm_secret".
 */
public class ScrobbleThread extends Thread {

	public final String login;
	public final String pass;
	public final String secret;
	public final Context context;
	public final ScrobbleListener callback;
	public final PlaylistItem track;
	public final long timestamp;
	public final int duration;
	/** The player's listener (mode 1: store the session key, mode 2: clear it); null for the check. */
	public SecretListener listener;
	/** The session key in use, once known. */
	public String authData;
	public final Handler mainHandler = new Handler(Looper.getMainLooper());

	public ScrobbleThread(String login, String pass, String secret, Context context,
			ScrobbleListener callback, PlaylistItem track, long timestamp, int duration) {
		this.login = login;
		this.pass = pass;
		this.secret = secret;
		this.context = context;
		this.callback = callback;
		this.track = track;
		this.timestamp = timestamp;
		this.duration = duration;
		setDaemon(true);
	}

	public static String apiUrl() {
		return System.getProperty("lastfm_api", "http://127.0.0.1:8092/2.0/");
	}

	@Override
	public void run() {
		try {
			authData = secret;
			if (authData == null || authData.isEmpty()) {
				Map<String, String> params = new TreeMap<>();
				params.put("method", "auth.getMobileSession");
				params.put("username", login);
				params.put("password", pass);
				JSONObject answer = call(params);
				JSONObject session = answer.optJSONObject("session");
				if (session == null) {
					failed(answer.optString("message", null));
					return;
				}
				authData = session.getString("key");
				if (callback != null)
					mainHandler.post(new DeferredAction(this));
				if (listener != null) {
					final String key = authData;
					mainHandler.post(() -> listener.onSecretChanged(key, 1));
				}
			}
			if (track != null) {
				// The shown name is "Artist - Title", from tags with "  ext" after it, or a file
				// name with its extension.
				String name = track.getName();
				int ext = name.lastIndexOf("  ");
				if (ext > 0 && name.length() - ext <= 7)
					name = name.substring(0, ext);
				int dot = name.lastIndexOf('.');
				if (dot > 0 && name.length() - dot <= 5)
					name = name.substring(0, dot);
				int dash = name.indexOf(" - ");
				Map<String, String> params = new TreeMap<>();
				params.put("method", "track.scrobble");
				params.put("artist", dash > 0 ? name.substring(0, dash).trim() : "");
				params.put("track", dash > 0 ? name.substring(dash + 3).trim() : name.trim());
				params.put("timestamp", String.valueOf(timestamp > 0 ? timestamp : System.currentTimeMillis() / 1000L - duration));
				if (duration > 0)
					params.put("duration", String.valueOf(duration));
				params.put("sk", authData);
				JSONObject answer = call(params);
				// Error 9: the stored session key is no longer valid; it is dropped so the next
				// track logs in again.
				if (answer.optInt("error") == 9)
					failed(answer.optString("message", null));
			}
		} catch (Exception e) {
			mainHandler.post(new DispatchTask(this, e));
		}
	}

	/** A refused login or session: toast and code 2 to whoever waits for the key. */
	private void failed(final String message) {
		if (listener != null) {
			mainHandler.post(new ToastTask(this, message));
		} else if (callback != null) {
			mainHandler.post(() -> {
				Toast.makeText(context, message == null ? context.getResources().getString(R.string.lastfm) + ": "
						+ context.getResources().getString(R.string.error_auth) : message, Toast.LENGTH_SHORT).show();
				callback.onLastSecretResult(null, 2);
			});
		}
	}

	/** One signed POST call; the answer is the JSON body (an error answer too). */
	private JSONObject call(Map<String, String> params) throws Exception {
		params.put("api_key", System.getProperty("lastfm_key", "media-library"));
		StringBuilder signed = new StringBuilder();
		for (Map.Entry<String, String> e : params.entrySet())
			signed.append(e.getKey()).append(e.getValue());
		signed.append(System.getProperty("lastfm_secret", "media-library-secret"));
		StringBuilder body = new StringBuilder();
		for (Map.Entry<String, String> e : params.entrySet())
			body.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=').append(URLEncoder.encode(e.getValue(), "UTF-8")).append('&');
		body.append("api_sig=").append(md5(signed.toString())).append("&format=json");

		HttpURLConnection con = (HttpURLConnection) new URL(apiUrl()).openConnection();
		con.setConnectTimeout(15000);
		con.setReadTimeout(25000);
		con.setRequestMethod("POST");
		con.setDoOutput(true);
		con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		try (OutputStream out = con.getOutputStream()) {
			out.write(body.toString().getBytes(StandardCharsets.UTF_8));
		}
		InputStream in = con.getResponseCode() < 400 ? con.getInputStream() : con.getErrorStream();
		if (in == null)
			throw new IOException("Last.fm: HTTP " + con.getResponseCode());
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try {
			byte[] buf = new byte[4096];
			int len;
			while ((len = in.read(buf)) > 0)
				bytes.write(buf, 0, len);
		} finally {
			in.close();
			con.disconnect();
		}
		return new JSONObject(bytes.toString("UTF-8"));
	}

	private static String md5(String text) throws Exception {
		byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
		StringBuilder hex = new StringBuilder();
		for (byte b : digest)
			hex.append(String.format("%02x", b & 255));
		return hex.toString();
	}
}
