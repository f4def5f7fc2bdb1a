/*
 * Holds one integer value resource identifier as a public constant.
 */
package net.solvivan.res;

public final class ValueIds {
	public static final int valueId = 0x7f050000;
}
