/*
 * Answers whether an active network is connected, and warns the user with a long toast when it is
 * not.
 */
package com.alrevio.motutv1.ipm_requests;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

import com.homefortv.buzziptv.R;

public class CheckConnection {

	public static boolean isConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
		// No active network gives false, as does one that exists but is not connected.
		return ((activeNetwork != null) && activeNetwork.isConnected());
	}

	public static void execute(Context context) {
		if (!isConnected(context)) {
			Toast.makeText(context, R.string.no_network, Toast.LENGTH_LONG).show();
		}
	}
}
