/*
 * Checks how OAuthManagerServiceImpl sets a token's lifetime from its client and which tokens
 * cleanExpiredToken removes, using clients built in memory rather than registered ones.
 */
package com.path.ws.security.manager.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.path.ws.security.common.PathWsSecurityConstants;

import org.apache.cxf.rs.security.oauth2.common.AccessTokenRegistration;
import org.apache.cxf.rs.security.oauth2.common.Client;
import org.apache.cxf.rs.security.oauth2.common.ServerAccessToken;
import org.junit.Test;

public class OAuthManagerServiceImplTest {

	private final OAuthManagerServiceImpl manager = new OAuthManagerServiceImpl();

	@Test
	public void tokenLivesAsLongAsItsClientsTokenLifeTimeProperty() {
		// A client property of "120" gives expiresIn 120; with no property the default constant
		// applies.
		assertEquals(120L, manager.createAccessToken(registration(client("120"))).getExpiresIn());
		assertEquals(PathWsSecurityConstants.TOKEN_LIFE_TIME_DEFAULT.longValue(),
				manager.createAccessToken(registration(client(null))).getExpiresIn());
	}

	@Test
	public void cleanExpiredTokenDropsExpiredTokensOnly() {
		ServerAccessToken expired = manager.createAccessToken(registration(client("120")));
		// Moving issuedAt back 121 seconds puts this token one second past its 120-second life,
		// while the token issued right after stays within it.
		expired.setIssuedAt(expired.getIssuedAt() - 121);
		ServerAccessToken live = manager.createAccessToken(registration(client("120")));
		manager.cleanExpiredToken();
		assertNull(manager.getAccessToken(expired.getTokenKey()));
		// assertSame requires the live token to be kept as the very object stored, not merely one
		// with an equal key.
		assertSame(live, manager.getAccessToken(live.getTokenKey()));
	}

	private static Client client(String tokenLifeTime) {
		Client client = new Client("app", "secret", true);
		if (tokenLifeTime != null) {
			// The lifetime is stored as a string property, the form the registration test reads
			// back.
			client.getProperties().put(PathWsSecurityConstants.TOKEN_LIFE_TIME, tokenLifeTime);
		}
		return client;
	}

	private static AccessTokenRegistration registration(Client client) {
		AccessTokenRegistration registration = new AccessTokenRegistration();
		registration.setClient(client);
		return registration;
	}
}
