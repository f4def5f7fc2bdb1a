/*
 * Dialog button listener for WalttendWaiting that dismisses its dialog whichever button is
 * pressed.
 */
package net.solvivan.walttendlite;

import android.content.DialogInterface;

/**
 * Closes the about dialog.
 * */
final class WalttendWaitingClickListener implements DialogInterface.OnClickListener {
    final WalttendWaiting waiting;

    WalttendWaitingClickListener(WalttendWaiting waiting) {
        this.waiting = waiting;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
