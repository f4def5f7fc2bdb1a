/*
 * Supplies the "walttend" counter type: a fixed name, a label from string resources, and a new
 * AccelerometerCounter for each createCounter call.
 */
package net.solvivan.walttendlite.tracker;

import android.content.Context;

import net.solvivan.res.MessageCodes;

/**
 * Factory for the walttend step counter.
 * 
 */
final class WalttendPluginFactory implements CounterFactory {
	WalttendPluginFactory() {
	}

	@Override
	public final String getName() {
		return "walttend"; //$NON-NLS-1$
	}

	@Override
	public final String getLabel(Context context) {
		return context.getString(MessageCodes.walttendLabel);
	}

	@Override
	public final Counter createCounter(Context context) {
		return new AccelerometerCounter(context);
	}
}
