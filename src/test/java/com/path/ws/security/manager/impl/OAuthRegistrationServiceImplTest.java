/*
 * Registers the example application directly on OAuthRegistrationServiceImpl and reads back the
 * lifetime stored on the resulting client, with no server involved.
 */
package com.path.ws.security.manager.impl;

import static org.junit.Assert.assertEquals;

import com.path.lib.common.util.SecurityUtils;
import com.path.ws.security.common.OAuthClientRegistration;
import com.path.ws.security.common.PathOAuthUtils;
import com.path.ws.security.common.PathWsSecurityConstants;
import com.path.ws.security.example.PathWsSecurityExample;

import org.junit.Test;

public class OAuthRegistrationServiceImplTest {

	@Test
	public void tokenLifeTimeIsTheConfiguredOneAndARequestMayOnlyShortenIt() throws Exception {
		//PathWebServices.properties configures 300 seconds
		assertEquals("300", registeredTokenLifeTime(null));
		// A request below the configured 300 seconds is kept, one above is cut down to 300, and no
		// request at all gives 300.
		assertEquals("100", registeredTokenLifeTime(100L));
		assertEquals("300", registeredTokenLifeTime(1000L));
	}

	private static String registeredTokenLifeTime(Long requested) throws Exception {
		OAuthManagerServiceImpl manager = new OAuthManagerServiceImpl();
		OAuthRegistrationServiceImpl service = new OAuthRegistrationServiceImpl();
		service.setDataProvider(manager);
		// The settings read here are the project's unencrypted file, so the flag is false.
		service.setEncryptedPropFile(false);
		OAuthClientRegistration request = new OAuthClientRegistration();
		// Name and password are sent AES-encrypted under AES_key, as a client would send them; the
		// password is the one configured for the application.
		request.setApplicationName(SecurityUtils.encryptAES(PathWsSecurityConstants.AES_key, PathWsSecurityExample.APPLICATION));
		request.setApplicationPwd(SecurityUtils.encryptAES(PathWsSecurityConstants.AES_key,
				PathOAuthUtils.returnPathWsClientMap().get(PathWsSecurityExample.APPLICATION).getClientPassword()));
		request.setTokenLifeTime(requested);
		service.registerClient(request);
		// The lifetime comes back as the client's string property.
		return manager.getClient(PathWsSecurityExample.APPLICATION).getProperties()
				.get(PathWsSecurityConstants.TOKEN_LIFE_TIME);
	}
}
