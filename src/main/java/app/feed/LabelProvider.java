package app.feed;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * One item of an RSS or Atom feed as RssParser and AtomParser read it. Its label is the item's
 * link: the feed list shows the link under the item, copies it, and checks a row against it
 * before a late image is put in.
 */
public class LabelProvider {

	/** A file attached to an item (RSS enclosure, Atom link rel="enclosure", media:content). */
	public static class Enclosure {
		private final String url;
		private final String type;

		public Enclosure(String url, String type) {
			this.url = url;
			this.type = type;
		}

		public String getUrl() {
			return url;
		}

		/** The MIME type, e.g. "audio/mpeg", or null when the feed gives none. */
		public String getType() {
			return type;
		}
	}

	private String title;
	private String link;
	private Date pubDate;
	private String description;
	private String content;
	private String imageUrl;
	private String thumbnailUrl;
	private final List<Enclosure> enclosures = new ArrayList<>();

	public String getLabel() {
		return link;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getLink() {
		return link;
	}

	public void setLink(String link) {
		this.link = link;
	}

	public Date getPubDate() {
		return pubDate;
	}

	public void setPubDate(Date pubDate) {
		this.pubDate = pubDate;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public String getThumbnailUrl() {
		return thumbnailUrl;
	}

	public void setThumbnailUrl(String thumbnailUrl) {
		this.thumbnailUrl = thumbnailUrl;
	}

	public List<Enclosure> getEnclosures() {
		return enclosures;
	}
}
