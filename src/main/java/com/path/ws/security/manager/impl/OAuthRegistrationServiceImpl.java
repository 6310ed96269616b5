package com.path.ws.security.manager.impl;

import com.path.lib.common.exception.BaseException;
import com.path.lib.common.util.SecurityUtils;
import com.path.lib.common.util.StringUtil;
import com.path.lib.log.Log;
import com.path.ws.security.common.OAuthClientRegistration;
import com.path.ws.security.common.PathOAuthUtils;
import com.path.ws.security.common.PathWsClientCredentials;
import com.path.ws.security.common.PathWsSecurityConstants;
import com.path.ws.security.manager.OAuthRegistrationService;

import java.util.Map;

import org.apache.cxf.common.util.Base64UrlUtility;
import org.apache.cxf.rs.security.oauth2.common.Client;
import org.apache.cxf.rs.security.oauth2.utils.OAuthUtils;

/**
 * OauthRegistrationServiceImpl class implements the functionality to do Client Registration using OAuth2
 *
 */
public class OAuthRegistrationServiceImpl implements OAuthRegistrationService {
	
	private static final Log log = Log.getInstance();
	private OAuthManagerServiceImpl manager;
	private Boolean encryptedPropFile;

	/**
	 * Returns null when the request is null or fails authentication. The same object is decrypted
	 * in place before it is used.
	 */
	public OAuthClientRegistration registerClient(OAuthClientRegistration oAuthClientRegistration) {
		oAuthClientRegistration = authenticateApplication(oAuthClientRegistration);
		if(oAuthClientRegistration!=null && oAuthClientRegistration.isAuthenticated()){
			return createAndRegisterClient(oAuthClientRegistration);
		}
		return null;
	}
	
	private OAuthClientRegistration createAndRegisterClient(OAuthClientRegistration oAuthClientRegistration) {
		// authenticateApplication has already decrypted the application name, so the plain name
		// becomes the client id.
		String clientId = oAuthClientRegistration.getApplicationName();
		Client client = manager.getClient(clientId);
		OAuthClientRegistration returnedRegistration;
		// A known client is returned with its existing secret and keeps its original lifetime;
		// only a first registration creates a secret.
		if (client == null) {
			String clientSecret = generateClientSecret();
			// The true argument registers the client as confidential.
			Client newClient = new Client(clientId, 
			    clientSecret, 
			    true,
			    oAuthClientRegistration.getApplicationName(),
			    oAuthClientRegistration.getApplicationWebUri());
			newClient.setRedirectUris(oAuthClientRegistration.getRedirectUris());
			Long tokenLifeTime = returnClientTokenLifeTime(oAuthClientRegistration);
			
			// The lifetime is stored as a string because client properties are string-valued;
			// createAccessToken parses it back.
			newClient.getProperties().put(PathWsSecurityConstants.TOKEN_LIFE_TIME, String.valueOf(tokenLifeTime));
			manager.registerClient(newClient);
			returnedRegistration = new OAuthClientRegistration(clientId, clientSecret);
		} else {
			returnedRegistration =  new OAuthClientRegistration(client.getClientId(), client.getClientSecret());
		}

		// Both values are AES-encrypted and then Base64Url-encoded. On failure only an error is
		// logged, and the registration is returned with whatever fields were already converted.
		try{
			returnedRegistration.setId(Base64UrlUtility.encode(
					SecurityUtils.encryptAES(PathWsSecurityConstants.AES_key, returnedRegistration.getId())));			
			returnedRegistration.setSecret(Base64UrlUtility.encode(
					SecurityUtils.encryptAES(PathWsSecurityConstants.AES_key, returnedRegistration.getSecret())));
		}catch(Exception e){
			log.error("[OAuthRegistrationServiceImpl] createAndRegisterClient encoding error ");
		}
		return returnedRegistration;
	}
	
	/**
	 * Example with 300 configured: a request of 120 gives 120, a request of 600 gives 300, and 0,
	 * a negative value or null gives 300. A configured 0 accepts any positive request.
	 * Applications missing from the property map start from the 60-second default.
	 */
	private Long returnClientTokenLifeTime(OAuthClientRegistration oAuthClientRegistration){
		if(oAuthClientRegistration == null){
			return PathWsSecurityConstants.TOKEN_LIFE_TIME_DEFAULT;
		}
		Long configuredLifeTime = PathWsSecurityConstants.TOKEN_LIFE_TIME_DEFAULT;
		Map<String, PathWsClientCredentials> pathWsClientMap = PathOAuthUtils.returnPathWsClientMap(); 
		if(pathWsClientMap!=null && pathWsClientMap.containsKey(oAuthClientRegistration.getApplicationName())){
			PathWsClientCredentials clientCredential = pathWsClientMap.get(oAuthClientRegistration.getApplicationName());
			if(clientCredential!=null && clientCredential.getTokenLifeTime()!=null){
				configuredLifeTime = clientCredential.getTokenLifeTime();
			}
		}
		//the requested lifetime may shorten, but never extend, the configured one
		Long requestedLifeTime = oAuthClientRegistration.getTokenLifeTime();
		if(requestedLifeTime != null && requestedLifeTime.longValue() > 0
				&& (configuredLifeTime.longValue() == 0 || requestedLifeTime.longValue() < configuredLifeTime.longValue())){
			return requestedLifeTime;
		}
		return configuredLifeTime;
	}
	
	private OAuthClientRegistration authenticateApplication(OAuthClientRegistration oAuthClientRegistration){
		if(oAuthClientRegistration!=null){
			String appNameEncrypted = oAuthClientRegistration.getApplicationName();
			String appPwdEncrypted = oAuthClientRegistration.getApplicationPwd();
			
			// If either field is empty, nothing is decrypted and the authenticated flag is left as
			// it came in.
			if(StringUtil.isNotEmpty(appNameEncrypted) && StringUtil.isNotEmpty(appPwdEncrypted)){
				try {
					String appName = SecurityUtils.decryptAES(PathWsSecurityConstants.AES_key, appNameEncrypted);
					String appPwd = SecurityUtils.decryptAES(PathWsSecurityConstants.AES_key, appPwdEncrypted);
					// The decrypted values replace the encrypted ones, so code after this point
					// sees the plain name and password.
					oAuthClientRegistration.setApplicationName(appName);
					oAuthClientRegistration.setApplicationPwd(appPwd);
					oAuthClientRegistration.setAuthenticated(
							validateAppNamePwd(appName, appPwd));
				} catch (BaseException e) {
					// A decryption failure counts as failed authentication rather than an error
					// returned to the caller.
					oAuthClientRegistration.setAuthenticated(false);
				}
				
			}
		}
		return oAuthClientRegistration;
	}
	
	private boolean validateAppNamePwd(String appName, String appPwd) throws BaseException{
		Map<String, PathWsClientCredentials> pathWsClientMap = PathOAuthUtils.returnPathWsClientMap();
		// An empty credential map rejects every application.
		if(StringUtil.isNotEmpty(appName) && StringUtil.isNotEmpty(appPwd) && pathWsClientMap!=null && !pathWsClientMap.isEmpty()){
			PathWsClientCredentials clientCredentials = pathWsClientMap.get(appName);
			//unknown application
			if(clientCredentials == null){
				return false;
			}
			String clientStoredPwd = null;
			// When encryptedPropFile is true, the stored password is AES ciphertext written by
			// PathOAuthUtils.encryptPathWsProperties and is decrypted with the same key. A
			// BaseException from that decryption reaches authenticateApplication, which rejects
			// the request. The flag must be set, because a null would fail on unboxing.
			if(encryptedPropFile){
				clientStoredPwd = SecurityUtils.decryptAES(PathWsSecurityConstants.AES_key, clientCredentials.getClientPassword());
			}	
			else{
				clientStoredPwd = clientCredentials.getClientPassword();
			}	
			// Both name and password must equal the configured values exactly, including case.
			if(clientCredentials!=null && appName.equals(clientCredentials.getClientName()) && appPwd.equals(clientStoredPwd)){
				return true;
			}
		}
		return false;
	}
	
	public String generateClientSecret() {
		// A random key from CXF's OAuthUtils, used as a new client's secret.
		return OAuthUtils.generateRandomTokenKey();
	}

	public Boolean getEncryptedPropFile() {
		return encryptedPropFile;
	}

	public void setEncryptedPropFile(Boolean encryptedPropFile) {
		this.encryptedPropFile = encryptedPropFile;
	}

	public void setDataProvider(OAuthManagerServiceImpl manager) {
		this.manager = manager;
	}

}
