package net.solvivan.walttendlite.model;

/**
 * Only id has a setter; key and both values are fixed by the constructor, and the default
 * constructor leaves them null or 0.
 */
public final class LabeledRecord {
	private long id;
	private String key;
	private long numValue;
	private String textValue;

	/**
	 * Default constructor.
	 */
	public LabeledRecord() {
	}

	/**
	 * Constructs record.
	 * 
	 * @param id
	 *            Row id in VALUE_HOLDER
	 * @param key
	 *            the key
	 * @param numValue
	 *            the number value
	 * @param textValue
	 *            the text value
	 */
	public LabeledRecord(long id, String key, long numValue,
			String textValue) {
		super();
		this.id = id;
		this.key = key;
		this.numValue = numValue;
		this.textValue = textValue;
	}

	/**
	 * @return the key
	 */
	public final String getKey() {
		return key;
	}

	/**
	 * @param id
	 *            the id to set
	 */
	public final void setId(long id) {
		this.id = id;
	}

	/**
	 * @return the numValue
	 */
	public final long getNumValue() {
		return numValue;
	}

	/**
	 * @return the textValue
	 */
	public final String getTextValue() {
		return textValue;
	}
}
