/*
 * Robolectric tests for the calibration screen and the step detector. open starts a
 * WalttendService from saved settings, makes binds reach it and builds WalttendCalibration; the
 * tests then move the seek bars, feed fake accelerometer readings and press dialog buttons. They
 * read results back from the screen, the service's recorder and the shared preferences. Graph
 * checks render graphView into a bitmap and look for a hue along one pixel row, and the last test
 * drives StepDetector directly with timestamps to pin down its threshold and interval rules.
 */
package net.solvivan.walttendlite;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.widget.SeekBar;

import java.time.Duration;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import net.solvivan.res.ViewIds;
import net.solvivan.walttendlite.db.SensorType;
import net.solvivan.walttendlite.db.StepDetector;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CalibrationTest {
    /**
     * Standard gravity in m/s², used to build readings of a given number of g.
     */
    private static final float G = 9.80665f;
    private final Application app = RuntimeEnvironment.getApplication();
    private final SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
    private final Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
    private final ShadowLooper looper = shadowOf(Looper.getMainLooper());
    private WalttendService service;

    /** Starts the service as the device does, with saved settings, and opens the screen bound to it. */
    private WalttendCalibration open() {
        // Threshold 0.3, interval 200 ms and offsets 0.1, 0.2 and 0.3 are the values the first
        // test expects to see. The key names, threshould included, must match the ones the service
        // reads.
        app.getSharedPreferences("PedometerSetting", 0).edit().putFloat("threshould", 0.3f)
                .putLong("minimumInterval", 200L).putFloat("calibrationOffsetX", 0.1f)
                .putFloat("calibrationOffsetY", 0.2f).putFloat("calibrationOffsetZ", 0.3f).commit();
        shadowOf(sensors).addSensor(accelerometer);
        Intent intent = new Intent(app, WalttendService.class);
        service = Robolectric.buildService(WalttendService.class, intent).create().startCommand(0, 1).get();
        // Without this, the screen's bindService would not reach the started service instance.
        shadowOf(app).setComponentNameAndServiceForBindService(intent.getComponent(), service.onBind(intent));
        WalttendCalibration screen = Robolectric.buildActivity(WalttendCalibration.class).setup().get();
        // Runs posted work such as the bind callback before the test inspects the screen.
        looper.idle();
        return screen;
    }

    private void feed(float x, float y, float z) {
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer)
                .setValues(new float[] {x, y, z}).build(), accelerometer);
    }

    /** Presses Calibrate and the dialog's OK. */
    private void startCalibration(WalttendCalibration screen) {
        screen.findViewById(ViewIds.calibrateButton).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        looper.idle();
        assertTrue(screen.progressDialog.isShowing());
    }

    /** Whether a line of the hue (anti-aliased over white) crosses row y of the graph in [x, toX). */
    private static boolean hue(WalttendCalibration screen, int x, int toX, int y, float hue) {
        // 320 by 160 matches the graph's size, and the first test checks that the height is 160.
        Bitmap graph = Bitmap.createBitmap(320, 160, Bitmap.Config.ARGB_8888);
        screen.graphView.draw(new Canvas(graph));
        float[] hsv = new float[3];
        for (; x < toX; x++) {
            Color.colorToHSV(graph.getPixel(x, y), hsv);
            // A saturation above 0.3 skips the white background and grey pixels, and the hue must
            // be within 10 degrees of the target: 0 is red, 120 green and 240 blue.
            if (hsv[1] > 0.3f && Math.abs(hsv[0] - hue) < 10) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void seekBarsShowTheCounterAndSetDetectorAndLimitLines() {
        WalttendCalibration screen = open();
        SeekBar gain = screen.findViewById(ViewIds.gainSeekBar);
        SeekBar delay = screen.findViewById(ViewIds.delaySeekBar);
        // Progress maps from the settings as threshold * 100 - 1 and interval - 50, so 0.3 gives
        // 29 and 200 ms gives 150.
        assertEquals(29, gain.getProgress());
        assertEquals(150, delay.getProgress());
        assertArrayEquals(new float[] {0.1f, 0.2f, 0.3f}, screen.values, 0f);

        // Progress 49 gives a threshold of (49 + 1) / 100 = 0.5, and 250 gives 250 + 50 = 300 ms.
        shadowOf(gain).getOnSeekBarChangeListener().onProgressChanged(gain, 49, true);
        shadowOf(delay).getOnSeekBarChangeListener().onProgressChanged(delay, 250, true);
        assertEquals(0.5f, screen.calibrator.getThreshold(), 1e-6f);
        assertEquals(300L, screen.calibrator.getMinInterval());
        assertEquals(160, screen.graphView.getHeight()); // red limit lines at 80 +- 0.5 * 80
        // Column 5 must be red at rows 40 and 120 and not at row 56, which lies between a limit
        // line and the centre.
        assertTrue(hue(screen, 5, 6, 40, 0) && hue(screen, 5, 6, 120, 0) && !hue(screen, 5, 6, 56, 0));

        // Reset restores 0.1 and 100 ms, which the same mappings show as 9 and 50.
        screen.findViewById(ViewIds.resetButton).performClick();
        assertEquals(0.1f, screen.calibrator.getThreshold(), 1e-6f);
        assertEquals(100L, screen.calibrator.getMinInterval());
        assertEquals(9, gain.getProgress());
        assertEquals(50, delay.getProgress());
    }

    @Test
    public void calibrateAveragesHundredReadingsAndCancelStopsSampling() {
        WalttendCalibration screen = open();
        startCalibration(screen);
        for (int i = 0; i < 100; i++) {
            // x alternates between 0.1 and 0.3, so its average is 0.2. y and z are steady, so the
            // offsets come out as 0.2, -0.2 and 9.9 - G, the z offset being the excess over
            // gravity.
            feed(i % 2 == 0 ? 0.1f : 0.3f, -0.2f, 9.9f);
            if (i == 49) {
                // After 50 of the 100 readings the dialog must show 50, once its progress update
                // has had time to run.
                looper.idleFor(Duration.ofMillis(100));
                assertEquals(50, screen.progressDialog.getProgress());
            }
        }
        // The hundredth reading ends sampling and closes the dialog.
        looper.idleFor(Duration.ofMillis(200));
        assertFalse(screen.progressDialog.isShowing());
        float[] offsets = {0.2f, -0.2f, 9.9f - G};
        assertArrayEquals(offsets, screen.values, 1e-4f);

        startCalibration(screen);
        // Calibration is cancelled after one reading. The 100 readings that follow must not change
        // the stored offsets, which shows that sampling stopped.
        feed(5f, 5f, 5f);
        screen.progressDialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        looper.idle();
        assertFalse(screen.progressDialog.isShowing());
        for (int i = 0; i < 100; i++) {
            feed(5f, 5f, 5f);
        }
        assertArrayEquals(offsets, screen.values, 1e-4f);
    }

    @Test
    public void applyHandsSettingsToCounterSavesThemAndCloses() {
        WalttendCalibration screen = open();
        // Reset first, so the applied threshold and interval are the known 0.1 and 100 ms.
        screen.findViewById(ViewIds.resetButton).performClick();
        startCalibration(screen);
        for (int i = 0; i < 100; i++) {
            // A z reading equal to G leaves a z offset of exactly 0 once gravity is removed.
            feed(0.5f, 0.25f, G);
        }
        screen.findViewById(ViewIds.applyButton).performClick();

        assertEquals(0.1f, service.recorder.getThreshold(), 0f);
        assertEquals(100L, service.recorder.getMinimumInterval());
        assertArrayEquals(new float[] {0.5f, 0.25f, 0f}, service.recorder.getCalibration(), 0f);
        // The preferences must hold exactly these five entries and no others.
        assertEquals(Map.of("threshould", 0.1f, "minimumInterval", 100L, "calibrationOffsetX", 0.5f,
                "calibrationOffsetY", 0.25f, "calibrationOffsetZ", 0f),
                app.getSharedPreferences("PedometerSetting", 0).getAll());
        assertEquals("Settings applied", ShadowToast.getTextOfLatestToast());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void readingsDrawGreenWhereAStepIsCounted() {
        WalttendCalibration screen = open();
        looper.idleFor(Duration.ofSeconds(1));
        feed(0.1f, 0.2f, 0.3f + G); // 1 g: armed, no mark
        assertFalse(hue(screen, 0, 320, 2, 120));
        feed(0.1f, 0.2f, 0.3f + 1.5f * G); // a step: green
        assertTrue(hue(screen, 0, 320, 2, 120));
        // 100 ms is half the 200 ms interval, the earliest point at which rearming is allowed, as
        // the last test shows.
        looper.idleFor(Duration.ofMillis(100));
        feed(0.1f, 0.2f, 0.3f + 0.5f * G); // rearmed: blue
        assertTrue(hue(screen, 0, 320, 2, 240));
    }

    @Test
    public void detectorCountsPastThresholdAfterIntervalAndRearmsBelowAfterHalf() {
        // With threshold 0.3 and interval 200 ms, a step needs a value at or above 0.3 at least
        // 200 ms after the last step. Rearming needs a value at or below -0.3 at least 100 ms
        // after it.
        StepDetector detector = new StepDetector();
        detector.setThreshold(0.3f);
        detector.setMinInterval(200L);
        assertEquals(SensorType.ARMED, detector.update(1000L, 0.29f));
        // 0.3 equals the threshold and counts at the same timestamp where 0.29 did not.
        assertEquals(SensorType.STEP, detector.update(1000L, 0.3f));
        assertEquals(SensorType.DISARMED, detector.update(1010L, 0.9f));
        // At 1099 only 99 ms have passed, so even -0.5 does not rearm.
        assertEquals(SensorType.DISARMED, detector.update(1099L, -0.5f));
        assertEquals(SensorType.DISARMED, detector.update(1100L, -0.29f));
        // At 1100, 100 ms after the step, -0.29 falls short of -0.3 but -0.3 rearms.
        assertEquals(SensorType.REARMED, detector.update(1100L, -0.3f));
        // The detector is rearmed, yet 199 ms after the step is short of 200, so 0.5 only arms; at
        // 1200 the same value counts.
        assertEquals(SensorType.ARMED, detector.update(1199L, 0.5f));
        assertEquals(SensorType.STEP, detector.update(1200L, 0.5f));
    }
}
