/*
 * Re-exports four array resource ids from the generated R class as constants that other packages
 * can reference.
 */
package net.solvivan.res;

import net.solvivan.walttendlite.R;

public final class ArrayCodes {
	public static final int dayOfWeekFormats = R.array.dayOfWeekFormats;
	public static final int pausedActions = R.array.pausedActions;
	public static final int runningActions = R.array.runningActions;
	public static final int syncStates = R.array.syncStates;
}
