/*
 * Mutable holder for one client's entry in PathWebServices.properties: the name that serves as its
 * map key, its password and an optional token lifetime in seconds. The password is plain or
 * AES-encrypted, depending on the registration service's encryptedPropFile setting.
 * returnPathWsClientMap fills the holder through the no-argument constructor and the setters.
 */
package com.path.ws.security.common;

public class PathWsClientCredentials {
	
	private String clientName;
	private String clientPassword;
	/**
	 * Null when not configured; the registration service then falls back to the default lifetime.
	 */
	private Long tokenLifeTime;
	
	public PathWsClientCredentials() {
	}
	public PathWsClientCredentials(String clientName) {
		this.clientName =clientName;
	}
	public PathWsClientCredentials(String clientName, String clientPassword) {
		this.clientName =clientName;
		this.clientPassword = clientPassword;
	}
	public PathWsClientCredentials(String clientName, String clientPassword, Long tokenLifeTime) {
		this.clientName = clientName;
		this.clientPassword = clientPassword;
		this.tokenLifeTime = tokenLifeTime;
	}
	public String getClientName() {
		return clientName;
	}
	public void setClientName(String clientName) {
		this.clientName = clientName;
	}
	public String getClientPassword() {
		return clientPassword;
	}
	public void setClientPassword(String clientPassword) {
		this.clientPassword = clientPassword;
	}
	public Long getTokenLifeTime() {
		return tokenLifeTime;
	}
	public void setTokenLifeTime(Long tokenLifeTime) {
		this.tokenLifeTime = tokenLifeTime;
	}	
	
}
