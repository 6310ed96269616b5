/*
 * Interceptor-chain counterpart of PathOAuthRequestFilter. After the parent's handleMessage
 * returns, the validated token may be removed through PathOAuthUtils.removeOneTimeAccessToken.
 */
package com.path.ws.security.filter;

import com.path.ws.security.common.PathOAuthUtils;

import org.apache.cxf.interceptor.Fault;
import org.apache.cxf.message.Message;
import org.apache.cxf.rs.security.oauth2.filters.OAuthRequestInterceptor;
import org.apache.cxf.rs.security.oauth2.provider.OAuthDataProvider;

public class PathOAuthRequestInterceptor  extends OAuthRequestInterceptor{
	
	/**
	 * A null value disables removal unless the request carries a OneTimeToken header set to true.
	 */
	private Boolean oneTimeToken;
	private OAuthDataProvider dataProvider;
	
	public void handleMessage(Message message) throws Fault {
		super.handleMessage(message);
		PathOAuthUtils.removeOneTimeAccessToken(message, getMessageContext(), dataProvider, oneTimeToken);
	}

	
	/**
	 * The same provider serves validation in the parent and removal here, so a removed token is no
	 * longer found by later validations.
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
