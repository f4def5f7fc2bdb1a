/*
 * Converts epoch milliseconds to long keys in the digit layout yyyyMMddHHmm, read in GMT or the
 * default time zone, and converts keys back to milliseconds in GMT. It also computes a month's
 * start in GMT. Both calendars are fields reused by every call, and seconds and milliseconds are
 * dropped.
 */
package net.solvivan.walttendlite.db;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

public final class TimestampConverter {
	private GregorianCalendar gmtCalendar;
	private GregorianCalendar localCalendar;

	public TimestampConverter() {
		this.gmtCalendar = new GregorianCalendar(TimeZone.getTimeZone("GMT"));
		this.localCalendar = new GregorianCalendar();
	}

	public final long getMonthStartMillis(int yearIndex, int monthIndex) {
		this.gmtCalendar.clear();
		// The month index is 0-based as in Calendar. clear() beforehand zeroes the seconds and
		// milliseconds.
		this.gmtCalendar.set(yearIndex, monthIndex, 1, 0, 0);
		return this.gmtCalendar.getTimeInMillis();
	}

	public final long toGmtKey(long millis) {
		this.gmtCalendar.setTimeInMillis(millis);
		int y = this.gmtCalendar.get(Calendar.YEAR);
		int M = this.gmtCalendar.get(Calendar.MONTH) + 1;
		int d = this.gmtCalendar.get(Calendar.DAY_OF_MONTH);
		int h = this.gmtCalendar.get(Calendar.HOUR_OF_DAY);
		int m = this.gmtCalendar.get(Calendar.MINUTE);
		// Each field gets its own decimal digits: year times 10^8, month times 10^6, day times
		// 10^4, hour times 100, plus the minute. The month is first shifted to 1-based.
		return ((y * 100L) + M) * 10000L * 100L + d * 10000L + h * 100L + m;
	}

	public final long toLocalKey(long millis) {
		this.localCalendar.setTimeInMillis(millis);
		int y = this.localCalendar.get(Calendar.YEAR);
		int M = this.localCalendar.get(Calendar.MONTH) + 1;
		int d = this.localCalendar.get(Calendar.DAY_OF_MONTH);
		int h = this.localCalendar.get(Calendar.HOUR_OF_DAY);
		int m = this.localCalendar.get(Calendar.MINUTE);
		return ((y * 100L) + M) * 10000L * 100L + d * 10000L + h * 100L + m;
	}

	public final long fromKey(long key) {
		// The digits are split back out and the month returns to 0-based. The key is always read
		// as GMT, so a key from toLocalKey comes back offset by the zone difference.
		int y = (int)(key / 100000000L);
		int M = (int)(key % 100000000L / 1000000L) - 1;
		int d = (int)(key % 1000000L / 10000L);
		int h = (int)(key % 10000L / 100L);
		int m = (int)(key % 100L);
		this.gmtCalendar.clear();
		this.gmtCalendar.set(y, M, d, h, m);
		return this.gmtCalendar.getTimeInMillis();
	}
}
