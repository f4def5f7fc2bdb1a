/*
 * Dialog button listener that calls SyncSetupActivity.saveAccessInfo with null for both values,
 * whichever button was pressed.
 */
package net.solvivan.walttendlite;

import android.content.DialogInterface;

/**
 * Forgets the account and resets the sync state.
 * */
final class SyncSetupRetryListener implements DialogInterface.OnClickListener {
    final SyncSetupActivity activity;

    SyncSetupRetryListener(SyncSetupActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        SyncSetupActivity.saveAccessInfo(activity, null, null);
    }
}
