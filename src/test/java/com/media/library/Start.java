package com.media.library;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.view.View;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.media.library.activities.MainActivity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Request;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * The README's start: Robolectric is the host here, and it has no entry of its own but JUnit, so this
 * launcher does the host's part. It starts MainActivity as a launcher would (with a plain argument, if
 * any, as the data of an ACTION_VIEW intent), answers the permission prompt as a user who accepts it,
 * then carries out the steps given as arguments (type:, click:, swipe:, wait:, pref:, as README tells),
 * prints which screen shows and its visible texts, and writes the window to
 * target/start.png. The app's preferences are kept in target/start-home between starts, as a device
 * keeps them.
 */
public class Start {

	public static void main(String[] args) {
		System.setProperty("robolectric.usePreinstrumentedJars", "false");
		StringBuilder steps = new StringBuilder();
		for (String arg : args) {
			if (arg.matches("(type|click|swipe|wait|pref):.*")) {
				steps.append(arg).append('\n');
			} else {
				System.setProperty("start.data", arg);
			}
		}
		System.setProperty("start.steps", steps.toString());
		Result result = new JUnitCore().run(Request.method(Run.class, "start"));
		for (Failure failure : result.getFailures()) {
			System.err.println(failure.getTrace());
		}
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@RunWith(RobolectricTestRunner.class)
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	@Config(qualifiers = "w360dp-h640dp-xhdpi")
	public static class Run {

		@Test
		public void start() throws Exception {
			Context context = RuntimeEnvironment.getApplication();
			File prefs = new File(context.getApplicationInfo().dataDir, "shared_prefs");
			File home = new File("target/start-home");
			copy(home, prefs);
			// The host grants what the app asks for at install time (as `adb install -g` does), so
			// the start goes past the permission prompt to the app's own screen.
			shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE);

			// a device has been up a while when the app starts (the account checks allow one request per 30 s of uptime)
			ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.MINUTES);
			Intent intent = new Intent(context, MainActivity.class);
			String data = System.getProperty("start.data");
			if (data != null) {
				intent.setAction(Intent.ACTION_VIEW).setData(Uri.parse(data.contains(":") ? data : "file://" + new File(data).getAbsolutePath()));
			} else {
				intent.setAction(Intent.ACTION_MAIN);
			}
			ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
			MainActivity activity = controller.get();
			ShadowLooper.idleMainLooper();
			android.app.AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
			if (prompt != null && prompt.isShowing()) {
				System.out.println("Prompt: " + Shadows.shadowOf(prompt).getMessage() + " -> " + prompt.getButton(android.app.AlertDialog.BUTTON_NEGATIVE).getText());
				prompt.getButton(android.app.AlertDialog.BUTTON_NEGATIVE).performClick();
				ShadowActivity.PermissionsRequest request = Shadows.shadowOf(activity).getLastRequestedPermission();
				if (request != null) {
					Shadows.shadowOf(activity.getApplication()).grantPermissions(request.requestedPermissions);
					int[] granted = new int[request.requestedPermissions.length];
					activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
				}
				ShadowLooper.idleMainLooper();
			}
			for (String step : System.getProperty("start.steps", "").split("\n")) {
				if (step.isEmpty()) {
					continue;
				}
				String kind = step.substring(0, step.indexOf(':'));
				String target = step.substring(step.indexOf(':') + 1);
				String text = target.contains("=") ? target.substring(target.indexOf('=') + 1) : null;
				String idName = text == null ? target : target.substring(0, target.indexOf('='));
				if (kind.equals("wait")) {
					// what the app does in the background (a sign-in, a download) gets that many seconds
					for (int i = 2 * Integer.parseInt(target); i > 0; i--) {
						settle(activity);
					}
					continue;
				}
				if (kind.equals("pref")) {
					// a setting kept where the app's own screens keep theirs (BaseFragment.prefs)
					activity.getPreferences(Context.MODE_PRIVATE).edit().putString(idName, text).commit();
					continue;
				}
				View view = find(shownRoot(activity), activity.getResources().getIdentifier(idName, "id", activity.getPackageName()), idName);
				if (view == null) {
					System.out.println("No view " + idName + " on this screen");
				} else if (kind.equals("type")) {
					((TextView) view).setText(text);
				} else if (kind.equals("swipe")) {
					swipeRight(activity, view);
				} else {
					click(view);
				}
				settle(activity);
			}

			System.out.println("Screen: " + screenName(activity));
			printTexts(activity.getWindow().getDecorView());
			if (shownRoot(activity) != activity.getWindow().getDecorView()) {
				System.out.println("Dialog:");
				printTexts(shownRoot(activity));
			}
			if (ShadowToast.getLatestToast() != null) {
				System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
			}
			Bitmap bitmap = draw(activity);
			try (FileOutputStream out = new FileOutputStream("target/start.png")) {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			System.out.println("Window written to target/start.png");

			controller.pause().stop();
			copy(prefs, home);
		}

		/** Half a second of the app's own threads, a second of its main thread, then a frame (page scrolls end). */
		private static void settle(MainActivity activity) throws InterruptedException {
			Thread.sleep(500);
			ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
			draw(activity);
		}

		private static Bitmap draw(MainActivity activity) {
			View root = activity.getWindow().getDecorView();
			root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
			root.layout(0, 0, 720, 1280);
			Bitmap bitmap = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
			root.draw(new Canvas(bitmap));
			return bitmap;
		}

		/** The window a user sees on top: the latest dialog while it shows, else the activity's. */
		private static View shownRoot(MainActivity activity) {
			android.app.Dialog dialog = ShadowDialog.getLatestDialog();
			return (dialog != null && dialog.isShowing() ? dialog.getWindow() : activity.getWindow()).getDecorView();
		}

		/** The shown view with that id, or else with that text (the settings pages to the side are not shown; one below is scrolled to). */
		private static View find(View view, int id, String name) {
			int[] at = new int[2];
			view.getLocationInWindow(at);
			if (!view.isShown() || at[0] >= 720 || at[0] + view.getWidth() <= 0) {
				return null;
			}
			if (id != 0 ? view.getId() == id : view instanceof TextView && name.equals(((TextView) view).getText().toString().trim())) {
				return view;
			}
			for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
				View found = find(((ViewGroup) view).getChildAt(i), id, name);
				if (found != null) {
					return found;
				}
			}
			return null;
		}

		/** A tap: a list row without a click of its own is its list's item click. */
		private static void click(View view) {
			for (View row = view; !view.hasOnClickListeners() && !(view instanceof CompoundButton) && row.getParent() instanceof View; row = (View) row.getParent()) {
				if (row.getParent() instanceof AdapterView) {
					AdapterView<?> list = (AdapterView<?>) row.getParent();
					int position = list.getPositionForView(row);
					list.performItemClick(row, position, list.getItemIdAtPosition(position));
					return;
				}
			}
			view.performClick();
		}

		/** A finger drawn across the view from its left edge to its right edge. */
		private static void swipeRight(MainActivity activity, View view) {
			int[] at = new int[2];
			view.getLocationInWindow(at);
			long down = android.os.SystemClock.uptimeMillis();
			for (int i = 0; i <= 10; i++) {
				int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 10 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
				MotionEvent event = MotionEvent.obtain(down, down + 20 * i, action, at[0] + 5 + (view.getWidth() - 10) * i / 10f, at[1] + view.getHeight() / 2f, 0);
				activity.dispatchTouchEvent(event);
				event.recycle();
			}
		}

		private static String screenName(MainActivity activity) {
			String name = activity.currentFragmentName;
			if (name == null && activity.playerFragment != null && activity.playerFragment.isAdded()) {
				name = activity.playerFragment.getClass().getName();
			}
			return name == null ? "(none)" : name;
		}

		private static void printTexts(View view) {
			if (view.getVisibility() != View.VISIBLE) {
				return;
			}
			if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
				System.out.println("  " + ((TextView) view).getText());
			}
			if (view instanceof ViewGroup) {
				ViewGroup group = (ViewGroup) view;
				for (int i = 0; i < group.getChildCount(); i++) {
					printTexts(group.getChildAt(i));
				}
			}
		}

		private static void copy(File from, File to) throws Exception {
			File[] files = from.listFiles();
			if (files == null) {
				return;
			}
			to.mkdirs();
			for (File file : files) {
				Files.copy(file.toPath(), new File(to, file.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
			}
		}
	}
}
