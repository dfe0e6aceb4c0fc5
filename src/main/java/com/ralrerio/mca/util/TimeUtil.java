/*
 * Converts between epoch milliseconds, Date objects and text in fixed patterns such as dd/MM/yyyy,
 * HH:mm and ddMMyyyy, using the device's default time zone and locale. The display helpers choose
 * between a time of day and a date by testing whether a moment falls on today or yesterday.
 * Parsers differ on failure: some return 0, some return their input unchanged, and
 * convertSleepStringToDate returns null.
 */
package com.ralrerio.mca.util;

import android.content.Context;

import com.ralrerio.mca.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class TimeUtil {
	/**
	 *
	 * @param miliSeconds
	 * @return if the date is today then return hour (HH:mm)
	 * else return date (dd/mm/yyyy)
	 */
	public static String convertLongToString(long miliSeconds) {
		// At 16:00 on 27/03/2012, an input of 09:15 that day gives "09:15", while 23:50 on
		// 26/03/2012 gives "26/03/2012".
		Calendar calendar = Calendar.getInstance();
		long currentMiliSeconds = calendar.getTimeInMillis();
		String currentTime = convertLongToDate(currentMiliSeconds);
		String timeTemp = convertLongToDate(miliSeconds);
		String timeText;
		// The whole dd/MM/yyyy date is compared: only a time of today is shown as the hour.
		if (currentTime.equals(timeTemp)) {
			timeText = convertLongToHourFormatted(miliSeconds);
		} else {
			timeText = convertLongToDate(miliSeconds);
		}
		return timeText;
	}

	/**
	 *
	 * @param milliSeconds
	 * @return milliseconds value to string in date format (ddMMyyyy)
	 */
	public static String convertLongToDateOfBirth(Long milliSeconds) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(milliSeconds);
		SimpleDateFormat formatter = new SimpleDateFormat("ddMMyyyy");
		return formatter.format(calendar.getTime());
	}

	/**
	 *
	 * @param dateOfBirth
	 *            date of birth in format ddMMyyyy
	 * @return milliseconds, else if error occurred return 0
	 */
	public static long convertDateOfBirthToLong(String dateOfBirth) {
		// A value of 0 also stands for the epoch itself, so a caller cannot tell a failed parse
		// from that moment. SimpleDateFormat is lenient by default, so out-of-range fields roll
		// over: "32012012" parses as 1 February 2012.
		long result = 0;
		try {
			SimpleDateFormat dateFormat = new SimpleDateFormat("ddMMyyyy");
			result = dateFormat.parse(dateOfBirth).getTime();
		} catch (ParseException e) {
		}
		return result;
	}

	/**
	 * Convert long date to the short format
	 * input: "2012/03/27 09:00:00"
	 * output: "27/03/2012"
	 */
	public static String convertLongDateToShortDate(String dateText) {
		try {
			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
			// On a parse failure dateText is returned unchanged, so callers may get the long form
			// back.
			long srcDate = dateFormat.parse(dateText).getTime();
			dateText = convertLongToDate(srcDate);
		} catch (ParseException e) {
		}
		return dateText;
	}

	public static String convertLongToDate(Long milliSeconds) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(milliSeconds);
		SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy");
		return formatter.format(calendar.getTime());
	}

	private static String convertLongToHourFormatted(Long milliSeconds) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(milliSeconds);
		SimpleDateFormat onlyHourFormat = new SimpleDateFormat("HH:mm");
		return onlyHourFormat.format(calendar.getTime());
	}

	/**
	 *
	 * @param miliesSeconds
	 * @return full date time format from milies seconds, format (HH:mm dd/MM/yyyy)
	 */
	public static String convertLongToFullDateTime(Long miliesSeconds)
	{
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(miliesSeconds);
		SimpleDateFormat onlyHourFormat = new SimpleDateFormat("HH:mm dd/MM/yyyy");
		return onlyHourFormat.format(calendar.getTime());
	}
	/**
	 *
	 * @param sleepString
	 *            23:00:00
	 * @return output: string in format "HH:mm" (ex: 23:00)
	 */
	public static String formatDateSleepDisplayFromSleepString(String sleepString) {
		try {
			SimpleDateFormat dateFormatSleep = new SimpleDateFormat("HH:mm:ss");
			SimpleDateFormat dateFormatSleepDisplay = new SimpleDateFormat("HH:mm");
			// The parsed Date lies on 1 January 1970 and only its hour and minute are used; on
			// failure the input string is returned as it came.
			sleepString =  dateFormatSleepDisplay.format(dateFormatSleep.parse(sleepString));
		}catch (ParseException e) {
			e.printStackTrace();
		}
		return sleepString;
	}

	/**
	 * @param time
	 *            (7:00:00)
	 * @return (07:00)
	 */
	public static String formatDate(String time) {
		try {
			SimpleDateFormat dateSrcFormat = new SimpleDateFormat(
					"HH:mm:ss");
			SimpleDateFormat dateDstFormat = new SimpleDateFormat("HH:mm");
			// Parsing accepts single-digit hours and formatting pads them, and seconds are
			// dropped; unparseable text comes back unchanged.
			time = dateDstFormat.format(dateSrcFormat.parse(time));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return time;
	}

	/**
	 *
	 * @param dateText
	 *            format (dd/mm/yyyy)
	 * @return long
	 */
	public static long convertDateToLong(String dateText) {
		long result = 0;
		try {
			SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
			// The result is local midnight of that day; 0 is returned after a printed parse error.
			result = dateFormat.parse(dateText).getTime();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 *
	 * @param sleepText
	 *            (HH:mm:ss)
	 * @return Date
	 */
	public static Date convertSleepStringToDate(String sleepText) {
		Date date = null;
		try {
			SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm:ss");
			// Only the time of day is meaningful, since the date part is 1 January 1970 in the
			// default zone; null is returned if the text does not parse.
			date = dateFormat.parse(sleepText);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return date;
	}

	public static String convertSleepDateToString(Date date) {
		SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm:ss");
		// Inverse of convertSleepStringToDate for the HH:mm:ss pattern.
		return dateFormat.format(date);
	}

	public static String convertCurrentTimeToString()
	{
		Calendar calendar = Calendar.getInstance();
		SimpleDateFormat formatter = new SimpleDateFormat("HH:mm");
		return formatter.format(calendar.getTime());
	}

	public static final int TYPE_DATE_TIME = 0;
	public static final int TYPE_TIME_DATE = 1;
	public static String smartConvertLongToDate(Context context, Long milliSeconds)
	{
		String result;
		// Gives the localized today or yesterday label with no time, and a dd/MM/yyyy date for any
		// other day, including later ones.
		if (isToday(milliSeconds))
		{
			result = context.getResources().getString(R.string.text_time_today);
		}
		else if (isYesterday(milliSeconds))
		{
			result = context.getResources().getString(R.string.text_time_yesterday);
		}
		else
		{
			result = convertLongToDate(milliSeconds);
		}
		return result;
	}
	/**
	 * Today and yesterday always show HH:mm, with the day label appended only when isFullDateTime
	 * is set. Other days show "HH:mm dd/MM/yyyy" when isFullDateTime is set, or only HH:mm
	 * otherwise, so a moment at 14:05 three days ago becomes "14:05" without the flag.
	 */
	public static String smartConvertLongToDateTime(Context context, Long miliesSeconds, boolean isFullDateTime)
	{
		String result;
		if (isToday(miliesSeconds))
		{
			result = convertLongToHourFormatted(miliesSeconds);
			if (isFullDateTime)
				result += " " + context.getResources().getString(R.string.text_time_today);
		}
		else if (isYesterday(miliesSeconds))
		{
			result = convertLongToHourFormatted(miliesSeconds);
			if (isFullDateTime)
				result += " " + context.getResources().getString(R.string.text_time_yesterday);
		}
		else
		{
			if (isFullDateTime)
			{
				result = convertLongToFullDateTime(miliesSeconds);
			}
			else
			{
				result = convertLongToHourFormatted(miliesSeconds);
			}
		}
		return result;
	}

	private static boolean isToday(long miliesSeconds)
	{
		Calendar c1 = Calendar.getInstance();

		Calendar c2 = Calendar.getInstance();
		c2.setTimeInMillis(miliesSeconds);
		// Year and day of year must both match, so the same calendar day in another year is not
		// today.
		return (c1.get(Calendar.YEAR) == c2.get(Calendar.YEAR) && c1.get(Calendar.DAY_OF_YEAR) == c2.get(Calendar.DAY_OF_YEAR));
	}
	private static boolean isYesterday(long miliesSeconds)
	{
		Calendar c1 = Calendar.getInstance();
		// add rolls over the year boundary: on 1 January the reference becomes 31 December of the
		// previous year, and the year is compared too.
		c1.add(Calendar.DAY_OF_YEAR, -1);

		Calendar c2 = Calendar.getInstance();
		c2.setTimeInMillis(miliesSeconds);
		return (c1.get(Calendar.YEAR) == c2.get(Calendar.YEAR) && c1.get(Calendar.DAY_OF_YEAR) == c2.get(Calendar.DAY_OF_YEAR));
	}
}
