/*
 * Re-exports three menu resource ids from the generated R class.
 */
package net.solvivan.res;

import net.solvivan.walttendlite.R;

public final class MenuIds {
	public static final int manager = R.menu.manager;
	public static final int sync_state = R.menu.sync_state;
	public static final int waiting = R.menu.waiting;
}
