/*
 * In-memory OAuth data provider: registered clients and issued tokens live in two concurrent maps.
 * createAccessToken sweeps expired tokens, then issues a bearer token whose lifetime comes from
 * the client's TOKEN_LIFE_TIME property, which OAuthRegistrationServiceImpl sets at registration.
 * Lookup and removal work by token key, and this is how PathOAuthUtils deletes one-time tokens.
 * Refresh throws, the other optional operations return null or do nothing, and scopes map to no
 * permissions.
 */
package com.path.ws.security.manager.impl;

import com.path.lib.common.util.StringUtil;
import com.path.ws.security.common.PathOAuthUtils;
import com.path.ws.security.common.PathWsSecurityConstants;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.cxf.rs.security.oauth2.common.AccessTokenRegistration;
import org.apache.cxf.rs.security.oauth2.common.Client;
import org.apache.cxf.rs.security.oauth2.common.OAuthPermission;
import org.apache.cxf.rs.security.oauth2.common.ServerAccessToken;
import org.apache.cxf.rs.security.oauth2.common.UserSubject;
import org.apache.cxf.rs.security.oauth2.provider.OAuthDataProvider;
import org.apache.cxf.rs.security.oauth2.provider.OAuthServiceException;
import org.apache.cxf.rs.security.oauth2.tokens.bearer.BearerAccessToken;
import org.apache.cxf.rs.security.oauth2.tokens.refresh.RefreshToken;
import org.apache.cxf.rs.security.oauth2.utils.OAuthUtils;

public class OAuthManagerServiceImpl implements OAuthDataProvider {
	/**
	 * Keyed by client id; registering an existing id replaces the earlier client.
	 */
	protected ConcurrentHashMap<String, Client> registeredClientsMap = new ConcurrentHashMap<String, Client>();
	/**
	 * Keyed by token key; entries leave only through removeAccessToken or the sweep in
	 * cleanExpiredToken.
	 */
	protected ConcurrentHashMap<String, ServerAccessToken> oauthTokens = new ConcurrentHashMap<String, ServerAccessToken>();	
	
	public void registerClient(Client c) {
		registeredClientsMap.put(c.getClientId(), c);
	}

	public Client getClient(String clientId) throws OAuthServiceException {
		return registeredClientsMap.get(clientId);
	}


	public ServerAccessToken createAccessToken(AccessTokenRegistration reg)
			throws OAuthServiceException {

		//remove the expired token
		cleanExpiredToken();
		
		Client client = reg.getClient();
		// The lifetime is in seconds. A client registered with "30" gets 30, a missing or empty
		// property gives the 60-second default, and a non-numeric value throws
		// NumberFormatException.
		String tokenLifeTimeValue = PathOAuthUtils.returnClientProperty(client, PathWsSecurityConstants.TOKEN_LIFE_TIME);
		Long tokeLifeTime = PathWsSecurityConstants.TOKEN_LIFE_TIME_DEFAULT;
		if(StringUtil.isNotEmpty(tokenLifeTimeValue)){
			tokeLifeTime = Long.valueOf(tokenLifeTimeValue);
		}
		ServerAccessToken token = new BearerAccessToken(client, tokeLifeTime);
        
        // The approved scope wins; the requested scope is used only when the approved one is
        // empty. getApprovedScope must not be null.
        List<String> scope = reg.getApprovedScope().isEmpty() 
            ? reg.getRequestedScope() : reg.getApprovedScope();
        // convertScopeToPermissions always returns an empty list, so tokens carry no permissions.
        token.setScopes(convertScopeToPermissions(reg.getClient(), scope));
        token.setSubject(reg.getSubject());
        token.setGrantType(reg.getGrantType());
        
        oauthTokens.put(token.getTokenKey(), token);
        return token;
    }
	
	/**
	 * cleanExpiredToken will iterate for all OAuthTokens and remove expired token
	 */
	public void cleanExpiredToken(){
		ServerAccessToken accessToken;
		// ConcurrentHashMap iteration is weakly consistent, so removing entries during the loop is
		// allowed. The null check covers a token that another thread removed between keySet and
		// get.
		for(String tokenkey :oauthTokens.keySet()){
			accessToken = oauthTokens.get(tokenkey);
			// isExpired compares issuedAt plus expiresIn, both in seconds, with the current time:
			// a token issued at 1000 with 60 seconds expires after 1060.
			if(accessToken != null && OAuthUtils.isExpired(accessToken.getIssuedAt(), accessToken.getExpiresIn())){
				oauthTokens.remove(tokenkey);
			}
		}
	}
	
	/**
	 * An expired token that has not yet been swept is still returned here.
	 */
	public ServerAccessToken getAccessToken(String tokenId)
			throws OAuthServiceException {
		return oauthTokens.get(tokenId);
	}


	public void removeAccessToken(ServerAccessToken token) throws OAuthServiceException {
		if(token != null){
			oauthTokens.remove(token.getTokenKey());
		}
	}

	public ServerAccessToken refreshAccessToken(Client clientId, String refreshToken, List<String> scopes)
			throws OAuthServiceException {
		throw new UnsupportedOperationException();
	}

	public ServerAccessToken getPreauthorizedToken(Client client, List<String> requestedScopes, UserSubject subject,
			String grantType) throws OAuthServiceException {
		return null;
	}
	
	public List<OAuthPermission> convertScopeToPermissions(Client client, List<String> requestedScopes) {
        return new ArrayList<OAuthPermission>();
    }

	public List<ServerAccessToken> getAccessTokens(Client client, UserSubject subject) throws OAuthServiceException {
		return null;
	}

	public List<RefreshToken> getRefreshTokens(Client client, UserSubject subject) throws OAuthServiceException {
		return null;
	}

	public void revokeToken(Client client, String token, String tokenTypeHint) throws OAuthServiceException {
	}
}
