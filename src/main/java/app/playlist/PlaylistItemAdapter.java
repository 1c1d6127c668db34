/*
 * Binds playlist items to list rows. Each row gets a label (an optional number prefix and a
 * download or chunk icon span), an error or normal colour, a queue-position badge and a cover
 * image. Cached covers are shown at once. On a cache miss a new thread runs CoverDecoder, which
 * posts CoverSetter or ImageUpdater back through the main-looper handler. Those runnables read the
 * public fields decodeOptions, bitmapCache, handler and numbered. CoverSetter matches the label
 * prefix built here against the row text, so the two formats must stay identical.
 */
package app.playlist;

import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.media.MediaTypes;
import app.model.PlaylistQueue;
import app.model.ThumbnailList;

import com.media.library.R;
import com.media.library.models.PlaylistItem;

import java.util.ArrayList;

@SuppressWarnings("ALL")
public class PlaylistItemAdapter
extends BaseAdapter {

    public final ArrayList<PlaylistItem> items;
    public final PlaylistQueue queue;
    public final String countSeparator;
    public boolean numbered;
    public boolean showCovers;
    public final ColorStateList normalColor;
    public final ColorStateList errorColor;
    public final ImageSpan downloadedSpan;
    public final ImageSpan chunkedSpan;
    public final Drawable defaultIcon;
    public final Drawable typeIcon;
    public final BitmapFactory.Options decodeOptions;
    /**
     * Cover bitmaps keyed by cover path; getView reads it and CoverSetter adds to and trims it,
     * both on the main thread.
     */
    public final ThumbnailList bitmapCache = new ThumbnailList();
    /**
     * Bound to the main looper so decoder threads can post view updates back to the UI thread.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());

    public PlaylistItemAdapter(ArrayList<PlaylistItem> items, PlaylistQueue queue, String countDivider, Drawable downloadedIcon, Drawable chunkedIcon, ColorStateList normalColor, ColorStateList errorColor, Drawable defaultCover, Drawable typeCover, boolean numbers, boolean covers) {
        this.items = items;
        this.queue = queue;
        this.countSeparator = countDivider;
        this.numbered = numbers;
        this.showCovers = covers;
        this.normalColor = normalColor;
        this.errorColor = errorColor;
        // Scales each icon to a third of its intrinsic size, e.g. 48x48 becomes 16x16, so it sits
        // inline with the label text.
        downloadedIcon.setBounds(0, 0, downloadedIcon.getIntrinsicWidth() / 3, downloadedIcon.getIntrinsicHeight() / 3);
        downloadedSpan = new ImageSpan(downloadedIcon, ImageSpan.ALIGN_BASELINE);
        chunkedIcon.setBounds(0, 0, chunkedIcon.getIntrinsicWidth() / 3, chunkedIcon.getIntrinsicHeight() / 3);
        chunkedSpan = new ImageSpan(chunkedIcon, ImageSpan.ALIGN_BASELINE);
        this.defaultIcon = defaultCover;
        this.typeIcon = typeCover;
        decodeOptions = new BitmapFactory.Options();
        decodeOptions.inPurgeable = true;
        decodeOptions.inInputShareable = true;
        // A sample size of 2 decodes at half width and half height, e.g. a 400x400 file gives a
        // 200x200 bitmap, a quarter of the pixels.
        decodeOptions.inSampleSize = 2;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the boxed position, not the PlaylistItem.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        boolean coverSet = false;

        if (convertView == null) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_playlist, null);
        } else {
            view = convertView;
            // A recycled row may still show the previous item's cover, which is cleared before an
            // async decode starts.
            coverSet = true;
        }

        PlaylistItem item = items.get(position);
        TextView textView = (TextView) view.findViewById(R.id.tvText);
        ImageView imageView = (ImageView) view.findViewById(R.id.ivCover);
        TextView queuePlace = (TextView) view.findViewById(R.id.tvQueue);

        if (item.isDownloaded()) {
            // Two trailing spaces are appended and the span covers only the last one, e.g. "3.
            // Song  " (length 9) spans index 8 to 9, leaving one space before the icon.
            SpannableString spannableString = new SpannableString((numbered ? (position + 1) + ". " : "") + item.getName() + "  ");
            spannableString.setSpan(downloadedSpan, spannableString.length() - 1, spannableString.length(), 0);
            textView.setText(spannableString);
        } else if (item.isChunked()) {
            SpannableString spannableString = new SpannableString((numbered ? (position + 1) + ". " : "") + item.getName() + "  ");
            spannableString.setSpan(chunkedSpan, spannableString.length() - 1, spannableString.length(), 0);
            textView.setText(spannableString);
        } else {
            // This prefix format is what CoverSetter's startsWith check rebuilds.
            textView.setText((numbered ? (position + 1) + ". " : "") + item.getName());
        }

        if (item.isError()) {
            textView.setTextColor(errorColor);
        } else {
            textView.setTextColor(normalColor);
        }

        if (!queue.isEmpty()) {
            int index = -1;
            // Linear search for the first queue entry whose playlistItem equals this item; -1
            // means it is not queued.
            for (int i = 0; i < queue.size(); i++) {
                if (item.equals(queue.get(i).playlistItem)) {
                    index = i;
                    break;
                }
            }

            if (index != -1) {
                queuePlace.setVisibility(View.VISIBLE);
                // Shows a 1-based position over the queue size, e.g. index 1 in a queue of 5 with
                // separator "/" gives "2/5".
                queuePlace.setText((index + 1) + countSeparator + queue.size());
            } else {
                queuePlace.setVisibility(View.GONE);
            }
        } else {
            queuePlace.setVisibility(View.GONE);
        }

        if (showCovers) {
            imageView.setVisibility(View.VISIBLE);
            if (item.getCover() != null) {
                // A hit is shown synchronously; a miss starts a decode whose result arrives later.
                Bitmap bitmap = bitmapCache.findBitmap(item.getCover());
                if (bitmap != null) {
                    imageView.setImageBitmap(bitmap);
                } else {
                    if (coverSet) {
                        imageView.setImageDrawable(null);
                    }

                    // Each cache miss starts its own thread, so scrolling back over an undecoded
                    // row can start another decode for it.
                    Thread thread = new Thread(new CoverDecoder(this, item, textView, position, imageView));
                    thread.start();
                }
            } else {
                // Without a cover, the text after the last dot, lower-cased, picks the icon:
                // "clip.MP4" checks "mp4" against the video extensions. A path with no dot gets
                // the default icon.
                int index = item.getPath().lastIndexOf(".");
                if (index != -1) {
                    if (MediaTypes.VIDEO_EXTENSIONS.contains(item.getPath().substring(index + 1).toLowerCase())) {
                        imageView.setImageDrawable(typeIcon);
                    } else {
                        imageView.setImageDrawable(defaultIcon);
                    }
                } else {
                    imageView.setImageDrawable(defaultIcon);
                }
            }
        } else {
            imageView.setVisibility(View.GONE);
        }

        if (item.isInvisible()) {
            // INVISIBLE keeps the row's space in the list but draws nothing.
            view.setVisibility(View.INVISIBLE);
        } else {
            view.setVisibility(View.VISIBLE);
        }
        return view;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @Override
    public boolean hasStableIds() {
        // Ids are positions, as returned by getItemId.
        return true;
    }

}
