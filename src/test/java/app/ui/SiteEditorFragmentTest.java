/*
 * Starts the main activity with no site, opens the site editor from the settings page's edit
 * button, adds a row and saves, then checks the sites preference and the settings page's site
 * list. It then reopens the editor, clicks delete and saves, and checks that the URL is no longer
 * stored.
 */
package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;

import com.media.library.R;
import com.media.library.activities.MainActivity;
import com.media.library.activities.MainActivityTest;
import com.media.library.models.Options;
import com.media.library.models.Site;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;


@RunWith(RobolectricTestRunner.class)
public class SiteEditorFragmentTest {

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	private static SiteEditorFragment openEditor(MainActivity activity) {
		activity.browseFragment.pagerAdapter.mainFragment.editSitesButton.performClick();
		idle();
		// The editor is found under the activity's currentFragmentName, which must name it; after
		// a save that name must be null again.
		assertEquals(SiteEditorFragment.class.getName(), activity.currentFragmentName);
		return (SiteEditorFragment) activity.getSupportFragmentManager().findFragmentByTag(activity.currentFragmentName);
	}

	private static boolean stored(MainActivity activity, String url) {
		// Decodes the sites preference with SitesCodec and reports whether any site has exactly
		// this URL.
		for (Site site : (ArrayList<Site>) SitesCodec.parseSites(activity.prefs.getString("sites", null))) {
			if (site.getUrl().equals(url)) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void theEditorAddsAndRemovesASite() {
		Options options = new Options();
		options.setSite(null);
		ActivityController<MainActivity> controller = MainActivityTest.startWith(options);
		idle();
		MainActivity activity = controller.get();

		SiteEditorFragment editor = openEditor(activity);
		editor.addButton.performClick();
		// The row filled in is the last child of the editor's list after the add click.
		ViewGroup row = (ViewGroup) editor.listLayout.getChildAt(editor.listLayout.getChildCount() - 1);
		((EditText) row.findViewById(R.id.etName)).setText("Home");
		((EditText) row.findViewById(R.id.etUrl)).setText("ftp://home.example/");
		editor.saveButton.performClick();
		idle();
		assertTrue(stored(activity, "ftp://home.example/"));
		assertNull(activity.currentFragmentName);
		// The settings page's sites must include the new name right after the save, without
		// reopening it.
		assertTrue(activity.browseFragment.pagerAdapter.mainFragment.sites.toString().contains("Home"));

		editor = openEditor(activity);
		editor.deleteButton.performClick();
		editor.saveButton.performClick();
		idle();
		assertTrue(!stored(activity, "ftp://home.example/"));
		controller.pause().stop().destroy();
	}
}
