package net.solvivan.walttendlite.model;

import java.util.Date;

/**
 * Plain holder; every field keeps its default until set, with counts null.
 */
public final class DayRecord {
	private Date updatedAt;
	private long yearMonth;
	private int step;
	private int[] counts;

	public DayRecord() {
	}

	/**
	 * @return the updatedAt
	 */
	public final Date getUpdatedAt() {
		return updatedAt;
	}

	/**
	 * @param step the step to set
	 */
	public final void setStep(int step) {
		this.step = step;
	}

	/**
	 * @param yearMonth the yearMonth to set
	 */
	public final void setYearMonth(long yearMonth) {
		this.yearMonth = yearMonth;
	}

	/**
	 * @param updatedAt the updatedAt to set
	 */
	public final void setUpdatedAt(Date updatedAt) {
		this.updatedAt = updatedAt;
	}

	/**
	 * @param counts the counts to set
	 */
	public final void setCounts(int[] counts) {
		// Stores the caller's array itself, so later changes to it show here.
		this.counts = counts;
	}

	/**
	 * @return the yearMonth
	 */
	public final long getYearMonth() {
		return yearMonth;
	}

	/**
	 * @return the step
	 */
	public final int getStep() {
		return step;
	}

	/**
	 * @return the counts
	 */
	public final int[] getCounts() {
		// Returns that same array, not a copy.
		return counts;
	}
}
