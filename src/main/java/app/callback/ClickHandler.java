package app.callback;

/**
 * What a feed row (RssFeedAdapter) hands its link and enclosure to: copy on a click (an enclosure
 * that can be played is opened instead), copyText on a long press. PlayerFragment.FeedSection's
 * ClipboardListener implements it.
 */
public interface ClickHandler {
	void copy(String url);

	void copyText(String text);
}
