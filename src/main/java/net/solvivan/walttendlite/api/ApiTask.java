/*
 * Base class for the background API calls. Subclasses build a parameter map and call request or
 * requestHttp. These send either a GET with a URL-encoded query or a form POST, read the whole
 * body as text, and return it only when the status is below 400. Any failed request clears the
 * challenge in the shared Credentials, so the next getHashedPassword call fetches a fresh one
 * before hashing. The HTTP client is created lazily once per task and reused for every request
 * that task makes.
 */
package net.solvivan.walttendlite.api;

import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.solvivan.walttendlite.db.Md5Hasher;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class ApiTask extends AsyncTask<Object, Object, Object> {

	/**
	 * Used for both the connect timeout and the socket read timeout, and shared by every task.
	 */
	private static int timeoutMillis = 15 * 1000;

	private Md5Hasher                 hasher = new Md5Hasher();
	/**
	 * Null until the first request; getHttpClient creates it and sets the timeouts.
	 */
	private HttpClient                httpClient;
	/**
	 * The same instance is held by the SyncClient and every task it starts, so a challenge stored
	 * or cleared here is visible to later tasks.
	 */
	protected Credentials             credentials;
	
	public ApiTask(Credentials credentials) {
		this.credentials = credentials;
	}
	
	/**
	 * Joins the encoded key=value pairs with '&'; for example {a: "x y"} becomes a=x%20y. Pair
	 * order follows the map's iteration order, and an empty map gives an empty string.
	 */
	private static String buildQuery(Map<String, String> params) {
		StringBuilder queryBuilder = new StringBuilder();
		for (Map.Entry<String, String> entry : params.entrySet()) {
			if (queryBuilder.length() > 0) {
				queryBuilder.append('&');
			}
			queryBuilder.append(Uri.encode(entry.getKey()));
			queryBuilder.append('=');
			queryBuilder.append(Uri.encode(entry.getValue()));
		}
		return queryBuilder.toString();
	}
	
	private HttpClient getHttpClient() {
		if (httpClient == null) {
			httpClient = new DefaultHttpClient();
			HttpParams httpParams = httpClient.getParams();
			HttpConnectionParams.setConnectionTimeout(httpParams, timeoutMillis);
			HttpConnectionParams.setSoTimeout(httpParams, timeoutMillis);
		}
		return httpClient;
	}
	
	protected final CharSequence request(String url, Map<String, String> params) {
		return requestHttp(url, params, false);
	}

	/**
	 * Returns the response body, or null on an IOException or a status of 400 or more. A null
	 * result also clears the stored challenge.
	 */
	protected final CharSequence requestHttp(String url, Map<String, String> params, boolean usePost) {
		CharSequence result;
		try {
            HttpResponse response;
            if (usePost) {
                HttpPost method = new HttpPost(url);
                List<NameValuePair> nvps = new ArrayList<NameValuePair>();
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    nvps.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
                }
                method.setEntity(new UrlEncodedFormEntity(nvps));
                response = getHttpClient().execute(method);
            } else {
    			// The query is appended even when it is empty, which leaves a bare trailing "?".
    			String method = url + "?" + buildQuery(params);
                HttpGet get = new HttpGet(method);
                response = getHttpClient().execute(get);
            }
            
			StringBuilder stringBuilder = new StringBuilder();
			Reader reader = new InputStreamReader(response.getEntity().getContent());
			char[] buffer = new char[8192];
			try {
				// Reads in chunks of up to 8192 chars. It stops after the current chunk once the
				// task is cancelled, so a cancelled task can return a truncated body.
				do {
					int nRead = reader.read(buffer, 0, buffer.length);
					if (nRead == -1) {
						break;
					} else {
						stringBuilder.append(buffer, 0, nRead);
					}
				} while (!isCancelled());
			} finally {
				reader.close();
			}
			// The body is read before the status is checked, so an error page's text can be
			// logged.
			if (response.getStatusLine().getStatusCode() < 400) {
				result = stringBuilder;
			} else {
                Log.w("Walttend", "requestHttp failed : " + stringBuilder.toString());
				result = null;
			}
		} catch (IOException e) {
		    Log.d("Walttend", e.getMessage(), e);
			result = null;
		}
		if (result == null) {
			// a failed request may mean an expired challenge: the next hash asks for a new one
			credentials.setChallenge(null);
		}
		return result;
	}

	/**
	 * Returns md5Hex(username + md5Hex(password) + challenge), or null when the username or
	 * password is missing or no challenge can be obtained. It fetches a challenge only when none
	 * is stored, then reuses that challenge on later calls until a failed request clears it.
	 */
	protected final String getHashedPassword() {
		String hashedPassword = null;
		if (credentials.getPassword() != null && credentials.getUsername() != null) {
			if (credentials.getChallenge() == null) {
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("format", "json");
				params.put("apiKey", credentials.getApiKey());
				params.put("username", credentials.getUsername());
				CharSequence result = requestHttp("https://attendance-sync.example/auth/v1/getChallenge", params, false);
				try {
				    // If the challenge request failed, result is null and String.valueOf gives
				    // "null". That is not a JSON object, so parsing throws and the challenge stays
				    // null.
				    JSONObject o = new JSONObject(String.valueOf(result));
                    if (o.getInt("result") == 0) {
                        String challenge = o.getString("challenge");
                        credentials.setChallenge(challenge);
                    }
				} catch (JSONException e) {
	            	credentials.setChallenge(null);
	            }
			}
			String challenge = credentials.getChallenge();
			if (challenge != null) {
				String user = credentials.getUsername();
				String pass = credentials.getPassword();
				hashedPassword = hasher.md5Hex(user + hasher.md5Hex(pass) + challenge);
			}
		}
		return hashedPassword;
	}
	
    /**
     * Lets the static helpers in SyncTask, which hold the task as an ApiTask, post progress
     * through the protected publishProgress.
     */
    protected final void publishValues(Object... values) {
        publishProgress(values);
    }
}
