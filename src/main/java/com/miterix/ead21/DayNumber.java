package com.miterix.ead21;

import android.content.Context;
import android.text.format.DateFormat;

import java.util.Calendar;

@SuppressWarnings("WeakerAccess")
public class DayNumber {
	/**
	 * 86,400,000 ms, which fits in an int; day numbers count whole days since 1970 by the local
	 * calendar date.
	 */
	private static final int MILLIS_PER_DAY = (1000*60*60*24);

	public static int today() {
		return toDayNumber(Calendar.getInstance());
	}

	public static Calendar toCalendar(int dayNumber) {
		Calendar cal = Calendar.getInstance();
		// Widen to long before multiplying, because day 20000 times the ms per day overflows int.
		// The zone's offset is taken off, so the calendar holds local midnight of that date.
		long utcMidnight = dayNumber * (long) MILLIS_PER_DAY;
		cal.setTimeInMillis(utcMidnight - cal.getTimeZone().getOffset(utcMidnight));
		return cal;
	}

	public static int toDayNumber(Calendar calendar) {
		long millis = calendar.getTimeInMillis();
		return (int) ((millis + calendar.getTimeZone().getOffset(millis)) / MILLIS_PER_DAY);
	}

	public static String toString(int dayNumber, Context context) {
		java.text.DateFormat df = DateFormat.getDateFormat(context);
		return df.format(toCalendar(dayNumber).getTime());
	}
}
