/*
 * Asks the calibration screen to show the dialog with id 1 when the button is clicked.
 */
package net.solvivan.walttendlite;

import android.view.View;

final class ShowDialogOneClickListener implements android.view.View.OnClickListener {
    final WalttendCalibration calibration;

    ShowDialogOneClickListener(WalttendCalibration calibration) {
        this.calibration = calibration;
    }

    @Override
    public final void onClick(View v) {
        this.calibration.showDialog(1);
    }
}
