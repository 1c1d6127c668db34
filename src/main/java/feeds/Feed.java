package feeds;

import java.util.ArrayList;
import java.util.List;

import app.feed.LabelProvider;

/**
 * A parsed RSS or Atom feed: its title and link and its items in document order.
 */
public class Feed {
	private String title;
	private String link;
	private final List<LabelProvider> items = new ArrayList<>();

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

	public List<LabelProvider> getItems() {
		return items;
	}
}
