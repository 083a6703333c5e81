/*
 * Turns durations, calendars, byte arrays, numbers and integer lists into display strings using
 * String.format patterns and Android string resources. All methods are static; formatPickupDate
 * and formatWeekdayDDMMYYY pass their text through capitalizeFirstChar, and the Date overload of
 * formatDateTimeHHMM uses one shared SimpleDateFormat under the class lock.
 */
package com.caldalio.umabase.util;

import android.content.Context;

import com.caldalio.umabase.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;

public class FormatterUtils {

	private static final String FORMAT_TIME_HHMM = "%1$tH:%1$tM";
	private static final String FORMAT_TIME_HHMMSS = "%1$tH:%1$tM:%1$tS";
	private static final String FORMAT_DATE_DDMMYYYY = "%1$td-%1$tm-%1$tY";
	/**
	 * SimpleDateFormat keeps mutable state between calls, so this shared instance is used only
	 * inside the synchronized formatDateTimeHHMM(Date).
	 */
	private static final SimpleDateFormat SIMPLE_FORMAT_HHMM = new SimpleDateFormat("HH:mm");

	/**
	 * Reads elements 0, 1 and 2 as hours, minutes and seconds, each padded to two digits: [1, 5,
	 * 9] gives "01:05:09".
	 */
	public static String formatTimeDurationHHMMSS(int[] timeDuration) {		
		return String.format("%1$02d:%2$02d:%3$02d", timeDuration[0], timeDuration[1], timeDuration[2]);
	}

	/**
	 * Hours are folded into the minutes, so [1, 5, 9] gives "65:09"; the minutes field can grow
	 * past two digits.
	 */
	public static String formatTimeDurationMMSS(int[] timeDuration) {		
		return String.format("%1$02d:%2$02d", timeDuration[1] + timeDuration[0] * 60, timeDuration[2]);
	}

	/**
	 * Seconds are dropped, but zero minutes with at least 30 seconds shows as one minute: [0, 0,
	 * 45] gives "0:01", while [0, 2, 45] stays "0:02" because rounding applies only at zero
	 * minutes.
	 */
	public static String formatTimeDurationHHMM(int[] timeDuration) {
		int minutes = timeDuration[1];

		if (minutes == 0 && timeDuration[2] >= 30)
			minutes = 1;

		return String.format("%1$01d:%2$02d", timeDuration[0], minutes);
	}

	public static String formatTimeDurationHHhMMmins(int[] timeDuration) {		
		return String.format("%1$01dh %2$02dmin", timeDuration[0], timeDuration[1]);
	}

	/**
	 * 
	 * @param context
	 * @param miliseconds
	 * @return days,hours,minutes
	 */
	public static String formatTimeDurationDDHHMM(final Context context, final long miliseconds) {
		final int[] ms2DHMS = TimeUtils.ms2DHMS(miliseconds);
		StringBuilder sb = new StringBuilder(16);
		final int days = ms2DHMS[0];
		final int hours = ms2DHMS[1];
		int minutes = ms2DHMS[2];

		// A positive remainder under one minute shows as one minute instead of leaving the builder
		// empty.
		if (days == 0 && hours == 0 && minutes == 0 && ms2DHMS[3] > 0)
			minutes++;

		// Zero or negative input skips every part and yields the zero-minutes plural.
		if (miliseconds > 0) {
			if (days > 0)
				sb.append(context.getResources().getQuantityString(R.plurals.common_duration_plural_days, days, days));

			if (hours > 0) {
				// A comma goes only before hours and the common_and word only before minutes, so
				// days with minutes and no hours reads "days and minutes".
				if (sb.length() > 0) {
					sb.append(',');
					sb.append(' ');
				}

				sb.append(context.getResources().getQuantityString(R.plurals.common_duration_plural_hours, hours, hours));
			}

			if (minutes > 0) {
				if (sb.length() > 0) {
					sb.append(' ');
					sb.append(context.getString(R.string.common_and));
					sb.append(' ');
				}

				sb.append(context.getResources().getQuantityString(R.plurals.common_duration_plural_minutes, minutes, minutes));
			}
		} else
			sb.append(context.getResources().getQuantityString(R.plurals.common_duration_plural_minutes, 0, 0));

		return sb.toString();
	}

	public static String formatDateTimeHHMM(Calendar calendar) {
		return String.format(FORMAT_TIME_HHMM, calendar);
	}

	public static String formatDateTimeHHMMSS(Calendar calendar) {
		return String.format(FORMAT_TIME_HHMMSS, calendar);
	}

	public static synchronized String formatDateTimeHHMM(Date date) {
		return SIMPLE_FORMAT_HHMM.format(date);
	}

	/**
	 * 
	 * @param context
	 * @param calendar
	 * @return String formatted with the R.string.format_date_weekDay_dd_mmm resource
	 */
	public static String formatDate_weekdayDDMM(Context context, Calendar calendar) {
		// The Calendar is the only format argument, so the resource pattern reads the date from
		// argument 1 through conversions such as %1$tA.
		String formattedDateString = context.getString(R.string.format_date_weekDay_dd_mmm, calendar);
		return formattedDateString;
	}

	public static String formatDateDDMMYYYY(Calendar calendar) {
		return String.format(FORMAT_DATE_DDMMYYYY, calendar);
	}

	public static String getMonthName(Calendar calendar) {
		return String.format("%1$tB", calendar);
	}

	public static String getWeekdayName(Calendar calendar){
		return String.format("%1$tA", calendar);
	}

	/**
	 * 
	 * @param context
	 * @param calendar
	 * @return "today" or "tomorrow" or format [formatDate_weekdayDDMM]
	 */
	public static String formatPickupDate(Context context, Calendar calendar) {
		final long timeInMillis = calendar.getTimeInMillis();
		final boolean today = TimeUtils.isToday(timeInMillis);
		// Tomorrow is tested only when the date is not today.
		final boolean tomorrow = !today && TimeUtils.isTomorrow(timeInMillis);
		return today ? context.getString(R.string.bookingtime_date_today) : tomorrow ? context
				.getString(R.string.bookingtime_date_tomorrow) : capitalizeFirstChar(formatDate_weekdayDDMM(context, calendar));
	}

	/**
	 * @param cal
	 * @return formatted strings, e.g. "Sunday 3/08/15"
	 */
	public static String formatWeekdayDDMMYYY(Calendar cal){
		// %te leaves the day unpadded and %ty gives a two-digit year; the weekday name follows the
		// default locale.
		return capitalizeFirstChar(String.format("%1$tA %1$te/%1$tm/%1$ty", cal));
	}

	/**
	 * 
	 * @param str
	 * @return the string where the first char has been capitalized; if string is null or empty, simply return it
	 */
	public static String capitalizeFirstChar(String str){
		if(str==null || str.length()==0)
			return str;
		if(str.length()==1)
			return str.toUpperCase();

		// Only the first char is upper-cased, using the default locale, so "sunday 3" becomes
		// "Sunday 3".
		str = str.substring(0,1).toUpperCase() + str.substring(1, str.length());
		return str;
	}
	
	/**
	 * @param cal
	 * @return formatted string: "03 Ago, 13:22 Sab"
	 */
	public static String formatParkingSummaryDate(Calendar cal){
		return String.format("%1$td %1$tb, %1$tH:%1$tM %1$ta", cal);
	}

	public static String getRepeatedCharString(char c, int length){
		// A negative length throws NegativeArraySizeException; zero gives an empty string.
		char[] charray = new char[length];
		Arrays.fill(charray, c);
		return new String(charray);
	}

	public static String formatDistanceKm(double distanceKm){
		// The comma flag adds locale grouping: 1234.567 prints as "1,234.57 km" in an English
		// locale.
		return String.format("%1$,.2f km", distanceKm);
	}

	/**
	 * 
	 * @param d
	 * @return 2 decimals string
	 */
	public static String format2Decimals(double d){
		return String.format("%1$.2f", d);
	}

	/**
	 * returns bytes values in hex string
		 * @param bytes
		 */
		public static String formatByteArray(byte[] bytes) {
			if (bytes == null || bytes.length == 0)
				return "";
	
			int n = bytes.length;
	
			StringBuilder sb = new StringBuilder(n * 3);
	
			for (int i = 0; i < n; i++) {
				if (i > 0)
					sb.append(':');
	
				int v = bytes[i];
				// Java bytes are signed, so -1 becomes 255 here before conversion.
				if (v < 0)
					v += 256;
	
				// A leading zero keeps every byte at two digits: {0x0A, (byte) 0xFF} ends as
				// "0A:FF" after the final upper-casing.
				if (v < 16)
					sb.append('0');
	
				sb.append(Integer.toString(v, 16));
			}
	
			return sb.toString().toUpperCase();
		}


	public static String formatIntegerListAsString(ArrayList<Integer> intList){
		// Null or empty input gives null rather than an empty string; [1, 2, 3] gives "1,2,3".
		if(intList==null || intList.isEmpty())
			return null;

		boolean first = true;
		StringBuilder sb = new StringBuilder(intList.size()*3);

		for(Integer integer: intList){
			if(first){
				first = false;
			}else{
				sb.append(',');
			}
			sb.append(integer);
		}

		return sb.toString();
	}
}
