/*
 * Callbacks for a PIN lookup: cancelled, found a username and access key, or failed.
 */
package net.solvivan.walttendlite.api;

public interface AccessInfoListener {

	void onCancel();
	void onSuccess(String username, String accessKey);
	void onFailure();
	
}
