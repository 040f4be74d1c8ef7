package com.selvario.taxifareskathmandu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The update check at start, against this test's own server at the taxi.server address. */
@RunWith(RobolectricTestRunner.class)
public class UpdateCheckTest {

	/**
	 * The %s slots are price per km and flag-down rate; waiting is fixed at 2 minutes and 8.
	 */
	static final String RATES = "{\"data\":{\"price_per_km\":\"%s\",\"flag_down_rate\":\"%s\","
			+ "\"waiting\":{\"waiting_mins\":\"2\",\"waiting_rate\":\"8\"}}}";
	/**
	 * One origin, Kirtipur, with two destinations. Each data array holds distance, day fare and
	 * night fare as strings.
	 */
	static final String FARES = "[{\"from\":\"Kirtipur\",\"destinations\":["
			+ "{\"destination\":\"Thamel\",\"data\":[\"8.0\",\"335\",\"453\"]},"
			+ "{\"destination\":\"Patan\",\"data\":[\"6.0\",\"255\",\"345\"]}]}]";

	HttpServer server;
	final Map<String, String> answers = new HashMap<String, String>();
	final List<String> asked = new ArrayList<String>();

	@Before
	public void startServer() throws Exception {
		URI address = URI.create(System.getProperty("taxi.server"));
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", address.getPort()), 0);
		server.createContext("/", (HttpExchange exchange) -> {
			// The property's path is cut off as a prefix. For a path /taxi_app/, a request for
			// /taxi_app/get_info is recorded as get_info.
			String name = exchange.getRequestURI().getPath().substring(address.getPath().length());
			asked.add(name);
			// Any name without an answer gets an empty 200 body, which JSONParser returns as an
			// empty string.
			byte[] body = answers.getOrDefault(name, "").getBytes("UTF-8");
			// A length of 0 switches the JDK server to chunked encoding, which closing the stream
			// ends.
			exchange.sendResponseHeaders(200, body.length);
			OutputStream out = exchange.getResponseBody();
			out.write(body);
			out.close();
		});
		server.start();
	}

	@After
	public void stopServer() {
		// Stops with no delay so the next test can bind the same port.
		server.stop(0);
	}

	static String info(int version) {
		// Element 1 is the day rate, 40 and 15; element 2 is the night rate, 60 and 22. An update
		// therefore makes dayPricePerKm read 40.
		return "[{\"version\":\"" + version + "\"}," + String.format(RATES, "40", "15") + ","
				+ String.format(RATES, "60", "22") + "]";
	}

	static String dayPricePerKm() {
		Cursor c = TaxiSingleTon.getDatabaseHelper().getDayAndNightRates();
		c.moveToFirst();
		// Trimmed so the comparison ignores any padding in the stored text.
		String price = c.getString(c.getColumnIndex("price_per_km")).trim();
		c.close();
		return price;
	}

	static int storedVersion() {
		// An unwritten preference reads as 1, which is why info(1) counts as no newer version.
		return RuntimeEnvironment.getApplication().getSharedPreferences("taxi_version", Context.MODE_PRIVATE)
				.getInt("taxi_current_version", 1);
	}

	@Test
	public void aNewVersionReplacesRatesAndFaresAndMailsTheSql() throws Exception {
		answers.put("get_info", info(2));
		answers.put("get_fares", FARES);
		IgniteTaxiApp app = Launch.start();
		// The checking dialog is up while the start tasks wait in the paused executor.
		assertTrue(app.check_updates_dialog.isShowing());

		Launch.finishTasks();

		assertEquals("40", dayPricePerKm());
		assertEquals(2, storedVersion());
		Cursor origins = TaxiSingleTon.getDatabaseHelper().getAllInformationFrom();
		assertEquals(1, origins.getCount());
		origins.moveToFirst();
		assertEquals("Kirtipur", origins.getString(0));
		origins.close();
		assertEquals(2, TaxiSingleTon.getDatabaseHelper().getAllInformationTo("Kirtipur").getCount());
		Intent email = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, email.getAction());
		// The mailed text lists each inserted fare row. For example, Kirtipur to Patan carries 6.0
		// and fares 255 and 345.
		assertTrue(email.getStringExtra(Intent.EXTRA_TEXT).contains("'Kirtipur', 'Patan','6.0','255','345'"));
		assertFalse(app.check_updates_dialog.isShowing());
		assertFalse(app.updating_database.isShowing());

		// A restart keeps the new fares: the asset is copied only when no database is there yet.
		RuntimeEnvironment.getApplication().onCreate();
		assertEquals(2, TaxiSingleTon.getDatabaseHelper().getAllInformationTo("Kirtipur").getCount());
	}

	@Test
	public void theSameVersionOrABadAnswerChangesNothing() throws Exception {
		// An equal version and text that is not JSON both stop after get_info: no fares request,
		// no rate change and no intent.
		for (String answer : new String[] { info(1), "<html>not json</html>" }) {
			answers.put("get_info", answer);
			// Cleared on each pass so that pass checks only its own requests.
			asked.clear();
			IgniteTaxiApp app = Launch.start();
			Launch.finishTasks();

			assertEquals("[get_info]", asked.toString());
			assertEquals("36", dayPricePerKm());
			assertEquals(1, storedVersion());
			assertNull(shadowOf(app).getNextStartedActivity());
			assertFalse(app.check_updates_dialog.isShowing());
		}
	}

	@Test
	public void failedFaresKeepTheOldVersionSoTheNextStartFetchesThemAgain() throws Exception {
		answers.put("get_info", info(2));
		// An empty fares body counts as a failure, so version 1 stays stored and the next start
		// treats 2 as new again.
		answers.put("get_fares", "");
		Launch.start();
		Launch.finishTasks();
		assertEquals(1, storedVersion());

		answers.put("get_fares", FARES);
		asked.clear();
		Launch.start();
		Launch.finishTasks();
		// The retry asks for both get_info and get_fares, proving that the failed version was not
		// recorded.
		assertEquals("[get_info, get_fares]", asked.toString());
		assertEquals(2, storedVersion());
	}

	@Test
	public void offlineNothingIsAsked() throws Exception {
		answers.put("get_info", info(2));
		ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, the check is skipped without any request and the dialog is
		// closed.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		IgniteTaxiApp app = Launch.start();
		Launch.finishTasks();

		assertTrue(asked.isEmpty());
		assertFalse(app.check_updates_dialog.isShowing());
		assertEquals("36", dayPricePerKm());
	}
}
