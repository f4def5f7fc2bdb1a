/*
 * Re-exports three drawable resource ids from the generated R class as constants.
 */
package net.solvivan.res;

import net.solvivan.walttendlite.R;

public final class Drawables {
	public static final int active = R.drawable.active;
	public static final int inactive = R.drawable.inactive;
	public static final int notificationIcon = R.drawable.notification_icon;
}
