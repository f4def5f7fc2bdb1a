/*
 * Maps the user's seek bar position to the calibration delay.
 */
package net.solvivan.walttendlite;

import android.widget.SeekBar;

/**
 * Sets the delay from the seek bar position.
 * */
final class OffsetSeekBarListener implements SeekBar.OnSeekBarChangeListener {
    final WalttendCalibration calibration;

    OffsetSeekBarListener(WalttendCalibration calibration) {
        this.calibration = calibration;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser) {
            // The delay is offset by 50: position 0 gives 50 and position 50 gives 100, the reset
            // default. Changes not made by the user are ignored.
            this.calibration.setDelay(progress + 50);
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
    }
}
