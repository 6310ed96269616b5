package com.path.ws.security.manager;

import com.path.ws.security.common.OAuthClientRegistration;

import javax.ws.rs.Consumes;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;

/**
 * OauthRegistrationService is implemented by OAuthRegistrationServiceImpl.
 * This is used to do Client Registration using OAuth2
 *
 */
@Consumes("application/json") 
@Produces("application/json")
public interface OAuthRegistrationService {
	
	/**
	 * The request carries an AES-encrypted application name and password. The response's id and
	 * secret come back AES-encrypted, then Base64Url-encoded.
	 */
	@POST
	@Path("/registerClient/")
	OAuthClientRegistration registerClient(OAuthClientRegistration oAuthClientRegistration);

}
