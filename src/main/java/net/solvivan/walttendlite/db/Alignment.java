/*
 * Distinct int codes 1 to 5 for three vertical and two horizontal alignments.
 */
package net.solvivan.walttendlite.db;

public final class Alignment {
	public static final int TOP = 1;
	public static final int CENTER = 2;
	public static final int BOTTOM = 3;
	public static final int LEFT = 4;
	public static final int RIGHT = 5;
}
