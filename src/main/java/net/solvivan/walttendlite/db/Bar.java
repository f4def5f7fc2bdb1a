/*
 * A rectangle in data units; GraphRenderer scales it and accepts either end first.
 */
package net.solvivan.walttendlite.db;

public final class Bar {
	public float xStart;
	public float xEnd;
	public float yStart;
	public float yEnd;
}
