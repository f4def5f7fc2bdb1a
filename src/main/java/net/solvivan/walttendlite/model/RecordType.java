/*
 * Five distinct int constants numbered 1 to 5; none of them is zero.
 */
package net.solvivan.walttendlite.model;

public final class RecordType {
	public static final int NO_START = 1;
	public static final int OPEN = 2;
	public static final int REVERSED = 3;
	public static final int ZERO_LENGTH = 4;
	public static final int VALID = 5;
}
