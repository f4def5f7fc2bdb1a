/*
 * Reads and writes app settings in the default SharedPreferences under keys from string resources.
 * Writes follow a fixed order: beginEdit, then chained setters, then commit. The setters use the
 * editor that beginEdit creates, and commit writes synchronously and discards that editor.
 * getSelectedSite maps the stored site name onto one of SensorRegistry's factories.
 */
package net.solvivan.walttendlite.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import net.solvivan.res.MessageCodes;
import net.solvivan.walttendlite.tracker.CounterFactory;
import net.solvivan.walttendlite.core.WalttendApplication;
import net.solvivan.walttendlite.db.SensorRegistry;

public final class SettingsStore {
	private Context	context;
	private SharedPreferences	preferences;
	private SharedPreferences.Editor	editor;

	public SettingsStore(Context context) {
		this.context = context;
		this.preferences = PreferenceManager.getDefaultSharedPreferences(context);
	}

	public final SettingsStore beginEdit() {
		this.editor = this.preferences.edit();
		return this;
	}

	public final SettingsStore setSiteId(String value) {
		this.editor.putString(this.context.getString(MessageCodes.siteKey), value);
		return this;
	}

	public final SettingsStore setServiceEnabled(boolean value) {
		this.editor.putBoolean(this.context.getString(MessageCodes.serviceEnabledKey), value);
		return this;
	}

	public final SettingsStore setNotifyEnabled(boolean value) {
		this.editor.putBoolean(this.context.getString(MessageCodes.notifyEnabledKey), value);
		return this;
	}

	public final void commit() {
		this.editor.commit();
		this.editor = null;
	}

	public final boolean isServiceEnabled() {
		// Both flags default to true when the key is unset.
		return this.preferences.getBoolean(this.context.getString(MessageCodes.serviceEnabledKey), true);
	}

	public final boolean isNotifyEnabled() {
		return this.preferences.getBoolean(this.context.getString(MessageCodes.notifyEnabledKey), true);
	}

	public final CounterFactory getSelectedSite() {
		WalttendApplication app = (WalttendApplication)this.context.getApplicationContext();
		String siteId = this.preferences.getString(this.context.getString(MessageCodes.siteKey), null);
		CounterFactory result = null;
		// A factory is matched by name. An unset site id (null) matches none, because equals(null)
		// is false.
		for (CounterFactory f : SensorRegistry.loadSites(app)) {
			if (f.getName().equals(siteId)) {
				result = f;
				break;
			}
		}
		if (result == null) {
			// The fallback builds the list again and takes its first entry: the step counter when
			// supported, otherwise the accelerometer.
			result = SensorRegistry.loadSites(app).get(0);
		}
		return result;
	}
}
