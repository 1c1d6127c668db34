/*
 * Checks RssParser and AtomParser against small inline feeds, with Robolectric supplying Android's
 * Xml pull parser. Each test uses parserAt to place a namespace-aware parser on the root feed tag,
 * parses from there, and reads the items back through LabelProvider. Dates are checked as UTC
 * fields through utc, so the host time zone cannot change the results. With a second argument of
 * 2, RSS returns two of its three items, while Atom with 0 returns both of its entries.
 */
package feeds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.util.Xml;

import java.io.StringReader;
import java.util.Calendar;
import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.xmlpull.v1.XmlPullParser;

import app.feed.LabelProvider;

@RunWith(RobolectricTestRunner.class)
public class FeedParsersTest {

	/** Positions Android's parser on the root element's feed tag, as GeneralUtils.parseFeed does. */
	private static XmlPullParser parserAt(String xml, String tag) throws Exception {
		XmlPullParser parser = Xml.newPullParser();
		// With namespace processing on, getName returns local names, so "feed" matches even under
		// Atom's default namespace.
		parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
		parser.setInput(new StringReader(xml));
		// The first start tag with that name in document order ends the loop, so the parser sits
		// on the root before any nested element.
		while (!(parser.next() == XmlPullParser.START_TAG && tag.equals(parser.getName()))) {
		}
		return parser;
	}

	private static int[] utc(java.util.Date date) {
		Calendar c = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		c.setTime(date);
		// Calendar.MONTH counts from zero, hence the +1; "Tue, 03 Jun 2008 09:39:21 GMT" gives
		// {2008, 6, 3, 9}.
		return new int[] { c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH), c.get(Calendar.HOUR_OF_DAY) };
	}

	@Test
	public void rssListsItemsWithTitleDateLinkAndEnclosure() throws Exception {
		// The first item carries an escaped ampersand and escaped markup, CDATA content and an
		// enclosure, the second has a guid instead of a link plus a +0200 offset, and the third
		// only has to be dropped.
		String rss = "<?xml version=\"1.0\"?><rss version=\"2.0\" xmlns:content=\"http://purl.org/rss/1.0/modules/content/\">"
				+ "<channel><title>Casts</title><link>http://127.0.0.1/</link>"
				+ "<image><title>logo</title><url>http://127.0.0.1/logo.png</url></image>"
				+ "<item><title>First &amp; best</title><link>http://127.0.0.1/1</link>"
				+ "<pubDate>Tue, 03 Jun 2008 09:39:21 GMT</pubDate><description>&lt;b&gt;One&lt;/b&gt;</description>"
				+ "<content:encoded><![CDATA[<p>Body</p>]]></content:encoded>"
				+ "<enclosure url=\"http://127.0.0.1/1.mp3\" type=\"audio/mpeg\" length=\"1\"/></item>"
				+ "<item><title>Second</title><guid>http://127.0.0.1/2</guid><pubDate>Wed, 04 Jun 2008 10:00:00 +0200</pubDate></item>"
				+ "<item><title>Third</title></item>"
				+ "</channel></rss>";
		Feed feed = RssParser.parse(parserAt(rss, "channel"), 2);

		assertEquals("Casts", feed.getTitle());
		// The source has three items, but the argument 2 leaves only the first two.
		assertEquals(2, feed.getItems().size());
		LabelProvider first = feed.getItems().get(0);
		// The &amp; entity comes back as a plain ampersand.
		assertEquals("First & best", first.getTitle());
		assertEquals("http://127.0.0.1/1", first.getLabel());
		assertEquals(2008, utc(first.getPubDate())[0]);
		assertEquals(9, utc(first.getPubDate())[3]);
		// The escaped markup in the description is returned unescaped.
		assertEquals("<b>One</b>", first.getDescription());
		assertEquals("<p>Body</p>", first.getContent());
		assertEquals("audio/mpeg", first.getEnclosures().get(0).getType());
		assertEquals("http://127.0.0.1/1.mp3", first.getEnclosures().get(0).getUrl());
		LabelProvider second = feed.getItems().get(1);
		// The second item has no link element, so the link shown is its guid.
		assertEquals("http://127.0.0.1/2", second.getLink());
		// 10:00 at +0200 is 08:00 UTC.
		assertEquals(8, utc(second.getPubDate())[3]);
	}

	@Test
	public void atomListsEntriesWithTitleDateAndEnclosure() throws Exception {
		String atom = "<?xml version=\"1.0\"?><feed xmlns=\"http://www.w3.org/2005/Atom\" xmlns:media=\"http://search.yahoo.com/mrss/\">"
				+ "<title>Blog</title><link href=\"http://127.0.0.1/\"/>"
				+ "<entry><title>Post</title><link rel=\"alternate\" href=\"http://127.0.0.1/post\"/>"
				+ "<link rel=\"enclosure\" type=\"video/mp4\" href=\"http://127.0.0.1/v.mp4\"/>"
				+ "<updated>2024-05-06T07:08:09Z</updated><summary>Short</summary>"
				+ "<content type=\"xhtml\"><div xmlns=\"http://www.w3.org/1999/xhtml\"><img src=\"a.png\"/>x</div></content>"
				+ "<media:thumbnail url=\"http://127.0.0.1/t.jpg\"/></entry>"
				+ "<entry><title>Older</title><id>tag:x</id><published>2023-01-02T03:04:05.000+01:00</published></entry>"
				+ "</feed>";
		Feed feed = AtomParser.parse(parserAt(atom, "feed"), 0);

		assertEquals("Blog", feed.getTitle());
		assertEquals(2, feed.getItems().size());
		LabelProvider post = feed.getItems().get(0);
		assertEquals("Post", post.getTitle());
		assertEquals("http://127.0.0.1/post", post.getLink());
		// The updated time 07:08:09Z gives hour 7 in UTC.
		assertEquals(7, utc(post.getPubDate())[3]);
		assertEquals("Short", post.getDescription());
		// Xhtml content is written back without the XHTML namespace declaration, and the empty img
		// becomes an open and close pair.
		assertEquals("<div><img src=\"a.png\"></img>x</div>", post.getContent());
		assertEquals("http://127.0.0.1/t.jpg", post.getThumbnailUrl());
		// An Atom link with rel="enclosure" becomes the entry's enclosure.
		assertEquals("video/mp4", post.getEnclosures().get(0).getType());
		LabelProvider older = feed.getItems().get(1);
		// Unlike the RSS guid case, an Atom id does not fill in a missing link.
		assertNull(older.getLink());
		// 03:04:05 at +01:00 is 02:04 UTC.
		assertEquals(2, utc(older.getPubDate())[3]);

		// an entry keeps its own title, not the one of the feed named in its source
		String quoted = "<feed xmlns=\"http://www.w3.org/2005/Atom\"><entry><title>Post</title><source><title>Orig</title><id>tag:o</id></source></entry></feed>";
		assertEquals("Post", AtomParser.parse(parserAt(quoted, "feed"), 0).getItems().get(0).getTitle());
	}
}
