/*
 * Handles a broadcast by reading an auto-start flag from the default shared preferences. If the
 * flag is true, it starts WalttendService.
 */
package net.solvivan.walttendlite;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import net.solvivan.res.MessageCodes;

public class StartupReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        boolean enabled = false;
        try {
            // The preference key comes from a string resource, and the flag defaults to false when
            // the key is absent.
            enabled = preferences.getBoolean(context.getResources().getString(
                    MessageCodes.PREF_AUTO_START), false);
        }
        catch (ClassCastException e) {
            // If a non-boolean value is stored under the key, the error is logged and enabled
            // stays false, so the service is not started.
            Log.e("Walttend", e.getMessage(), e);
        }
        if (enabled) {
            Intent startIntent = new Intent(context, WalttendService.class);
            startIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startService(startIntent);
        }
    }
}
