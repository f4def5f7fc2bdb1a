package net.solvivan.walttendlite.model;

public final class CounterState {
	private long lastTime;
	private int dayCount;
	private int hourCount;
	private int weekCount;
	private int limit;
	private int[] buckets;

	public CounterState() {
		super();
		buckets = new int[4464];
		for (int i = 0; i < buckets.length; i++) {
			buckets[i] = Integer.MAX_VALUE;
		}
	}

	/**
	 * @return the lastTime
	 */
	public final long getLastTime() {
		return lastTime;
	}

	/**
	 * @param dayCount
	 *            the dayCount to set
	 */
	public final void setDayCount(int dayCount) {
		this.dayCount = dayCount;
	}

	/**
	 * @param lastTime
	 *            the lastTime to set
	 */
	public final void setLastTime(long lastTime) {
		this.lastTime = lastTime;
	}

	/**
	 * @return the dayCount
	 */
	public final int getDayCount() {
		return dayCount;
	}

	/**
	 * @param hourCount
	 *            the hourCount to set
	 */
	public final void setHourCount(int hourCount) {
		this.hourCount = hourCount;
	}

	/**
	 * @return the hourCount
	 */
	public final int getHourCount() {
		return hourCount;
	}

	/**
	 * @param weekCount
	 *            the weekCount to set
	 */
	public final void setWeekCount(int weekCount) {
		this.weekCount = weekCount;
	}

	/**
	 * Sets the limit back to 10.
	 */
	public final void resetLimit() {
		this.limit = 10;
	}

	/**
	 * @return the buckets
	 */
	public final int[] getBuckets() {
		return buckets;
	}

	/**
	 * @return the weekCount
	 */
	public final int getWeekCount() {
		return weekCount;
	}

}
