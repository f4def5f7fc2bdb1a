/*
 * Static helpers over an Android Context. They read the app's version name and the ad_unit_id
 * manifest meta-data, check whether a service class has a live process, and read the
 * service-enabled preference. They also set or cancel a repeating alarm that starts
 * WalttendService. cancelPeriodicService rebuilds the same PendingIntent that startPeriodicService
 * registers, so the cancel matches that alarm.
 */
package net.solvivan.walttendlite.db;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.util.Log;

import net.solvivan.res.MessageCodes;
import net.solvivan.walttendlite.WalttendService;

public final class AndroidUtils {
	public static String getAppVersion(Context context) {
		String result = "";
		String packageName = context.getPackageName();

		PackageManager packageManager = context.getPackageManager();
		try {
			PackageInfo packageInfo = packageManager.getPackageInfo(packageName, 0);
			result = packageInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// Do nothing.
		}
		// An empty string is returned when the package lookup fails.
		return result;
	}

	public static boolean isServiceRunning(Context context, Class c) {
		boolean result = false;
		ActivityManager manager = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
		for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
			// A matching entry whose pid is 0 has no process, so it is not counted as running.
			if (c.getName().equals(service.service.getClassName()) && service.pid != 0) {
				result = true;
				break;
			}
		}
		return result;
	}

	public static String getAdUnitId(Context context) {
		String result = null;
		try {
			ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
			result = ai.metaData.getString("ad_unit_id");
		} catch (PackageManager.NameNotFoundException e) {
			Log.e("Walttend", e.getMessage(), e);
		}
		return result;
	}

	public static void startPeriodicService(Context context) {
		Intent intent = new Intent(context, WalttendService.class);

		// Request code 0 with the same service intent gives the PendingIntent that
		// cancelPeriodicService also builds, which is what lets its cancel find this alarm.
		PendingIntent pending = PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

		AlarmManager mAlarm = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
		// The first start is 10000 ms (10 s) from now on the elapsed-realtime clock, then every
		// 10000 ms after that. ELAPSED_REALTIME does not wake a sleeping device.
		mAlarm.setRepeating(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + 10000, 10000, pending);
	}

	public static void cancelPeriodicService(Context context) {
		Intent intent = new Intent(context, WalttendService.class);
		PendingIntent pending = PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

		AlarmManager mAlarm = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
		mAlarm.cancel(pending);
	}

	public static boolean isServiceEnabled(Context context) {
		boolean isServiceEnabled = true;
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		Resources r = context.getResources();
		String key = r.getString(MessageCodes.serviceEnabledKey);
		try {
			// The default is true when the key is unset. If the key holds a non-boolean, the
			// exception is logged and true is returned.
			isServiceEnabled = preferences.getBoolean(key, true);
		} catch (ClassCastException e) {
			Log.e("Walttend", e.getMessage(), e);
		}
		return isServiceEnabled;
	}
}
