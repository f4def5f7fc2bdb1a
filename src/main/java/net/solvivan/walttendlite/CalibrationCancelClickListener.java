/*
 * Aborts a calibration run from its dialog.
 */
package net.solvivan.walttendlite;

import android.content.DialogInterface;

/**
 * Stops the calibration sampling and closes the dialog.
 * */
final class CalibrationCancelClickListener implements DialogInterface.OnClickListener {
    final WalttendCalibration calibration;

    CalibrationCancelClickListener(WalttendCalibration calibration) {
        this.calibration = calibration;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // A sampleIndex of -1 lies outside 0..99, so the sensor listener stops recording and the
        // progress handler dismisses the progress dialog on its next tick.
        calibration.sampleIndex = -1;
        dialog.dismiss();
    }
}
