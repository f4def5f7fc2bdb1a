/*
 * Tests the preference screen, the service's reaction to setting changes, the boot receiver and
 * the home-screen widget under Robolectric. startCounting sets up a running, bound service fed
 * three step counter readings. The tests then tap preference rows or send broadcasts and check the
 * recorder's class and count, notification 1, the last broadcast action, any started service, and
 * the widget's text.
 */
package net.solvivan.walttendlite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowSensor;

import net.solvivan.walttendlite.tracker.AccelerometerCounter;
import net.solvivan.walttendlite.tracker.StepCounter;

@RunWith(RobolectricTestRunner.class)
public class PreferenceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
    private final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    /**
     * Only the step counter is registered, so the default backend has a step counter sensor to
     * use.
     */
    private final Sensor stepCounter = ShadowSensor.newInstance(Sensor.TYPE_STEP_COUNTER);

    /** The device runs WalttendService (as in Launch) and the user walks 13 steps. */
    private WalttendService startCounting() {
        shadowOf(sensors).addSensor(stepCounter);
        Intent intent = new Intent(app, WalttendService.class);
        // Started from a plain intent with one start command, then listed as running with pid 1
        // and made bindable, so the preference screen and widget reach this instance.
        WalttendService service = Robolectric.buildService(WalttendService.class, intent).create().startCommand(0, 1).get();
        ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
        info.service = new ComponentName(app, WalttendService.class);
        info.pid = 1;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(info));
        shadowOf(app).setComponentNameAndServiceForBindService(info.service, service.onBind(intent));
        // Readings are running totals, fed after the service has registered its listeners.
        for (float total : new float[] {100, 105, 112}) {
            shadowOf(sensors).sendSensorEventToListeners(
                    SensorEventBuilder.newBuilder().setSensor(stepCounter).setValues(new float[] {total}).build());
        }
        return service;
    }

    private WalttendPreference openPreferences() {
        WalttendPreference screen = Robolectric.buildActivity(WalttendPreference.class).setup().get();
        // The idle lets work posted during setup finish before preferences are read.
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    /** Taps the row of the preference with that key. */
    private static void tap(WalttendPreference screen, int key) {
        ListView list = screen.getListView();
        for (int i = 0; i < list.getCount(); i++) {
            // Preferences are matched by identity with the one found for the key's string, and the
            // matching row is clicked by position.
            if (list.getItemAtPosition(i) == screen.findPreference(screen.getString(key))) {
                list.performItemClick(null, i, i);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void preferencesShowServiceAndChooseOtherBackend() {
        WalttendService service = startCounting();
        WalttendPreference screen = openPreferences();
        ListPreference site = (ListPreference) screen.findPreference(screen.getString(R.string.siteKey));
        // Defaults: the android backend with its label, and both the service and notification
        // checkboxes on.
        assertEquals("android", site.getValue());
        assertEquals(screen.getString(R.string.androidCounterLabel), site.getEntry());
        assertTrue(((CheckBoxPreference) screen.findPreference(screen.getString(R.string.serviceEnabledKey))).isChecked());
        assertTrue(((CheckBoxPreference) screen.findPreference(screen.getString(R.string.notifyEnabledKey))).isChecked());
        assertTrue(service.recorder instanceof StepCounter);

        tap(screen, R.string.siteKey);
        ((AlertDialog) site.getDialog()).getListView().performItemClick(null, site.findIndexOfValue("walttend"), 0);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("walttend", site.getValue());
        // The change is sent as a settings-changed broadcast, after which the service has switched
        // to the accelerometer recorder, kept today's 13 and kept notification 1.
        assertEquals(WalttendService.ACTION_SETTINGS_CHANGED,
                shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1).getAction());
        assertTrue(service.recorder instanceof AccelerometerCounter);
        assertEquals(13, service.recorder.getCounterToday());
        assertNotNull(shadowOf(notifications).getNotification(1));
    }

    @Test
    public void serviceSettingRemovesAndShowsNotificationNotifySettingDoesNot() {
        WalttendService service = startCounting();
        Object recorder = service.recorder;
        WalttendPreference screen = openPreferences();
        assertNotNull(shadowOf(notifications).getNotification(1));

        // Turning the service setting off removes notification 1, and turning it back on shows it
        // again.
        tap(screen, R.string.serviceEnabledKey);
        assertNull(shadowOf(notifications).getNotification(1));
        tap(screen, R.string.serviceEnabledKey);
        assertNotNull(shadowOf(notifications).getNotification(1));

        // Turning notifications off changes only the stored flag: the notification stays, and the
        // same recorder instance keeps its count.
        tap(screen, R.string.notifyEnabledKey);
        assertFalse(service.settings.isNotifyEnabled());
        assertTrue(service.settings.isServiceEnabled());
        assertNotNull(shadowOf(notifications).getNotification(1));
        assertSame(recorder, service.recorder);
        assertEquals(13, service.recorder.getCounterToday());
    }

    @Test
    public void bootStartsServiceOnlyWhenStartAtBootIsOn() {
        // Binding to the service is refused here, so the boot path can only start it.
        shadowOf(app).declareComponentUnbindable(new ComponentName(app, WalttendService.class));
        WalttendPreference screen = openPreferences();
        // The first tap turns start-at-boot on, as the started service below shows; the second tap
        // turns it off.
        tap(screen, R.string.PREF_AUTO_START);
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        // getNextStartedService removes the intent it returns, so the null checks below see only
        // later starts.
        assertEquals(WalttendService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        tap(screen, R.string.PREF_AUTO_START);
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(app).getNextStartedService());

        // A value of the wrong type is read as off, without a crash.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString(app.getString(R.string.PREF_AUTO_START), "true").commit();
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(app).getNextStartedService());
    }

    private static String widgetText(ShadowAppWidgetManager widgets, int id) {
        return ((TextView) widgets.getViewFor(id).findViewById(R.id.widgetCountText)).getText().toString();
    }

    @Test
    public void widgetShowsStopThenTodaysCountOnTap() {
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        // Creates one widget from the widget layout and keeps its id.
        int id = widgets.createWidgets(WalttendWidgetProvider.class, R.layout.widget, 1)[0];
        shadowOf(Looper.getMainLooper()).idle();
        // With no service running, the widget reads STOP.
        assertEquals("STOP", widgetText(widgets, id));

        startCounting();
        // Starting the service does not refresh the widget by itself; only the tap below brings in
        // today's 13.
        assertEquals("STOP", widgetText(widgets, id));
        widgets.getViewFor(id).findViewById(R.id.widgetButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("13", widgetText(widgets, id));
    }

    @Test
    public void widgetAddedWhileAccelerometerBackendCountsShowsItsCount() {
        // Both values are stored before the service starts: the walttend backend, and a saved
        // counterToday of 42 under PedometerCounter.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString(app.getString(R.string.siteKey), "walttend").commit();
        app.getSharedPreferences("PedometerCounter", Context.MODE_PRIVATE).edit().putInt("counterToday", 42).commit();
        WalttendService service = startCounting();
        assertTrue(service.recorder instanceof AccelerometerCounter);

        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        int id = widgets.createWidgets(WalttendWidgetProvider.class, R.layout.widget, 1)[0];
        shadowOf(Looper.getMainLooper()).idle();
        // The new widget shows the accelerometer recorder's 42, not the 13 from the step counter
        // readings.
        assertEquals("42", widgetText(widgets, id));
    }
}
