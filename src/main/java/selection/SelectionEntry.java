package selection;

/**
 * The selection state of one listing row (PlayerFragment.selectionStore, keyed by the row's
 * index): selected rows are only unselected by a click; a removable entry is dropped when its row
 * is played.
 */
public class SelectionEntry {
	public boolean selected;
	public boolean removable;

	public SelectionEntry(boolean selected, boolean removable) {
		this.selected = selected;
		this.removable = removable;
	}
}
