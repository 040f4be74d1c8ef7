/*
 * It prints and asserts nothing. After the start tasks drain, print walks each window's views
 * depth-first. Every lookup takes the newest dialog, so a dialog must be dismissed before the next
 * one is read.
 */
package com.selvario.taxifareskathmandu;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start: the host builds the launcher activity from the manifest, lets the update check
 * finish and prints the texts the main screen shows, then those of the origin and rates dialogs.
 * Run with -Dtest=MainScreenExample.
 */
@RunWith(RobolectricTestRunner.class)
public class MainScreenExample {

	@Test
	public void start() throws Exception {
		IgniteTaxiApp app = Launch.start();
		Launch.finishTasks();
		print(app.getWindow().getDecorView());
		app.etWhereFrom.performClick();
		// Idling lets the click's dialog show before getLatestDialog reads it.
		shadowOf(Looper.getMainLooper()).idle();
		System.out.println("-- origins");
		print(ShadowDialog.getLatestDialog().getWindow().getDecorView());
		ShadowDialog.getLatestDialog().dismiss();
		// The rates handler is called directly, with null for the clicked view.
		app.giveInfo(null);
		System.out.println("-- rates");
		print(ShadowDialog.getLatestDialog().getWindow().getDecorView());
	}

	static void print(View view) {
		// isShown is false under any hidden ancestor, so a hidden group's whole subtree is
		// skipped.
		if (!view.isShown())
			return;
		if (view instanceof TextView) {
			TextView text = (TextView) view;
			// An empty field prints its hint in brackets. A field with no hint prints [null].
			System.out.println(text.getText().length() > 0 ? text.getText() : "[" + text.getHint() + "]");
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				print(((ViewGroup) view).getChildAt(i));
		}
	}
}
