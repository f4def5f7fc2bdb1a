/*
 * Factory registered under the name "android", with its label taken from string resources. Each
 * createCounter call returns a new StepCounter that has not been started.
 */
package net.solvivan.walttendlite.tracker;

import android.content.Context;

import net.solvivan.res.MessageCodes;

final class StepCounterFactory implements CounterFactory {
    StepCounterFactory() {
    }

    @Override
    public final String getName() {
        return "android";
    }

    @Override
    public final String getLabel(Context context) {
        return context.getString(MessageCodes.androidCounterLabel);
    }

    @Override
    public final Counter createCounter(Context context) {
        return new StepCounter(context);
    }
}
