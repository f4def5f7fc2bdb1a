package net.solvivan.walttendlite.db;

public final class SensorType {
	public static final int STEP = 1;
	public static final int ARMED = 2;
	public static final int REARMED = 3;
	public static final int DISARMED = 4;
	/** The graph's mark of a counted step. */
	public static final int TYPE_PRIMARY = STEP;
	/** The graph's mark of a detector armed again. */
	public static final int TYPE_SECONDARY = REARMED;
}
