/*
 * Mutable holder for the API key, username, password and current server challenge. ApiTask stores
 * the challenge after fetching it and clears it after any failed request, so every task sharing
 * this object sees that change.
 */
package net.solvivan.walttendlite.api;

public final class Credentials {

	private String apiKey;
	private String username;
	private String password;
	private String challenge;
	
	public final String getApiKey() {
		return apiKey;
	}
	public final void setApiKey(String apiKey) {
		this.apiKey = apiKey;
	}
	public final String getUsername() {
		return username;
	}
	public final void setUsername(String username) {
		this.username = username;
	}
	public final String getPassword() {
		return password;
	}
	public final void setPassword(String password) {
		this.password = password;
	}
	public final String getChallenge() {
		return challenge;
	}
	public final void setChallenge(String challenge) {
		this.challenge = challenge;
	}
	
}
