package net.solvivan.walttendlite.model;

/**
 * Steps counted between two times, stored as yyyyMMddHHmm keys.
 */
public final class RecordCount {
	/** Counted here and not yet replaced by a download. */
	public static final long FLAG_NORMAL = 0;
	/** Downloaded; the next download of its month deletes it. */
	public static final long FLAG_TEMPORARY = 1;
	/** Counted here; its month was replaced by a download. */
	public static final long FLAG_ARCHIVED = 2;

	private long startTime;
	private long endTime;
	private long count;
	private long recordFlag;

	public RecordCount(long startTime, long endTime, long count, long recordFlag) {
		this.startTime = startTime;
		this.endTime = endTime;
		this.count = count;
		this.recordFlag = recordFlag;
	}

	public final long getStartTime() {
		return startTime;
	}

	public final long getEndTime() {
		return endTime;
	}

	public final long getCount() {
		return count;
	}

	public final long getRecordFlag() {
		return recordFlag;
	}
}
