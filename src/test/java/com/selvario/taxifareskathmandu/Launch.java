/*
 * start() launches the app's launcher activity the way the device would. finishTasks() then lets
 * the queued start work complete. tap() clicks by visible text, so a test can drive the screen
 * like a user.
 */
package com.selvario.taxifareskathmandu;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import java.util.ArrayList;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * Starts the app as a device would, from the manifest's launcher activity, holding its
 * AsyncTasks until finishTasks() runs them.
 */
final class Launch {

	/**
	 * Replaced by every start(), so finishTasks drains the executor of the latest launch and needs
	 * start() first.
	 */
	static PausedExecutorService tasks;

	static IgniteTaxiApp start() throws Exception {
		tasks = new PausedExecutorService();
		// Installed before the activity is built, so the tasks that setup starts are queued here
		// instead of running at once.
		ShadowPausedAsyncTask.overrideExecutor(tasks);
		Context context = RuntimeEnvironment.getApplication();
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
		// setup() runs the activity through create, start, resume and visible. The cast fails with
		// ClassCastException if the manifest's launcher is not IgniteTaxiApp.
		return (IgniteTaxiApp) Robolectric.buildActivity(launcher, launch).setup().get();
	}

	/** Runs each queued task and then its onPostExecute, until none is left. */
	static void finishTasks() {
		int ran;
		do {
			ran = tasks.runAll();
			// Idling the main looper delivers onPostExecute, which may queue more tasks. The loop
			// therefore repeats until a pass runs none.
			shadowOf(Looper.getMainLooper()).idle();
		} while (ran > 0);
	}

	/** Clicks the view under root that shows the given text, as a user's tap would. */
	static void tap(View root, String text) {
		ArrayList<View> found = new ArrayList<View>();
		root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		// The match is a case-insensitive substring test and only the first match is clicked. With
		// no match, get(0) throws IndexOutOfBoundsException.
		found.get(0).performClick();
	}
}
