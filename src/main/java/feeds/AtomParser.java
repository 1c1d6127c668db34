/*
 * Reads an Atom feed into a Feed by walking a pull parser. parse loops over the direct children of
 * the feed element, keeping the title, the first alternate link and each entry up to the limit.
 * parseEntry reads one entry's children into a LabelProvider. Each loop notes the depth of its own
 * start tag and stops at the end tag of that same depth, so same-named elements nested deeper are
 * skipped. Text, dates and media tags go through RssParser's shared helpers.
 */
package feeds;

import java.io.IOException;
import java.util.Date;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import app.feed.LabelProvider;

/**
 * Reads an Atom feed from a namespace-aware XmlPullParser that stands on the feed start tag.
 */
public class AtomParser {
	static final String ATOM_NS = "http://www.w3.org/2005/Atom";

	/** Entries past maxResults are not read; 0 or less reads them all. */
	public static Feed parse(XmlPullParser parser, int maxResults) throws XmlPullParserException, IOException {
		Feed feed = new Feed();
		int feedDepth = parser.getDepth();
		int event;
		// The end tag of the feed element reports the same depth as its start tag, so this loop
		// ends exactly there and leaves the parser on it.
		while (!((event = parser.next()) == XmlPullParser.END_TAG && parser.getDepth() == feedDepth)) {
			if (event == XmlPullParser.END_DOCUMENT) {
				break;
			}
			// Only direct children count, and only those with no namespace or the Atom one.
			if (event != XmlPullParser.START_TAG || parser.getDepth() != feedDepth + 1 || !isAtom(parser.getNamespace())) {
				continue;
			}
			switch (parser.getName()) {
				case "entry":
					// The limit returns at once without reading further; with maxResults 2, the
					// third entry returns a feed of two items.
					if (maxResults > 0 && feed.getItems().size() >= maxResults) {
						return feed;
					}
					feed.getItems().add(parseEntry(parser));
					break;
				case "title":
					feed.setTitle(RssParser.readInner(parser));
					break;
				case "link":
					String rel = parser.getAttributeValue(null, "rel");
					// The first link with no rel or rel "alternate" wins, and later ones are
					// ignored.
					if ((rel == null || "alternate".equals(rel)) && feed.getLink() == null) {
						feed.setLink(parser.getAttributeValue(null, "href"));
					}
					break;
			}
		}
		return feed;
	}

	private static LabelProvider parseEntry(XmlPullParser parser) throws XmlPullParserException, IOException {
		LabelProvider item = new LabelProvider();
		int entryDepth = parser.getDepth();
		String id = null;
		Date updated = null;
		int event;
		while (!((event = parser.next()) == XmlPullParser.END_TAG && parser.getDepth() == entryDepth)) {
			if (event == XmlPullParser.END_DOCUMENT) {
				throw new XmlPullParserException("Unexpected end of the feed in an entry");
			}
			if (event != XmlPullParser.START_TAG) {
				continue;
			}
			String ns = parser.getNamespace();
			// Media tags are taken at any depth, before the depth check, so one nested inside a
			// wrapper element inside the entry is still read.
			if (RssParser.MEDIA_NS.equals(ns)) {
				RssParser.readMedia(parser, item);
				continue;
			}
			if (!isAtom(ns) || parser.getDepth() != entryDepth + 1) {
				continue;
			}
			switch (parser.getName()) {
				case "title":
					item.setTitle(RssParser.readInner(parser));
					break;
				case "link": {
					String rel = parser.getAttributeValue(null, "rel");
					String href = parser.getAttributeValue(null, "href");
					if ("enclosure".equals(rel)) {
						item.getEnclosures().add(new LabelProvider.Enclosure(href, parser.getAttributeValue(null, "type")));
					} else if ((rel == null || "alternate".equals(rel)) && item.getLink() == null) {
						item.setLink(href);
					}
					break;
				}
				case "id":
					id = RssParser.readInner(parser);
					break;
				case "published":
					item.setPubDate(RssParser.parseDate(RssParser.readInner(parser)));
					break;
				case "updated":
					updated = RssParser.parseDate(RssParser.readInner(parser));
					break;
				case "summary":
					item.setDescription(RssParser.readInner(parser));
					break;
				case "content":
					item.setContent(RssParser.readInner(parser));
					break;
			}
		}
		// The id becomes the link only when it looks like a URL; an id such as "tag:x,1:2" has no
		// "://" and is left out.
		if (item.getLink() == null && id != null && id.contains("://")) {
			item.setLink(id);
		}
		if (item.getPubDate() == null) {
			// the list shows a date for every entry: the update time, else the time it was read
			item.setPubDate(updated != null ? updated : new Date());
		}
		return item;
	}

	/**
	 * Unprefixed elements of a feed without an xmlns declaration report a null or empty namespace,
	 * and they are read as Atom.
	 */
	private static boolean isAtom(String ns) {
		return ns == null || ns.isEmpty() || ATOM_NS.equals(ns);
	}
}
