/*
 * Lets the user pick the counting backend and toggle the service and notification flags. onCreate
 * loads the preference XML and fills the backend list from SensorRegistry, onResume binds to a
 * running WalttendService, and once bound onServiceBound shows its values. While bound, each
 * change is forwarded to the service and announced with ACTION_SETTINGS_CHANGED.
 */
package net.solvivan.walttendlite;

import android.content.Intent;
import android.os.Bundle;
import android.os.RemoteException;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.util.Log;

import java.util.List;

import net.solvivan.res.MessageCodes;
import net.solvivan.walttendlite.db.SensorRegistry;
import net.solvivan.walttendlite.tracker.CounterFactory;

/**
 * The counter backend, the notification settings and the start at boot.
 * */
public class WalttendPreference extends PreferenceActivity implements Preference.OnPreferenceChangeListener {
    WalttendServiceInterface service;
    private PreferenceServiceConnection connection = new PreferenceServiceConnection(this);
    private ListPreference sitePreference;
    private CheckBoxPreference serviceEnabledPreference;
    private CheckBoxPreference notifyEnabledPreference;

    /** Shows the running service's current values. */
    final void onServiceBound() {
        // Overwrites whatever the stored preferences held with the service's values, so the screen
        // matches what is running.
        try {
            sitePreference.setValue(service.getSiteId());
            serviceEnabledPreference.setChecked(service.isServiceEnabled());
            notifyEnabledPreference.setChecked(service.isNotifyEnabled());
        } catch (RemoteException e) {
            Log.w("WalttendLite", String.valueOf(e.getMessage()), e);
        }
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        // Without a bound service nothing is forwarded or broadcast, but returning true still lets
        // the preference save the new value.
        if (service != null) {
            try {
                if (preference == sitePreference) {
                    service.setSiteId((String) newValue);
                } else if (preference == serviceEnabledPreference) {
                    service.setServiceEnabled((Boolean) newValue);
                } else {
                    service.setNotifyEnabled((Boolean) newValue);
                }
            } catch (RemoteException e) {
                Log.w("WalttendLite", String.valueOf(e.getMessage()), e);
            }
            // Sent even when the remote call failed.
            sendBroadcast(new Intent(WalttendService.ACTION_SETTINGS_CHANGED));
        }
        return true;
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);
        sitePreference = (ListPreference) findPreference(getString(MessageCodes.siteKey));
        serviceEnabledPreference = (CheckBoxPreference) findPreference(getString(MessageCodes.serviceEnabledKey));
        notifyEnabledPreference = (CheckBoxPreference) findPreference(getString(MessageCodes.notifyEnabledKey));

        // Entry values are the sites' names and the shown entries their labels, kept at the same
        // index so that a chosen label maps to its name.
        List<CounterFactory> sites = SensorRegistry.loadSites(this);
        String[] names = new String[sites.size()];
        String[] labels = new String[sites.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = sites.get(i).getName();
            labels[i] = sites.get(i).getLabel(this);
        }
        sitePreference.setEntryValues(names);
        sitePreference.setEntries(labels);
        sitePreference.setOnPreferenceChangeListener(this);
        serviceEnabledPreference.setOnPreferenceChangeListener(this);
        notifyEnabledPreference.setOnPreferenceChangeListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Flags 0 bind only to an already running service; onPause unbinds and drops the
        // reference.
        bindService(new Intent(this, WalttendService.class), connection, 0);
    }

    @Override
    protected void onPause() {
        unbindService(connection);
        service = null;
        super.onPause();
    }
}
