package com.lanvivel.missedcallalert.lib;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Lanvivel2Time {
	final String TAG = "Lanvivel2Time";

	public Lanvivel2Time() {

	}

	/**
	 * Times are "HHMM". Returns the current "HHMM" when it lies in [start, end), else "". A start
	 * after the end wraps past midnight: 2200-0800 holds 2300 and 0700.
	 */
	public String getCurrentTimeInRange( String startHHMM, String endHHMM ) {
		String now = new SimpleDateFormat("HHmm", Locale.ENGLISH).format(new Date());
		boolean inRange;
		if( startHHMM.compareTo(endHHMM) <= 0 ) {
			inRange = startHHMM.compareTo(now) <= 0 && now.compareTo(endHHMM) < 0;
		} else {
			inRange = startHHMM.compareTo(now) <= 0 || now.compareTo(endHHMM) < 0;
		}
		return inRange ? now : "";
	}

	/**
	 * time 0 means now. dateFlag adds the date in front, secondFlag adds the seconds.
	 */
	public String getDateString( long time, boolean dateFlag, boolean secondFlag ) {
		if( time == 0 ) {
			time = getCurrentTimeInMilliSec();
		}
		String pattern = (dateFlag ? "yyyy-MM-dd " : "") + (secondFlag ? "HH:mm:ss" : "HH:mm");
		return new SimpleDateFormat(pattern, Locale.ENGLISH).format(new Date(time));
	}

	/**
	 * Positive when time lies in the past.
	 */
	public long diffTimeFromNowInMilliSec( long time ) {
		return getCurrentTimeInMilliSec() - time;
	}

	public long getCurrentTimeInMilliSec() {
		return System.currentTimeMillis();
	}

	public String dateTime4Display( long time ) {
		return getDateString(time, true, true);
	}
}
