/*
 * Forwards widget update requests to WalttendWidgetProvider with today's step count. For each
 * matching broadcast it copies the widget ids and sends ACTION_APPWIDGET_UPDATE with
 * StepCounter.counterToday as the long extra "count"; intents without widget ids are ignored.
 */
package net.solvivan.walttendlite.tracker;

import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import net.solvivan.walttendlite.WalttendWidgetProvider;

final class WidgetReceiver extends BroadcastReceiver {
    final StepCounter owner;

    WidgetReceiver(StepCounter pPedometer) {
        owner = pPedometer;
    }

    @Override
    public final void onReceive(Context pContext, Intent pIntent) {
        Bundle extras = pIntent.getExtras();
        if (extras == null || !extras.containsKey(AppWidgetManager.EXTRA_APPWIDGET_IDS)) {
            return;
        }
        int[] appWidgetIds = extras.getIntArray(AppWidgetManager.EXTRA_APPWIDGET_IDS);

        Intent intent = new Intent(pContext, WalttendWidgetProvider.class);
        intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds);
        // Read without taking the owner's lock.
        intent.putExtra("count", (long) owner.counterToday);
        owner.context.sendBroadcast(intent);
    }
}
