/*
 * Tests the main screen's feed section against an HttpServer on a free local port. start serves a
 * fixed body at /feed.rss, sets that URL as the site, starts MainActivity, and waits for the feed
 * loader before running the main looper so the parsed items reach the views. The tests then read
 * the section's items, list and adapter rows, click a row's link or enclosure, and check the
 * clipboard, the playing item or the toast. tearDown stops whichever of the activity and the
 * server a test got as far as making.
 */
package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.media.library.R;
import com.media.library.activities.MainActivity;
import com.media.library.activities.MainActivityTest;
import com.media.library.models.Options;
import com.media.library.models.Site;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.lang.reflect.Proxy;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import player.VideoPlayer;

/**
 * A feed site served on 127.0.0.1: the main screen's feed section lists its items, a
 * row's link is copied to the clipboard, an enclosure plays, and a body that isn't a feed shows
 * the parser's error.
 */
@RunWith(RobolectricTestRunner.class)
public class FeedSectionTest {
	/**
	 * Two items, and only the first has a pubDate; theFeedSiteListsItsItems expects them listed in
	 * this order.
	 */
	private static final String RSS = "<?xml version=\"1.0\"?><rss version=\"2.0\"><channel><title>News</title>"
			+ "<item><title>First story</title><link>http://127.0.0.1/news/1.html</link><pubDate>Mon, 02 Jan 2023 10:00:00 GMT</pubDate>"
			+ "<description>One</description></item>"
			+ "<item><title>Second story</title><link>http://127.0.0.1/news/2.html</link><description>Two</description></item>"
			+ "</channel></rss>";
	private static final String PODCAST = "<?xml version=\"1.0\"?><rss version=\"2.0\"><channel><title>Cast</title>"
			+ "<item><title>Episode 1</title><link>http://127.0.0.1/cast/1.html</link><description>One</description>"
			+ "<enclosure url=\"http://127.0.0.1/cast/ep1.mp3\" length=\"3\" type=\"audio/mpeg\"/></item>"
			+ "</channel></rss>";

	private HttpServer server;
	private ActivityController<MainActivity> controller;

	@After
	public void tearDown() {
		// Either may be null when start failed before making it.
		if (controller != null) {
			controller.pause().stop().destroy();
		}
		if (server != null) {
			server.stop(0);
		}
	}

	/** Serves body at /feed.rss, starts the app with it as the site and waits for the feed's answer. */
	private PlayerFragment start(String body) throws Exception {
		// Port 0 lets the system pick a free port, which is read back through getAddress to build
		// the site URL.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/feed.rss", exchange -> {
			// Every request gets the same body, and the length sent is its UTF-8 byte count, not
			// its char count.
			byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, bytes.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(bytes);
			}
		});
		server.start();
		Options options = new Options();
		options.setSite(new Site("http://127.0.0.1:" + server.getAddress().getPort() + "/feed.rss"));
		controller = MainActivityTest.startWith(options);
		PlayerFragment screen = (PlayerFragment) controller.get().getSupportFragmentManager().findFragmentByTag(PlayerFragment.class.getName());
		// Waits up to 20 seconds for the loader; the looper then runs so that whatever it posted
		// reaches the views.
		screen.feedSection.loader.join(20_000);
		ShadowLooper.idleMainLooper();
		return screen;
	}

	@Test
	public void theFeedSiteListsItsItems() throws Exception {
		PlayerFragment screen = start(RSS);

		assertEquals(View.VISIBLE, screen.rssPanel.getVisibility());
		assertEquals(2, screen.feedSection.listView.getAdapter().getCount());
		assertEquals("First story", screen.feedSection.items.get(0).getTitle());
		assertEquals("Second story", screen.feedSection.items.get(1).getTitle());
	}

	@Test
	public void aClickOnAnItemsLinkCopiesIt() throws Exception {
		PlayerFragment screen = start(RSS);
		// Builds the row at position 1, the second story, so the copied link is that item's link.
		View row = screen.feedSection.adapter.getView(1, null, screen.feedSection.listView);

		row.findViewById(R.id.tvLink).performClick();

		ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("http://127.0.0.1/news/2.html", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
	}

	@Test
	public void anEnclosurePlaysLikeAnyItem() throws Exception {
		PlayerFragment screen = start(PODCAST);
		List<String> opened = new ArrayList<>();
		// A proxy stands in for the player: it records each path passed to open and answers every
		// other call with a default.
		screen.videoView = (VideoPlayer) Proxy.newProxyInstance(VideoPlayer.class.getClassLoader(), new Class<?>[]{VideoPlayer.class}, (proxy, method, args) -> {
			if (method.getName().equals("open")) {
				opened.add((String) args[0]);
			}
			Class<?> type = method.getReturnType();
			// Primitive return types need a non-null value, because a proxy that returns null for
			// one throws NullPointerException; object types get null.
			return type == boolean.class ? (Object) false : type == int.class ? (Object) 0 : type == long.class ? (Object) 0L : type == float.class ? (Object) 0f : null;
		});
		View row = screen.feedSection.adapter.getView(0, null, screen.feedSection.listView);
		TextView enclosure = row.findViewById(R.id.tvEnclosure);
		assertEquals(View.VISIBLE, enclosure.getVisibility());

		enclosure.performClick();

		// the main screen plays it as any HTTP item: through the local streaming server on 127.0.0.1
		assertEquals("http://127.0.0.1/cast/ep1.mp3", screen.currentItem.getPath());
		// There is exactly one open call, with the stream port in the URL and the enclosure's path
		// kept.
		assertEquals(Collections.singletonList("http://127.0.0.1:" + screen.options.getStreamPort() + "/cast/ep1.mp3"), opened);
	}

	@Test
	public void aBodyThatIsNotAFeedShowsTheError() throws Exception {
		PlayerFragment screen = start("just some text, no markup");

		// Parsing fails, so no item is kept.
		assertEquals(0, screen.feedSection.items.size());
		// the toast is the message of the XML parser's exception
		assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith("Unexpected token"));
	}
}
