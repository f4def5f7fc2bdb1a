/*
 * Commits the calibration screen's current threshold, minimum interval and three-axis offsets to
 * the bound service, saves them there, then confirms with a toast and closes the activity.
 */
package net.solvivan.walttendlite;

import android.os.RemoteException;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import net.solvivan.res.MessageCodes;

/**
 * Stores the current calibration in the service and closes the screen.
 * */
final class ApplyCalibrationClickListener implements android.view.View.OnClickListener {
    final WalttendCalibration calibration;

    ApplyCalibrationClickListener(WalttendCalibration calibration) {
        this.calibration = calibration;
    }

    @Override
    public final void onClick(View v) {
        // Until the service connection has set serviceHolder it is null, and a click does nothing.
        if (this.calibration.serviceHolder != null) {
            try {
                this.calibration.serviceHolder.setThreshold(this.calibration.calibrator.getThreshold());
                this.calibration.serviceHolder.setMinimumInterval(this.calibration.calibrator.getMinInterval());
                this.calibration.serviceHolder.setCalibration(this.calibration.values);
                // saveSettings runs only after all three setters, so the saved state holds the new
                // values; a RemoteException from any of these calls skips the toast and finish,
                // leaving the screen open.
                this.calibration.serviceHolder.saveSettings();
                Toast.makeText(this.calibration, MessageCodes.SETTINGS_APPLIED, Toast.LENGTH_SHORT).show();
                this.calibration.finish();
            } catch (RemoteException e) {
                Log.d("WalttendLite", "Applying setting failed", e);
            }
        }
    }
}
