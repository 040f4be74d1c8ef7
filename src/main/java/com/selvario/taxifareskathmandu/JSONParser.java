/*
 * Fetches a URL's body over a plain GET as one string. Every exception is logged and swallowed, so
 * a caller sees a failure only as short or empty text.
 */
package com.selvario.taxifareskathmandu;

import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class JSONParser {

	/**
	 * Reads the body of a plain HTTP GET. When the request fails, what was read so far is
	 * returned, which is an empty string when nothing came.
	 */
	public static String readJSONFeed(String url) {
		StringBuilder stringBuilder = new StringBuilder();
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			try {
				// The body is decoded as UTF-8 whatever charset the server names. For an error
				// status, getInputStream throws, and control goes to the catch below.
				BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
				String line;
				while ((line = reader.readLine()) != null) {
					// readLine drops line ends, so a multi-line body comes back joined into one
					// line.
					stringBuilder.append(line);
				}
				reader.close();
			} finally {
				connection.disconnect();
			}
		} catch (Exception e) {
			Log.d("TAXI JSONParser", "Failed to read " + url + ": " + e);
		}
		return stringBuilder.toString();
	}
}
