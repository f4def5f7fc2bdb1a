/*
 * Owns the Credentials for one API key and starts tasks that share them. Each call creates and
 * starts a new AsyncTask and returns it so the caller can cancel it.
 */
package net.solvivan.walttendlite.api;

import net.solvivan.walttendlite.db.AttendanceDbHelper;

public final class SyncClient {

    private Credentials credentials = new Credentials();
	
	public SyncClient(String apiKey) {
		if (apiKey == null) {
			// The exception message is null here, because apiKey is null.
			throw new NullPointerException(apiKey);
		} else {
			credentials.setApiKey(apiKey);
		}
	}

	public final Credentials getCredentials() {
		return credentials;
	}

	public final AccessInfoTask fetchAccessInfo(AccessInfoListener listener, String pin) {
		AccessInfoTask task = new AccessInfoTask(credentials, listener, pin);
		// The parameters are ignored by doInBackground; a fresh task is needed per call because an
		// AsyncTask can execute only once.
		task.execute(new String[0]);
		return task;
	}

	public final SyncTask startSync(SyncListener listener, AttendanceDbHelper database) {
		SyncTask task = new SyncTask(credentials, listener, database);
		task.execute(new Void[0]);
		return task;
	}

}
