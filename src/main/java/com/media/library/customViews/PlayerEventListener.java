package com.media.library.customViews;

import android.content.Context;
import android.graphics.BitmapFactory;

import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.a0_2;
import com.google.android.exoplayer2.e0_2;
import com.google.android.exoplayer2.f0_2;
import com.google.android.exoplayer2.metadata.Metadata;
import com.google.android.exoplayer2.metadata.flac.PictureFrame;
import com.google.android.exoplayer2.metadata.flac.VorbisComment;
import com.google.android.exoplayer2.metadata.id3.ApicFrame;
import com.google.android.exoplayer2.n_2;
import com.google.android.exoplayer2.q_2;
import com.google.android.exoplayer2.v_2;
import com.google.android.exoplayer2.w_2;
import com.media.library.customViews.subtitleView.SubtitleView;

import d3.h_2;
import d3.i_2;

import g3.o_2;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.List;

import listeners.ReleaseCallback;

import o2.r_2;
import o2.s_2;

public class PlayerEventListener implements w_2.e_2 {
	public final ExoGPlayer player;

	public PlayerEventListener(ExoGPlayer player) {
		this.player = player;
	}

	@Override
	public void G(e0_2 timeline, int reason) {
		if (!timeline.r()) {
			a0_2 exo = (a0_2) player.player;
			exo.G();
			player.duration = (int) exo.d.getDuration();
		}
	}

	@Override
	public void L(int state) {
		if (state == 4) {
			player.completionCallback.onCompletion();
		} else if (state == 3 && !player.released) {
			player.released = true;
			a0_2 exo = (a0_2) player.player;
			//verify if video has audio
			boolean hasAudio = exo.p != null;
			player.playerState = 2;
			player.pauseAllowed = true;
			n_2 videoFormat = exo.o;
			if (videoFormat != null) {
				if (player.onPreparedListener != null) {
					player.onPreparedListener.onPrepared(
							hasAudio,
							true,
							videoFormat.v,
							videoFormat.t
					);
				}
			} else {
				if (player.onPreparedListener != null) {
					player.onPreparedListener.onPrepared(hasAudio, false, 0, 0);
				}
			}
		} else if (state == 3) {
			if (player.onSeekCompleteListener != null)
				player.onSeekCompleteListener.onBufferingEnd();
		} else if (state == 1) {
			if (player.preparing) {
				player.preparing = false;
				final ReleaseCallback listener = player.listenerRef.get();
				if (listener != null) {
					listener.onReleased();
					// Dropping the reference makes the release callback fire at most once.
					player.listenerRef = new WeakReference<>(null);
				}
			}
		} else if (state == 2) {
			if (player.onSeekCompleteListener != null)
				player.onSeekCompleteListener.onBufferingStart();
		}
	}

	@Override
	public void N(s_2 trackGroups, i_2 trackSelections) {
		player.audioTracks.clear();
		player.subtitlesTracks.clear();
		// Cleared first so the selection stays null when no group in the selection matches.
		player.selectedAudioTrack = null;
		player.selectedSubtitlesTrack = null;
		// A shallow copy of the selection array is what both loops below scan.
		h_2[] selectedTrackGroups = trackSelections.a.clone();
		for (int i = 0; i < trackGroups.d; i++) {
			r_2 group = trackGroups.e[i];
			// Only the group's first format decides whether it is listed as audio or as subtitles.
			n_2 format = group.e[0];
			if (format.o.contains("audio")) {
				if (format.m != null) {
					byte[] img = null;
					String theArtist = null;
					String theAlbum = null;
					String title = null;
					for (int j = 0; j < format.m.d.length; j++) {
						Metadata.Entry frame = format.m.d[j];
						if (frame instanceof ApicFrame) {
							// ID3v2 attached picture
							img = ((ApicFrame) frame).h;
						} else if (frame instanceof PictureFrame) {
							img = ((PictureFrame) format.m.d[j]).pictureData;
						} else if (frame instanceof VorbisComment) {
							VorbisComment comment = (VorbisComment) frame;
							if (comment.d.equalsIgnoreCase("ARTIST"))
								theArtist = comment.e;
							else if (comment.d.equalsIgnoreCase("ALBUM"))
								theAlbum = comment.e;
							else if (comment.d.equalsIgnoreCase("TITLE"))
								title = comment.e;
						}
					}
					String path = null;
					if (img != null && img.length > 0 && theArtist != null && theAlbum != null) {
						path = player.context.getDir("vlc", Context.MODE_PRIVATE).getAbsolutePath();
						String artRoot = path + "/.cache/art/artistalbum";
						// Artist and album tags become folder names, so the containment check
						// below must run before anything is written here.
						path = artRoot + "/" + theArtist + "/" + theAlbum;
						File f = new File(path);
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
							// The extension is the subtype after the slash, e.g. "image/jpeg"
							// gives "art.jpeg"; an undecodable image gives "art.png".
							path += "/art."
									+ (opt.outMimeType == null ? "png" : opt.outMimeType.substring(opt.outMimeType.indexOf("/") + 1));
							try {
								out = new FileOutputStream(path);
								out.write(img, 0, img.length);
								out.flush();
								out.close();
							} catch (Exception e) {
								e.printStackTrace();
							}
						} else {
							// art already cached, no new path is reported
							path = null;
						}
					}
					// Called for every audio group with metadata, even when no art path was
					// produced.
					player.metadataListener.onMetadata(theArtist, title, path, false);
				}
				for (h_2 trackSelectionGroup : selectedTrackGroups) {
					if (trackSelectionGroup != null && trackSelectionGroup.l().equals(group)) {
						// The size before the add is the index this group gets, so the selected
						// index matches its position in the list.
						player.selectedAudioTrack = player.audioTracks.size();
						break;
					}
				}
				player.audioTracks.add(group);
			} else if (player.subtitlesEnabled && format.o.contains("application")) {
				for (h_2 trackSelectionGroup : selectedTrackGroups) {
					if (trackSelectionGroup != null && trackSelectionGroup.l().equals(group)) {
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
			// The trailing separator keeps a sibling such as "artistalbum2" from passing as inside
			// "artistalbum"; any failure to resolve a path counts as outside.
			String base = folder.getCanonicalPath() + File.separator;
			return file.getCanonicalPath().startsWith(base);
		} catch (IOException e) {
			return false;
		}
	}

	@Override
	public void d(o_2 videoSize) {
		player.videoWidth = videoSize.d;
		player.videoHeight = videoSize.e;
		// Size is stored before notifying so the listener and the layout pass see the new values.
		player.videoSizeListener.onVideoSizeChanged(player.videoWidth, player.videoHeight);
		player.requestLayout();
	}

	@Override
	public void f(List<t2.a_2> cues) {
		if (player.subtitleView != null) {
			player.subtitleView.setCues(cues);
		}
	}

	@Override
	public void z(PlaybackException error) {
		// Only the cause is passed on, and it is null when none was set.
		player.errorCallback.onError(error.getCause());
	}

	// Remaining callbacks forward to the default implementations
	@Override
	public void A(w_2.b_2 commands) {
		m1.w_2.a(this, commands);
	}

	@Override
	public void M(boolean playWhenReady, int reason) {
		m1.w_2.k(this, playWhenReady, reason);
	}

	@Override
	public void O(com.google.android.exoplayer2.i_2 deviceInfo) {
		m1.w_2.c(this, deviceInfo);
	}

	@Override
	public void P(com.google.android.exoplayer2.r_2 mediaMetadata) {
		m1.w_2.i(this, mediaMetadata);
	}

	@Override
	public void S(int width, int height) {
		m1.w_2.r(this, width, height);
	}

	@Override
	public void T(v_2 playbackParameters) {
		m1.w_2.l(this, playbackParameters);
	}

	@Override
	public void X(w_2 eventPlayer, w_2.d_2 events) {
		m1.w_2.e(this, eventPlayer, events);
	}

	@Override
	public void a(boolean enabled) {
		m1.w_2.q(this, enabled);
	}

	@Override
	public void b() {
		m1.w_2.p(this);
	}

	@Override
	public void b0(PlaybackException error) {
		m1.w_2.n(this, error);
	}

	@Override
	public void c() {
		m1.v_2.n(this);
	}

	@Override
	public void e0(int volume, boolean muted) {
		m1.w_2.d(this, volume, muted);
	}

	@Override
	public void g(Metadata metadata) {
		m1.w_2.j(this, metadata);
	}

	@Override
	public void h(w_2.f_2 oldPosition, w_2.f_2 newPosition, int reason) {
		m1.w_2.o(this, oldPosition, newPosition, reason);
	}

	@Override
	public void h0(boolean isPlaying) {
		m1.w_2.g(this, isPlaying);
	}

	@Override
	public void i(int mode) {
		m1.w_2.m(this, mode);
	}

	@Override
	public void j(boolean playWhenReady, int playbackState) {
		m1.v_2.k(this, playWhenReady, playbackState);
	}

	@Override
	public void k(boolean isLoading) {
		m1.v_2.d(this, isLoading);
	}

	@Override
	public void l(int reason) {
		m1.v_2.l(this, reason);
	}

	@Override
	public void v(f0_2 tracks) {
		m1.w_2.s(this, tracks);
	}

	@Override
	public void w(boolean isLoading) {
		m1.w_2.f(this, isLoading);
	}

	@Override
	public void x(q_2 mediaItem, int reason) {
		m1.w_2.h(this, mediaItem, reason);
	}
}
