/*
 * Looks up a username and access key for a PIN on a background thread and reports the outcome to
 * an AccessInfoListener. doInBackground sends the API key and PIN as a GET query, and
 * onPostExecute passes the result on as success or failure.
 */
package net.solvivan.walttendlite.api;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public final class AccessInfoTask extends ApiTask {

    private AccessInfoListener listener;
	private String             pin;
	
	public AccessInfoTask(Credentials c, AccessInfoListener listener, String pin) {
		super(c);
		this.listener = listener;
		this.pin      = pin;
	}

	/**
	 * Returns a two-element array of username then access key, or null when the request fails, the
	 * reply is not JSON, or its result code is not 0.
	 */
	private String[] loadAccessInfo() {
		String[] result = null;
		Map<String, String> params = new HashMap<String, String>();
        params.put("apiKey", credentials.getApiKey());
        params.put("format", "json");
        params.put("pin", pin);
        CharSequence httpResult = request("https://attendance-sync.example/auth/v1/getAccessInfo", params);
        if (httpResult != null) {
        	String username = null;
        	String accessKey = null;
        	try {
                JSONObject o = new JSONObject(httpResult.toString());
                if (o.getInt("result") == 0) {
                    username = o.getString("username");
                    accessKey = o.getString("accessKey");
                }
            } catch (JSONException e) {
                Log.w("Walttend", e.getMessage(), e);
                username = null;
            }
			// Both values must be present, so a reply that breaks off after the username still
			// counts as a failure.
			if (username != null && accessKey != null) {
				result = new String[] { username, accessKey };
			}
        }
        return result;
	}
	
	@Override
	protected final Object doInBackground(Object... params) {
	    return loadAccessInfo();
	}
	
	@Override
	protected final void onCancelled() {
		listener.onCancel();
	}
	
	@Override
	protected final void onPostExecute(Object result) {
		String[] credentials = (String[])result;
		if (credentials != null) {
			listener.onSuccess(credentials[0], credentials[1]);
		} else {
			listener.onFailure();
		}
	}
}
