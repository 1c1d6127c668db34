/*
 * Renders feed items as rows with title, date, description, link, an optional enclosure link and a
 * picture, and also acts as the Html.ImageGetter for images inside descriptions. getView picks one
 * picture URL in this order: the item's image URL, its thumbnail, the last var title or first img
 * src in the content, the same in the description, then the first enclosure if its type is an
 * image. URLs found in content or description are stored back with setImageUrl, so later binds of
 * that item take the first branch. Three flags then decide how the description is shown. Pictures
 * come from imageCache or are loaded on a new thread by ImageLoadTask, and inline description
 * images go through getDrawable and DescriptionImageTask.
 */
package app.playlist;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LevelListDrawable;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.callback.ClickHandler;
import app.model.ThumbnailList;
import app.feed.LabelProvider;
import com.media.library.R;
import com.media.library.customViews.ExpandableTextView;

import java.text.SimpleDateFormat;
import java.util.List;

public class RssFeedAdapter extends BaseAdapter implements Html.ImageGetter {

	public final List<? extends LabelProvider> items;
	public final ClickHandler listener;
	public final ThumbnailList imageCache = new ThumbnailList();
	public final Handler mainHandler = new Handler(Looper.getMainLooper());
	/**
	 * Formats the publication date as day.month.year with 24-hour time.
	 */
	public final SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");
	
	public RssFeedAdapter(List<? extends LabelProvider> items, ClickHandler listener) {
		this.items = items;
		this.listener = listener;
	}

	public int getCount() {
		return items.size();
	}

	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	public View getView(int position, View v, ViewGroup parent) {
		
		boolean createNew = v == null;
		
		if (v == null) {
			v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_rss, null);
		}
		
		LabelProvider item = items.get(position);
		
		ImageView ivImage = (ImageView) v.findViewById(R.id.ivImage);
		TextView tvDate = (TextView) v.findViewById(R.id.tvDate);
		TextView tvTitle = (TextView) v.findViewById(R.id.tvTitle);
		ExpandableTextView tvDescription = (ExpandableTextView) v.findViewById(R.id.etvDescription);
		TextView tvLink = (TextView) v.findViewById(R.id.tvLink);
		TextView tvEnclosure = (TextView) v.findViewById(R.id.tvEnclosure);
		
		String key = null;
		
		// the image was taken from the description, so the description is not shown
		boolean noDescriptionImg = false;
		// an image is already known: enclosure images are ignored and img tags are stripped from the description
		boolean noEnclosuresImg = false;
		// the image was taken from the content, the description is shown without loading its images
		boolean imageGetter = false;
		
		// An image or thumbnail URL from the item means any image enclosure is not used and img
		// tags are stripped from the description.
		if (item.getImageUrl() != null) {
			
			key = item.getImageUrl();
			
			noEnclosuresImg = true;
			
		} else if (item.getThumbnailUrl() != null) {
			
			key = item.getThumbnailUrl();
			
			noEnclosuresImg = true;
			
		} else if (item.getContent() != null) {
			
			String c = item.getContent();

			// lastIndexOf picks the last var title tag, while the img search below uses indexOf
			// and so takes the first img tag.
			int cur = c.lastIndexOf("<var title=");
			if (cur != -1) {
				// skip the tag and the opening quote
				cur += "<var title=".length() + 1;
				// The scan skips one character for the opening quote and takes text up to the next
				// double quote, else single quote; for <var title="pic.jpg"> the key is pic.jpg.
				int end = c.indexOf("\"", cur);
				if (end == -1) end = c.indexOf("'", cur);
				if (end != -1) {
					key = c.substring(cur, end);
					item.setImageUrl(key);
				}
				
			} else {
				
				cur = c.indexOf("<img src=");
				if (cur != -1) {
					cur += "<img src=".length() + 1;
					int end = c.indexOf("\"", cur);
					if (end == -1) end = c.indexOf("'", cur);
					if (end != -1) {
						
						key = c.substring(cur, end);
						
						// A protocol-relative URL that starts with // gets https: in front so it
						// can be loaded.
						if (key.startsWith("//")) {
							key = "https:" + key;
						}
						
						item.setImageUrl(key);
						// Marks that the picture came from the content; the description is then
						// shown without loading its own images.
						imageGetter = true;
					}
				}
			}
			
		} else if (item.getDescription() != null) {
			
			String c = item.getDescription();

			int cur = c.lastIndexOf("<var title=");
			if (cur != -1) {
				cur += "<var title=".length() + 1;
				int end = c.indexOf("\"", cur);
				if (end == -1) end = c.indexOf("'", cur);
				if (end != -1) {
					key = c.substring(cur, end);
					item.setImageUrl(key);
				}
				
			} else {
				
				cur = c.indexOf("<img src=");
				if (cur != -1) {
					cur += "<img src=".length() + 1;
					int end = c.indexOf("\"", cur);
					if (end == -1) end = c.indexOf("'", cur);
					if (end != -1) {
						
						key = c.substring(cur, end);
						
						if (key.startsWith("//")) {
							key = "https:" + key;
						}
						
						item.setImageUrl(key);
						// Marks that the picture came from the description itself, so the
						// description is hidden further down.
						noDescriptionImg = true;
					}
				}
			}
			
		}
		
		// Only the first enclosure is looked at; an image enclosure becomes the picture only when
		// no key was found before, and its link row is hidden.
		if (!item.getEnclosures().isEmpty()) {
			String type = item.getEnclosures().get(0).getType();
			if (type != null) {
				
				if (type.contains("image")) {
					
					if (key == null) {
						key = item.getEnclosures().get(0).getUrl();
					}
					noEnclosuresImg = true;
					
					tvEnclosure.setVisibility(View.GONE);
					
				} else {
					
					// A non-image enclosure shows its URL with click and long-click handlers bound
					// to it.
					final String url = item.getEnclosures().get(0).getUrl();
					tvEnclosure.setText(url);
					tvEnclosure.setOnClickListener(new ActionClickListener(this, url));
					tvEnclosure.setOnLongClickListener(new ItemLongClickListener(this, url));
					tvEnclosure.setVisibility(View.VISIBLE);
				}

			} else {
				tvEnclosure.setVisibility(View.GONE);
			}
			
		} else {
			tvEnclosure.setVisibility(View.GONE);
		}
		
		tvTitle.setText(Html.fromHtml(item.getTitle()));
		tvDate.setText(dateFormat.format(item.getPubDate()));
		
		// Description choice: a content image shows the description without an image getter; a
		// description image hides it; a known picture strips img tags; otherwise this adapter
		// loads the inline images through getDrawable.
		if (imageGetter && item.getDescription() != null) {
			tvDescription.bind(Html.fromHtml(item.getDescription()), item);
		} else if (item.getDescription() != null && !noDescriptionImg) {
			if (noEnclosuresImg) {
				// The pattern drops closing </img> tags and each <img ...> tag up to its first >,
				// so no inline image is requested.
				tvDescription.bind(Html.fromHtml(
						item.getDescription().replaceAll("(<(/)img>)|(<img.+?>)", "")
						), item);
			} else {
				tvDescription.bind(Html.fromHtml(item.getDescription(), this, null), item);
			}
		} else {
			tvDescription.setVisibility(View.GONE);
		}
		
		tvLink.setText(item.getLink());
		
		String url = key;
		
		if (url != null) {
			
			ivImage.setVisibility(View.VISIBLE);
			
			// The same cache serves the row picture and the inline images loaded through
			// getDrawable.
			Bitmap bm = imageCache.findBitmap(url);
			
			if (bm != null) {
				ivImage.setImageBitmap(bm);
			} else {

				// A recycled row is cleared so the previous item's picture does not show while
				// this one loads.
				if (!createNew) {
					ivImage.setImageDrawable(null);
				}
				
				new Thread(new ImageLoadTask(this, url, tvLink, item, ivImage)).start();
			}
			
		} else {
			ivImage.setVisibility(View.GONE);
		}

		// The link listeners get the whole item, while the enclosure listeners above get only the
		// URL.
		tvLink.setOnClickListener(new ActionClickListener(this, item));
		tvLink.setOnLongClickListener(new ItemLongClickListener(this, item));
		
		return v;
	}

	@Override
	public int getViewTypeCount() {
		return 1;
	}

	@Override
	public int getItemViewType(int position) {
	    return 0;
	}
	
	public static final int DEFAULT_INDEX = 0;

	/**
	 * Html calls this for each img source while parsing; it returns at once with a
	 * LevelListDrawable, holding the cached bitmap as level 0 at its own size, or an empty 500x300
	 * placeholder that a DescriptionImageTask thread fills later.
	 */
	@Override
	public Drawable getDrawable(String key) {

		Drawable d = null;
		
		if (key.startsWith("//")) {
			key = "https:" + key;
		}
		
		final String url = key;
		
		d = new LevelListDrawable();
		
		Bitmap bm = imageCache.findBitmap(url);
		
		if (bm != null) {
			Drawable empty = new BitmapDrawable(bm);
			((LevelListDrawable)d).addLevel(DEFAULT_INDEX, DEFAULT_INDEX, empty);
			d.setBounds(0, 0, bm.getWidth(), bm.getHeight());
		} else {
			
			d.setBounds(0, 0, 500, 300);
			
			new Thread(new DescriptionImageTask(this, url, (LevelListDrawable) d)).start();
		}
		
		return d;
	}
	
}
