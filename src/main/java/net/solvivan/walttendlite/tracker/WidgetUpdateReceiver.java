/*
 * Re-sends appwidget update broadcasts to WalttendWidgetProvider with the same widget ids, adding
 * today's step count from the service as a long "count" extra.
 */
package net.solvivan.walttendlite.tracker;

import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import net.solvivan.walttendlite.WalttendWidgetProvider;

/**
 * Receiver when an appwidget is updated
 * 
 */
final class WidgetUpdateReceiver extends BroadcastReceiver {
	AccelerometerCounter service;

	WidgetUpdateReceiver(AccelerometerCounter service) {
		this.service = service;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		Bundle extras = intent.getExtras();
		// Broadcasts that carry no widget ids extra are ignored, so nothing is sent for them.
		if (extras == null || !extras.containsKey(AppWidgetManager.EXTRA_APPWIDGET_IDS)) {
			return;
		}

		int ids[] = extras.getIntArray(AppWidgetManager.EXTRA_APPWIDGET_IDS);

		Intent updateIntent = new Intent(context, WalttendWidgetProvider.class);
		updateIntent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
		updateIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
		updateIntent.putExtra("count", (long) service.counterToday);
		service.context.sendBroadcast(updateIntent);
	}
}
