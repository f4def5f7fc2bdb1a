/*
 * Relays SyncListener events to a SyncStateActivity. Success and error both end in resetSync; an
 * error first toasts its code, which is used directly as a string resource id. Progress events put
 * the string of the given id into the activity's progress dialog.
 */
package net.solvivan.walttendlite;

import android.widget.Toast;

import net.solvivan.walttendlite.api.SyncListener;

/**
 * Shows the progress of a sync and reloads the months when it ends.
 * */
final class SyncStateCallback implements SyncListener {
    final SyncStateActivity activity;

    SyncStateCallback(SyncStateActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onSuccess() {
        activity.resetSync();
    }

    @Override
    public final void onError(int errorCode) {
        Toast.makeText(activity, errorCode, Toast.LENGTH_LONG).show();
        activity.resetSync();
    }

    @Override
    public final void onProgress(int id) {
        // If no progress dialog is set, the progress update is simply skipped.
        if (activity.progressDialog != null) {
            activity.progressDialog.setMessage(activity.getString(id));
        }
    }
}
