/*
 * Maps the user's seek bar position to the calibration gain in steps of 0.01.
 */
package net.solvivan.walttendlite;

import android.widget.SeekBar;

/**
 * Sets the gain from the seek bar position.
 * */
final class ScaleSeekBarListener implements SeekBar.OnSeekBarChangeListener {
    final WalttendCalibration calibration;

    ScaleSeekBarListener(WalttendCalibration calibration) {
        this.calibration = calibration;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser) {
            // Adding 1 keeps the gain above zero: position 0 gives 0.01 and position 9 gives 0.1.
            // Changes not made by the user are skipped.
            this.calibration.setGain((progress + 1) / 100f);
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
    }
}
