package net.solvivan.walttendlite.model;

import java.util.Date;

/**
 * The sync state of one month: when the server last changed it, and when it was last synced here.
 * 
 */
public final class Period {
	private long id;
	private long yearMonth;
	private Date remoteUpdateAt;
	private Date lastSyncAt;

	/**
	 * Default constructor.
	 */
	public Period() {
	}

	/**
	 * Constructs record.
	 * 
	 * @param id
	 *            Row id in SYNC_STATE.
	 * @param yearMonth
	 *            The month as year * 12 + month (0-based).
	 * @param remoteUpdateAt
	 *            When the server last changed the month.
	 * @param lastSyncAt
	 *            When the month was last synced here.
	 */
	public Period(long id, long yearMonth, Date remoteUpdateAt,
			Date lastSyncAt) {
		super();
		this.id = id;
		this.yearMonth = yearMonth;
		this.remoteUpdateAt = remoteUpdateAt;
		this.lastSyncAt = lastSyncAt;
	}

	/**
	 * Gets RecordType that is valid condition for two time fields.
	 * 
	 * @return RecordType
	 */
	public final int getStatus() {
		// If neither time is set, or only lastSyncAt, the status is NO_START. If only
		// remoteUpdateAt is set, it is OPEN. Otherwise a sync before the remote change is
		// REVERSED, an equal time is ZERO_LENGTH and a later sync is VALID.
		int ret;
		if (lastSyncAt == null) {
			if (remoteUpdateAt == null) {
				ret = RecordType.NO_START;
			} else {
				ret = RecordType.OPEN;
			}
		} else {
			// A sync time without a remote change time counts the same as neither being set.
			if (remoteUpdateAt == null) {
				ret = RecordType.NO_START;
			} else {
				// compareTo compares instants, so equal means the same millisecond.
				int comp = lastSyncAt.compareTo(remoteUpdateAt);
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
	 * @param id
	 *            the id to set
	 */
	public final void setId(long id) {
		this.id = id;
	}

	/**
	 * @param remoteUpdateAt
	 *            the remoteUpdateAt to set
	 */
	public final void setRemoteUpdateAt(Date remoteUpdateAt) {
		this.remoteUpdateAt = remoteUpdateAt;
	}

	/**
	 * @return the yearMonth
	 */
	public final long getYearMonth() {
		return yearMonth;
	}

	/**
	 * @param yearMonth
	 *            the yearMonth to set
	 */
	public final void setYearMonth(long yearMonth) {
		this.yearMonth = yearMonth;
	}

	/**
	 * @return the remoteUpdateAt
	 */
	public final Date getRemoteUpdateAt() {
		return remoteUpdateAt;
	}

	/**
	 * @return the lastSyncAt
	 */
	public final Date getLastSyncAt() {
		return lastSyncAt;
	}

	/**
	 * @param lastSyncAt
	 *            the lastSyncAt to set
	 */
	public final void setLastSyncAt(Date lastSyncAt) {
		this.lastSyncAt = lastSyncAt;
	}

}
