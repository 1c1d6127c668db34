/*
 * Bridges ExoPlayer callbacks into state and listener calls on the wrapping ExoGPlayer view.
 * Playback state changes drive completion, a one-time report of stream info, seek start and end
 * notices, and a release handshake through a weakly referenced callback. Track changes rebuild the
 * audio and subtitle group lists with the index of each selected group. They also read artist,
 * album, title and embedded cover art from audio metadata, caching the cover under the app's
 * private directory. Video size, cues and errors are copied to the view or forwarded to its
 * listeners, and most other callbacks defer to the interface defaults.
 */
package com.media.library.customViews;

import android.content.Context;
import android.graphics.BitmapFactory;

import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.Tracks;
import com.google.android.exoplayer2.metadata.Metadata;
import com.google.android.exoplayer2.metadata.flac.PictureFrame;
import com.google.android.exoplayer2.metadata.flac.VorbisComment;
import com.google.android.exoplayer2.metadata.id3.ApicFrame;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.media.library.customViews.subtitleView.SubtitleView;

import com.google.android.exoplayer2.trackselection.TrackSelection;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;

import com.google.android.exoplayer2.video.VideoSize;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.List;

import listeners.ReleaseCallback;

import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.source.TrackGroupArray;

public class PlayerEventListener implements Player.Listener {
	/**
	 * The wrapping view; every handler reads and writes its fields directly, so this listener
	 * keeps no state of its own.
	 */
	public final ExoGPlayer player;

	public PlayerEventListener(ExoGPlayer player) {
		this.player = player;
	}

	@Override
	public void onTimelineChanged(Timeline timeline, int reason) {
		// An empty timeline leaves the last known duration in place; otherwise the duration in
		// milliseconds is narrowed to int.
		if (!timeline.isEmpty()) {
			ExoPlayer exo = player.player;
			player.duration = (int) exo.getDuration();
		}
	}

	@Override
	public void onPlaybackStateChanged(int state) {
		// ExoPlayer states: 4 ended, 3 ready, 2 buffering, 1 idle.
		if (state == 4) {
			player.completionCallback.onCompletion();
		} else if (state == 3 && !player.released) {
			// Only the first ready state sets the released flag and reports stream info; later
			// ready states fall to the next branch and count as the end of a seek.
			player.released = true;
			ExoPlayer exo = player.player;
			//verify if video has audio
			boolean hasAudio = exo.getAudioFormat() != null;
			player.playerState = 2;
			player.pauseAllowed = true;
			// A null video format means an audio-only stream, reported as no video with zero frame
			// rate and width.
			Format videoFormat = exo.getVideoFormat();
			if (videoFormat != null) {
				if (player.onPreparedListener != null) {
					player.onPreparedListener.onStreamInfo(
							hasAudio,
							true,
							videoFormat.frameRate,
							videoFormat.width
					);
				}
			} else {
				if (player.onPreparedListener != null) {
					player.onPreparedListener.onStreamInfo(hasAudio, false, 0, 0);
				}
			}
		} else if (state == 3) {
			if (player.onSeekCompleteListener != null)
				player.onSeekCompleteListener.onSeekComplete();
		} else if (state == 1) {
			// Only an idle state reached while the preparing flag is set completes the release
			// handshake; the reference is then emptied so a later idle state cannot call the
			// callback again.
			if (player.preparing) {
				player.preparing = false;
				final ReleaseCallback listener = player.listenerRef.get();
				if (listener != null) {
					listener.onReleased();
					player.listenerRef = new WeakReference<>(null);
				}
			}
		} else if (state == 2) {
			// Every buffering state is reported as a seek start, whatever caused it.
			if (player.onSeekCompleteListener != null)
				player.onSeekCompleteListener.onSeekStarted();
		}
	}

	// ExoPlayer 2.19.1 no longer calls this form; onTracksChanged(Tracks) below hands it the
	// player's current groups and selections.
	public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
		// Lists and selected indexes are rebuilt from scratch on each call, so an index left null
		// means no group of that kind is selected.
		player.audioTracks.clear();
		player.subtitlesTracks.clear();
		player.selectedAudioTrack = null;
		player.selectedSubtitlesTrack = null;
		TrackSelection[] selectedTrackGroups = trackSelections.getAll();
		for (int i = 0; i < trackGroups.length; i++) {
			TrackGroup group = trackGroups.get(i);
			Format format = group.getFormat(0);
			// Each group is classified by the sample MIME type of its first format only;
			// application types are kept only while subtitles are enabled, and other groups are
			// skipped.
			if (format.sampleMimeType.contains("audio")) {
				if (format.metadata != null) {
					byte[] img = null;
					String theArtist = null;
					String theAlbum = null;
					String title = null;
					// Later entries overwrite earlier ones, so the last picture and the last
					// ARTIST, ALBUM and TITLE comments win.
					for (int j = 0; j < format.metadata.length(); j++) {
						Metadata.Entry frame = format.metadata.get(j);
						if (frame instanceof ApicFrame) {
							// ID3v2 attached picture
							img = ((ApicFrame) frame).pictureData;
						} else if (frame instanceof PictureFrame) {
							img = ((PictureFrame) format.metadata.get(j)).pictureData;
						} else if (frame instanceof VorbisComment) {
							VorbisComment comment = (VorbisComment) frame;
							if (comment.key.equalsIgnoreCase("ARTIST"))
								theArtist = comment.value;
							else if (comment.key.equalsIgnoreCase("ALBUM"))
								theAlbum = comment.value;
							else if (comment.key.equalsIgnoreCase("TITLE"))
								title = comment.value;
						}
					}
					String path = null;
					// Art is written only with a non-empty picture and both artist and album,
					// because those two tags name the cache folder.
					if (img != null && img.length > 0 && theArtist != null && theAlbum != null) {
						path = player.context.getDir("vlc", Context.MODE_PRIVATE).getAbsolutePath();
						String artRoot = path + "/.cache/art/artistalbum";
						// For artist A and album B the folder is the private vlc directory plus
						// /.cache/art/artistalbum/A/B.
						path = artRoot + "/" + theArtist + "/" + theAlbum;
						File f = new File(path);
						// Listed before the folder is created, so a folder that does not exist yet
						// gives null and is handled like an empty one.
						File[] files = f.listFiles();
						if (!isInsideFolder(new File(artRoot), f)) {
							// tags that lead outside the art folder get no cached art
							path = null;
						} else if (files == null || files.length == 0) {
							if (!f.exists()) {
								f.mkdirs();
							}
							FileOutputStream out = null;
							BitmapFactory.Options opt = new BitmapFactory.Options();
							// decoded only to learn the image's mime type
							BitmapFactory.decodeByteArray(img, 0, img.length, opt);
							// The extension is the part after the slash, e.g. image/jpeg gives
							// art.jpeg; a null type, as when decoding fails, falls back to png.
							path += "/art."
									+ (opt.outMimeType == null ? "png" : opt.outMimeType.substring(opt.outMimeType.indexOf("/") + 1));
							try {
								out = new FileOutputStream(path);
								out.write(img, 0, img.length);
								out.flush();
							} catch (Exception e) {
								e.printStackTrace();
								// A failed write reports no path rather than one pointing at a
								// partial or missing file.
								path = null;
							} finally {
								if (out != null) {
									try {
										out.close();
									} catch (IOException ignored) {
									}
								}
							}
						} else {
							// art already cached, no new path is reported
							path = null;
						}
					}
					// Reported for every audio group carrying metadata, even when no tags matched,
					// in which case artist, title and path are all null.
					player.metadataListener.onTagsRead(theArtist, title, path, false);
				}
				for (TrackSelection trackSelectionGroup : selectedTrackGroups) {
					if (trackSelectionGroup != null && trackSelectionGroup.getTrackGroup().equals(group)) {
						// The index is taken before the add, so it equals the position the group
						// is about to take: a selected third audio group gets index 2.
						player.selectedAudioTrack = player.audioTracks.size();
						break;
					}
				}
				player.audioTracks.add(group);
			} else if (player.subtitlesEnabled && format.sampleMimeType.contains("application")) {
				for (TrackSelection trackSelectionGroup : selectedTrackGroups) {
					if (trackSelectionGroup != null && trackSelectionGroup.getTrackGroup().equals(group)) {
						player.selectedSubtitlesTrack = player.subtitlesTracks.size();
						break;
					}
				}
				player.subtitlesTracks.add(group);
			}
		}
	}

	private static boolean isInsideFolder(File folder, File file) {
		try {
			// The trailing separator keeps a sibling such as artistalbumX from passing as inside;
			// canonical paths resolve .. segments, so artist .. with album x, which lands beside
			// artistalbum, returns false, as does the root folder itself.
			String base = folder.getCanonicalPath() + File.separator;
			return file.getCanonicalPath().startsWith(base);
		} catch (IOException e) {
			// A path that cannot be resolved counts as outside.
			return false;
		}
	}

	@Override
	public void onVideoSizeChanged(VideoSize videoSize) {
		player.videoWidth = videoSize.width;
		player.videoHeight = videoSize.height;
		// Fields are set before the listener is told, and requestLayout follows so the view
		// remeasures with the new size.
		player.videoSizeListener.onVideoSizeChanged(player.videoWidth, player.videoHeight);
		player.requestLayout();
	}

	@Override
	public void onCues(List<com.google.android.exoplayer2.text.Cue> cues) {
		// Cues are dropped while no subtitle view is attached.
		if (player.subtitleView != null) {
			player.subtitleView.setCues(cues);
		}
	}

	@Override
	public void onPlayerError(PlaybackException error) {
		// Only the underlying cause is forwarded, not the PlaybackException itself.
		player.errorCallback.onError(error.getCause());
	}

	// Remaining callbacks forward to the default implementations
	@Override
	public void onAvailableCommandsChanged(Player.Commands commands) {
		Player.Listener.super.onAvailableCommandsChanged(commands);
	}

	@Override
	public void onPlayWhenReadyChanged(boolean playWhenReady, int reason) {
		Player.Listener.super.onPlayWhenReadyChanged(playWhenReady, reason);
	}

	@Override
	public void onDeviceInfoChanged(com.google.android.exoplayer2.DeviceInfo deviceInfo) {
		Player.Listener.super.onDeviceInfoChanged(deviceInfo);
	}

	@Override
	public void onMediaMetadataChanged(com.google.android.exoplayer2.MediaMetadata mediaMetadata) {
		Player.Listener.super.onMediaMetadataChanged(mediaMetadata);
	}

	@Override
	public void onSurfaceSizeChanged(int width, int height) {
		Player.Listener.super.onSurfaceSizeChanged(width, height);
	}

	@Override
	public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
		Player.Listener.super.onPlaybackParametersChanged(playbackParameters);
	}

	@Override
	public void onEvents(Player eventPlayer, Player.Events events) {
		Player.Listener.super.onEvents(eventPlayer, events);
	}

	@Override
	public void onSkipSilenceEnabledChanged(boolean enabled) {
		Player.Listener.super.onSkipSilenceEnabledChanged(enabled);
	}

	@Override
	public void onRenderedFirstFrame() {
		Player.Listener.super.onRenderedFirstFrame();
	}

	@Override
	public void onPlayerErrorChanged(PlaybackException error) {
		Player.Listener.super.onPlayerErrorChanged(error);
	}

	// onSeekProcessed() is no longer part of Player.Listener in ExoPlayer 2.19.1, so nothing
	// calls this.
	public void onSeekProcessed() {
	}

	@Override
	public void onDeviceVolumeChanged(int volume, boolean muted) {
		Player.Listener.super.onDeviceVolumeChanged(volume, muted);
	}

	@Override
	public void onMetadata(Metadata metadata) {
		Player.Listener.super.onMetadata(metadata);
	}

	@Override
	public void onPositionDiscontinuity(Player.PositionInfo oldPosition, Player.PositionInfo newPosition, int reason) {
		Player.Listener.super.onPositionDiscontinuity(oldPosition, newPosition, reason);
	}

	@Override
	public void onIsPlayingChanged(boolean isPlaying) {
		Player.Listener.super.onIsPlayingChanged(isPlaying);
	}

	@Override
	public void onRepeatModeChanged(int mode) {
		Player.Listener.super.onRepeatModeChanged(mode);
	}

	@Override
	public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
		Player.Listener.super.onPlayerStateChanged(playWhenReady, playbackState);
	}

	@Override
	public void onLoadingChanged(boolean isLoading) {
		Player.Listener.super.onLoadingChanged(isLoading);
	}

	@Override
	public void onPositionDiscontinuity(int reason) {
		Player.Listener.super.onPositionDiscontinuity(reason);
	}

	@Override
	public void onTracksChanged(Tracks tracks) {
		// The passed Tracks value itself is not read.
		onTracksChanged(player.player.getCurrentTrackGroups(), player.player.getCurrentTrackSelections());
	}

	@Override
	public void onIsLoadingChanged(boolean isLoading) {
		Player.Listener.super.onIsLoadingChanged(isLoading);
	}

	@Override
	public void onMediaItemTransition(MediaItem mediaItem, int reason) {
		Player.Listener.super.onMediaItemTransition(mediaItem, reason);
	}
}
