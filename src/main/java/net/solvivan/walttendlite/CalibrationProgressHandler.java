/*
 * Polls sampleIndex on the handler's thread, mirrors it into the progress dialog, and reschedules
 * itself until the index leaves 0..99.
 */
package net.solvivan.walttendlite;

import android.os.Handler;
import android.os.Message;

/**
 * Updates the progress dialog every 100 ms while sampling is running.
 * */
final class CalibrationProgressHandler extends Handler {
    final WalttendCalibration calibration;

    CalibrationProgressHandler(WalttendCalibration calibration) {
        this.calibration = calibration;
    }

    @Override
    public final void handleMessage(Message msg) {
        super.handleMessage(msg);
        // The sensor listener advances sampleIndex, so the loop ends when a full run reaches 100
        // or a cancel sets -1, and the dialog closes within about 100 ms of that.
        if (this.calibration.sampleIndex >= 0 && this.calibration.sampleIndex < 100) {
            this.calibration.progressDialog.setProgress(this.calibration.sampleIndex);
            this.calibration.handler.sendEmptyMessageDelayed(0, 100L);
        } else {
            this.calibration.progressDialog.dismiss();
        }
    }
}
