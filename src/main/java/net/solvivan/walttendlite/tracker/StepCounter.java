/*
 * Tracks today's and yesterday's step totals and any number of resettable sub-counters from the
 * hardware step-counter sensor, saving state to the same SharedPreferences files that
 * AccelerometerCounter uses. start() must run first: it registers StepSensorListener, opens the
 * sample store, builds the StepDetector and restores settings and counters. resume() then adds the
 * periodic service, the widget receiver and the notification once, and stop() saves and tears
 * everything down. StepSensorListener and WidgetReceiver are built with this instance and use its
 * package-private fields directly; the listener takes lock around counter updates.
 */
package net.solvivan.walttendlite.tracker;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.util.Log;

import java.util.Date;

import net.solvivan.res.Drawables;
import net.solvivan.res.MessageCodes;
import net.solvivan.walttendlite.WalttendManager;
import net.solvivan.walttendlite.db.AndroidUtils;
import net.solvivan.walttendlite.db.SampleAggregator;
import net.solvivan.walttendlite.db.StepDetector;

/**
 * It works as a pedometer.
 * 
 */
final public class StepCounter implements Counter {
    public static final CounterFactory factory = new StepCounterFactory();

    /**
     * Guards the sub-counter arrays and the day totals. StepSensorListener increments them inside
     * it, and the counter accessors here read and change them inside it.
     */
    final Object lock = new Object();

    /**
     * Parallel with startDates and counterRunning. For each sensor event, the listener adds the
     * event's steps to every counter whose running flag is set.
     */
    int[] counters = new int[0];

    private long[] startDates = new long[0];

    boolean[] counterRunning = new boolean[0];

    private float[] calibration = new float[] { 0, 0, 0 };

    /**
     * Local midnight of the current day. The listener compares the event time with it. Within
     * 86400000 ms after it, nothing changes. During the following day, or before dayStart, today's
     * total moves to yesterday. Two or more days later, both totals become 0. Every rollover
     * resets dayStart to the current local midnight.
     */
    long dayStart;

    int counterToday;

    int counterYesterday;

    /**
     * counterToday at the last save. The listener saves again once counterToday exceeds this by
     * more than 50: saved at 100, the next save comes at 151.
     */
    int lastSavedCount = 0;

    /**
     * The listener passes each event's time and recordingCount to record. A true result clears
     * recordingCount and triggers saveCounters.
     */
    SampleAggregator storage;

    /**
     * Steps counted since the last stored record.
     */
    long recordingCount = 0;

    private Sensor sensor;

    private SensorManager sensorManager;

    /**
     * Only carries the threshold and minimum interval here. It is null before start, so those four
     * accessors need start first.
     */
    private StepDetector pedometer;

    /**
     * True from start until the first resume. resume runs its body only while it is true, and stop
     * unregisters the receiver only once it is false again.
     */
    private boolean running;

    Context context;

    private BroadcastReceiver receiver = new WidgetReceiver(this);

    private SensorEventListener sensorListener = new StepSensorListener(this);

    public StepCounter(Context context) {
        this.context = context;
    }

    /**
     * Appends one counter with 0 steps, running, stamped now, and returns the new length. The new
     * counter's index is the result minus one: 0 counters become 1, at index 0.
     */
    @Override
    public int addCounter() {
        synchronized (lock) {
            int[] newArray = new int[counters.length + 1];
            long[] newArray2 = new long[counters.length + 1];
            boolean[] newArray3 = new boolean[counters.length + 1];
            System.arraycopy(counters, 0, newArray, 0, counters.length);
            System.arraycopy(startDates, 0, newArray2, 0, startDates.length);
            System.arraycopy(counterRunning, 0, newArray3, 0, counterRunning.length);
            counters = newArray;
            startDates = newArray2;
            counterRunning = newArray3;
            startDates[counters.length - 1] = System.currentTimeMillis();
            counterRunning[counters.length - 1] = true;
            return counters.length;
        }
    }

    /**
     * Copies every entry except index, so later counters move down one place. For example,
     * removing 0 from [a, b] leaves [b] at index 0. Invalid indexes leave the arrays untouched.
     */
    @Override
    public int removeCounter(int index) {
        synchronized (lock) {
            if (index >= 0 && index < counters.length && counters.length > 0) {
                int[] newArray = new int[counters.length - 1];
                long[] newArray2 = new long[counters.length - 1];
                boolean[] newArray3 = new boolean[counters.length - 1];
                for (int i = 0, j = 0; i < counters.length; i++) {
                    if (i == index) {
                        continue;
                    }
                    newArray[j] = counters[i];
                    newArray2[j] = startDates[i];
                    newArray3[j] = counterRunning[i];
                    j++;
                }
                counters = newArray;
                startDates = newArray2;
                counterRunning = newArray3;
            }
            return counters.length;
        }
    }

    @Override
    public int getCounterCount() {
        synchronized (lock) {
            return counters.length;
        }
    }

    @Override
    public int getCounter(int index) {
        synchronized (lock) {
            if (index >= 0 && index < counters.length) {
                return counters[index];
            } else {
                return -1;
            }
        }
    }

    /**
     * Hands back the old value, zeroes it and restamps the start date; returns -1 for an invalid
     * index.
     */
    @Override
    public int resetCounter(int index) {
        synchronized (lock) {
            if (index >= 0 && index < counters.length) {
                int result = counters[index];
                counters[index] = 0;
                startDates[index] = System.currentTimeMillis();
                return result;
            } else {
                return -1;
            }
        }
    }

    @Override
    public boolean isCounterRunning(int index) {
        synchronized (lock) {
            if (index >= 0 && index < counters.length) {
                return counterRunning[index];
            } else {
                return false;
            }
        }
    }

    /**
     * False, so unlike AccelerometerCounter no wake lock is created in start.
     */
    @Override
    public boolean usesWakeLock() {
        return false;
    }

    @Override
    public void setCounterRunning(int index, boolean running) {
        synchronized (lock) {
            if (index >= 0 && index < counters.length) {
                counterRunning[index] = running;
            }
        }
    }

    @Override
    public int getCounterYesterday() {
        synchronized (lock) {
            return counterYesterday;
        }
    }

    @Override
    public int getCounterToday() {
        synchronized (lock) {
            return counterToday;
        }
    }

    @Override
    public long getStartDate(int index) {
        synchronized (lock) {
            if (index >= 0 && index < counters.length) {
                return startDates[index];
            } else {
                return -1L;
            }
        }
    }

    @Override
    public void setMinimumInterval(long minInterval) {
        pedometer.setMinInterval(minInterval);
    }

    @Override
    public long getMinimumInterval() {
        return pedometer.getMinInterval();
    }

    @Override
    public void setThreshold(float newThreshold) {
        pedometer.setThreshold(newThreshold);
    }

    @Override
    public float getThreshold() {
        return pedometer.getThreshold();
    }

    @Override
    public void setCalibration(float[] values) {
        // The argument needs at least three elements, or System.arraycopy throws before copying
        // anything.
        System.arraycopy(values, 0, calibration, 0, 3);
    }

    @Override
    public float[] getCalibration() {
        float[] result = new float[3];
        // The copy keeps callers from changing the stored offsets.
        System.arraycopy(calibration, 0, result, 0, 3);
        return result;
    }

    @Override
    public void start() {
        // Get an instance of the SensorManager
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        // TYPE_STEP_COUNTER reports a cumulative count since boot. The listener turns consecutive
        // readings into increments and counts the very first reading as one step.
        // SENSOR_DELAY_NORMAL is a slower rate than the accelerometer counter's.
        sensor = sensorManager.getDefaultSensor(Sensor.TYPE_STEP_COUNTER);
        sensorManager.registerListener(sensorListener, sensor, SensorManager.SENSOR_DELAY_NORMAL);

        // Opened with the current time and closed in stop.
        storage = new SampleAggregator(context, "walttend.db", System.currentTimeMillis());
        pedometer = new StepDetector();
        running = true;

        /*
         * Handle the setting and stored data.
         */
        // {{{
        // Load pedometer setting from SharedPreferences
        SharedPreferences readSettings = context.getSharedPreferences("PedometerSetting", Context.MODE_PRIVATE);
        pedometer.setThreshold(readSettings.getFloat("threshould", 0.1f));
        // Defaults on first run are threshold 0.1 and minimum interval 100.
        pedometer.setMinInterval(readSettings.getLong("minimumInterval", 100L));
        calibration[0] = readSettings.getFloat("calibrationOffsetX", 0.0f);
        calibration[1] = readSettings.getFloat("calibrationOffsetY", 0.0f);
        calibration[2] = readSettings.getFloat("calibrationOffsetZ", 0.0f);
        Log.d("WalttendLite", "Loading Setting from SharedPreferences succeed.");

        // Load counter from SharedPreferences
        SharedPreferences readCounter = context.getSharedPreferences("PedometerCounter", Context.MODE_PRIVATE);
        long todayMillis = readCounter.getLong("todayDate", 0);
        // No saved date (0) means today is used. The result is then cut to local midnight, so
        // 15:30 on a day becomes 00:00 of that day.
        Date today = (todayMillis == 0) ? new Date() : new Date(todayMillis);
        // Cut off hour-min-sec to store day's data
        dayStart = new Date(today.getYear(), today.getMonth(), today.getDate()).getTime();

        counterToday = readCounter.getInt("counterToday", 0);
        counterYesterday = readCounter.getInt("counterYesterday", 0);
        // counterNum bounds the per-index reads, so leftover keys from a larger earlier save are
        // ignored.
        counters = new int[readCounter.getInt("counterNum", 0)];
        startDates = new long[counters.length];
        counterRunning = new boolean[counters.length];
        for (int i = 0; i < counters.length; i++) {
            counters[i] = readCounter.getInt("counter_" + i, 0);
            startDates[i] = readCounter.getLong("counterStartDate_" + i, 0);
            counterRunning[i] = readCounter.getBoolean("counterRunning_" + i, true);
        }
        recordingCount = readCounter.getLong("recordingCount", 0);
        // Makes the listener's 50-step save rule count from the restored total rather than from 0.
        lastSavedCount = counterToday;

        Log.d("WalttendLite", "Loading Counter from SharedPreferences succeed(" + counterToday + ").");
        // }}}
    }

    @Override
    public void resume() {
        // Runs only once after each start, because it clears running.
        if (running) {
            running = false;

            Log.d("WalttendLite", "onStart");

            // Periodic invocation of the service for logging
            AndroidUtils.startPeriodicService(context);

            // Register Broadcast Receiver for updating widget
            context.registerReceiver(receiver, new IntentFilter(
                    "net.solvivan.walttendlite.WalttendService.UPDATE_WIDGET"));

            // Notification of this service
            showNotification(true);
        }
    }

    /**
     * Needs start first, since sensorManager and storage are null before it. The receiver is
     * unregistered only when resume cleared running, meaning it was registered.
     */
    @Override
    public void stop() {
        sensorManager.unregisterListener(sensorListener);
        storage.close();

        // Save data to SharedPreferences
        saveSettings();
        saveCounters();

        // Unregister the periodic invocation for the service
        AndroidUtils.cancelPeriodicService(context);

        // Deregister Broadcast Receiver for updating widget
        if (!running) {
            context.unregisterReceiver(receiver);
        }

        // Remove notification
        showNotification(false);
    }

    /**
     * Shares the PedometerSetting file and keys with AccelerometerCounter, so both counter types
     * read the same settings.
     */
    @Override
    public void saveSettings() {
        SharedPreferences data = context.getSharedPreferences("PedometerSetting", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = data.edit();
        editor.putFloat("threshould", pedometer.getThreshold());
        editor.putLong("minimumInterval", pedometer.getMinInterval());
        editor.putFloat("calibrationOffsetX", calibration[0]);
        editor.putFloat("calibrationOffsetY", calibration[1]);
        editor.putFloat("calibrationOffsetZ", calibration[2]);
        editor.commit();
        Log.d("WalttendLite", "Saving Setting to SharedPreferences succeed.");
    }

    /**
     * Called by stop, and by the listener after a recorded sample or after more than 50 new steps.
     * The keys written here are the ones start reads.
     */
    @Override
    public void saveCounters() {
        SharedPreferences data = context.getSharedPreferences("PedometerCounter", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = data.edit();
        editor.putLong("todayDate", dayStart);
        editor.putInt("counterToday", counterToday);
        editor.putInt("counterYesterday", counterYesterday);
        editor.putInt("counterNum", counters.length);
        for (int i = 0; i < counters.length; i++) {
            editor.putInt("counter_" + i, counters[i]);
            editor.putLong("counterStartDate_" + i, startDates[i]);
            editor.putBoolean("counterRunning_" + i, counterRunning[i]);
        }
        editor.putLong("recordingCount", recordingCount);
        editor.commit();
        Log.d("WalttendLite", "Saving Counter to SharedPreferences succeed(" + counterToday + ").");
    }

    /**
     * Notification id 1 is posted only when enable is true and the service is enabled; all other
     * paths cancel it.
     */
    private void showNotification(boolean enable) {
        if (enable) {
            if (AndroidUtils.isServiceEnabled(context)) {
                Resources res = context.getResources();
                String titleText = res.getString(MessageCodes.notificationTicker);
                NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

                // Setting about a status bar icon
                int icon = Drawables.notificationIcon;
                long when = System.currentTimeMillis();
                Notification notification = new Notification(icon, titleText, when);
                // Ongoing, so it cannot be cleared by the user.
                notification.flags = Notification.FLAG_ONGOING_EVENT;

                // Setting about latest event information
                String contentTitle = res.getString(MessageCodes.notificationTitle);
                String contentText = res.getString(MessageCodes.notificationText);
                Intent notificationIntent = new Intent(context, WalttendManager.class);

                // Reuses a WalttendManager already on top instead of stacking another.
                notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

                PendingIntent contentIntent = PendingIntent.getActivity(context,
                        0,
                        notificationIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT);

                notification.setLatestEventInfo(context, contentTitle, contentText, contentIntent);

                // Draw Notification
                nm.notify(1, notification);
            } else {
                NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                nm.cancel(1);
            }
        } else {
            NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            nm.cancel(1);
        }
    }

    /**
     * Repeats the enabled check. Posting under id 1 again replaces the current notification, and a
     * disabled service removes it.
     */
    @Override
    public void refreshNotification() {
        showNotification(true);
    }

}
