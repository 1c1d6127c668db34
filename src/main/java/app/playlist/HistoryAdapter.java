/*
 * Renders history entries as rows with a name, add time, an optional queue position and an
 * optional cover. Downloaded or chunked items get a small icon span after the name. Covers are
 * looked up in bitmapCache. On a miss, a background KeyGenTask thread is started with this
 * adapter, the item and the row's views. Items that have no cover get a themed default drawable,
 * video or audio, chosen by the path's extension. mainHandler is tied to the main looper, so
 * background work can post view changes to the UI thread through it.
 */
package app.playlist;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.text.SpannableString;
import android.text.style.DynamicDrawableSpan;
import android.text.style.ImageSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.media.MediaTypes;
import app.model.PlaylistQueue;
import app.model.ThumbnailList;
import app.task.KeyGenTask;
import com.media.library.R;
import com.media.library.models.HistoryItem;

import java.util.ArrayList;

public class HistoryAdapter extends android.widget.BaseAdapter {

    /**
     * Used as the flags argument of setSpan, meaning no flags are set.
     */
    public final static int NONE = 0;

    public final PlaylistQueue queue;
	public final ArrayList<HistoryItem> items;
	public final Context context;
	public final BitmapFactory.Options decodeOptions;
	public final ImageSpan downloadedSpan;
	public final ImageSpan chunkedSpan;
	public final Drawable videoCoverDrawable;
	public final Drawable audioCoverDrawable;
	public final ThumbnailList bitmapCache = new ThumbnailList();
	public final boolean showCovers;
	public final String queueSeparator;
	public final Handler mainHandler = new Handler(Looper.getMainLooper());

	public HistoryAdapter(ArrayList<HistoryItem> itemsIn, PlaylistQueue queueIn, String queueSeparatorArg, boolean showCoversIn, Drawable downloadedIcon, 
	    Drawable chunkedIcon, Context ctx) {
		items = itemsIn;
		queue = queueIn;
		queueSeparator = queueSeparatorArg;
		showCovers = showCoversIn;
		context = ctx;

        Resources res = context.getResources();
        TypedValue audio = new TypedValue();
        // Resolving through the theme lets the default covers follow the active theme; passing
        // true follows references down to the final resource id.
        context.getTheme().resolveAttribute(R.attr.audioCoverDefault, audio, true);
        audioCoverDrawable = res.getDrawable(audio.resourceId);

        res = context.getResources();
        TypedValue video = new TypedValue();
        context.getTheme().resolveAttribute(R.attr.videoCoverDefault, video, true);
        videoCoverDrawable = res.getDrawable(video.resourceId);

		// inSampleSize 2 halves each dimension of decoded covers, so a 400x400 image becomes
		// 200x200 and uses a quarter of the memory.
		decodeOptions = new BitmapFactory.Options();
		decodeOptions.inPurgeable = true;
		decodeOptions.inInputShareable = true;
	    decodeOptions.inSampleSize = 2;

	    // The icons are drawn at a third of their intrinsic size; with integer division, a 48x48
	    // icon becomes 16x16 and a 50x50 icon becomes 16x16.
	    downloadedIcon.setBounds(0, 0, downloadedIcon.getIntrinsicWidth() / 3, downloadedIcon.getIntrinsicHeight() / 3);
		downloadedSpan = new ImageSpan(downloadedIcon, DynamicDrawableSpan.ALIGN_BASELINE);

		chunkedIcon.setBounds(0, 0, chunkedIcon.getIntrinsicWidth() / 3, chunkedIcon.getIntrinsicHeight() / 3);
		chunkedSpan = new ImageSpan(chunkedIcon, DynamicDrawableSpan.ALIGN_BASELINE);
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int p) {
		// Returns the position, not the HistoryItem; callers that need the item must read items
		// themselves.
		return p;
	}

	@Override
	public long getItemId(int p) {
		return p;
	}

	@Override
	public View getView(int p, View convertView, ViewGroup parent) {
	    // Becomes true when a recycled view is reused, because such a view may still show the
	    // previous row's cover.
	    boolean initialized = false;

		View v = convertView;
        if(null == v) {
		    LayoutInflater li = LayoutInflater.from(context);
		    v = li.inflate(R.layout.item_history, null);
		} else {
		    initialized = true;
		}

		final HistoryItem item = items.get(p);
		TextView name = (TextView) v.findViewById(R.id.tvText);
		TextView date = (TextView) v.findViewById(R.id.tvDateTime);
		ImageView cover = (ImageView) v.findViewById(R.id.ivCover);
        TextView text = (TextView) v.findViewById(R.id.tvQueue);

		// A linear search by equals over the queue; a match shows a one-based position, so the
		// third of five entries with separator "/" reads "3/5".
		if(!queue.isEmpty()) {
		    int idx = -1;
		    for(int i = 0; i < queue.size(); i++) {
		        if (item.equals(queue.get(i).historyItem)) {
		            idx = i;
		            break;
                }
            }

		    if(-1 != idx) {
		        text.setVisibility(View.VISIBLE);
		        text.setText((idx + 1) + queueSeparator + queue.size());
            }
		    else {
		        text.setVisibility(View.GONE);
            }
        } else {
		    text.setVisibility(View.GONE);
        }

		if(item.isDownloaded()) {
		    // Two spaces are appended and the span covers only the last one, so one space stays
		    // between the name and the icon.
		    SpannableString nameExt = new SpannableString(item.getName() + "  ");
            nameExt.setSpan(downloadedSpan, nameExt.length() - 1, nameExt.length(), NONE);
            name.setText(nameExt);
        }
		else if(item.isChunked()) {
            SpannableString nameExt = new SpannableString(item.getName() + "  ");
            nameExt.setSpan(chunkedSpan, nameExt.length() - 1, nameExt.length(), NONE);
            name.setText(nameExt);
        }
		else {
		    name.setText(item.getName());
		}

		if(showCovers) {
		    cover.setVisibility(View.VISIBLE);

            if(null != item.getCover()) {
                Bitmap bm = bitmapCache.findBitmap(item.getCover());

                if(null != bm) {
                    cover.setImageBitmap(bm);
                }
                else {
                    // Clears the stale cover of a recycled row so that it does not show another
                    // item's image while the new one loads.
                    if(initialized) {
                        cover.setImageDrawable(null);
                    }

                    // A new thread is started on every bind that misses the cache, including
                    // repeated binds of the same row.
                    new Thread(new KeyGenTask(this, item, name, cover)).start();
                }
            }
            else {
                // The text after the last dot is lowercased before the lookup, so "clip.MP4" is
                // matched as "mp4"; a path with no dot, or with an unknown extension, gets the
                // audio cover.
                int i = item.getPath().lastIndexOf(".");
                if (-1 != i) {
                    String ext = item.getPath().substring(i + 1).toLowerCase();
                    if (MediaTypes.VIDEO_EXTENSIONS.contains(ext)) {
                        cover.setImageDrawable(videoCoverDrawable);
                    } else {
                        cover.setImageDrawable(audioCoverDrawable);
                    }
                } else {
                    cover.setImageDrawable(audioCoverDrawable);
                }
            }
		}
		else {
		    cover.setVisibility(View.GONE);
		}

        date.setText(item.getAddTime());

		return v;
	}

	@Override
	public int getViewTypeCount() {
		// A single layout, so any recycled view can be rebound to any row.
		return 1;
	}

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }
}
