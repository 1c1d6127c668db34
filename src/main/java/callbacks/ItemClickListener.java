package callbacks;

/** Told when an entry of a site's listing is clicked; key is the entry's selection key (a Long holding its index). */
public interface ItemClickListener {
	void onItemClick(Object key);
}
