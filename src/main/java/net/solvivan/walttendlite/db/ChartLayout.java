/*
 * Mutable holder with public fields for chart margins, plot size, axis ranges, labels and text
 * gap; it has no logic.
 */
package net.solvivan.walttendlite.db;

public final class ChartLayout {
	public float marginTop;
	public float marginBottom;
	public float marginLeft;
	public float marginRight;
	public float plotWidth;
	public float plotHeight;
	public float xMin;
	public float xMax;
	public float yMin;
	public float yMax;
	public String axisTitle;
	public String unitLabel;
	public float textGap;
}
