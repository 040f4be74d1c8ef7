package com.selvario.taxifareskathmandu;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Database helper class to handle database operations
 */
public class DatabaseHelper extends SQLiteOpenHelper {

	private static final String COLUMN_PRIMARY_KEY = "_id";
	private static final String COLUMN_DAY_RATE = "rate_during_day";
	private static final String COLUMN_NIGHT_RATE = "rate_during_night";
	private static final String COLUMN_DISTANCE = "distance";
	private static final String COLUMN_TO = "place_to";
	private static final String COLUMN_FROM = "place_from";
	private static final String TAXI_TABLE_NAME = "tbl_taxi_fares";
	private static final String DB_NAME = "taxi_fares_ktm.db";
	private static final int DB_VERSION = 1;

	 /**
	  * The copy and open paths must match where SQLiteOpenHelper creates DB_NAME for this package.
	  */
	 private static String DB_PATH = "/data/data/com.selvario.taxifareskathmandu/databases/";
	String myPath = DB_PATH+DB_NAME;
	private final Context myContext;
	private SQLiteDatabase myDataBase = null;

	public DatabaseHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
		this.myContext = context;
		DB_PATH = context.getDatabasePath(DB_NAME).getParent() + "/";
		myPath = DB_PATH + DB_NAME;
	}

	/**
	 * Intentionally empty. The tables come from the asset file copied in createDataBase.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
	}

	/**
	 * Only logs the upgrade.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldV, int newV) {

		Log.w(DatabaseHelper.class.getName(), "Upgrading database from version " + oldV + " to " + newV + ", which will destroy all old data");

	}

	/**
	 * Creates an empty database on the system and rewrites it with the database from the assets,
	 * unless a database is already there, so the tables an update wrote survive a restart.
	 * */
	public void createDataBase() throws IOException {

		boolean dbExist = checkDataBase();

		if (dbExist) {
			// do nothing - database already exist
			Log.d("TAXI app database", "Database already exists");
		} else {

			// By calling this method and empty database will be created into
			// the default system path
			// of your application so we are gonna be able to overwrite that
			// database with our database.
			this.getReadableDatabase();

			try {

				copyDataBase();

			} catch (IOException e) {
				// The IOException becomes an unchecked Error, so callers catching IOException
				// never see a failed copy.
				throw new Error("Error copying database");
			}
		}
	}

	/**
	 * Check if the database already exists.
	 * 
	 * @return true if it exists, false if it doesn't
	 */
	private boolean checkDataBase() {

		SQLiteDatabase checkDB = null;
		// checking database
		try {
			Log.d("TAXI app database", "Database checking");
			checkDB = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READONLY);

		} catch (SQLiteException e) {

			// database does't exist yet.

		}

		if (checkDB != null) {

			checkDB.close();

		}

		// This is true only if a read-only open succeeded. A missing or corrupt file gives false.
		return checkDB != null;
	}

	/**
	 * Copies your database from your local assets-folder to the just created empty database in the system folder, from where it can be accessed and handled. This is done by transfering ByteStream.
	 * */
	private void copyDataBase() throws IOException {
		Log.d("TAXI", "opened assets database");
		// Open your local db as the input stream
		InputStream myInput = myContext.getAssets().open(DB_NAME);
		
		// Path to the just created empty db
		String outFileName = DB_PATH + DB_NAME;

		// Open the empty db as the output stream
		OutputStream myOutput = new FileOutputStream(outFileName);
		Log.d("TAXI", "created a file to store database");
		// transfer bytes from the inputfile to the outputfile
		byte[] buffer = new byte[1024];
		int length;
		// The loop ends on end of stream (-1) and also on a zero-length read.
		while ((length = myInput.read(buffer)) > 0) {
			myOutput.write(buffer, 0, length);
		}

		// Close the streams
		myOutput.flush();
		myOutput.close();
		myInput.close();

	}

	public void openDatabase() throws IOException {
		// Open the database
		String myPath = DB_PATH + DB_NAME;
		// Must be called before any query method, because myDataBase stays null until then.
		myDataBase = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READWRITE);

	}

	public Cursor getAllInformationFrom() throws SQLException {
		Cursor c = myDataBase.rawQuery("SELECT distinct place_from as _id from tbl_taxi_fares order by _id;", null);
		return c;
	}
	
	public Cursor getInformationFilteredFrom(CharSequence str) throws SQLException {
		// Prefix match: "Th" is bound as "Th%". A "%" or "_" typed by the user also acts as a
		// wildcard, and ASCII case is ignored by LIKE.
		Cursor c = myDataBase.rawQuery("SELECT distinct place_from as _id from tbl_taxi_fares WHERE place_from like ? order by _id;", new String[] { str + "%" });
		return c;
	}
	
	public Cursor getAllInformationTo(String placeFrom) throws SQLException {
		// DISTINCT covers all four columns, so one destination with differing rates or distances
		// appears more than once.
		Cursor c = myDataBase.rawQuery("select distinct place_to as _id, rate_during_day,distance,rate_during_night from tbl_taxi_fares where place_from = ?  order by _id;", new String[] { String.valueOf(placeFrom) });
		return c;
	}
	
	public Cursor getInformationFilteredTo(CharSequence str,String placeFrom) throws SQLException {
		Cursor c = myDataBase.rawQuery("select distinct place_to as _id, rate_during_day,distance,rate_during_night from tbl_taxi_fares where place_from = ? AND place_to like ? order by _id;", new String[] { String.valueOf(placeFrom), str + "%" });
		return c;
	}
	
	public Cursor getDayAndNightRates() throws SQLException {
		// tbl_taxi_rates is not created anywhere here. It must exist in the copied asset file.
		Cursor c = myDataBase.rawQuery("select * from tbl_taxi_rates;", null);
		return c;
	}

	private static DatabaseHelper helperInstance = null;

	private static final String CREATE_TABLE = "create table if not exists " + TAXI_TABLE_NAME + "(" + COLUMN_PRIMARY_KEY + " integer primary key, " + COLUMN_FROM + " text, " + COLUMN_TO
			+ " text, " + COLUMN_DISTANCE + " text, " + COLUMN_DAY_RATE + " text, " + COLUMN_NIGHT_RATE + " text );";

}
