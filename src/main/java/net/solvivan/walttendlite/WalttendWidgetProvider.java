/*
 * Keeps the home screen widgets showing the current count. A broadcast carrying a count extra
 * updates all widgets with that value directly. A plain update either sends an UPDATE_WIDGET
 * broadcast with the widget ids while the service runs, or shows STOP when it does not. Each
 * widget's button sends an APPWIDGET_UPDATE broadcast back to this provider, so a tap triggers
 * that same refresh.
 */
package net.solvivan.walttendlite;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.RemoteViews;

import net.solvivan.res.LayoutIds;
import net.solvivan.res.ViewIds;
import net.solvivan.walttendlite.db.AndroidUtils;

public class WalttendWidgetProvider extends AppWidgetProvider {
    private static void updateWidgetViews(Context context, AppWidgetManager appWidgetManager,
            int[] appWidgetIds, long value) {
        // ボタンが押された際に自身にブロードキャストするPendingIntentの生成
        Intent clickIntent = new Intent(context, WalttendWidgetProvider.class);
        clickIntent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        // PendingIntentにwidgetIdを渡す
        clickIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds);

        // With request code 0 and no flags, every call yields the same PendingIntent. An existing
        // one is returned as it is, and its extras are not replaced.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, clickIntent, 0);
        RemoteViews views = new RemoteViews(context.getPackageName(), LayoutIds.widget);
        views.setOnClickPendingIntent(ViewIds.widgetButton, pendingIntent);

        // Negative values mark the stopped state and show STOP; 0 still shows as a count.
        if (value >= 0) {
            views.setTextViewText(ViewIds.widgetCountText, String.valueOf(value));
        } else {
            views.setTextViewText(ViewIds.widgetCountText, "STOP");
        }

        appWidgetManager.updateAppWidget(appWidgetIds, views);
    }

    private static void refreshWidgets(Context context, Long value) {
        ComponentName componentName = new ComponentName(context, WalttendWidgetProvider.class);
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        int[] appWidgetIds = appWidgetManager.getAppWidgetIds(componentName);

        // Null means no count is known yet, so the service is asked if it is running.
        if (value != null) {
            updateWidgetViews(context, appWidgetManager, appWidgetIds, value);
        } else if (AndroidUtils.isServiceRunning(context, WalttendService.class)) {
            Intent intent = new Intent();
            intent.setAction("net.solvivan.walttendlite.WalttendService.UPDATE_WIDGET");
            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds);
            context.sendBroadcast(intent);
        } else {
            updateWidgetViews(context, appWidgetManager, appWidgetIds, -1/*stopped*/);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle extras = intent.getExtras();
        Long value = null;
        // getLong returns a primitive that is boxed here, so value is non-null exactly when the
        // count extra is present.
        if (extras != null && extras.containsKey("count")) {
            value = extras.getLong("count");
        }
        if (value != null) {
            refreshWidgets(context, value);
        } else {
            // Intents without a count, including the button's update broadcast, go to
            // AppWidgetProvider, which calls onUpdate for APPWIDGET_UPDATE.
            super.onReceive(context, intent);
        }
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Passing null makes refreshWidgets look up the widget ids itself, so the ids given here
        // are ignored.
        refreshWidgets(context, null);
    }
}
