/*
 * Callbacks for a sync run: a progress code per phase step, then either success or an error code.
 */
package net.solvivan.walttendlite.api;

public interface SyncListener {
	void onSuccess();
	void onError(int errorCode);
	void onProgress(int id);
}
