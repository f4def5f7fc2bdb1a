/*
 * Robolectric tests of the counting path, from the waiting screen through WalttendService to the
 * manager's list, the database and the saved preferences. start presses Start, runs the service
 * the intent asked for, makes it look running and bindable, then waits for the manager to bind.
 * steps and accel push fake step-counter and accelerometer readings to the registered listeners,
 * and await polls the main looper because results arrive through posted work. Other tests drive
 * the service alone, the adapter alone, or the binder proxy.
 */
package net.solvivan.walttendlite;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSensor;

import net.solvivan.res.ViewIds;
import net.solvivan.walttendlite.db.SampleAggregator;
import net.solvivan.walttendlite.model.RecordCount;
import net.solvivan.walttendlite.tracker.AccelerometerCounter;
import net.solvivan.walttendlite.tracker.StepCounter;

@RunWith(RobolectricTestRunner.class)
public class CountingTest {
    private Application app;
    private SensorManager sensors;
    private Sensor stepSensor;
    private Sensor accelerometer;
    private ServiceController<WalttendService> controller;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        // Both sensors are present so either backend can register. With no site stored the service
        // uses StepCounter, and the site walttend switches it to AccelerometerCounter.
        stepSensor = ShadowSensor.newInstance(Sensor.TYPE_STEP_COUNTER);
        accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors).addSensor(stepSensor);
        shadowOf(sensors).addSensor(accelerometer);
    }

    /** Presses Start on a waiting screen, runs the service as the device does, returns the manager screen. */
    private WalttendManager start(Intent waitingIntent) throws Exception {
        WalttendWaiting waiting = Robolectric.buildActivity(WalttendWaiting.class, waitingIntent).setup().get();
        waiting.findViewById(ViewIds.startButton).performClick();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(WalttendService.class.getName(), started.getComponent().getClassName());
        // startCommand(0, 1) delivers the Start intent with start id 1.
        controller = Robolectric.buildService(WalttendService.class, started).create().startCommand(0, 1);
        ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
        info.service = new ComponentName(app, WalttendService.class);
        info.pid = 1;
        // The fake running-service list, here with pid 1, makes the service look running to any
        // code that asks the ActivityManager.
        running(Collections.singletonList(info));
        // Binds to this component then return this service's binder, so the manager's bindService
        // reaches it.
        shadowOf(app).setComponentNameAndServiceForBindService(info.service, controller.get().onBind(started));
        // The waiting screen opens the manager only after posted work, so the test waits for that.
        await(() -> shadowOf(waiting).peekNextStartedActivity() != null);
        Intent next = shadowOf(waiting).getNextStartedActivity();
        assertEquals(WalttendManager.class.getName(), next.getComponent().getClassName());
        assertTrue(waiting.isFinishing());
        WalttendManager manager = Robolectric.buildActivity(WalttendManager.class, next).setup().get();
        // service becomes non-null once the bind callback has run on the main looper.
        await(() -> manager.service != null);
        return manager;
    }

    private void running(List<ActivityManager.RunningServiceInfo> list) {
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(list);
    }

    private static void await(Callable<Boolean> done) throws Exception {
        // Runs up to 50 rounds of a 100 ms sleep plus a main-looper idle, about 5 s, then gives up
        // silently. Callers assert afterwards, so a timeout shows up as that assertion failing.
        for (int i = 0; i < 50 && !done.call(); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static void assertShown(String expected, TextView view) throws Exception {
        await(() -> expected.equals(view.getText().toString()));
        assertEquals(expected, view.getText().toString());
    }

    /**
     * The step counter reports a cumulative total: the first reading adds 1 and each later one
     * adds the rise since the previous, so 100, 105, 112 give 1 + 5 + 7 = 13.
     */
    private void steps(float total) {
        shadowOf(sensors).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder().setSensor(stepSensor).setValues(new float[] {total}).build());
    }

    /** One accelerometer reading of norm (1 + g) times gravity, with no calibration stored. */
    private void accel(float g) {
        // Advances the looper clock 200 ms, so consecutive readings are at least that far apart.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        // Only z carries the reading. In these tests a swing of 0.5 up and then 0.5 down counts
        // one step, while 0.05 up and down counts none.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer)
                .setValues(new float[] {0, 0, (1 + g) * SensorManager.GRAVITY_EARTH}).build());
    }

    private void swing(int n) {
        for (int i = 0; i < n; i++) {
            accel(0.5f);
            accel(-0.5f);
        }
    }

    private void select(String backend) {
        // Stores the backend name under the siteKey default preference, which the service picks up
        // at start or on ACTION_SETTINGS_CHANGED.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString(app.getString(R.string.siteKey), backend).commit();
    }

    /** Moves the recorder's 10-minute window into the past, so that the next reading ends it. */
    private void endWindow() throws Exception {
        // Waits out the last 5 s of each 600000 ms block of wall-clock time, so the real clock
        // does not cross a block boundary while the test runs.
        while (System.currentTimeMillis() % 600000 > 595000) {
            Thread.sleep(100);
        }
        // Reaches the recorder's private storage, a SampleAggregator, by reflection and records a
        // zero sample 600000 ms in the past.
        Object recorder = controller.get().recorder;
        Field field = recorder.getClass().getDeclaredField("storage");
        field.setAccessible(true);
        ((SampleAggregator) field.get(recorder)).record(System.currentTimeMillis() - 600000, 0);
    }

    private List<Long> rows() {
        List<Long> result = new ArrayList<Long>();
        SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath("walttend.db").getPath(), null, 0);
        // Only FLAG_NORMAL rows are read, oldest ID first, each holding one closed window's COUNT.
        Cursor c = db.rawQuery("SELECT COUNT FROM RECORD_COUNT WHERE RECORD_FLAG = " + RecordCount.FLAG_NORMAL + " ORDER BY ID", null);
        while (c.moveToNext()) {
            result.add(c.getLong(0));
        }
        c.close();
        db.close();
        return result;
    }

    /** Asserts the count that row i of the counter list shows. */
    private static void assertRow(String expected, WalttendManager manager, int i) throws Exception {
        // The list builds its rows after posted work, so the test waits until row i exists.
        await(() -> manager.listView.getChildCount() > i);
        assertShown(expected, (TextView) manager.listView.getChildAt(i).findViewById(ViewIds.recordCountText));
    }

    @Test
    public void startOpensManagerAndStepReadingsRaiseToday() throws Exception {
        WalttendManager manager = start(null);
        assertTrue(controller.get().recorder instanceof StepCounter);
        steps(100);
        steps(105);
        steps(112);
        assertShown("13", manager.titleText);
        assertEquals("0", manager.subtitleText.getText().toString());
    }

    @Test
    public void accelerometerSwingsRaiseTodayAndEachWindowStoresItsOwnSteps() throws Exception {
        select("walttend");
        WalttendManager manager = start(null);
        assertTrue(controller.get().recorder instanceof AccelerometerCounter);
        // Three swings count 3, and the 0.05 pair counts none.
        swing(3);
        accel(0.05f);
        accel(-0.05f);
        assertShown("3", manager.titleText);
        // The first reading after endWindow closes the window, and its step is stored with it.
        // That gives 3 + 1 = 4 in the first row, then swing(2) plus the closing swing(1) make 3 in
        // the second, and today totals 7.
        endWindow();
        swing(1);
        swing(2);
        endWindow();
        swing(1);
        assertEquals(Arrays.asList(4L, 3L), rows());
        assertShown("7", manager.titleText);
    }

    @Test
    public void stepWindowStoresOnlyItsOwnSteps() throws Exception {
        start(null);
        steps(100);
        steps(105);
        endWindow();
        steps(112);
        // 112 closes the first window and its 7 go with it: 1 + 5 + 7 = 13. Then 115 adds 3 and
        // 120 closes the second window with 5 more, giving 8; 121 stays in the open window and is
        // not stored.
        assertEquals(Arrays.asList(13L), rows());
        steps(115);
        endWindow();
        steps(120);
        steps(121);
        assertEquals(Arrays.asList(13L, 8L), rows());
    }

    @Test
    public void countersAddPauseResetRemove() throws Exception {
        WalttendManager manager = start(null);
        shadowOf(manager).clickMenuItem(ViewIds.menuAddCounter);
        shadowOf(manager).clickMenuItem(ViewIds.menuAddCounter);
        await(() -> manager.listView.getChildCount() == 2);
        steps(100);
        steps(105);
        assertRow("6", manager, 0);
        assertRow("6", manager, 1);
        // Item 0 of row 1's dialog pauses that counter, so the 7 steps from 112 reach only row 0.
        manager.listView.performItemClick(manager.listView.getChildAt(1), 1, 1);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        steps(112);
        assertRow("13", manager, 0);
        assertRow("6", manager, 1);
        manager.listView.performItemClick(manager.listView.getChildAt(0), 0, 0);
        // Item 1 resets row 0 to 0.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertRow("0", manager, 0);
        manager.listView.performItemClick(manager.listView.getChildAt(1), 1, 1);
        // Item 2 of the paused counter's dialog removes it.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        await(() -> manager.listView.getCount() == 1);
        assertEquals(1, manager.listView.getCount());
        assertRow("0", manager, 0);
        // Resetting and removing counters leaves today's total at 13.
        assertEquals("13", manager.titleText.getText().toString());
    }

    @Test
    public void aRowShowsOnlyTheCounterItIsBoundTo() {
        // A null first argument is enough here, since the test only calls getView.
        RecordListAdapter adapter = new RecordListAdapter(null, app);
        RecordItem first = new RecordItem();
        RecordItem second = new RecordItem();
        first.update(1000L, 5, true);
        second.update(2000L, 7, false);
        adapter.add(first);
        adapter.add(second);
        ListView list = new ListView(app);
        View row = adapter.getView(0, null, list);
        TextView count = (TextView) row.findViewById(ViewIds.recordCountText);
        assertEquals("5", count.getText().toString());
        // The row recycled for the second item now shows 7. A later update to the first item must
        // not reach it, while a fresh row for item 0 shows 6.
        assertSame(row, adapter.getView(1, row, list));
        assertEquals("7", count.getText().toString());
        first.update(1000L, 6, true);
        assertEquals("7", count.getText().toString());
        assertEquals("6", ((TextView) adapter.getView(0, null, list).findViewById(ViewIds.recordCountText)).getText().toString());
    }

    @Test
    public void notificationShowsWhileCounting() throws Exception {
        WalttendManager manager = start(null);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification id 1 is ongoing while counting and gone once the service is stopped and
        // destroyed.
        Notification notification = shadowOf(nm).getNotification(1);
        assertNotNull(notification);
        assertTrue((notification.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        shadowOf(manager).clickMenuItem(ViewIds.menuStop);
        controller.destroy();
        assertNull(shadowOf(nm).getNotification(1));
    }

    @Test
    public void stopReturnsToWaitingAndRestartKeepsCounts() throws Exception {
        WalttendManager manager = start(null);
        shadowOf(manager).clickMenuItem(ViewIds.menuAddCounter);
        steps(100);
        steps(110);
        // 100 and then 110 give 1 + 10 = 11.
        assertShown("11", manager.titleText);
        shadowOf(manager).clickMenuItem(ViewIds.menuStop);
        assertEquals(WalttendService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        Intent waiting = shadowOf(manager).getNextStartedActivity();
        assertEquals(WalttendWaiting.class.getName(), waiting.getComponent().getClassName());
        assertTrue(manager.isFinishing());
        controller.destroy();
        // An empty running list makes the service look stopped before the second start.
        running(new ArrayList<ActivityManager.RunningServiceInfo>());

        // Restarting from the intent the manager sent must bring back 11, both for today and for
        // the counter added before the stop.
        WalttendManager again = start(waiting);
        assertShown("11", again.titleText);
        assertRow("11", again, 0);
    }

    @Test
    public void settingsBroadcastSwitchesBackendAndKeepsCounts() throws Exception {
        // No screens take part here; the service is driven directly by broadcasts.
        controller = Robolectric.buildService(WalttendService.class).create().startCommand(0, 1);
        Object first = controller.get().recorder;
        steps(100);
        steps(104);
        app.sendBroadcast(new Intent(WalttendService.ACTION_SETTINGS_CHANGED));
        shadowOf(Looper.getMainLooper()).idle();
        // A broadcast that leaves the backend unchanged keeps the same recorder object.
        assertSame(first, controller.get().recorder);
        select("walttend");
        app.sendBroadcast(new Intent(WalttendService.ACTION_SETTINGS_CHANGED));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(controller.get().recorder instanceof AccelerometerCounter);
        // After the switch, no listener may remain on the step sensor.
        for (SensorEventListener listener : shadowOf(sensors).getListeners()) {
            assertFalse(shadowOf(sensors).hasListener(listener, stepSensor));
        }
        steps(110);
        swing(1);
        // 100 and 104 gave 5; 110 is now ignored and one swing adds 1, so the total of 6 carries
        // over across the switch.
        assertEquals(6, controller.get().recorder.getCounterToday());
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNotNull(shadowOf(nm).getNotification(1));
    }

    @Test
    public void newDayMovesTodayToYesterdayAndLongGapClearsBoth() throws Exception {
        select("walttend");
        long day = 86400000L;
        // A stored todayDate one day back moves 40 to yesterday, three days back clears both, and
        // two days ahead also moves 40 to yesterday. Today is 0 in all three cases.
        long[] shifts = {-day, -3 * day, 2 * day};
        int[] yesterday = {40, 0, 40};
        for (int i = 0; i < shifts.length; i++) {
            app.getSharedPreferences("PedometerCounter", Context.MODE_PRIVATE).edit()
                    .putLong("todayDate", System.currentTimeMillis() + shifts[i])
                    .putInt("counterToday", 40).putInt("counterYesterday", 7).commit();
            controller = Robolectric.buildService(WalttendService.class).create();
            // One reading that counts no step, so today reflects only the date check.
            accel(0.05f);
            assertEquals(0, controller.get().recorder.getCounterToday());
            assertEquals(yesterday[i], controller.get().recorder.getCounterYesterday());
            controller.destroy();
        }
    }

    @Test
    public void proxyRoundTripsCallsThroughTheStub() throws Exception {
        controller = Robolectric.buildService(WalttendService.class).create();
        // Wraps the service's own binder in the proxy, so each call goes through transact and the
        // stub rather than a direct method call.
        WalttendServiceInterface proxy = new WalttendServiceProxy(controller.get().onBind(new Intent()));
        // addCounter returns the new number of counters.
        assertEquals(1, proxy.addCounter());
        assertEquals(2, proxy.addCounter());
        // Counter 0 is paused, so it stays at 0 through the steps while counter 1 reaches 6.
        proxy.setCounterRunning(0, false);
        assertFalse(proxy.isCounterRunning(0));
        assertTrue(proxy.isCounterRunning(1));
        assertEquals(controller.get().recorder.getStartDate(1), proxy.getStartDate(1));
        steps(100);
        steps(105);
        assertEquals(6, proxy.getCounterToday());
        assertEquals(0, proxy.getCounterYesterday());
        assertEquals(0, proxy.getCounter(0));
        // resetCounter returns the count before the reset, and removeCounter returns the number of
        // counters left.
        assertEquals(6, proxy.resetCounter(1));
        assertEquals(0, proxy.getCounter(1));
        assertEquals(1, proxy.removeCounter(0));
        assertEquals(1, proxy.getCounterCount());
        proxy.setThreshold(0.25f);
        assertEquals(0.25f, proxy.getThreshold(), 0f);
        proxy.setMinimumInterval(250L);
        assertEquals(250L, proxy.getMinimumInterval());
        proxy.setCalibration(new float[] {1, 2, 3});
        assertArrayEquals(new float[] {1, 2, 3}, proxy.getCalibration(), 0f);
        assertFalse(proxy.usesWakeLock());
        proxy.setServiceEnabled(false);
        assertFalse(proxy.isServiceEnabled());
        assertTrue(proxy.isNotifyEnabled());
        proxy.setNotifyEnabled(false);
        assertFalse(proxy.isNotifyEnabled());
        proxy.setSiteId("walttend");
        assertEquals("walttend", proxy.getSiteId());
        proxy.saveCounters();
        proxy.saveSettings();
        // saveCounters and saveSettings write through to the PedometerCounter and PedometerSetting
        // preference files.
        assertEquals(1, app.getSharedPreferences("PedometerCounter", Context.MODE_PRIVATE).getInt("counterNum", -1));
        assertEquals(250L, app.getSharedPreferences("PedometerSetting", Context.MODE_PRIVATE).getLong("minimumInterval", -1));
    }
}
