package net.solvivan.walttendlite.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import net.solvivan.walttendlite.model.RecordCount;

public final class SampleAggregator {
	private long windowStart;
	private long windowEnd;
	private TimestampConverter converter;
	private AttendanceDbHelper store;

	/**
	 * Times here are minutes since the epoch. The window is the 10-minute block holding time: 1234
	 * gives [1230, 1240).
	 */
	private void setWindow(long time) {
		windowStart = time - time % 10; // start of 10 minutes.
		windowEnd = windowStart + 10;
	}

	public SampleAggregator(Context context, String fileName, long referenceTime) {
		this.store = new AttendanceDbHelper(context, fileName);
		this.converter = new TimestampConverter();
		setWindow(referenceTime / (60 * 1000)); // [time] / (60[sec] * 1000[msec]).
	}

	public final void close() {
		this.store.close();
	}

	/**
	 * Records a count at the given time. Counts are aggregated per 10 minutes.
	 * When the time passes the current window and the count is positive, a
	 * record is saved to the internal DB.
	 *
	 * @param time time in milliseconds
	 * @param count count of the current window
	 * @return true if the window was moved.
	 */
	public final boolean record(long time, long count) {
		boolean result = false;
		long timeMinute = time / (60 * 1000); // [time] / (60[sec] * 1000[msec]).
		// A time before the window moves the window without saving the count.
		if (timeMinute < this.windowStart) {
			this.setWindow(timeMinute);
			result = true;
		} else if (timeMinute >= this.windowEnd) {
			// Reaching windowEnd saves the old window with GMT keys; zero counts are not stored.
			// The window then jumps to the new time's block, skipping empty blocks between.
			if (count > 0) {
				long start = this.converter.toGmtKey(this.windowStart * 60 * 1000); // [windowStart] * 60[sec] * 1000[msec].
				long end = this.converter.toGmtKey(this.windowEnd * 60 * 1000); // [windowEnd] * 60[sec] * 1000[msec].
				RecordCount entity = new RecordCount(start, end, count, RecordCount.FLAG_NORMAL);
				SQLiteDatabase db = this.store.getWritableDatabase();
				try {
					AttendanceDbHelper.insertRecordCount(db, entity);
				} finally {
					// Closes the database opened for this insert even if the insert throws.
					db.close();
				}
			}
			this.setWindow(timeMinute);
			result = true;
		}
		return result;
	}
}
