package feeds;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import app.feed.LabelProvider;

/**
 * Reads an RSS 2.0 or RSS 1.0 (RDF) feed from a namespace-aware XmlPullParser that stands on the
 * channel start tag. RSS 2.0 keeps its items inside the channel, RSS 1.0 after it, so the parser
 * reads on to the end of the document.
 */
public class RssParser {
	static final String CONTENT_NS = "http://purl.org/rss/1.0/modules/content/";
	static final String DC_NS = "http://purl.org/dc/elements/1.1/";
	static final String MEDIA_NS = "http://search.yahoo.com/mrss/";
	static final String ITUNES_NS = "http://www.itunes.com/dtds/podcast-1.0.dtd";

	private static final String[] DATE_FORMATS = {
			"EEE, dd MMM yyyy HH:mm:ss Z", "EEE, dd MMM yyyy HH:mm:ss zzz", "EEE, dd MMM yyyy HH:mm Z",
			"dd MMM yyyy HH:mm:ss Z", "yyyy-MM-dd'T'HH:mm:ss.SSSXXX", "yyyy-MM-dd'T'HH:mm:ssXXX",
			"yyyy-MM-dd'T'HH:mmXXX", "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd" };

	/** Items past maxResults are not read; 0 or less reads them all. */
	public static Feed parse(XmlPullParser parser, int maxResults) throws XmlPullParserException, IOException {
		Feed feed = new Feed();
		int channelDepth = parser.getDepth();
		int event;
		while ((event = parser.next()) != XmlPullParser.END_DOCUMENT) {
			if (event != XmlPullParser.START_TAG) {
				continue;
			}
			String name = parser.getName();
			if ("item".equals(name)) {
				if (maxResults > 0 && feed.getItems().size() >= maxResults) {
					break;
				}
				feed.getItems().add(parseItem(parser));
			} else if (parser.getDepth() == channelDepth + 1 && isRss(parser.getNamespace())) {
				// The channel's own title and link (an <image> block has its own, one level deeper)
				if ("title".equals(name) && feed.getTitle() == null) {
					feed.setTitle(readInner(parser));
				} else if ("link".equals(name) && feed.getLink() == null) {
					feed.setLink(readInner(parser));
				}
			}
		}
		return feed;
	}

	private static LabelProvider parseItem(XmlPullParser parser) throws XmlPullParserException, IOException {
		LabelProvider item = new LabelProvider();
		int itemDepth = parser.getDepth();
		String guid = null;
		int event;
		while (!((event = parser.next()) == XmlPullParser.END_TAG && parser.getDepth() == itemDepth)) {
			if (event == XmlPullParser.END_DOCUMENT) {
				throw new XmlPullParserException("Unexpected end of the feed in an item");
			}
			if (event != XmlPullParser.START_TAG) {
				continue;
			}
			String ns = parser.getNamespace();
			String name = parser.getName();
			if (isRss(ns)) {
				switch (name) {
					case "title":
						item.setTitle(readInner(parser));
						break;
					case "link":
						item.setLink(readInner(parser));
						break;
					case "guid":
						guid = readInner(parser);
						break;
					case "description":
						item.setDescription(readInner(parser));
						break;
					case "pubDate":
						item.setPubDate(parseDate(readInner(parser)));
						break;
					case "enclosure":
						item.getEnclosures().add(new LabelProvider.Enclosure(
								parser.getAttributeValue(null, "url"), parser.getAttributeValue(null, "type")));
						break;
				}
			} else if (CONTENT_NS.equals(ns) && "encoded".equals(name)) {
				item.setContent(readInner(parser));
			} else if (DC_NS.equals(ns) && "date".equals(name) && item.getPubDate() == null) {
				item.setPubDate(parseDate(readInner(parser)));
			} else if (ITUNES_NS.equals(ns) && "image".equals(name)) {
				item.setImageUrl(parser.getAttributeValue(null, "href"));
			} else if (MEDIA_NS.equals(ns)) {
				readMedia(parser, item);
			}
		}
		if (item.getLink() == null && guid != null && guid.contains("://")) {
			item.setLink(guid);
		}
		if (item.getPubDate() == null) {
			// the list shows a date for every item: one without gets the time it was read
			item.setPubDate(new Date());
		}
		return item;
	}

	/** media:thumbnail gives the thumbnail, media:content an enclosure (its medium when no type). */
	static void readMedia(XmlPullParser parser, LabelProvider item) {
		String url = parser.getAttributeValue(null, "url");
		if (url == null) {
			return;
		}
		if ("thumbnail".equals(parser.getName())) {
			if (item.getThumbnailUrl() == null) {
				item.setThumbnailUrl(url);
			}
		} else if ("content".equals(parser.getName())) {
			String type = parser.getAttributeValue(null, "type");
			if (type == null) {
				type = parser.getAttributeValue(null, "medium");
			}
			item.getEnclosures().add(new LabelProvider.Enclosure(url, type));
		}
	}

	private static boolean isRss(String ns) {
		return ns == null || ns.isEmpty() || ns.startsWith("http://purl.org/rss/1.0/") && !ns.equals(CONTENT_NS)
				|| ns.equals("http://backend.userland.com/rss2");
	}

	/**
	 * The text of the element the parser stands on, up to its end tag. Markup inside it (Atom
	 * xhtml content, unescaped HTML in a description) is written back as tags, so the list can
	 * render it as HTML.
	 */
	static String readInner(XmlPullParser parser) throws XmlPullParserException, IOException {
		StringBuilder text = new StringBuilder();
		int depth = 1;
		while (depth > 0) {
			int event = parser.next();
			if (event == XmlPullParser.START_TAG) {
				depth++;
				text.append('<').append(parser.getName());
				for (int i = 0; i < parser.getAttributeCount(); i++) {
					text.append(' ').append(parser.getAttributeName(i)).append("=\"")
							.append(escape(parser.getAttributeValue(i))).append('"');
				}
				text.append('>');
			} else if (event == XmlPullParser.END_TAG) {
				depth--;
				if (depth > 0) {
					text.append("</").append(parser.getName()).append('>');
				}
			} else if (event == XmlPullParser.TEXT) {
				text.append(depth == 1 ? parser.getText() : escape(parser.getText()));
			} else if (event == XmlPullParser.END_DOCUMENT) {
				throw new XmlPullParserException("Unexpected end of the feed");
			}
		}
		return text.toString().trim();
	}

	private static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	/** RFC 822 dates (RSS) and RFC 3339 dates (Atom, Dublin Core); null when none fits. */
	static Date parseDate(String text) {
		text = text.trim();
		for (String format : DATE_FORMATS) {
			try {
				return new SimpleDateFormat(format, Locale.US).parse(text);
			} catch (ParseException ignored) {
			}
		}
		return null;
	}
}
