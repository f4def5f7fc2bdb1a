/*
 * Dialog button listener that dismisses whichever dialog it is attached to, regardless of which
 * button was pressed.
 */
package net.solvivan.walttendlite;

import android.content.DialogInterface;

/**
 * Closes a dialog of {@link SyncSetupActivity}.
 * */
class SyncSetupDismissListener implements DialogInterface.OnClickListener {
    final SyncSetupActivity activity;

    SyncSetupDismissListener(SyncSetupActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
