/*
 * Runs the app end to end under Robolectric and prints what the manager screen shows, asserting
 * nothing. It registers a step counter and a step detector sensor, presses start on the waiting
 * screen, and creates the service that the press requested. The service is then registered as
 * running and bindable, the test waits for the waiting screen to open the manager, feeds three
 * step counter readings, and prints the titles, the recorder class and the number of list rows.
 */
package net.solvivan.walttendlite;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

import net.solvivan.res.ViewIds;

/**
 * Starts the app in its host, Robolectric, doing only the device's part:
 * {@code mvn -q test -Dtest=Launch}.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {
    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        // The step counter is kept so readings can be sent to it; the step detector is only
        // registered.
        Sensor stepCounter = ShadowSensor.newInstance(Sensor.TYPE_STEP_COUNTER);
        shadowOf(sensors).addSensor(stepCounter);
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_STEP_DETECTOR));

        WalttendWaiting waiting = Robolectric.buildActivity(WalttendWaiting.class).setup().get();
        waiting.findViewById(ViewIds.startButton).performClick();

        // The device runs the service that the press asked for.
        Intent started = shadowOf(app).getNextStartedService();
        // Creates the service from the very intent the press produced and delivers one start
        // command, with flags 0 and start id 1.
        WalttendService service = Robolectric.buildService(WalttendService.class, started).create().startCommand(0, 1).get();
        // Lists the service as running with pid 1, so code that looks through running services
        // finds it.
        ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
        info.service = new ComponentName(app, WalttendService.class);
        info.pid = 1;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(info));
        // Any bind to that component is given the binder the service itself returns.
        shadowOf(app).setComponentNameAndServiceForBindService(info.service, service.onBind(started));

        // Polls up to 50 times at 100 ms, idling the main looper each round, until the waiting
        // screen has started the manager activity.
        Intent managerIntent = null;
        for (int i = 0; i < 50 && managerIntent == null; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
            managerIntent = shadowOf(waiting).getNextStartedActivity();
        }
        WalttendManager manager = Robolectric.buildActivity(WalttendManager.class, managerIntent).setup().get();

        // A few steps on the step counter.
        for (float total : new float[] {100, 105, 112}) {
            shadowOf(sensors).sendSensorEventToListeners(
                    SensorEventBuilder.newBuilder().setSensor(stepCounter).setValues(new float[] {total}).build());
        }
        // The pause and idle let updates posted after the readings reach the manager's views
        // before they are printed.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();

        System.out.println("Walttend Lite, manager screen (counting with " + service.recorder.getClass().getSimpleName() + ")");
        System.out.println("  today:     " + ((TextView) manager.findViewById(ViewIds.titleText)).getText());
        System.out.println("  yesterday: " + ((TextView) manager.findViewById(ViewIds.subtitleText)).getText());
        System.out.println("  counters:  " + ((ListView) manager.findViewById(ViewIds.listView)).getCount());
    }
}
