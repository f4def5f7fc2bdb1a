package net.solvivan.walttendlite.model;

import java.util.Date;

public final class DayRecord {
	private Date date;
	private long timestamp;
	private int count;
	private int[] counts;

	public DayRecord() {
	}

	/**
	 * @return the date
	 */
	public final Date getDate() {
		return date;
	}

	/**
	 * @param count the count to set
	 */
	public final void setCount(int count) {
		this.count = count;
	}

	/**
	 * @param timestamp the timestamp to set
	 */
	public final void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	/**
	 * @param date the date to set
	 */
	public final void setDate(Date date) {
		this.date = date;
	}

	/**
	 * @param counts the counts to set
	 */
	public final void setCounts(int[] counts) {
		this.counts = counts;
	}

	/**
	 * @return the timestamp
	 */
	public final long getTimestamp() {
		return timestamp;
	}

	/**
	 * @return the count
	 */
	public final int getCount() {
		return count;
	}

	/**
	 * @return the counts
	 */
	public final int[] getCounts() {
		return counts;
	}
}
