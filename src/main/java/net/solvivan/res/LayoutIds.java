/*
 * Re-exports the generated layout resource ids as constants. Activities pass them to
 * setContentView; for example, the calibration, export and graph screens each load their own
 * layout this way.
 */
package net.solvivan.res;

import net.solvivan.walttendlite.R;

public final class LayoutIds {
	public static final int calibration = R.layout.calibration;
	public static final int export = R.layout.export;
	public static final int graph = R.layout.graph;
	public static final int manager = R.layout.manager;
	public static final int recordItem = R.layout.record_item;
	/**
	 * These two keep the snake_case resource names as they stand.
	 */
	public static final int sync_setup = R.layout.sync_setup;
	public static final int sync_state = R.layout.sync_state;
	public static final int waiting = R.layout.waiting;
	public static final int widget = R.layout.widget;
}
