package com.path.ws.security.common;

import com.path.lib.common.util.StringUtil;
import com.path.lib.log.Log;
import com.path.ws.security.utils.PathWsSecurityUtil;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.apache.cxf.rs.security.oauth2.client.OAuthClientUtils;

/**
 * PathRestHttpUrlConnectionHandler calls a RESTful service without its Java interface, over
 * HttpURLConnection, with the call settings of a map whose keys are in PathWsSecurityConstants.
 */
public class PathRestHttpUrlConnectionHandler {

	private static final Log log = Log.getInstance();

	/**
	 * executeRestCall calls baseUrl/serviceName and returns the body of the answer, or null on a
	 * failure (no connection, an error status), which is logged.
	 * @param webServiceMap
	 * @return
	 */
	public String executeRestCall(Map<String, Object> webServiceMap){
		try{
			String method = (String)webServiceMap.get(PathWsSecurityConstants.WS_CALL_METHOD);
			// A missing or empty method falls back to GET.
			HttpURLConnection connection = openConnection(webServiceMap, StringUtil.isNotEmpty(method) ? method : "GET");
			// Every header is set before the body is written, because opening the output stream
			// connects and request properties can no longer change after that.
			String acceptType = (String)webServiceMap.get(PathWsSecurityConstants.WS_CALL_ACCEPT_TYPE);
			if(StringUtil.isNotEmpty(acceptType)){
				connection.setRequestProperty("Accept", acceptType);
			}
			String contentType = (String)webServiceMap.get(PathWsSecurityConstants.WS_CALL_CONTENT_TYPE);
			if(StringUtil.isNotEmpty(contentType)){
				connection.setRequestProperty("Content-Type", contentType);
			}
			String body = (String)webServiceMap.get(PathWsSecurityConstants.WS_CALL_BODY);
			// Only null skips the write. An empty string still opens the output stream and sends
			// no bytes.
			if(body != null){
				writeBody(connection, body.getBytes(StandardCharsets.UTF_8));
			}
			// The status is read first because getInputStream throws for 400 and above. Such an
			// answer is turned into a logged null instead.
			int status = connection.getResponseCode();
			if(status >= HttpURLConnection.HTTP_BAD_REQUEST){
				log.error("[PathRestHttpUrlConnectionHandler] executeRestCall answered with status " + status);
				return null;
			}
			try(InputStream answer = connection.getInputStream()){
				// The answer is decoded as UTF-8 whatever charset it declares.
				return new String(answer.readAllBytes(), StandardCharsets.UTF_8);
			}
		}catch(Exception e){
			log.error("[PathRestHttpUrlConnectionHandler] executeRestCall " + e.getMessage());
		}
		return null;
	}

	/**
	 * openConnection opens baseUrl/serviceName, joined as the secure proxies join them, with the
	 * Authorization header of a token for oAuthClientRegistration and the OneTimeToken header,
	 * each when present in the map.
	 */
	static HttpURLConnection openConnection(Map<String, Object> webServiceMap, String method) throws Exception{
		String baseUrl = (String)webServiceMap.get(PathWsSecurityConstants.WS_CALL_BASE_URL);
		// serviceName may carry a path: "greetingRs/hello/Bo" opens baseUrl/greetingRs/hello/Bo.
		HttpURLConnection connection = (HttpURLConnection)new URL(baseUrl + "/"
				+ webServiceMap.get(PathWsSecurityConstants.WS_CALL_SERVICE_NAME)).openConnection();
		connection.setRequestMethod(method);
		OAuthClientRegistration oAuthClientRegistration =
				(OAuthClientRegistration)webServiceMap.get(PathWsSecurityConstants.WS_CALL_OAUTH_CLIENT_REGISTRATION);
		// Without a registration in the map no Authorization header is sent, and the protected
		// services refuse the call.
		if(oAuthClientRegistration != null){
			connection.setRequestProperty("Authorization", OAuthClientUtils.createAuthorizationHeader(
					PathWsSecurityUtil.returnClientAccessToken(baseUrl, oAuthClientRegistration)));
		}
		Boolean oneTimeToken = (Boolean)webServiceMap.get(PathWsSecurityConstants.WS_CALL_ONE_TIME_TOKEN);
		// Sends "true" or "false". A missing key sends no header.
		if(oneTimeToken != null){
			connection.setRequestProperty(PathWsSecurityConstants.ONE_TIME_TOKEN, String.valueOf(oneTimeToken));
		}
		return connection;
	}

	/**
	 * Shared with the SOAP handler. Call it after the last header, since it connects.
	 */
	static void writeBody(HttpURLConnection connection, byte[] body) throws Exception{
		connection.setDoOutput(true);
		try(OutputStream out = connection.getOutputStream()){
			out.write(body);
		}
	}
}
