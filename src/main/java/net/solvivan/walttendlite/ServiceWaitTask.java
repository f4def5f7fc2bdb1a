/*
 * Background task that polls every 100 ms until the service reports running or the task is
 * cancelled. On success it starts the manager screen and finishes the waiting screen, so pressing
 * back from the manager does not return to the waiting screen.
 */
package net.solvivan.walttendlite;

import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import net.solvivan.walttendlite.db.AndroidUtils;

/**
 * Waits for the service to run, then opens the manager screen in place of the waiting screen.
 * */
final class ServiceWaitTask extends AsyncTask<Void, Void, Boolean> {
    final WalttendWaiting activity;

    ServiceWaitTask(WalttendWaiting activity) {
        this.activity = activity;
    }

    @Override
    protected final Boolean doInBackground(Void... params) {
        while (!isCancelled()) {
            if (AndroidUtils.isServiceRunning(activity, WalttendService.class)) {
                return Boolean.TRUE;
            }
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                Log.w("WalttendLite", String.valueOf(e.getMessage()), e);
            }
        }
        return Boolean.FALSE;
    }

    @Override
    protected final void onPostExecute(Boolean running) {
        if (running.booleanValue()) {
            Intent intent = new Intent(activity, WalttendManager.class);
            // SINGLE_TOP makes Android reuse a manager instance that is already on top of the
            // stack instead of stacking a second one.
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            activity.startActivity(intent);
            activity.finish();
        }
    }
}
