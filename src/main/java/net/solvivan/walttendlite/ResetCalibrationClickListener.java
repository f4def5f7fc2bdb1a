/*
 * Returns gain and delay to 0.1 and 100, the values the scale and offset seek bars give at
 * positions 9 and 50; the offsets are left unchanged.
 */
package net.solvivan.walttendlite;

import android.view.View;

/**
 * Restores the default gain and delay.
 * */
final class ResetCalibrationClickListener implements android.view.View.OnClickListener {
    final WalttendCalibration calibration;

    ResetCalibrationClickListener(WalttendCalibration calibration) {
        this.calibration = calibration;
    }

    @Override
    public final void onClick(View v) {
        this.calibration.setGain(0.1f);
        this.calibration.setDelay(100L);
    }
}
