/*
 * Declares an empty final class with no fields or methods.
 */
package net.solvivan.res;

public final class ResourceRoot {
}
