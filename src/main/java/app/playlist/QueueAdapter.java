/*
 * Shows the playback queue, where each entry carries either a playlistItem or, when that is null,
 * a historyItem, and both branches of getView render them the same way. A row shows the track name
 * with an image span for downloaded or chunked tracks, and, when showCovers is set, a cover taken
 * from imageCache by the track's cover key. On a cache miss getView starts a KeyGenTask thread
 * with this adapter, the track and the row's views. Tracks without a cover key get one of two
 * theme default covers chosen by file extension, and marked entries keep their space but are drawn
 * invisible.
 */
package app.playlist;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.media.MediaTypes;
import app.model.PlaylistQueue;
import app.model.QueueEntry;
import app.model.ThumbnailList;
import app.task.KeyGenTask;
import com.media.library.R;
import com.media.library.models.HistoryItem;
import com.media.library.models.PlaylistItem;

public class QueueAdapter extends BaseAdapter {
	
	public final PlaylistQueue queue;
	public final boolean showCovers;
	public final Context context;
	public final ThumbnailList imageCache = new ThumbnailList();
	public final Handler mainHandler = new Handler(Looper.getMainLooper());
	public final Drawable audioCoverDefault;
	public final Drawable videoCoverDefault;
	public final BitmapFactory.Options decodeOptions;
	public final ImageSpan downloadedSpan;
	public final ImageSpan chunkedSpan;
	
	public QueueAdapter(PlaylistQueue queue, boolean showCovers, Drawable downloadedIcon, Drawable chunkedIcon, Context context) {
		
		this.queue = queue;
		this.showCovers = showCovers;
		this.context = context;
		
		// Both default covers are resolved from theme attributes once here, so every row reuses
		// the same two Drawable instances.
		TypedValue typedValue = new TypedValue();
		context.getTheme().resolveAttribute(R.attr.audioCoverDefault, typedValue, true);
		audioCoverDefault = context.getResources().getDrawable(typedValue.resourceId);
		
		typedValue = new TypedValue();
		context.getTheme().resolveAttribute(R.attr.videoCoverDefault, typedValue, true);
		videoCoverDefault = context.getResources().getDrawable(typedValue.resourceId);
		
		decodeOptions = new BitmapFactory.Options();
		decodeOptions.inPurgeable = true;
		decodeOptions.inInputShareable = true;
		// A sample size of 2 decodes at half width and half height, for example an 800x800 image
		// into 400x400, a quarter of the pixels.
		decodeOptions.inSampleSize = 2;
		
		// ImageSpan sizes itself from the drawable's bounds, so they are set once to a third of
		// the intrinsic size, for example 48x48 becomes 16x16.
		downloadedIcon.setBounds(0, 0, downloadedIcon.getIntrinsicWidth()/3, downloadedIcon.getIntrinsicHeight()/3);
		downloadedSpan = new ImageSpan(downloadedIcon, ImageSpan.ALIGN_BASELINE);
		
		chunkedIcon.setBounds(0, 0, chunkedIcon.getIntrinsicWidth()/3, chunkedIcon.getIntrinsicHeight()/3);
		chunkedSpan = new ImageSpan(chunkedIcon, ImageSpan.ALIGN_BASELINE);
	}
	
	@Override
	public int getCount() {
		return queue.size();
	}
	
	@Override
	public Object getItem(int position) {
		// Returns the position, not the entry; the entry itself comes from queue.get.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}
	
	@Override
	public View getView(int position, View v, ViewGroup parent) {

		// Recorded before v is replaced, so later steps know whether the row is recycled and may
		// still show an old cover.
		boolean createNew = v == null;
		
		if (v == null) {
			v = LayoutInflater.from(context).inflate(R.layout.item_queue, null);
		}
		
		TextView tvText = (TextView) v.findViewById(R.id.tvText);
		ImageView ivCover = (ImageView) v.findViewById(R.id.ivCover);
		
		QueueEntry item = queue.get(position);
		
		// Entries without a playlistItem are read as history entries in the else branch, which
		// expects historyItem to be set.
		if (item.playlistItem != null) {
			
			PlaylistItem track = item.playlistItem;
				
			if (track.isDownloaded()) {
				// Two spaces are appended and the span covers only the last one, so "Song" becomes
				// "Song  " of length 6 with the icon on index 5 and one space before it.
				SpannableString ss = new SpannableString(track.getName() + "  ");
				ss.setSpan(downloadedSpan, ss.length() - 1, ss.length(), 0); 
				tvText.setText(ss);
			} else if (track.isChunked()) {
				SpannableString ss = new SpannableString(track.getName() + "  ");
				ss.setSpan(chunkedSpan, ss.length() - 1, ss.length(), 0); 
				tvText.setText(ss);
			} else {
				tvText.setText(track.getName());
			}
			
			if (showCovers) {
				
				ivCover.setVisibility(View.VISIBLE);
				
				if (track.getCover() != null) {
					
					final String key = track.getCover();
					
					Bitmap bm = imageCache.findBitmap(key);
					
					if (bm != null) {
						ivCover.setImageBitmap(bm);
					} else {
						
						// A recycled row is cleared so it does not show the previous entry's cover
						// while the load runs; a new row has no image to clear.
						if (!createNew) {
							ivCover.setImageDrawable(null);
						}
						
						// Each cache miss on each bind starts its own thread; the text and cover
						// views are passed so the task works on this row.
						new Thread(new KeyGenTask(this, track, tvText, ivCover)).start();
					}
				} else {
					String path = track.getPath();
					
					// choose the default cover by the file extension
					int dot = path.lastIndexOf(".");
					if (dot != -1) {
						String ex = path.substring(dot+1).toLowerCase();
						if (MediaTypes.VIDEO_EXTENSIONS.contains(ex)) {
							ivCover.setImageDrawable(videoCoverDefault);
						} else {
							ivCover.setImageDrawable(audioCoverDefault);
						}
					} else {
						ivCover.setImageDrawable(audioCoverDefault);
					}
				}
			} else {
				ivCover.setVisibility(View.GONE);
			}
			
			// INVISIBLE rather than GONE, so a marked entry still takes up its row height in the
			// list.
			if (item.marked) {
				v.setVisibility(View.INVISIBLE);
			} else {
				v.setVisibility(View.VISIBLE);
			}
			
		} else {
			
			// Mirrors the playlistItem branch above for history entries.
			HistoryItem track = item.historyItem;
			
			if (track.isDownloaded()) {
				SpannableString ss = new SpannableString(track.getName() + "  ");
				ss.setSpan(downloadedSpan, ss.length() - 1, ss.length(), 0); 
				tvText.setText(ss);
			} else if (track.isChunked()) {
				SpannableString ss = new SpannableString(track.getName() + "  ");
				ss.setSpan(chunkedSpan, ss.length() - 1, ss.length(), 0); 
				tvText.setText(ss);
			} else {
				tvText.setText(track.getName());
			}
			
			if (showCovers) {
				
				ivCover.setVisibility(View.VISIBLE);
				
				if (track.getCover() != null) {
					
					final String key = track.getCover();
					
					Bitmap bm = imageCache.findBitmap(key);
					
					if (bm != null) {
						ivCover.setImageBitmap(bm);
					} else {
						
						if (!createNew) {
							ivCover.setImageDrawable(null);
						}
						
						new Thread(new KeyGenTask(this, track, tvText, ivCover)).start();
					}
				} else {
					String path = track.getPath();
					
					int dot = path.lastIndexOf(".");
					if (dot != -1) {
						String ex = path.substring(dot+1).toLowerCase();
						if (MediaTypes.VIDEO_EXTENSIONS.contains(ex)) {
							ivCover.setImageDrawable(videoCoverDefault);
						} else {
							ivCover.setImageDrawable(audioCoverDefault);
						}
					} else {
						ivCover.setImageDrawable(audioCoverDefault);
					}
				}
			} else {
				ivCover.setVisibility(View.GONE);
			}
			
			if (item.marked) {
				v.setVisibility(View.INVISIBLE);
			} else {
				v.setVisibility(View.VISIBLE);
			}
		}

		return v;
	}

	/**
	 * A single row type lets any recycled view be handed to any position.
	 */
	@Override
	public int getViewTypeCount() {
		return 1;
	}

	@Override
	public int getItemViewType(int position) {
	    return 0;
	}
	
	public static final int DEFAULT_INDEX = 0;
	
}
