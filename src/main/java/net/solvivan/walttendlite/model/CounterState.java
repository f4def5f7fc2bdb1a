package net.solvivan.walttendlite.model;

public final class CounterState {
	private long lastId;
	private int year;
	private int month;
	private int uploadMode;
	private int limit;
	private int[] buckets;

	public CounterState() {
		super();
		// A new state has all 4464 buckets at Integer.MAX_VALUE.
		buckets = new int[4464];
		for (int i = 0; i < buckets.length; i++) {
			buckets[i] = Integer.MAX_VALUE;
		}
	}

	/**
	 * @return the lastId
	 */
	public final long getLastId() {
		return lastId;
	}

	/**
	 * @param year
	 *            the year to set
	 */
	public final void setYear(int year) {
		this.year = year;
	}

	/**
	 * @param lastId
	 *            the lastId to set
	 */
	public final void setLastId(long lastId) {
		this.lastId = lastId;
	}

	/**
	 * @return the year
	 */
	public final int getYear() {
		return year;
	}

	/**
	 * @param month
	 *            the month to set
	 */
	public final void setMonth(int month) {
		this.month = month;
	}

	/**
	 * @return the month
	 */
	public final int getMonth() {
		return month;
	}

	/**
	 * @param uploadMode
	 *            the uploadMode to set
	 */
	public final void setUploadMode(int uploadMode) {
		this.uploadMode = uploadMode;
	}

	/**
	 * Sets the limit back to 10.
	 */
	public final void resetLimit() {
		// limit stays 0 until this is called; nothing else here changes it.
		this.limit = 10;
	}

	/**
	 * @return the buckets
	 */
	public final int[] getBuckets() {
		// Returns the internal array itself, so writes by the caller change this state.
		return buckets;
	}

	/**
	 * @return the uploadMode
	 */
	public final int getUploadMode() {
		return uploadMode;
	}

}
