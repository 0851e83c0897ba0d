/*
 * Formats a date relative to the clock's current date. Today shows the time, the day before shows
 * "yesterday", and the current week shows a short weekday name. Any other date shows a short
 * numeric date. A null date gives null.
 */
package app.util;

import android.content.Context;
import android.text.TextUtils;

import java.text.DateFormat;
import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

import app.resources.StringIds;

public class RelativeDateFormatter {

	private DateFormat shortDateFormat;
	private DateFormat timeFormat;
	/**
	 * Supplies "now"; the constructor sets it to the current time.
	 */
	private Dated clock;

	public RelativeDateFormatter() {
		shortDateFormat = new SimpleDateFormat("yy-MM-dd", Locale.getDefault());
		timeFormat = new SimpleDateFormat("hh-mm a", Locale.getDefault());
		clock = new Dated() {
			@Override
			public Date getDate() {
				return new Date();
			}
		};
	}

	public String formatRelative(final Date date, Context context) {
		String result = null;

		if (date != null) {

			GregorianCalendar dateRaw = new GregorianCalendar();
			dateRaw.setTime(date);

			GregorianCalendar todayRaw = new GregorianCalendar();
			todayRaw.setTime(clock.getDate());

			int today = todayRaw.get(GregorianCalendar.DAY_OF_YEAR);
			int day = dateRaw.get(GregorianCalendar.DAY_OF_YEAR);
			int yearDiff = todayRaw.get(GregorianCalendar.YEAR) - dateRaw.get(GregorianCalendar.YEAR);

            /*
             * Just the time for today
             */
			if ((today == day) && (yearDiff == 0)) {

				result = timeFormat.format(dateRaw.getTime());

			} else if (((yearDiff == 0) && (today - 1 == day)) || ((yearDiff == 1) && (today == 1) && (day == (dateRaw.isLeapYear(dateRaw.get(Calendar.YEAR)) ? 366 : 365)))) {

				result = context.getString(StringIds.yesterday);

			} else if ((todayRaw.get(GregorianCalendar.WEEK_OF_YEAR) == dateRaw.get(GregorianCalendar.WEEK_OF_YEAR)) && (yearDiff == 0)) {
				DateFormatSymbols symbols = DateFormatSymbols.getInstance();
				// DAY_OF_WEEK runs from 1 for Sunday and indexes the short weekday array directly;
				// entry 0 of that array is unused.
				result = symbols.getShortWeekdays()[dateRaw.get(Calendar.DAY_OF_WEEK)];
			}

			// Covers every case that matched no branch, for example a date in an earlier week,
			// with the yy-MM-dd form.
			if (TextUtils.isEmpty(result)) {
				result = shortDateFormat.format(dateRaw.getTime());
			}
		}

		return result;

	}
}
