/*
 * An axis tick: a data value, an optional label drawn in color (black by default), and a
 * MarkerKind type.
 */
package net.solvivan.walttendlite.db;

import android.graphics.Color;

public final class Marker {
	public float value;
	public String label;
	public int type;
	public int color = Color.BLACK;
}
