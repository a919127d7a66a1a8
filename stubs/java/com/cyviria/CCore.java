package com.cyviria;

/**
 * Stand-in for the box's native core, which can't be had here. getCheckExpiredInfo gives the
 * text that the licence check sends: here only the serial number, unsigned.
 */
public class CCore {

	public String getCheckExpiredInfo(int serialNo) {
		return String.valueOf(serialNo);
	}
}
