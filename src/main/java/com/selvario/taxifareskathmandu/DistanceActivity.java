/*
 * Shows the activity_distance layout, whose first content view reads Map. The main screen's Maps
 * button starts this activity.
 */
package com.selvario.taxifareskathmandu;

import android.app.Activity;
import android.os.Bundle;

/**
 * Stand-in: the map it would show is a device service that cannot be had here, so its layout
 * shows a plain placeholder where the map would be.
 */
public class DistanceActivity extends Activity {

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_distance);
	}

}
