/*
 * Receives the bound service's binder, keeps its interface in calibration.serviceHolder for later
 * calls such as the apply button's, and loads the stored threshold, minimum interval and offsets
 * into the calibration screen.
 */
package net.solvivan.walttendlite;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

/**
 * Loads the stored calibration settings from the service once it is bound.
 * */
final class CalibrationServiceConnection implements ServiceConnection {
    final WalttendCalibration calibration;

    CalibrationServiceConnection(WalttendCalibration calibration) {
        this.calibration = calibration;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        Log.d("WalttendLite", "ServiceConnected:" + name);
        calibration.serviceHolder = WalttendServiceInterfaceStub.asInterface(service);
        try {
            calibration.setGain(calibration.serviceHolder.getThreshold());
            calibration.setDelay(calibration.serviceHolder.getMinimumInterval());
            // Only the first three elements of the stored calibration are copied; a
            // RemoteException on any read leaves the later settings unloaded, while serviceHolder
            // stays set.
            System.arraycopy(calibration.serviceHolder.getCalibration(), 0, calibration.values, 0, 3);
        } catch (RemoteException e) {
            Log.d("WalttendLite", "Reading setting failed", e);
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        Log.d("WalttendLite", "ServiceDisconnected:" + name);
    }
}
