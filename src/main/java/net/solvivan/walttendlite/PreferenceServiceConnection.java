/*
 * Binds a WalttendPreference to the remote service: on connect it turns the binder into a
 * WalttendServiceInterface, stores it on the preference and then calls onServiceBound; on
 * disconnect it clears that reference.
 */
package net.solvivan.walttendlite;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

final class PreferenceServiceConnection
        implements ServiceConnection {

    @Override
    public final void onServiceConnected(ComponentName className, IBinder service) {
        Log.d("WalttendLite", "ServiceConnected:" + className);
        preference.service = WalttendServiceInterfaceStub.asInterface(service);
        // Runs only after the field is set, so onServiceBound can already call the service.
        preference.onServiceBound();
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        Log.d("WalttendLite", "ServiceDisconnected:" + name);
        preference.service = null;
    }

    PreferenceServiceConnection(WalttendPreference preference) {
        super();
        this.preference = preference;
    }

    final WalttendPreference preference;
}
