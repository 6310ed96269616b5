package com.path.ws.security.common;

import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnore;

/**
 * Bean carried as JSON by the client registration exchange: the application's encrypted name and
 * password on the way in, the encrypted client id and secret on the way out.
 */
public class OAuthClientRegistration {

	/**
	 * Both arrive encrypted with the shared AES key, the way the registration test builds them.
	 */
	private String applicationName;
	private String applicationPwd;
	private String applicationWebUri;
	private List<String> redirectUris;
	/**
	 * Requested lifetime in seconds. It can only shorten the configured one: with 300 configured,
	 * 100 gives 100, while 1000 or null give 300.
	 */
	private Long tokenLifeTime;
	private String id;
	private String secret;
	//the server's own verdict, never read from the JSON a caller sends
	@JsonIgnore
	private boolean authenticated;

	public OAuthClientRegistration() {
	}
	/**
	 * Builds the answer, which carries only the id and the secret.
	 */
	public OAuthClientRegistration(String id, String secret) {
		this.id = id;
		this.secret = secret;
	}
	public String getApplicationName() {
		return applicationName;
	}
	public void setApplicationName(String applicationName) {
		this.applicationName = applicationName;
	}
	public String getApplicationPwd() {
		return applicationPwd;
	}
	public void setApplicationPwd(String applicationPwd) {
		this.applicationPwd = applicationPwd;
	}
	public String getApplicationWebUri() {
		return applicationWebUri;
	}
	public void setApplicationWebUri(String applicationWebUri) {
		this.applicationWebUri = applicationWebUri;
	}
	public List<String> getRedirectUris() {
		return redirectUris;
	}
	public void setRedirectUris(List<String> redirectUris) {
		this.redirectUris = redirectUris;
	}
	public Long getTokenLifeTime() {
		return tokenLifeTime;
	}
	public void setTokenLifeTime(Long tokenLifeTime) {
		this.tokenLifeTime = tokenLifeTime;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getSecret() {
		return secret;
	}
	public void setSecret(String secret) {
		this.secret = secret;
	}
	public boolean isAuthenticated() {
		return authenticated;
	}
	public void setAuthenticated(boolean authenticated) {
		this.authenticated = authenticated;
	}
}
