/*
 * Each test drives IgniteTaxiApp through Robolectric after a fresh launch in @Before. No test here
 * calls finishTasks, so the start tasks stay queued and the asset database's data holds
 * throughout. That data is seven origins, a day rate of 36 per km with a flag-down of 14, and a
 * night rate of 54 with 21. A place is chosen by clicking its field, typing into the dialog's
 * filter and clicking a row, which is the path that filter and choose wrap.
 */
package com.selvario.taxifareskathmandu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * The main screen's places, fares, rates, complaint, about and map, from the app's start over the
 * asset database.
 */
@RunWith(RobolectricTestRunner.class)
public class MainScreenJobsTest {

	IgniteTaxiApp app;

	@Before
	public void start() throws Exception {
		app = Launch.start();
	}

	/**
	 * Throws NullPointerException when the id is absent from the dialog.
	 */
	static String text(Dialog dialog, int id) {
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}

	/** Types into the place dialog's filter and waits for the adapter's Filter thread. */
	static ListView filter(Dialog dialog, String typed) {
		((EditText) dialog.findViewById(R.id.etfilter_text)).setText(typed);
		// The adapter filters on a background thread named Filter. Its queue is drained first, and
		// then the main looper applies the published results, so swapping the order would leave
		// the list unfiltered.
		for (Looper looper : ShadowLooper.getAllLoopers()) {
			if (looper.getThread().getName().equals("Filter"))
				shadowOf(looper).idle();
		}
		shadowOf(Looper.getMainLooper()).idle();
		return (ListView) dialog.findViewById(R.id.listViewForFiltering);
	}

	static void choose(TextView field, String typed) {
		field.performClick();
		// Always clicks row 0, so the typed text must narrow the list until the wanted place comes
		// first.
		shadowOf(filter(ShadowDialog.getLatestDialog(), typed)).performItemClick(0);
	}

	@Test
	public void startsOnTheOriginRowWithTheOthersHidden() {
		Cursor origins = TaxiSingleTon.getDatabaseHelper().getAllInformationFrom();
		// Seven origins in the asset database, the same count the origin dialog lists in the next
		// test.
		assertEquals(7, origins.getCount());
		origins.close();
		assertEquals(View.VISIBLE, app.llPlaceFrom.getVisibility());
		// INVISIBLE rather than GONE, so the hidden rows keep their space in the layout.
		assertEquals(View.INVISIBLE, app.llPlaceTo.getVisibility());
		assertEquals(View.INVISIBLE, app.llDistance.getVisibility());
		assertEquals(View.INVISIBLE, app.llRates.getVisibility());
	}

	@Test
	public void chooseTheOriginByPrefix() {
		app.etWhereFrom.performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		ListView list = (ListView) dialog.findViewById(R.id.listViewForFiltering);
		assertEquals(7, list.getCount());

		// "Pa" starts Patan and sits inside Ratnapark: only the prefix counts.
		list = filter(dialog, "Pa");
		assertEquals(1, list.getCount());
		// Column 0 of the adapter's cursor row is the place name written into the field.
		assertEquals("Patan", ((Cursor) list.getAdapter().getItem(0)).getString(0));
		shadowOf(list).performItemClick(0);

		assertEquals("Patan", app.etWhereFrom.getText().toString());
		// Choosing closes the dialog and only then reveals the destination row.
		assertFalse(dialog.isShowing());
		assertEquals(View.VISIBLE, app.llPlaceTo.getVisibility());
	}

	@Test
	public void chooseTheDestinationShowsDistanceAndFares() {
		choose(app.etWhereFrom, "Tha");
		app.etWhereTo.performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Four destinations are reachable from Thamel.
		assertEquals(4, ((ListView) dialog.findViewById(R.id.listViewForFiltering)).getCount());

		// Patan is reached from Thamel and from Airport; Ratnapark only holds "pa" inside.
		ListView list = filter(dialog, "Pa");
		assertEquals(1, list.getCount());
		shadowOf(list).performItemClick(0);

		assertEquals("Patan", app.etWhereTo.getText().toString());
		assertEquals("5.5 Km", app.tvDistance.getText().toString());
		// 36 x 5.5 + 14 by day, 54 x 5.5 + 21 by night
		assertEquals("Rs. 212.0", app.tvDayRate.getText().toString());
		assertEquals("Rs. 318.0", app.tvNightRate.getText().toString());
		assertEquals(View.VISIBLE, app.llDistance.getVisibility());
		assertEquals(View.VISIBLE, app.llRates.getVisibility());

		// A new origin clears the destination and hides its rows.
		choose(app.etWhereFrom, "Kal");
		assertEquals("Kalanki", app.etWhereFrom.getText().toString());
		// The destination text is emptied, not just hidden, so stale fares cannot show beside the
		// new origin.
		assertEquals("", app.etWhereTo.getText().toString());
		assertEquals(View.INVISIBLE, app.llDistance.getVisibility());
		assertEquals(View.INVISIBLE, app.llRates.getVisibility());
	}

	@Test
	public void theDestinationWantsAnOriginFirst() {
		// This captures the newest dialog before the click, so assertSame proves the click opened
		// none.
		Dialog before = ShadowDialog.getLatestDialog();
		app.etWhereTo.performClick();

		assertEquals("You have to specify the name of the place first", ShadowToast.getTextOfLatestToast());
		assertSame(before, ShadowDialog.getLatestDialog());
	}

	@Test
	public void ratesShowsDayAndNightRates() {
		// The button is found by its label, so renaming the label breaks these tests.
		Launch.tap(app.getWindow().getDecorView(), "Rates");
		Dialog dialog = ShadowDialog.getLatestDialog();

		assertEquals("Rs. 36", text(dialog, R.id.tv_day_price_per_km));
		assertEquals("Rs. 14", text(dialog, R.id.tv_day_flag_down_price));
		// The waiting values are 2 mins with Rs. 7 by day and Rs. 10 by night.
		assertEquals("2 mins", text(dialog, R.id.tv_day_waiting_time));
		assertEquals("Rs. 7", text(dialog, R.id.tv_day_waiting_chage));
		assertEquals("Rs. 54", text(dialog, R.id.tv_night_price_per_km));
		assertEquals("Rs. 21", text(dialog, R.id.tv_night_flag_down_price));
		assertEquals("2 mins", text(dialog, R.id.tv_night_waiting_time));
		assertEquals("Rs. 10", text(dialog, R.id.tv_night_waiting_chage));
		dialog.findViewById(R.id.btnOK).performClick();
		assertFalse(dialog.isShowing());
	}

	@Test
	public void complainNeedsBothFieldsThenTextsTheComplaint() {
		Launch.tap(app.getWindow().getDecorView(), "Complain");
		Dialog dialog = ShadowDialog.getLatestDialog();
		View send = dialog.findViewById(R.id.btnSendViaSms);
		View noNumber = dialog.findViewById(R.id.tv_warining_no_taxi_number);
		View noBody = dialog.findViewById(R.id.tv_warining_no_text_body);

		((EditText) dialog.findViewById(R.id.et_taxi_complain)).setText("rude driver");
		send.performClick();
		assertEquals(View.VISIBLE, noNumber.getVisibility());
		assertEquals(View.GONE, noBody.getVisibility());
		// getNextStartedActivity consumes what it returns, so null here proves no SMS intent
		// started.
		assertNull(shadowOf(app).getNextStartedActivity());

		((EditText) dialog.findViewById(R.id.et_complain)).setText("Ba 1 Kha 2345");
		((EditText) dialog.findViewById(R.id.et_taxi_complain)).setText("  ");
		send.performClick();
		assertEquals(View.GONE, noNumber.getVisibility());
		assertEquals(View.VISIBLE, noBody.getVisibility());
		assertNull(shadowOf(app).getNextStartedActivity());

		((EditText) dialog.findViewById(R.id.et_taxi_complain)).setText("rude driver");
		send.performClick();
		// With both fields filled, the SMS goes to 4321. Its text is "taxi", the taxi number and
		// the complaint, joined by single spaces.
		Intent sms = shadowOf(app).getNextStartedActivity();
		assertEquals(View.GONE, noBody.getVisibility());
		assertEquals("4321", sms.getStringExtra("address"));
		assertEquals("taxi Ba 1 Kha 2345 rude driver", sms.getStringExtra("sms_body"));
	}

	@Test
	public void aboutOpensAndOkCloses() {
		Launch.tap(app.getWindow().getDecorView(), "About");
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		dialog.findViewById(R.id.btnOK).performClick();
		assertFalse(dialog.isShowing());
	}

	@Test
	public void mapsStartsDistanceActivity() {
		Launch.tap(app.getWindow().getDecorView(), "Maps");
		Intent maps = shadowOf(app).getNextStartedActivity();
		assertEquals(DistanceActivity.class.getName(), maps.getComponent().getClassName());

		// Built from the very intent the click produced, as the system would.
		Activity distance = Robolectric.buildActivity(DistanceActivity.class, maps).setup().get();
		ViewGroup content = (ViewGroup) distance.findViewById(android.R.id.content);
		assertEquals("Map", ((TextView) content.getChildAt(0)).getText().toString());
	}

	@Test
	public void complainActivityShowsTheComplaintLayout() {
		// Set up on its own, not through the main screen; only the send button's presence is
		// checked.
		Activity complain = Robolectric.setupActivity(ComplainActivity.class);
		assertNotNull(complain.findViewById(R.id.btnSendViaSms));
	}
}
