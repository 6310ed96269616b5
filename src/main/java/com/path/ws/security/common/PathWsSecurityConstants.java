package com.path.ws.security.common;

/**
 * Constants class for all constants used to implement OAuth2 security.
 *
 */
public class PathWsSecurityConstants {
	//encryption key (16, 24 or 32 characters), the same for the clients, the server and the password tool:
	//set it with -Dws.security.aesKey=...; the built-in default is for tries only
	public static final String AES_key = System.getProperty("ws.security.aesKey", "CHANGE_ME_KEY_16");
	
	//constants
	public static final String TOKEN_LIFE_TIME = "TOKEN_LIFE_TIME";// key
	/**
	 * Applies when neither the client's properties nor the registration supply a lifetime.
	 */
	public static final Long TOKEN_LIFE_TIME_DEFAULT = 60L; // Default TOKEN_LIFE_TIME in Seconds. currently defaulted to 1 minute
	/**
	 * Request header name. When present, its value overrides the filter's or interceptor's
	 * oneTimeToken setting.
	 */
	public static final String ONE_TIME_TOKEN = "OneTimeToken";
	//constants used to read client properties
	public static final String SECURITY_PROPERTY_UTIL = "PathWebServices.properties";
	public static final String SECURITY_PROPERTY_UTIL_ENCRYPTED_KEY = "ws.security.encryptedPropFile";
	/**
	 * Example: "ws.client.App1.tokenLifeTime" gives app "App1" and property "tokenLifeTime".
	 */
	public static final String SECURITY_PROPERTY_UTIL_PATTERN = "ws.client\\.(.*)\\.(.*)"; //ws.client.SpringSchedulderClient.clientName
	public static final String SECURITY_PROPERTY_UTIL_PWD_PATTERN = "ws.client.{0}.clientPassword";
	/**
	 * This must equal "." plus SECURITY_PROPERTY_UTIL_CLIENTPASSWORD, so the encryption tool and
	 * the loader agree on which values are passwords.
	 */
	public static final String SECURITY_PROPERTY_UTIL_PWD_SUFFIX = ".clientPassword";
	public static final String SECURITY_PROPERTY_UTIL_CLIENTPASSWORD = "clientPassword";
	public static final String SECURITY_PROPERTY_UTIL_CLIENTNAME = "clientName";
	public static final String SECURITY_PROPERTY_UTIL_TOKENLIFETIME = "tokenLifeTime";
	//keys of the map of call settings of callRsServiceWithoutInterface and callWsServiceWithoutInterface
	public static final String WS_CALL_BASE_URL = "baseUrl";
	public static final String WS_CALL_SERVICE_NAME = "serviceName";
	public static final String WS_CALL_OAUTH_CLIENT_REGISTRATION = "oAuthClientRegistration";
	public static final String WS_CALL_ONE_TIME_TOKEN = "oneTimeToken";
	public static final String WS_CALL_METHOD = "method"; //REST only, GET when absent
	public static final String WS_CALL_ACCEPT_TYPE = "acceptType"; //REST only
	public static final String WS_CALL_CONTENT_TYPE = "contentType"; //REST only
	public static final String WS_CALL_BODY = "body"; //REST only
	public static final String WS_CALL_NAMESPACE = "namespace"; //SOAP only
	public static final String WS_CALL_OPERATION = "operation"; //SOAP only
	public static final String WS_CALL_PARAMETERS = "parameters"; //SOAP only, Map<String, String>
}
