package com.cyviria.ppcore;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the box's native P2P engine, which can't be had here. Login and logout only keep
 * the serial; the debug messages go to the log while logging is on.
 */
public class PPCore {
	private static int serialNo;
	private static boolean log;

	public static int login4(Context context, int serial) {
		serialNo = serial;
		return 0;
	}

	public static void logout() {
		serialNo = 0;
	}

	public static void setLog(boolean on) {
		log = on;
	}

	public static void DbgMsg(String msg) {
		if (log)
			Log.d("PPCore", serialNo + ": " + msg);
	}
}
