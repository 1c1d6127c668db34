package app.view;

/**
 * What ViewClickHandler (kind 5) hands a click to: the clicked view's tag.
 */
public interface ClickTarget {
	int MARKER = 0;

	void handleTag(Object tag);
}
