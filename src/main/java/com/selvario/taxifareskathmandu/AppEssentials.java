/*
 * Builds the server URLs from one base address and tells whether the device has a connected
 * network.
 */
package com.selvario.taxifareskathmandu;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class AppEssentials{

	public static String serverAddress() {

		// The taxi.server system property overrides the fallback, which ends in a slash so names
		// append directly.
		String ip = System.getProperty("taxi.server", "http://203.0.113.10:3000/taxi_app/");
		return ip;

	}

	public static final String rootPath = serverAddress();
	public static final String get_data = rootPath + "get_fares";
	public static final String rate_path= rootPath + "get_info";

	ConnectivityManager conMgr;
	public Boolean checkConnection(Context myContext) {

		conMgr = (ConnectivityManager) myContext.getSystemService(Context.CONNECTIVITY_SERVICE);

		NetworkInfo activeNetwork = conMgr.getActiveNetworkInfo();
		// A null active network also yields false.
		if (activeNetwork != null && activeNetwork.isConnected())
			return true;

		return false;
	}
}
