/*
 * JAX-RS request filter that adds one-time token handling to CXF's OAuth check. The parent
 * validates the bearer token first, and only if that call returns does
 * PathOAuthUtils.removeOneTimeAccessToken delete the token, as driven by the OneTimeToken header
 * or the oneTimeToken setting.
 */
package com.path.ws.security.filter;

import com.path.ws.security.common.PathOAuthUtils;

import org.apache.cxf.message.Message;
import org.apache.cxf.rs.security.oauth2.filters.OAuthRequestFilter;
import org.apache.cxf.rs.security.oauth2.provider.OAuthDataProvider;

public class PathOAuthRequestFilter extends OAuthRequestFilter{

	private Boolean oneTimeToken;
	private OAuthDataProvider dataProvider;
	
	public void validateRequest(Message m) {
		super.validateRequest(m);
		PathOAuthUtils.removeOneTimeAccessToken(m, getMessageContext(), dataProvider, oneTimeToken);
	}
	
	/**
	 * Passing the same instance to the parent keeps validation and removal on one token store.
	 */
	public void setDataProvider(OAuthDataProvider provider) {
		this.dataProvider = provider;
		super.setDataProvider(dataProvider);
	}

	public Boolean getOneTimeToken() {
		return oneTimeToken;
	}

	public void setOneTimeToken(Boolean oneTimeToken) {
		this.oneTimeToken = oneTimeToken;
	}	
}
