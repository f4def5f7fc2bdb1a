/*
 * Tracks the manager's binding to the counter service. On connect it wraps the binder as the
 * service interface, stores it in the manager and rebuilds the options menu, using the platform
 * call from Honeycomb on and the compatibility method before that. On disconnect it clears the
 * reference that ManagerActionListener checks.
 */
package net.solvivan.walttendlite;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

final class ManagerServiceConnection implements ServiceConnection {
    final WalttendManager manager;

    ManagerServiceConnection(WalttendManager manager) {
        super();
        this.manager = manager;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        Log.d("WalttendLite", "ServiceConnected:" + name);
        manager.service = WalttendServiceInterfaceStub.asInterface(service);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            manager.invalidateOptionsMenu();
        } else {
            manager.supportInvalidateOptionsMenu();
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        Log.d("WalttendLite", "ServiceDisconnected:" + name);
        manager.service = null;
    }
}
