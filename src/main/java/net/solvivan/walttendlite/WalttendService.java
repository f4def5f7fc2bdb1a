/*
 * Long-running service that owns the active step Counter. onCreate loads the settings, selects the
 * backend and registers for ACTION_SETTINGS_CHANGED broadcasts. Each start command resumes the
 * recorder, and START_STICKY asks Android to recreate the service after it is killed. onDestroy
 * unregisters the receiver and stops the recorder; binders wrap the service for clients.
 */
package net.solvivan.walttendlite;

import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.util.Log;

import net.solvivan.walttendlite.settings.SettingsStore;
import net.solvivan.walttendlite.tracker.Counter;
import net.solvivan.walttendlite.tracker.CounterFactory;

/**
 * Counts steps with the counter backend that the settings select.
 * */
public class WalttendService extends Service {
    /** Sent after the preferences changed: refreshes the notification and selects the backend. */
    public static final String ACTION_SETTINGS_CHANGED = "net.solvivan.walttendlite.WalttendService.SETTINGS_CHANGED";

    Counter recorder;

    SettingsStore settings;

    private String backendName;

    private ServiceReceiver receiver = new ServiceReceiver(this);

    /**
     * Makes the recorder the selected backend; a running one of another kind is stopped and replaced.
     */
    final void selectBackend() {
        CounterFactory site = settings.getSelectedSite();
        // Backends are compared by name, so re-selecting the running backend keeps the current
        // counter untouched.
        if (site.getName().equals(backendName)) {
            return;
        }
        // When there is no previous recorder (the call from onCreate), the counter is only
        // started. onStartCommand then resumes it. A replacement made later is resumed here,
        // because no start command follows for it.
        boolean replacing = recorder != null;
        if (replacing) {
            recorder.stop();
        }
        Log.d("WalttendLite", "Counting with " + site.getName());
        backendName = site.getName();
        recorder = site.createCounter(this);
        recorder.start();
        if (replacing) {
            recorder.resume();
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        settings = new SettingsStore(this);
        selectBackend();
        registerReceiver(receiver, new IntentFilter(ACTION_SETTINGS_CHANGED));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // This relies on onCreate having already set the recorder through selectBackend. The
        // intent is not read, so the null intent of a sticky restart is harmless.
        recorder.resume();
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(receiver);
        recorder.stop();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new WalttendServiceBinder(this);
    }
}
