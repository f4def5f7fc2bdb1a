package net.solvivan.walttendlite.model;

import java.util.Date;

/**
 * Class contained period specified by start time and end time.
 * 
 */
public final class Period {
	private long startMillis;
	private long endMillis;
	private Date startDate;
	private Date endDate;

	/**
	 * Default constructor.
	 */
	public Period() {
	}

	/**
	 * Constructs record.
	 * 
	 * @param startMillis
	 *            Start time in milliseconds.
	 * @param endMillis
	 *            End time in milliseconds.
	 * @param startDate
	 *            Start date for describe period.
	 * @param endDate
	 *            End date for describe period.
	 */
	public Period(long startMillis, long endMillis, Date startDate,
			Date endDate) {
		super();
		this.startMillis = startMillis;
		this.endMillis = endMillis;
		this.startDate = startDate;
		this.endDate = endDate;
	}

	/**
	 * Gets RecordType that is valid condition for two time fields.
	 * 
	 * @return RecordType
	 */
	public final int getStatus() {
		int ret;
		if (endDate == null) {
			if (startDate == null) {
				ret = RecordType.NO_START;
			} else {
				ret = RecordType.OPEN;
			}
		} else {
			if (startDate == null) {
				ret = RecordType.NO_START;
			} else {
				int comp = endDate.compareTo(startDate);
				if (comp < 0) {
					ret = RecordType.REVERSED;
				} else if (comp == 0) {
					ret = RecordType.ZERO_LENGTH;
				} else {
					ret = RecordType.VALID;
				}
			}
		}
		return ret;
	}

	/**
	 * @param startMillis
	 *            the startMillis to set
	 */
	public final void setStartMillis(long startMillis) {
		this.startMillis = startMillis;
	}

	/**
	 * @param startDate
	 *            the startDate to set
	 */
	public final void setStartDate(Date startDate) {
		this.startDate = startDate;
	}

	/**
	 * @return the endMillis
	 */
	public final long getEndMillis() {
		return endMillis;
	}

	/**
	 * @param endMillis
	 *            the endMillis to set
	 */
	public final void setEndMillis(long endMillis) {
		this.endMillis = endMillis;
	}

	/**
	 * @return the startDate
	 */
	public final Date getStartDate() {
		return startDate;
	}

	/**
	 * @return the endDate
	 */
	public final Date getEndDate() {
		return endDate;
	}

	/**
	 * @param endDate
	 *            the endDate to set
	 */
	public final void setEndDate(Date endDate) {
		this.endDate = endDate;
	}

}
