/*
 * Robolectric tests that start MainActivity with Options stored in its preferences and check which
 * screen opens, what gets written back, how the theme switch restarts the app and how refused
 * permissions close it. Each test stores serialized Options under "OPTIONS" first, optionally
 * grants the two permissions, builds the activity through setup and then idles the main looper one
 * simulated second so posted work runs. A screen counts as shown when a fragment is found under
 * its class name as tag. The public static helpers are also called from NotificationsTest.
 */
package com.media.library.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.util.TypedValue;

import com.media.library.R;
import com.media.library.models.Options;
import com.media.library.models.Site;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import app.ui.OptionsFragment;
import app.ui.OptionsPagerFragment;
import app.ui.PlayerFragment;
import app.util.GeneralUtils;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	/**
	 * Set only by start; activities built by startWith are not cleaned up in tearDown.
	 */
	private ActivityController<MainActivity> controller;

	/**
	 * Permissions must be granted before setup, because onCreate checks them; without them a
	 * permission dialog is shown instead of the main screen.
	 */
	private MainActivity start(boolean granted) {
		if (granted) {
			shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		}
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		idle();
		return controller.get();
	}

	/**
	 * Runs everything due on the main looper within one simulated second, including delayed posts,
	 * not only what is already queued.
	 */
	private static void idle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	/**
	 * Only tests that a fragment with that tag is known to the manager; it does not check
	 * visibility.
	 */
	private static boolean shows(MainActivity activity, Class<?> screen) {
		return activity.getSupportFragmentManager().findFragmentByTag(screen.getName()) != null;
	}

	// A null url stores Options without a site, as after saving a site that was refused.
	private static void storeSite(String url) {
		Options options = new Options();
		options.setSite(url == null ? null : new Site(url));
		store(options);
	}

	/** Stores options as the app keeps them: MainActivity's preference OPTIONS. */
	public static void store(Options options) {
		// commit writes synchronously, so the options are in place before a following setup reads
		// them in onCreate.
		RuntimeEnvironment.getApplication().getSharedPreferences("activities.MainActivity", Context.MODE_PRIVATE).edit()
				.putString("OPTIONS", GeneralUtils.serializeToBase64(options)).commit();
	}

	/** Options whose site is an empty local music folder and whose cache folder is cache, as the screens' tests use them. */
	public static Options withCache(String cache) throws java.io.IOException {
		Options options = new Options();
		// Each call makes a new temporary folder that nothing here deletes.
		options.setSite(new Site(java.nio.file.Files.createTempDirectory("music").toString()));
		options.setCacheFolder(cache, cache);
		return options;
	}

	/** Stores options, grants the permissions the app asks for and starts MainActivity, as the screens' tests begin. */
	public static ActivityController<MainActivity> startWith(Options options) {
		// Storing comes before building, since setup runs onCreate, which reads the stored
		// Options.
		store(options);
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		return Robolectric.buildActivity(MainActivity.class).setup();
	}

	@After
	public void tearDown() {
		if (controller != null) {
			controller.pause().stop().destroy();
		}
	}

	// No stored Options: the defaults are written back and their site, "storage/emulated/0", counts as
	// valid (the internal card folder on a device, whose working folder is "/"; on this host an
	// extensionless name, which Site takes for a torrent), so the very first start opens the main screen.
	@Test
	public void aFreshStartStoresTheDefaultsAndOpensTheMainScreen() {
		MainActivity activity = start(true);

		// Reads back what the activity wrote, not what the test stored, since no Options were
		// stored beforehand.
		Options stored = (Options) GeneralUtils.deserializeBase64OrDefault(activity.prefs.getString("OPTIONS", null), null);
		assertEquals("Internal SD Card", stored.getSite().getName());
		assertTrue(activity.playerFragment.isAdded());
	}

	@Test
	public void aStartWithoutAValidSiteShowsTheSettingsPager() {
		// Options without a site make the start go to the settings pager with the enter_right_site
		// toast.
		storeSite(null);
		MainActivity activity = start(true);

		assertTrue(shows(activity, OptionsPagerFragment.class));
		assertEquals(activity.getString(R.string.enter_right_site), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void savingALocalFolderStoresOptionsAndOpensTheMainScreen() throws Exception {
		String folder = Files.createTempDirectory("music").toString();
		storeSite(null);
		MainActivity activity = start(true);
		// The page is reached through the pager adapter's field, so the pager must already be
		// built by setup.
		OptionsFragment page = activity.browseFragment.pagerAdapter.mainFragment;

		page.siteSelectView.setText(folder);
		page.saveButton.performClick();
		// Saving finishes through posted work, so the assertions wait for one idle second.
		idle();

		Options stored = (Options) GeneralUtils.deserializeBase64OrDefault(activity.prefs.getString("OPTIONS", null), null);
		assertEquals(folder, stored.getSite().getUrl());
		assertTrue(stored.getSite().isLocalSdEnable());
		assertTrue(activity.playerFragment.isAdded());
		assertTrue(!shows(activity, OptionsPagerFragment.class));
	}

	@Test
	public void secondStartGoesStraightToTheMainScreen() throws Exception {
		storeSite(Files.createTempDirectory("video").toString());

		MainActivity activity = start(true);

		assertTrue(activity.playerFragment.isAdded());
		assertTrue(!shows(activity, OptionsPagerFragment.class));
	}

	@Test
	public void aFolderThatIsNoSiteIsRefusedWithItsMessage() {
		storeSite(null);
		MainActivity activity = start(true);
		OptionsFragment page = activity.browseFragment.pagerAdapter.mainFragment;
		// Clears the toast shown at start, which carries the same text, so the assertion below can
		// only pass on the toast from saving.
		ShadowToast.reset();

		page.siteSelectView.setText("no such folder/");
		page.saveButton.performClick();
		idle();

		assertTrue(shows(activity, OptionsPagerFragment.class));
		// A refused folder leaves the stored site null rather than storing the text.
		assertNull(((Options) GeneralUtils.deserializeBase64OrDefault(activity.prefs.getString("OPTIONS", null), null)).getSite());
		assertEquals(activity.getString(R.string.enter_right_site), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void theThemeSwitchTakesEffectOnTheNextStart() {
		storeSite(null);
		MainActivity activity = start(true);
		// The checkbox click opens a confirmation dialog; only its positive button applies the
		// change.
		activity.browseFragment.pagerAdapter.mainFragment.darkThemeCheckBox.performClick();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		// The default true makes this fail unless the key was actually written as false.
		assertTrue(!activity.prefs.getBoolean("dark_theme", true));
		assertTrue(activity.isFinishing());
		// A scheduled alarm plus a finishing activity is how the restart shows up here.
		assertNotNull(shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm());
		// Destroyed before the second start, which replaces controller so tearDown cleans up the
		// new activity.
		controller.pause().stop().destroy();

		TypedValue textColor = new TypedValue();
		start(true).getTheme().resolveAttribute(R.attr.textColor, textColor, true);
		assertEquals(R.color.text_light_theme, textColor.resourceId);
	}

	@Test
	public void withoutPermissionsTheDialogAsksWithRequest15AndADenialCloses() {
		MainActivity activity = start(false);
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		// Dismissing the explanation dialog with its negative button still requests permissions,
		// with request code 15.
		assertEquals(15, shadowOf(activity).getLastRequestedPermission().requestCode);

		// A denial is delivered by hand, because the shadow does not answer the request itself; it
		// brings up a second dialog whose negative button closes the app.
		activity.onRequestPermissionsResult(15, new String[]{Manifest.permission.RECORD_AUDIO}, new int[]{PackageManager.PERMISSION_DENIED});
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();

		assertTrue(activity.isFinishing());
		// The player fragment is never created on this path.
		assertNull(activity.playerFragment);
	}
}
