/*
 * Turns an expiry Calendar into a RemainDate holding a display value, a unit, a colour code (0, 1
 * or 2), the total day count and a formatted date. The passed Calendar is changed: its time is set
 * to 00:01 before the comparison.
 */
package th.co.fenmeren.bestbefore.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import th.co.fenmeren.bestbefore.content.RemainDate;

public class RemainDateUtils {

	/**
	 * Get remaining date label and color
	 * 
	 * @param cal
	 *            expire date (Calendar).
	 * @return remaining date and label color.
	 */
	public static RemainDate getRemainDate(Calendar cal) {
		Calendar present = Calendar.getInstance();
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 1);

		RemainDate remainDate = new RemainDate();

		String remain = "EXPIRED";
		int labelColor = 2;
		remainDate.setLabelColor(labelColor);
		// Math.ceil rounds any part of a day up. If expiry is tomorrow at 00:01 and it is now
		// 18:00, about 0.25 day is left, which gives 1. If expiry was today at 00:01, -0.75 rounds
		// to 0 and shows TODAY. If it was yesterday, -1.75 rounds to -1 and shows EXPIRED.
		long milliseconds = cal.getTimeInMillis()
				- present.getTimeInMillis();
		// milliseconds per day
		int size = (int) Math.ceil(milliseconds
				/ 8.64E07);
		// The units are coarse: a month is 4 weeks (28 days) and a year is 12 such months (336
		// days). For 30 days, sizeWeek is 4 and sizeMonth is 1, so the result is "1 Month".
		int sizeWeek = size / 7;
		int sizeMonth = sizeWeek / 4;
		int sizeYear = sizeMonth / 12;
		
		if (sizeYear > 0) {

			remainDate.setValue(String.valueOf(sizeYear));
			if (sizeYear == 1)
				remainDate.setUnit("Year");
			else
				remainDate.setUnit("Years");

		} else if (sizeMonth > 0) {
			remainDate.setValue(String.valueOf(sizeMonth));
			if (sizeMonth == 1)
				remainDate.setUnit("Month");
			else
				remainDate.setUnit("Months");

		} else if (sizeWeek > 0) {

			remainDate.setValue(String.valueOf(sizeWeek));
			if (sizeWeek == 1)
				remainDate.setUnit("Week");
			else
				remainDate.setUnit("Weeks");

		} else if (size > 0) {

			remainDate.setValue(String.valueOf(size));
			if (size == 1)
				remainDate.setUnit("Day");
			else
				remainDate.setUnit("Days");

			// Colour 2 is kept for 7 days or more. Colour 1 applies to 4 to 6 days, and colour 0
			// to 1 to 3 days, today and expired. The TODAY and EXPIRED cases set no unit.
			if (size >= 4 && size <= 6) {
				labelColor = 1;
				remainDate.setLabelColor(labelColor);
			} else if (size < 4) {
				labelColor = 0;
				remainDate.setLabelColor(labelColor);
			}
		} else if (size == 0) {
			remain = "TODAY";
			labelColor = 0;
			remainDate.setValue(remain);
			remainDate.setLabelColor(labelColor);
		} else {
			remainDate.setValue(remain);
			labelColor = 0;
			remainDate.setLabelColor(labelColor);
		}
		
		remainDate.setTotalDays(size);

		// The pattern gives the abbreviated month, a comma, the day and the year, using the
		// default locale.
		SimpleDateFormat sdf = new SimpleDateFormat("MMM, d yyyy");
		remainDate.setDate(sdf.format(cal.getTime()));
		return remainDate;
	}
}
