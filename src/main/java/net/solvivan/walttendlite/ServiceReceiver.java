/*
 * Handles any broadcast it receives by refreshing the recorder's notification, when a recorder
 * exists, and then asking the service to choose its backend again.
 */
package net.solvivan.walttendlite;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class ServiceReceiver
        extends BroadcastReceiver {

    @Override
    public final void onReceive(Context context, Intent intent) {
        if (service.recorder != null) {
            service.recorder.refreshNotification();
        }
        service.selectBackend();
    }

    ServiceReceiver(WalttendService service) {
        super();
        this.service = service;
    }

    final WalttendService service;
}
