package net.solvivan.walttendlite.db;

/** Kinds of guide line; 0 draws none. */
public final class MarkerKind {
	public static final int MAJOR = 1;
	public static final int MINOR = 2;
}
