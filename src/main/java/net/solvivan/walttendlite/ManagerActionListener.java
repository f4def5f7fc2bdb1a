/*
 * Handles choices from the manager's per-counter action dialog and applies them, through the bound
 * service, to the counter at the adapter's selected position. Choice 0 flips the counter between
 * running and stopped, 1 resets it and 2 removes it, and each is followed by saveCounters. Nothing
 * happens when no item sits at that position or the service is not connected. A RemoteException is
 * logged, and then manager.returnToWaiting() is called.
 */
package net.solvivan.walttendlite;

import android.content.DialogInterface;
import android.os.RemoteException;
import android.util.Log;

final class ManagerActionListener implements DialogInterface.OnClickListener {
    final WalttendManager manager;

    ManagerActionListener(WalttendManager manager) {
        super();
        this.manager = manager;
    }

    /* (非 Javadoc)
     * @see android.content.DialogInterface.OnClickListener#onClick(android.content.DialogInterface, int)
     */
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // The dialog callback reports only the chosen button, so the position comes from the
        // adapter, where ManagerItemClickListener stored it.
        int position = manager.adapter.getSelectedPosition();
        RecordItem item = (RecordItem) manager.listView.getItemAtPosition(position);
        if (item != null && manager.service != null) {
            if (which == 0) {
                try {
                    boolean enable = !item.active;
                    manager.service.setCounterRunning(position, enable);
                    manager.service.saveCounters();
                } catch (RemoteException e) {
                    Log.w("WalttendLite", String.valueOf(e.getMessage()), e);
                    manager.returnToWaiting();
                }
            } else if (which == 1) {
                try {
                    manager.service.resetCounter(position);
                    manager.service.saveCounters();
                } catch (RemoteException e) {
                    Log.w("WalttendLite", String.valueOf(e.getMessage()), e);
                    manager.returnToWaiting();
                }
            } else if (which == 2) {
                try {
                    manager.service.removeCounter(position);
                    manager.service.saveCounters();
                } catch (RemoteException e) {
                    Log.w("WalttendLite", String.valueOf(e.getMessage()), e);
                    manager.returnToWaiting();
                }
            }
        }

    }
}
