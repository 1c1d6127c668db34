package app.media;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

/**
 * File kinds the app lists and plays, by lowercased extension without the dot ("mp3", not ".mp3"),
 * the charsets text is read with, the default torrent trackers and the share of a stream read ahead.
 */
public class MediaTypes {
	public static final List<String> AUDIO_EXTENSIONS = Arrays.asList("mp3", "wav", "ogg", "oga", "opus", "flac", "m4a", "aac", "wma", "ape", "mka", "amr", "mid", "midi");
	public static final List<String> VIDEO_EXTENSIONS = Arrays.asList("mp4", "m4v", "mkv", "webm", "avi", "mov", "3gp", "flv", "wmv", "mpg", "mpeg", "ts", "vob", "ogv");
	/** Playable entries of a playlist file that are neither audio nor video files (HLS streams). */
	public static final List<String> OTHER_EXTENSIONS = Arrays.asList("m3u8");
	public static final List<String> IMAGE_EXTENSIONS = Arrays.asList("jpg", "jpeg", "png", "gif", "bmp", "webp");

	/** UTF-8: web pages, m3u8 playlists, text read as unicode. */
	public static final Charset UNICODE_CHARSET = StandardCharsets.UTF_8;
	/** ISO-8859-1: one char per byte, so bencoded data survives a String round trip; plain m3u files. */
	public static final Charset DEFAULT_CHARSET = StandardCharsets.ISO_8859_1;

	/** Trackers added to every torrent and magnet the app opens or creates. */
	public static final List<String> TRACKERS = Arrays.asList(
			"udp://tracker.opentrackr.org:1337/announce",
			"udp://open.stealth.si:80/announce",
			"udp://tracker.torrent.eu.org:451/announce",
			"udp://exodus.desync.com:6969/announce");

	/** The share of a stream's total size that is fetched ahead of the reading position. */
	public static final double READ_AHEAD_RATIO = 0.01;
}
