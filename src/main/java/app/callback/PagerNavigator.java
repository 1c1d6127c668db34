package app.callback;

/**
 * Turns the settings pager one page back or forward (OptionsPagerFragment implements it, the page
 * buttons call it).
 */
public interface PagerNavigator {
	void showPreviousPage();

	void showNextPage();
}
