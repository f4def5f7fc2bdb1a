/*
 * Polls the service every 100 ms and mirrors its counters into the manager's views. The background
 * loop only publishes progress and sleeps until cancelled. Each update runs on the UI thread,
 * writes today's and yesterday's totals to the title and subtitle, and lines up manager.adapter
 * with the service's counter list. A RemoteException ends the update and sends the manager back to
 * waiting.
 */
package net.solvivan.walttendlite;

import android.os.AsyncTask;
import android.os.RemoteException;
import android.util.Log;

final class ProgressPollTask extends AsyncTask<Void, Void, Void> {
    ProgressPollTask(WalttendManager manager) {
        this.manager = manager;
    }

    @Override
    protected final Void doInBackground(Void... params) {
        // An interrupt is logged and the loop goes on; only cancel() ends it.
        while (!isCancelled()) {
            try {
                publishProgress();
                Thread.sleep(100);
            } catch (InterruptedException e) {
                Log.w("WalttendLite", String.valueOf(e.getMessage()), e);
            }
        }
        return null;
    }

    @Override
    protected final void onProgressUpdate(Void... values) {
        try {
            if (manager.service != null) {
                manager.titleText.setText(String.valueOf(manager.service.getCounterToday()));
                manager.subtitleText.setText(String.valueOf(manager.service.getCounterYesterday()));
                boolean modified = false;
                int size = manager.service.getCounterCount();
                for (int i = 0; i < size; i++) {
                    RecordItem item = null;
                    // Existing rows are updated in place; at i equal to the adapter size one row
                    // is appended. With 3 rows and 5 counters, rows 0 to 2 are updated and rows 3
                    // and 4 are appended.
                    if (i < manager.adapter.getCount()) {
                        item = manager.adapter.getItem(i);
                    }
                    if (i == manager.adapter.getCount()) {
                        item = new RecordItem();
                        manager.adapter.add(item);
                        modified = true;
                    }
                    if (item != null) {
                        item.update(manager.service.getStartDate(i),
                                manager.service.getCounter(i),
                                manager.service.isCounterRunning(i));
                    }
                }
                // Extra rows are removed from the end, so lower indices stay valid; with 3 rows
                // and 1 counter, row 2 then row 1 go.
                for (int i = manager.adapter.getCount() - 1; i >= size; i--) {
                    RecordItem item = manager.adapter.getItem(i);
                    manager.adapter.remove(item);
                    modified = true;
                }
                // Only additions and removals invalidate the list; in-place updates alone do not.
                if (modified) {
                    manager.adapter.notifyDataSetInvalidated();
                }
            }
        } catch (RemoteException e) {
            Log.w("WalttendLite", String.valueOf(e.getMessage()), e);
            manager.returnToWaiting();
        }
    }

    final WalttendManager manager;
}
