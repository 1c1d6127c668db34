package wseemann.media;

import android.media.MediaMetadataRetriever;

/**
 * Stands in for wseemann's FFmpegMediaMetadataRetriever (an FFmpeg-based native library that no
 * repository serves). It hands each call on to android.media.MediaMetadataRetriever, mapping the
 * FFmpeg metadata keys the app reads onto Android's keys. Keys Android has no counterpart for
 * (video_codec, audio_codec, encoder) give null, as FFmpeg does for a key the file lacks.
 */
public class FFmpegMediaMetadataRetriever {

	private final MediaMetadataRetriever retriever = new MediaMetadataRetriever();

	public void setDataSource(String path) throws IllegalArgumentException {
		retriever.setDataSource(path);
	}

	public String extractMetadata(String key) {
		int androidKey;
		switch (key) {
			case "duration":
				androidKey = MediaMetadataRetriever.METADATA_KEY_DURATION;
				break;
			case "video_height":
				androidKey = MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT;
				break;
			case "video_width":
				androidKey = MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH;
				break;
			case "framerate":
				androidKey = MediaMetadataRetriever.METADATA_KEY_CAPTURE_FRAMERATE;
				break;
			default:
				return null;
		}
		return retriever.extractMetadata(androidKey);
	}

	public void release() {
		try {
			retriever.release();
		} catch (Exception ignored) {
		}
	}
}
