package net.solvivan.walttendlite.model;

public final class LabeledRecord {
	private long timestamp;
	private String label;
	private long duration;
	private String note;

	/**
	 * Default constructor.
	 */
	public LabeledRecord() {
	}

	/**
	 * Constructs record.
	 * 
	 * @param timestamp
	 *            Timestamp of record started
	 * @param label
	 *            a label of category
	 * @param duration
	 *            a duration time of a categorized part
	 * @param note
	 *            a note for description
	 */
	public LabeledRecord(long timestamp, String label, long duration,
			String note) {
		super();
		this.timestamp = timestamp;
		this.label = label;
		this.duration = duration;
		this.note = note;
	}

	/**
	 * @return the label
	 */
	public final String getLabel() {
		return label;
	}

	/**
	 * @param timestamp
	 *            the timestamp to set
	 */
	public final void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	/**
	 * @return the duration
	 */
	public final long getDuration() {
		return duration;
	}

	/**
	 * @return the note
	 */
	public final String getNote() {
		return note;
	}
}
