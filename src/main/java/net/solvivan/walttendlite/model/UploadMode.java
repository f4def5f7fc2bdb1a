/*
 * Two int constants: MAX is 1 and SET is 2.
 */
package net.solvivan.walttendlite.model;

public final class UploadMode {
	public static final int MAX = 1;
	public static final int SET = 2;
}
