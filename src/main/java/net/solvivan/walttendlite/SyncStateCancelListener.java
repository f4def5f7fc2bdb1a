/*
 * Cancel listener that calls the activity's resetSync when the dialog is cancelled, the same call
 * SyncStateCallback makes when a sync ends.
 */
package net.solvivan.walttendlite;

import android.content.DialogInterface;

/**
 * Stops the sync when its progress is cancelled.
 * */
final class SyncStateCancelListener implements DialogInterface.OnCancelListener {
    final SyncStateActivity activity;

    SyncStateCancelListener(SyncStateActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        activity.resetSync();
    }
}
