package player;

/**
 * Told when a VideoPlayer reads the tags of its media: artist, title, the path of the cover art it
 * saved (or null), and whether the tags came from the media's first sub-item.
 */
public interface MetadataListener {
	void onTagsRead(String artist, String title, String artPath, boolean fromSubItem);
}
