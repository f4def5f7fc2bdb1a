/*
 * Texts, sizes and format strings that ChartRenderer uses to label one chart bitmap.
 */
package net.solvivan.walttendlite.chart;

public final class ChartOptions {
	public String topLeftText;
	public String topRightText;
	public float textSize = 12;
	public float gap = 8;
	public String bottomText;
	public String axisTitle;
	public String valueFormat;
}
