/*
 * Names, labels and creates one kind of Counter for a given Context.
 */
package net.solvivan.walttendlite.tracker;

import android.content.Context;

public interface CounterFactory {
    public String getName();

    public String getLabel(Context context);

    public Counter createCounter(Context context);
}
