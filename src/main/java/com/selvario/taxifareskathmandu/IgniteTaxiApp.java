/*
 * Shows the taxi fare between two places from a local SQLite database and keeps that database in
 * step with remote feeds. At start, when a connection exists, TaxiRatesReaderInfo downloads the
 * rates feed and compares its version with the one in shared preferences. On a change it rewrites
 * the rates table through putRatesInsideDatabase and starts TaxiRatesReader, which flattens the
 * fares feed, rebuilds the fares table through keepTheRatesInsideDatabase and only then stores the
 * new version. The pick dialogs opened by getFrom and getTo read places through the DatabaseHelper
 * from TaxiSingleTon, and choosing a destination combines its distance with the rates from
 * getRatesInformation to show day and night fares. The fields myCursor, adapter and taxiDb are
 * shared and reassigned by several methods, so each method sets them before use instead of relying
 * on an earlier value.
 */
package com.selvario.taxifareskathmandu;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The public methods that take a single View, such as getTo, giveInfo and complain, have the
 * signature Android requires for handlers named in a layout's onClick attribute; none of them
 * reads the View it is given.
 */
public class IgniteTaxiApp extends SherlockActivity {

	/**
	 * Fares go in TABLE_NAME and rates in RATES_TABLE_NAME, both in the DB_NAME file that the
	 * update methods open with openOrCreateDatabase; each table is dropped and recreated on every
	 * update.
	 */
	private static final String TABLE_NAME = "tbl_taxi_fares";
	private static final String DB_NAME = "taxi_fares_ktm.db";
	private static final String RATES_TABLE_NAME = "tbl_taxi_rates";
	private static final String COLUMN_FROM = "place_from";

	Context context = this;
	/**
	 * Holds the adapter of the most recently opened pick dialog; the filter listeners and the next
	 * getFrom or getTo call use whatever it holds at that moment.
	 */
	AdapterForTaxiPlaces adapter = null;
	/**
	 * Address of the fares feed, handed to TaxiRatesReader; rate_path below is the rates feed
	 * handed to TaxiRatesReaderInfo, which is fetched first so that data_path is only fetched when
	 * the rates version changed.
	 */
	String data_path;
	String rate_path;
	String this_string;
	/**
	 * Both dialogs are created once in onCreate and then shown or cancelled by the two download
	 * tasks, so they must exist before either task starts.
	 */
	Dialog check_updates_dialog = null;
	Dialog updating_database = null;
	int REQUEST_FROM = 1;
	int REQUEST_TO = 2;

	// All the views of the app
	TextView etWhereFrom;
	TextView etWhereTo;
	TextView tvDistance;
	TextView tvDayRate;
	TextView tvNightRate;
	LinearLayout llDistance;
	LinearLayout llPlaceFrom;
	LinearLayout llPlaceTo;
	LinearLayout llRates;
	LinearLayout llSeparatingLines;
	ListView lv;

	// variables for holding fetched value from the server
	JSONObject jsonObjectToTransferToDatabase;
	/**
	 * Filled by TaxiRatesReader with one flat object per origin and destination pair and read by
	 * keepTheRatesInsideDatabase; it is created once in onCreate and only appended to.
	 */
	ArrayList<JSONObject> taxiArrayListOfJsonObjects;
	/**
	 * taxiDb is opened and closed within each update method, while myCursor is overwritten by
	 * whichever method queried last.
	 */
	SQLiteDatabase taxiDb;
	Cursor myCursor;
	int counter;
	// version of the rates just saved, stored once the fares are saved as well
	int version_of_saved_rates;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ignite_taxi_app);

		// initializing all the view elements of the layout
		etWhereFrom = (TextView) findViewById(R.id.et_where_from);
		etWhereTo = (TextView) findViewById(R.id.et_where_to);
		tvDistance = (TextView) findViewById(R.id.tv_distance);
		tvDayRate = (TextView) findViewById(R.id.tv_rateday);
		tvNightRate = (TextView) findViewById(R.id.tv_ratenight);
		llPlaceFrom = (LinearLayout) findViewById(R.id.ll_place_from);
		llPlaceTo = (LinearLayout) findViewById(R.id.ll_place_to);
		llDistance = (LinearLayout) findViewById(R.id.ll_distance);
		llRates = (LinearLayout) findViewById(R.id.ll_rates);
		llSeparatingLines = (LinearLayout) findViewById(R.id.ll_separating_lines);

		// dialog box defined for checking updates and to be shown when updating
		// the database
		check_updates_dialog = new Dialog(context, R.style.CustomDialogTheme);
		check_updates_dialog.setContentView(R.layout.checking_for_updates);
		updating_database = new Dialog(context, R.style.CustomDialogTheme);
		updating_database.setContentView(R.layout.updating_database);

		// make some views which are not necessary to show unless user selects
		// something invisible
		makeEveryThingInvisible();

		data_path = AppEssentials.get_data;
		rate_path = AppEssentials.rate_path;

		// initializing some variables
		taxiArrayListOfJsonObjects = new ArrayList<JSONObject>();

		// checking for internet connection and if present
		// showing dialog box and checking for updates by running
		// TaxiRatesReaderInfo
		if (new AppEssentials().checkConnection(getApplicationContext())) {
			check_updates_dialog.show();
			new TaxiRatesReaderInfo().execute(rate_path);
		}
	}

	/*
	 * keepTheRatesInsideDatabase() function receives call from the
	 * onPostExecute() of TaxiRatesReader and reads the
	 * taxiArrayListOfJsonObjects and rebuilds the fares table, then it sends
	 * an email with all the sql statements that the program has executed
	 */
	public void keepTheRatesInsideDatabase() {

		String from = "";
		String destination = "";
		String distance = "";
		String dayFare = "";
		String nightFare = "";
		try {
			// Dropping and then recreating the table means it ends up holding only the rows of the
			// current download, not a merge with older ones.
			taxiDb = null;
			taxiDb = openOrCreateDatabase(DB_NAME, MODE_PRIVATE, null);
			Log.d("TAXI database updating", "database helper created");
			taxiDb.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
			Log.d("TAXI database updating", "table dropped");
			taxiDb.execSQL("CREATE TABLE IF NOT EXISTS "
					+ TABLE_NAME
					+ "("
					+ "_id integer primary key autoincrement,"
					+ "place_from text, "
					+ "place_to text, "
					+ "distance text, "
					+ "rate_during_day text, "
					+ "rate_during_night text"
					+ ");");
			Log.d("TAXI database updating", "new table created");

			StringBuilder sb = new StringBuilder();

			// One row is inserted per list entry: the insert sits in the finally block, so it runs
			// for every index whether or not reading the fields succeeded.
			for (int index = 0; index < taxiArrayListOfJsonObjects.size(); index++) {
				try {
					// getting reference of jsonObject from collection
					// taxiArrayListOfJsonObjects and
					// storing it in
					// jsonObjectToTransferToDatabase so that we can update the
					// database with it
					jsonObjectToTransferToDatabase = new JSONObject(
							taxiArrayListOfJsonObjects.get(index).toString());

					// fetching the data from the jsonObjectToTransferToDatabase
					// and putting it into the sql statement as option to be
					// input
					from = jsonObjectToTransferToDatabase.getString("from");
					destination = jsonObjectToTransferToDatabase
							.getString("destination");
					distance = jsonObjectToTransferToDatabase
							.getString("distance");
					dayFare = jsonObjectToTransferToDatabase
							.getString("dayFare");
					nightFare = jsonObjectToTransferToDatabase
							.getString("nightFare");

				} catch (JSONException e) {
					e.printStackTrace();
					Log.i("problem", "reading the stuffs to database");
				} finally {

					// insertScript is only readable text collected for the email; the row itself
					// is written by the execSQL below with bound arguments, so the values are not
					// parsed as SQL.
					String insertScript = "INSERT INTO "
							+ TABLE_NAME
							+ " values (null, '"
							+ from
							+ "', '"
							+ destination
							+ "','"
							+ distance
							+ "','"
							+ dayFare
							+ "','"
							+ nightFare
							+ "');";
					counter++;
					taxiDb.execSQL("INSERT INTO " + TABLE_NAME
							+ " values (null, ?, ?, ?, ?, ?);", new Object[] {
							from, destination, distance, dayFare, nightFare });

					sb.append(insertScript);

				}
			}

			Log.d("TAXI database updating", "collected and executed");

			// sends the executed sql statements by email so that the data on
			// the remote host can be checked
			sendEmail(sb.toString());

			// Reads the whole table back only to log each origin and destination pair; nothing
			// here changes the data.
			myCursor = taxiDb.rawQuery("select * from " + TABLE_NAME + ";",
					null);

			// checking the database if its containing the data or not
			if (myCursor != null) {

				myCursor.moveToFirst();
				do {
					String placeFrom = myCursor.getString(1);
					String placeTo = myCursor.getString(2);
					Log.d("TAXI new database", placeFrom + " to  " + placeTo);
				} while (myCursor.moveToNext());

				Log.i("TAXI", myCursor.getCount() + " columns");
			} else {
				Log.d("TAXI cursor null", "yeah the cursor was null");
			}

			Log.i("TAXI", myCursor.getCount() + " columns");

		} catch (SQLiteException sql) {
			Log.i("status", "failed to ?");
			sql.printStackTrace();
		} finally {
			// The finally block runs on any exit. Only SQLiteException is caught in this method,
			// so other exceptions still reach TaxiRatesReader.onPostExecute, which catches
			// Exception.
			if (taxiDb != null) {
				taxiDb.close();
				myCursor.close();
			}
		}

	}

	/*
	 * sendEmail method is used to send an email to the developer with the
	 * given text
	 */
	public void sendEmail(String text) {
		// Hands the text to an app that handles ACTION_SEND; startActivity throws
		// ActivityNotFoundException when no such app is installed, and this method does not catch
		// it.
		Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
		emailIntent.setType("plain/text");
		emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] {
				"developer@taxifares.example" });
		emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT,
				"Nepse App - Feedback");
		emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, text);
		startActivity(emailIntent);
	}

	/*
	 * getFrom()=> onClick() method for listering the click event on the TextView
	 * etWhereFrom
	 */
	public void getFrom(View v) {

		// make all the essential view invisible to hide all the details shown by
		// other clicks and set text etWhereTo to blank if there were any
		makeEveryThingInvisible();
		etWhereTo.setText("");
		
		// defining the dialog box
		final Dialog dialog = new Dialog(context);
		dialog.setContentView(R.layout.select_where_from);
		dialog.setTitle("Please Choose");
		Button btnOk = (Button) dialog.findViewById(R.id.btnOK);
		EditText etFrom = (EditText) dialog.findViewById(R.id.etfilter_text);
		DatabaseHelper dbHelper = TaxiSingleTon.getDatabaseHelper();
		myCursor = null;

		// Which query runs depends only on whether the launching intent carried extras; the filter
		// text read in the else branch comes from the dialog just inflated, before the user has
		// typed anything.
		Bundle extras = getIntent().getExtras();
		if (extras == null) {
			myCursor = dbHelper.getAllInformationFrom();
		} else {
			String enteredText = etFrom.getText().toString();
			myCursor = dbHelper.getInformationFilteredFrom(enteredText);
		}

		btnOk.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		// the previous dialog's adapter is done with, so its cursor is closed
		if (adapter != null) {
			adapter.changeCursor(null);
		}
		// initializing the global adapter variable for further use
		adapter = new AdapterForTaxiPlaces(this, myCursor, "from", "");

		// setting the adapter to the ListView and showing the data of
		// from_column
		lv = (ListView) dialog.findViewById(R.id.listViewForFiltering);
		lv.setAdapter(adapter);
		lv.setTextFilterEnabled(true);

		// onClickListener for the above defined ListView which sets
		// the etWhereFrom.setText as the clicked place_from
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The cursor is taken from the clicked list's adapter, and its _id column value is
				// shown as the origin; picking one reveals the destination row so getTo can be
				// used next.
				myCursor = ((AdapterForTaxiPlaces) parent.getAdapter())
						.getCursor();
				String placeFrom = myCursor.getString(myCursor
						.getColumnIndex("_id"));
				etWhereFrom.setText(placeFrom);
				dialog.dismiss();
				llPlaceTo.setVisibility(View.VISIBLE);
			}
		});

		// onTextChangeListener for the EditText used for filtering
		EditText myFilter = (EditText) dialog.findViewById(R.id.etfilter_text);
		myFilter.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Each keystroke refilters through the adapter field, which at that point still
				// holds this dialog's adapter.
				adapter.getFilter().filter(s.toString());
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		dialog.show();

	}

	public void getTo(View v) {

		// Because of the trim, an origin of only spaces counts as no origin and ends in the toast
		// below.
		if (etWhereFrom.getText().toString().trim().length() > 0) {
			String placeFrom = etWhereFrom.getText().toString().trim();
			final Dialog dialog = new Dialog(context);
			dialog.setContentView(R.layout.select_where_from);
			dialog.setTitle("Please Choose");
			Button btnOk = (Button) dialog.findViewById(R.id.btnOK);
			EditText etFrom = (EditText) dialog.findViewById(R.id.etfilter_text);
			DatabaseHelper dbHelper = TaxiSingleTon.getDatabaseHelper();
			myCursor = null;

			// Same extras rule as in getFrom, but both queries are narrowed to the destinations of
			// placeFrom.
			Bundle extras = getIntent().getExtras();
			if (extras == null) {
				myCursor = dbHelper.getAllInformationTo(placeFrom);
			} else {
				String enteredText = etFrom.getText().toString();
				myCursor = dbHelper.getInformationFilteredTo(enteredText,
						placeFrom);
			}

			btnOk.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});

			// The previous dialog's adapter gives up its cursor before being replaced; this
			// adapter is given "to" and the origin, where getFrom passes "from" and an empty
			// string.
			if (adapter != null) {
				adapter.changeCursor(null);
			}
			// initializing the global adapter variable for further use
			adapter = new AdapterForTaxiPlaces(this, myCursor, "to",
					placeFrom);

			lv = (ListView) dialog.findViewById(R.id.listViewForFiltering);
			lv.setAdapter(adapter);
			lv.setTextFilterEnabled(true);

			lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					myCursor = ((AdapterForTaxiPlaces) parent.getAdapter())
							.getCursor();
					String placeTo = myCursor.getString(myCursor
							.getColumnIndex("_id"));
					String distance = myCursor.getString(myCursor
							.getColumnIndex("distance"));

					// getRatesInformation returns day per-km, night per-km, day flag-down and
					// night flag-down at indices 0 to 3; an index stays null when its day or night
					// row is missing, and parseDouble then throws NullPointerException.
					String[] ratesFromDatabase = getRatesInformation();

					Log.d("Google Maps : Rates Result ", ratesFromDatabase[0]
							+ " and " + ratesFromDatabase[1]);

					// The stored rates carry padding spaces added by putRatesInsideDatabase;
					// Double.parseDouble trims leading and trailing whitespace, so " 14 " parses
					// as 14.0.
					double dayRate = Double.parseDouble(ratesFromDatabase[0]);
					double nightRate = Double.parseDouble(ratesFromDatabase[1]);

					double day_flag_down_rate = Double
							.parseDouble(ratesFromDatabase[2]);

					double night_flag_down_rate = Double
							.parseDouble(ratesFromDatabase[3]);
					Log.d("Google Maps : Flag down rates ",
							ratesFromDatabase[2] + " and "
									+ ratesFromDatabase[3]);

					double distance_calc = Double.parseDouble(distance);

					// Fare is per-km rate times distance plus the flag-down charge, e.g. 40 per km
					// over 5.2 km with a flag-down of 14 gives 40 * 5.2 + 14 = 222.0.
					double day_rate = dayRate * distance_calc
							+ day_flag_down_rate;
					double night_rate = nightRate * distance_calc
							+ night_flag_down_rate;

					Log.d("TAXI app: day rate and night rate", "Rs." + 
							(Math.round(day_rate* 100.0)/100.0f) + ("Rs." + (Math.round(night_rate* 100.0)/100.0f)));

					etWhereTo.setText(placeTo);
					tvDistance.setText(distance + " Km");
					// Math.round(x * 100.0) / 100.0f rounds to two decimals: 86.456 becomes
					// round(8645.6) = 8646, then 8646 / 100.0f = 86.46, shown as "Rs. 86.46".
					tvDayRate.setText("Rs. " + (Math.round(day_rate* 100.0)/100.0f));
					tvNightRate.setText("Rs. " + (Math.round(night_rate* 100.0)/100.0f));
					// Only now are the distance, rate and separator rows shown;
					// makeEveryThingInvisible hides them again on the next getFrom.
					llDistance.setVisibility(View.VISIBLE);
					llRates.setVisibility(View.VISIBLE);
					llSeparatingLines.setVisibility(View.VISIBLE);
					dialog.dismiss();
				}
			});

			EditText myFilter = (EditText) dialog
					.findViewById(R.id.etfilter_text);
			myFilter.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {
					adapter.getFilter().filter(s.toString());
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {

				}

				@Override
				public void afterTextChanged(Editable s) {

				}
			});
			dialog.show();
		} else {
			Toast.makeText(getApplicationContext(),
					"You have to specify the name of the place first",
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * INVISIBLE keeps each row's space in the layout, so showing the rows again does not move the
	 * other views.
	 */
	private void makeEveryThingInvisible() {
		llPlaceTo.setVisibility(View.INVISIBLE);
		llDistance.setVisibility(View.INVISIBLE);
		llRates.setVisibility(View.INVISIBLE);
		llSeparatingLines.setVisibility(View.INVISIBLE);
	}

	/**
	 * Each value starts as an empty string, so a missing day or night row leaves its fields
	 * showing just "Rs. " or " mins".
	 */
	public void giveInfo(View v) {

		String price_per_km = "";
		String flag_down_price = "";
		String waiting_mins = "";
		String waiting_rate = "";
		String price_per_km_night = "";
		String flag_down_price_night = "";
		String waiting_mins_night = "";
		String waiting_rate_night = "";

		final Dialog dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.rates_information);
		Button btnOk = (Button) dialog.findViewById(R.id.btnOK);
		DatabaseHelper dbHelper = TaxiSingleTon.getDatabaseHelper();
		myCursor = dbHelper.getDayAndNightRates();

		TextView tvDayPricePerKm = (TextView) dialog
				.findViewById(R.id.tv_day_price_per_km);
		TextView tvDayFlagDownPrice = (TextView) dialog
				.findViewById(R.id.tv_day_flag_down_price);
		TextView tvDayWaitingMins = (TextView) dialog
				.findViewById(R.id.tv_day_waiting_time);
		TextView tvDayWaitingRate = (TextView) dialog
				.findViewById(R.id.tv_day_waiting_chage);
		TextView tvNightPricePerKm = (TextView) dialog
				.findViewById(R.id.tv_night_price_per_km);
		TextView tvNightFlagDownPrice = (TextView) dialog
				.findViewById(R.id.tv_night_flag_down_price);
		TextView tvNightWaitingMins = (TextView) dialog
				.findViewById(R.id.tv_night_waiting_time);
		TextView tvNightWaitingRate = (TextView) dialog
				.findViewById(R.id.tv_night_waiting_chage);

		// Rows whose type is neither day nor night are skipped; if two rows share a type, the
		// later row's values win.
		if (myCursor != null) {

			myCursor.moveToFirst();
			do {
				String type = myCursor.getString(myCursor
						.getColumnIndex("type"));

				if (type.equalsIgnoreCase("day")) {
					price_per_km = myCursor.getString(myCursor
							.getColumnIndex("price_per_km"));
					flag_down_price = myCursor.getString(myCursor
							.getColumnIndex("flag_down_rate"));
					waiting_mins = myCursor.getString(myCursor
							.getColumnIndex("waiting_mins"));
					waiting_rate = myCursor.getString(myCursor
							.getColumnIndex("waiting_rate"));
				} else if (type.equalsIgnoreCase("night")) {
					price_per_km_night = myCursor.getString(myCursor
							.getColumnIndex("price_per_km"));
					flag_down_price_night = myCursor.getString(myCursor
							.getColumnIndex("flag_down_rate"));
					waiting_mins_night = myCursor.getString(myCursor
							.getColumnIndex("waiting_mins"));
					waiting_rate_night = myCursor.getString(myCursor
							.getColumnIndex("waiting_rate"));
				}

			} while (myCursor.moveToNext());
			myCursor.close();
		}

		tvDayPricePerKm.setText("Rs. " + price_per_km);
		tvDayFlagDownPrice.setText("Rs. " + flag_down_price);
		tvDayWaitingMins.setText(waiting_mins + " mins");
		tvDayWaitingRate.setText("Rs. " + waiting_rate);
		tvNightPricePerKm.setText("Rs. " + price_per_km_night);
		tvNightFlagDownPrice.setText("Rs. " + flag_down_price_night);
		tvNightWaitingMins.setText(waiting_mins_night + " mins");
		tvNightWaitingRate.setText("Rs. " + waiting_rate_night);

		btnOk.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// Only the shared reference is dropped here; the cursor itself was closed right
				// after the rows were read.
				myCursor = null;
			}
		});
		dialog.show();

	}

	/**
	 * Collects a taxi number and a complaint text and hands them to a messaging app through an
	 * intent; the message is not sent by this code.
	 */
	public void complain(View v) {
		final Dialog dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.complain_layout);

		Button btnSend = (Button) dialog
				.findViewById(R.id.btnSendViaSms);
		final EditText etTaxiNumber = (EditText) dialog
				.findViewById(R.id.et_complain);
		final EditText etComplainBody = (EditText) dialog
				.findViewById(R.id.et_taxi_complain);
		final TextView noTaxiNumberWarning = (TextView) dialog
				.findViewById(R.id.tv_warining_no_taxi_number);
		final TextView noComplainBodyWarning = (TextView) dialog
				.findViewById(R.id.tv_warining_no_text_body);

		btnSend.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// The number is checked before the body, so with both empty only the number
				// warning appears; each warning is hidden again once its field has text.
				if (!isEmpty(etTaxiNumber)) {
					noTaxiNumberWarning.setVisibility(View.GONE);
					if (!isEmpty(etComplainBody)) {
						noComplainBodyWarning.setVisibility(View.GONE);

						String taxi_number = etTaxiNumber.getText().toString()
								.trim();
						String complain_body = etComplainBody.getText()
								.toString().trim();

						// Example: number 1234 and body "overcharged" give the message "taxi 1234
						// overcharged".
						String smsComplain = "taxi " + taxi_number + " "
								+ complain_body;

						// The recipient goes in the "address" extra and the text in "sms_body",
						// with the mms-sms type set so a messaging app handles the intent.
						Intent smsIntent = new Intent("android.intent.action.VIEW");

						smsIntent.setType("vnd.android-dir/mms-sms");
						smsIntent.putExtra("address", "4321");
						smsIntent.putExtra("sms_body", smsComplain);
						startActivity(smsIntent);
					} else
						noComplainBodyWarning.setVisibility(View.VISIBLE);
				} else
					noTaxiNumberWarning.setVisibility(View.VISIBLE);

			}
		});
		dialog.show();

	}

	/**
	 * Shows a static about dialog that its OK button closes.
	 */
	public void about(View v) {
		final Dialog dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.about_us);

		Button btnOk = (Button) dialog.findViewById(R.id.btnOK);
		btnOk.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		dialog.show();
	}

	/**
	 * Input of only whitespace counts as empty because of the trim.
	 */
	private boolean isEmpty(EditText view) {
		return view.getText().toString().trim().length() == 0;
	}

	// PRIVATE CLASS BELOW

	/*
	 * TaxiRatesReader is sub class of AsyncTask which receives url as input
	 * parameter and after receiving the response it calls its onPostExecute so
	 * that we can handle the JSONResponse and response is handled and the
	 * taxiArrayListOfJsonObjects list is populated with JSONObjects of the
	 * taxi fares
	 */
	private class TaxiRatesReader extends AsyncTask<String, Void, String> {
		String from = "";
		String destination = "";
		String distance = "";
		String dayFare = "";
		String nightFare = "";
		StringBuilder theScript = new StringBuilder();

		/**
		 * readJSONFeed runs off the main thread; onPostExecute then runs on the main thread, where
		 * the database writes and the dialog calls happen.
		 */
		@Override
		protected String doInBackground(String... urls) {
			return JSONParser.readJSONFeed(urls[0]);
		}

		@Override
		protected void onPostExecute(String result) {
			try {

				// Expected shape: an array of objects, each with "from" and a "destinations" array
				// whose items hold "destination" and a "data" array of distance, day fare and
				// night fare in that order. Example: one origin with three destinations adds three
				// flat objects to the list.
				JSONArray liveValues = new JSONArray(result);

				for (int index = 0; index < liveValues.length(); index++) {
					JSONObject tempJSONObject = liveValues.getJSONObject(index);

					// Getting pure value from each arrays
					from = tempJSONObject.getString("from");

					// Cycling through each JSON array in JSONArray
					JSONArray destinationJSONArray = tempJSONObject
							.getJSONArray("destinations");

					for (int innerIndex = 0; innerIndex < destinationJSONArray
							.length(); innerIndex++) {
						JSONObject insideJSONobject = destinationJSONArray
								.getJSONObject(innerIndex);

						JSONObject sendingJSONObject = new JSONObject();

						destination = insideJSONobject
								.getString("destination");

						distance = insideJSONobject.getJSONArray("data")
								.getString(0);
						dayFare = insideJSONobject.getJSONArray("data")
								.getString(1);
						nightFare = insideJSONobject.getJSONArray("data")
								.getString(2);

						sendingJSONObject.put("from", from);
						sendingJSONObject.put("destination", destination);
						sendingJSONObject.put("distance", distance);
						sendingJSONObject.put("dayFare", dayFare);
						sendingJSONObject.put("nightFare", nightFare);

						taxiArrayListOfJsonObjects.add(sendingJSONObject);

						// theScript is only logged; the rows are written later by
						// keepTheRatesInsideDatabase from the list.
						theScript
								.append("INSERT INTO "
										+ TABLE_NAME
										+ " values "
										+ "(null, \""
										+ from
										+ "\", \""
										+ destination
										+ "\" , "
										+ "\""
										+ distance
										+ "\","
										+ "\""
										+ dayFare
										+ "\","
										+ "\""
										+ nightFare
										+ "\");");
					}
				}
				Log.d("insert", theScript.toString());

				// Called only after the whole feed has parsed; a JSONException earlier jumps to
				// the catch, so neither the fares table nor the stored version changes.
				keepTheRatesInsideDatabase();

				// The version is written only after keepTheRatesInsideDatabase returns; if that
				// throws, the catch skips this write and the next start compares against the old
				// version and downloads again.
				SharedPreferences taxi_version = context
						.getSharedPreferences("taxi_version", Context.MODE_WORLD_READABLE);

				SharedPreferences.Editor taxi_version_editor = taxi_version.edit();
				taxi_version_editor.putInt("taxi_current_version",
						version_of_saved_rates);
				taxi_version_editor.commit();

				Log.d("TAXI app: shared preferences with value updated", "OK");

			} catch (Exception e) {
				e.printStackTrace();
			}
			// Runs after the try whether parsing and saving succeeded or threw an Exception, so
			// the updating dialog closes in both cases.
			updating_database.cancel();
		}
	}

	/**
	 * Downloads the rates feed, decides whether an update is needed and, if so, writes the rates
	 * and chains TaxiRatesReader for the fares.
	 */
	private class TaxiRatesReaderInfo extends AsyncTask<String, Void, String> {

		int version_that_came;

		@Override
		protected String doInBackground(String... urls) {
			return JSONParser.readJSONFeed(urls[0]);
		}

		@Override
		protected void onPostExecute(String result) {

			JSONObject dayRates = new JSONObject();
			JSONObject nightRates = new JSONObject();
			Log.d("TAXI App: rates and all", result);
			try {
				// Expected shape: element 0 holds "version" as a string, element 1 the day rates
				// and element 2 the night rates, each under "data" with a nested "waiting" object.
				JSONArray allResults = new JSONArray(result);
				String price_per_km = "";
				String flag_down_price = "";
				String waiting_mins = "";
				String waiting_rate = "";
				String waiting_mins_night = "";
				String waiting_rate_night = "";
				String price_per_km_night = "";
				String flag_down_price_night = "";

				version_that_came = Integer.parseInt(allResults
						.getJSONObject(0).getString("version"));

				SharedPreferences taxi_version = context
						.getSharedPreferences("taxi_version", Context.MODE_WORLD_READABLE);

				// With nothing stored yet the default is 1, so a first run skips the update when
				// the feed's version is also 1.
				int version_stored_in_preferences = taxi_version.getInt(
						"taxi_current_version", 1);

				Log.d("TAXI database version", "version that came is "
						+ version_that_came + "And version stored is "
						+ version_stored_in_preferences);

				// Any difference triggers an update, not only a higher version; the feed's number
				// simply replaces the stored one.
				if (version_stored_in_preferences != version_that_came) {

					// fetching the requried data for the day rates that came
					price_per_km = allResults.getJSONObject(1)
							.getJSONObject("data").getString("price_per_km");
					flag_down_price = allResults.getJSONObject(1)
							.getJSONObject("data").getString("flag_down_rate");
					waiting_mins = allResults.getJSONObject(1)
							.getJSONObject("data").getJSONObject("waiting")
							.getString("waiting_mins");
					waiting_rate = allResults.getJSONObject(1)
							.getJSONObject("data").getJSONObject("waiting")
							.getString("waiting_rate");

					// saving the requried data for the day rates in the
					// JSONObject dayRates
					dayRates.put("price_per_km", price_per_km);
					dayRates.put("flag_down_rate", flag_down_price);
					dayRates.put("waiting_mins", waiting_mins);
					dayRates.put("waiting_rate", waiting_rate);

					// fetching the requried data for the night rates that came
					price_per_km_night = allResults.getJSONObject(2)
							.getJSONObject("data").getString("price_per_km");
					flag_down_price_night = allResults.getJSONObject(2)
							.getJSONObject("data").getString("flag_down_rate");
					waiting_mins_night = allResults.getJSONObject(2)
							.getJSONObject("data").getJSONObject("waiting")
							.getString("waiting_mins");
					waiting_rate_night = allResults.getJSONObject(2)
							.getJSONObject("data").getJSONObject("waiting")
							.getString("waiting_rate");

					// saving the requried data for the night rates in the
					// JSONObject nightRates
					nightRates.put("price_per_km", price_per_km_night);
					nightRates.put("flag_down_rate", flag_down_price_night);
					nightRates.put("waiting_mins", waiting_mins_night);
					nightRates.put("waiting_rate", waiting_rate_night);

					// Order matters here. The rates are written first, and only then does the fares
					// download start; the version is stored once the fares are saved. The checking
					// dialog is cancelled below, while the updating dialog stays up until
					// TaxiRatesReader finishes.
					putRatesInsideDatabase(dayRates, nightRates,
							version_that_came);

					updating_database.show();
					new TaxiRatesReader().execute(data_path);

					Log.d("TAXI :  current version", version_that_came
							+ " price per km " + price_per_km + waiting_mins
							+ waiting_rate);
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}

			// Closed after the try whether or not an update started; on a JSONException before
			// putRatesInsideDatabase, nothing is written and no fares download begins.
			check_updates_dialog.cancel();

		}
	}

	/**
	 * Replaces the rates table with two rows, day then night, and keeps the given version for
	 * TaxiRatesReader to store on success. A JSONException leaves the recreated table holding only
	 * the rows inserted before it, and the kept version unchanged.
	 */
	public void putRatesInsideDatabase(JSONObject dayRates,
			JSONObject nightRates, int version_that_came) {

		taxiDb = openOrCreateDatabase(DB_NAME, MODE_PRIVATE, null);

		taxiDb.execSQL("DROP TABLE IF EXISTS " + RATES_TABLE_NAME);

		taxiDb.execSQL("CREATE TABLE IF NOT EXISTS "
				+ RATES_TABLE_NAME
				+ "("
				+ "_id integer primary key autoincrement,"
				+ "type text, "
				+ "price_per_km text, "
				+ "flag_down_rate text, "
				+ "waiting_mins text, " + "waiting_rate text" + ");");

		// type starts as "day" and is switched to "night" before the second insert, so the day row
		// is inserted first.
		String type = "day";
		String price_per_km = "";
		String flag_down_rate = "";
		String waiting_mins = "";
		String waiting_rate = "";

		try {
			price_per_km = dayRates.getString("price_per_km");
			flag_down_rate = dayRates.getString("flag_down_rate");
			waiting_mins = dayRates.getString("waiting_mins");
			waiting_rate = dayRates.getString("waiting_rate");

			String insertScript = "INSERT INTO " + RATES_TABLE_NAME
					+ " values ( null, ?, ?, ?, ?, ?);";

			// Values are padded before storage, e.g. a price of "14" is stored as "14 " and a
			// flag-down of "14" as " 14 "; readers that parse them depend on Double.parseDouble
			// trimming.
			taxiDb.execSQL(insertScript, new Object[] { type,
					price_per_km + " ", " " + flag_down_rate + " ",
					" " + waiting_mins, waiting_rate });

			type = "night";
			price_per_km = nightRates.getString("price_per_km");
			flag_down_rate = nightRates.getString("flag_down_rate");
			waiting_mins = nightRates.getString("waiting_mins");
			waiting_rate = nightRates.getString("waiting_rate");

			taxiDb.execSQL(insertScript, new Object[] { type,
					price_per_km + " ", " " + flag_down_rate + " ",
					" " + waiting_mins, waiting_rate });

			// The version is kept only after both rate rows are inserted. TaxiRatesReader stores it
			// once the fares are saved too, so a failed fares download is tried again at the next
			// start.
			version_of_saved_rates = version_that_came;

		} catch (JSONException e) {
			e.printStackTrace();
		}

		// Also reached after a caught JSONException, so the database is closed in that case as
		// well.
		taxiDb.close();
	}

	/**
	 * Opens DistanceActivity with no extras.
	 */
	public void loadMaps(View v) {
		startActivity(new Intent(this, DistanceActivity.class));

	}

	/**
	 * Fills a four-slot array from the rates rows: 0 day per-km, 1 night per-km, 2 day flag-down,
	 * 3 night flag-down. The cursor and the helper are both closed before returning, so callers
	 * get plain strings only.
	 */
	public String[] getRatesInformation() {

		DatabaseHelper dbHelper = TaxiSingleTon.getDatabaseHelper();
		myCursor = dbHelper.getDayAndNightRates();
		String[] arrayOfRates = new String[4];

		if (myCursor != null) {
			myCursor.moveToFirst();
			do {
				String type = myCursor
						.getString(myCursor.getColumnIndex("type"));
				if (type.equalsIgnoreCase("day")) {
					arrayOfRates[0] = myCursor.getString(myCursor
							.getColumnIndex("price_per_km"));
					arrayOfRates[2] = myCursor.getString(myCursor
							.getColumnIndex("flag_down_rate"));
				} else if (type.equalsIgnoreCase("night")) {
					arrayOfRates[1] = myCursor.getString(myCursor
							.getColumnIndex("price_per_km"));
					arrayOfRates[3] = myCursor.getString(myCursor
							.getColumnIndex("flag_down_rate"));
				}
			} while (myCursor.moveToNext());
		}
		myCursor.close();
		dbHelper.close();

		return arrayOfRates;
	}

}
