/*
 * Holds three integer drawable resource identifiers as public constants.
 */
package net.solvivan.res;

public final class DrawableIds {
	public static final int firstId = 0x7f080001;
	public static final int secondId = 0x7f080002;
	public static final int thirdId = 0x7f080003;
}
