/*
 * Holds a username and access key; load reads them from the preferences keys "username" and
 * "accessKey", leaving either null when it is absent. The setters change only this object and
 * write nothing back to the preferences.
 */
package net.solvivan.walttendlite.account;

import android.content.SharedPreferences;

public final class Credentials {
	private String username;
	private String accessKey;

	public static Credentials load(SharedPreferences preferences) {
		Credentials result = new Credentials();
		try {
			result.username = preferences.getString("username", null);
			result.accessKey = preferences.getString("accessKey", null);
		} catch (ClassCastException e) {
			// inconsistency data should be clear.
			SharedPreferences.Editor editor = preferences.edit();
			editor.clear();
			editor.commit();
			result = (new Credentials());
		}
		return result;
	}

	public final String getUsername() {
		return this.username;
	}

	public final void setUsername(String username) {
		this.username = username;
	}

	public final String getAccessKey() {
		return this.accessKey;
	}

	public final void setAccessKey(String accessKey) {
		this.accessKey = accessKey;
	}
}
