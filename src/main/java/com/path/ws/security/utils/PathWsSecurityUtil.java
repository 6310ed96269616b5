package com.path.ws.security.utils;

import com.path.lib.common.util.PathPropertyUtil;
import com.path.lib.common.util.SecurityUtils;
import com.path.lib.common.util.StringUtil;
import com.path.lib.log.Log;
import com.path.ws.security.common.OAuthClientRegistration;
import com.path.ws.security.common.PathOAuthUtils;
import com.path.ws.security.common.PathRestHttpUrlConnectionHandler;
import com.path.ws.security.common.PathSoapHttpUrlConnectionHandler;
import com.path.ws.security.common.PathWsClientCredentials;
import com.path.ws.security.common.PathWsSecurityConstants;
import com.path.ws.security.manager.OAuthRegistrationService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.ws.rs.core.MultivaluedMap;

import org.apache.cxf.common.util.Base64UrlUtility;
import org.apache.cxf.endpoint.Client;
import org.apache.cxf.frontend.ClientProxy;
import org.apache.cxf.jaxrs.client.JAXRSClientFactory;
import org.apache.cxf.jaxrs.client.JAXRSClientFactoryBean;
import org.apache.cxf.jaxrs.client.WebClient;
import org.apache.cxf.jaxws.JaxWsProxyFactoryBean;
import org.apache.cxf.message.Message;
import org.apache.cxf.rs.security.oauth2.client.Consumer;
import org.apache.cxf.rs.security.oauth2.client.OAuthClientUtils;
import org.apache.cxf.rs.security.oauth2.common.ClientAccessToken;
import org.apache.cxf.rs.security.oauth2.grants.clientcred.ClientCredentialsGrant;
import org.codehaus.jackson.jaxrs.JacksonJaxbJsonProvider;

/**
 * Common functions to get security token from OAuth server and plug that token
 * to secure Service.
 * 
 * 
 */
public final class PathWsSecurityUtil
{

	/**
	 * Log instance to log debug and error messages.
	 */
	private static final Log	log								= Log.getInstance();
	
	/**
	 * This method returns OAuthClientRegistration object having properties of
	 * secure service's client access id and password.
	 * 
	 * @param baseUrl
	 * @CONTRACT
	 * @param pathWsClientCredentials
	 *            refers to object of PathWsClientCredentials, which contains
	 *            the client application name and password used to register
	 *            the application at the OAuth server.
	 * 
	 * @return OAuthClientRegistration, returns an object after setting
	 *         properties of access id and password generated from OAuth server.
	 * 
	 * @throws Exception
	 */
	public static OAuthClientRegistration registerClientApplication(
			String baseUrl, PathWsClientCredentials pathWsClientCredentials)
			throws Exception
	{
		
		OAuthClientRegistration oAuthClientRegistration = null;
		OAuthClientRegistration oAuthClientRegistrationNew = null;
		// Null is returned when the base URL or client name is empty, when credentials are null,
		// or when no password can be found for the client; callers treat null as "not registered".
		if (StringUtil.isNotEmpty(baseUrl) && pathWsClientCredentials != null
				&& StringUtil.isNotEmpty(pathWsClientCredentials.getClientName()))
		{
		 
			oAuthClientRegistration = returnOAuthClientRegistration(pathWsClientCredentials);

			if (oAuthClientRegistration != null){
			List<Object> providers = new ArrayList<Object>();
			providers.add(new JacksonJaxbJsonProvider());
			
			OAuthRegistrationService oAuthRegistrationService = JAXRSClientFactory
					.create(baseUrl + "/oauthRegistration",
							OAuthRegistrationService.class, providers);
			
			// If the registration service answers with no body, the setId call below throws rather
			// than returning null, and the exception reaches the caller.
			oAuthClientRegistrationNew = oAuthRegistrationService
					.registerClient(oAuthClientRegistration);
			
			// The server returns id and secret Base64url-encoded over AES ciphertext, so each is
			// decoded first and then decrypted; reversing the two steps would hand decryptAES raw
			// Base64 text.
			oAuthClientRegistrationNew.setId(SecurityUtils.decryptAES(
					PathWsSecurityConstants.AES_key,
					new String(Base64UrlUtility
							.decode(oAuthClientRegistrationNew.getId()))));
			oAuthClientRegistrationNew.setSecret(SecurityUtils
					.decryptAES(PathWsSecurityConstants.AES_key, new String(Base64UrlUtility
							.decode(oAuthClientRegistrationNew.getSecret()))));
			}
		}
		return oAuthClientRegistrationNew;
	}

	/**
	 * This method returns OAuthClientRegistration bean object to register an application to 
	 * the OAuth server. 
	 * @param pathWsClientCredentials
	 * @return
	 * @throws Exception
	 */
	private static OAuthClientRegistration returnOAuthClientRegistration(PathWsClientCredentials pathWsClientCredentials)throws Exception{
		// Returns null only for null credentials or when no password is found; otherwise the bean
		// always carries an encrypted name and password.
		OAuthClientRegistration oAuthClientRegistration =null;
		Map<String, PathWsClientCredentials> pathWsClientMap = null;
		
		
		if(pathWsClientCredentials != null){
			oAuthClientRegistration = new OAuthClientRegistration();
			// The application name is sent encrypted with the same key used to decrypt the id and
			// secret in the reply, so both sides of the exchange must keep that key in step.
			oAuthClientRegistration.setApplicationName(SecurityUtils
					.encryptAES(PathWsSecurityConstants.AES_key, pathWsClientCredentials.getClientName()));
			// Token lifetime is copied as given, with no range check here.
			oAuthClientRegistration.setTokenLifeTime(pathWsClientCredentials.getTokenLifeTime());
						
			if(pathWsClientCredentials != null && StringUtil.isNotEmpty(pathWsClientCredentials.getClientPassword())){
				oAuthClientRegistration.setApplicationPwd(SecurityUtils
						.encryptAES(PathWsSecurityConstants.AES_key, pathWsClientCredentials.getClientPassword()));
			}
			else{
				pathWsClientMap = PathOAuthUtils.returnPathWsClientMap();

				// With no password on the credentials, the password is looked up by client name in
				// the shared client map; a missing entry or an empty password there makes the
				// whole registration return null.
				if((pathWsClientMap.get(pathWsClientCredentials.getClientName()) != null) 
						&& (StringUtil.isNotEmpty(pathWsClientMap.get(pathWsClientCredentials.getClientName()).getClientPassword()))){
					
					String encryptedPropFileStr = PathPropertyUtil.returnPathPropertyFromFile(
							PathWsSecurityConstants.SECURITY_PROPERTY_UTIL,
							PathWsSecurityConstants.SECURITY_PROPERTY_UTIL_ENCRYPTED_KEY);
					
					// Boolean.valueOf gives false for a missing or unrecognised property, so
					// passwords from the map are encrypted here unless the property is exactly
					// "true" (case ignored).
					boolean encrypedPropFile = Boolean.valueOf(encryptedPropFileStr);
					
					if(encrypedPropFile)
					{
						// When the property file is marked encrypted, the map already holds the
						// encrypted password, and encrypting it again would send a value the
						// server cannot match.
						oAuthClientRegistration.setApplicationPwd(pathWsClientMap.get(pathWsClientCredentials.getClientName()).getClientPassword());
					}
					else
					{
						oAuthClientRegistration.setApplicationPwd(SecurityUtils
								.encryptAES(PathWsSecurityConstants.AES_key,pathWsClientMap.get(pathWsClientCredentials.getClientName()).getClientPassword()));
					}
				}
				else
				{
					return null;
				}
			}
		}
		return oAuthClientRegistration;
	}


	/**
	 * This method returns ClientAccessToken object. Before returning
	 * ClientAccessToken object it sets the URL, which is used to get token from
	 * OAuthToken web service. Also it sets application access id and password
	 * to the consumer.
	 * 
	 * @param baseUrl
	 * @CONTRACT
	 * @param oAuthClientRegistration
	 *            refers to object of OAuthClientRegistration, which contains
	 *            properties used to make http call to OAuth & Secure service
	 *            server.
	 * @return ClientAccessToken, which is used to plug into Authorization
	 *         header.
	 * @throws Exception
	 */
	public static ClientAccessToken returnClientAccessToken(String baseUrl,
			OAuthClientRegistration oAuthClientRegistration) throws Exception
	{
		ClientAccessToken clientAccessToken = null;
		if(oAuthClientRegistration != null)
		{
			JAXRSClientFactoryBean bean = new JAXRSClientFactoryBean();
			// The token endpoint is always baseUrl plus "/oauthToken/token", so baseUrl must not
			// end with a slash or the path gets a double slash.
			bean.setAddress(baseUrl + "/oauthToken/token");
	
			WebClient accessTokenWebClient = bean.createWebClient();
	
			// The decrypted id and secret act as the OAuth client id and secret for a
			// client-credentials grant; a new token is requested on every call, with no caching.
			Consumer consumer = new Consumer(oAuthClientRegistration.getId(),
					oAuthClientRegistration.getSecret());
			clientAccessToken = OAuthClientUtils.getAccessToken(
					accessTokenWebClient, consumer,
					new ClientCredentialsGrant());
	
		}
		return clientAccessToken;
	}

	/**
	 * This method returns the SOAP(WS) Interface object. In case of SOAP(WS),
	 * the web service interface object remains same throughout SOAP call, even
	 * though the access token gets changed. Because of this, access token which
	 * is generated using the credentials gets replaced by the new access token
	 * for every SOAP call, that will enable us to make SOAP(WS) call without
	 * interruption in the application.
	 * 
	 * @param baseUrl
	 * @CONTRACT
	 * @param WsInterfaceObject
	 * @CONTRACT
	 * @param oAuthClientRegistration
	 *            refers to object of OAuthClientRegistration, which contains
	 *            properties used to make http call to OAuth & Secure service
	 *            server.
	 * @return Web Service Interface object.
	 * @throws Exception
	 */
	public static <T> T refreshWsAccessToken(String baseUrl, T WsInterfaceObject,
			OAuthClientRegistration oAuthClientRegistration) throws Exception
	{
		return refreshWsAccessTokenCommon(baseUrl, WsInterfaceObject,oAuthClientRegistration, null);
	}

	/**
	 * This method returns the SOAP(WS) Interface object. In case of SOAP(WS),
	 * the web service interface object remains same throughout SOAP call, even
	 * though the access token gets changed. Because of this, access token which
	 * is generated using the credentials gets replaced by the new access token
	 * for every SOAP call, that will enable us to make SOAP(WS) call without
	 * interruption in the application.
	 * 
	 * @param baseUrl
	 * @CONTRACT
	 * @param WsInterfaceObject
	 * @CONTRACT
	 * @param oAuthClientRegistration
	 *            refers to object of OAuthClientRegistration, which contains
	 *            properties used to make http call to OAuth & Secure service
	 *            server.
	 * @param oneTimeToken
	 *            a boolean value which is sent in the OneTimeToken header,
	 *            telling whether the access token is a one-time token.
	 * @return Web Service Interface object.
	 * @throws Exception
	 */
	public static <T> T refreshWsAccessToken(String baseUrl, T WsInterfaceObject,
			OAuthClientRegistration oAuthClientRegistration, boolean oneTimeToken)
			throws Exception
	{
		return refreshWsAccessTokenCommon(baseUrl, WsInterfaceObject,oAuthClientRegistration, oneTimeToken);
	}

	
	/**
	 * The SOAP client keeps one request context for its lifetime, so the new Authorization header
	 * is written into the existing header map in place; each call replaces the previous token.
	 */
	public static <T> T refreshWsAccessTokenCommon(String baseUrl, T WsInterfaceObject,
			OAuthClientRegistration oAuthClientRegistration, Boolean oneTimeToken)
			throws Exception
	{
	
		// Start: returnClientAccessToken
		ClientAccessToken clientAccessToken = returnClientAccessToken(baseUrl,oAuthClientRegistration);
		// When no token is obtained, the object is returned unchanged and still carries its
		// previous token.
		if (clientAccessToken != null)
		{
			// The object must be a CXF proxy; ClientProxy.getClient fails on any other object.
			Client client = ClientProxy.getClient(WsInterfaceObject);
			// Start: Authorization Header
			@SuppressWarnings("unchecked")
			Map<String, List<String>> authParams = (Map<String, List<String>>) client
					.getRequestContext().get(Message.PROTOCOL_HEADERS);

			// The header map must already be in the request context, as put there by
			// createSecureWsServiceCommon; a proxy built any other way may hold no map and make
			// this line throw a NullPointerException.
			authParams
					.put("Authorization", Arrays.asList(OAuthClientUtils
							.createAuthorizationHeader(clientAccessToken)));

			// A null flag leaves any OneTimeToken header from an earlier call in place rather than
			// clearing it.
			if (oneTimeToken != null)
			{
				authParams
						.put(PathWsSecurityConstants.ONE_TIME_TOKEN, Arrays.asList(String.valueOf(oneTimeToken)));
			}
			// End: Authorization Header
		}	
		return WsInterfaceObject;
	}

	/**
	 * This method returns the RESTful(RS) service object. In case of RESTful,
	 * the service object remains same throughout RESTful service call, even
	 * though the access token gets changed. Because of this, access token which
	 * is generated using the credentials gets replaced by the new access token
	 * for every RESTful service call, that will enable us to make RESTful
	 * service call without interruption in the application.
	 * 
	 * @param baseUrl
	 * @CONTRACT
	 * @param RsClientObject
	 * @CONTRACT
	 * @param oAuthClientRegistration
	 *            refers to object of OAuthClientRegistration, which contains
	 *            properties used to make http call to OAuth & Secure service
	 *            server.
	 * @return Restful(RS) Service object.
	 * @throws Exception
	 */
	public static <T> T refreshRsAccessToken(String baseUrl, T RsClientObject,
			OAuthClientRegistration oAuthClientRegistration) throws Exception
	{
		
		return refreshRsAccessTokenCommon(baseUrl, RsClientObject,oAuthClientRegistration, null);
	}

	/**
	 * This method returns the RESTful(RS) service object. In case of RESTful,
	 * the service object remains same throughout RESTful service call, even
	 * though the access token gets changed. Because of this, access token which
	 * is generated using the credentials gets replaced by the new access token
	 * for every RESTful service call, that will enable us to make RESTful
	 * service call without interruption in the application.
	 * 
	 * @param baseUrl
	 * @CONTRACT
	 * @param RsClientObject
	 * @CONTRACT
	 * @param oAuthClientRegistration
	 *            refers to object of OAuthClientRegistration, which contains
	 *            properties used to make http call to OAuth & Secure service
	 *            server.
	 * @param oneTimeToken
	 *            a boolean value which is sent in the OneTimeToken header,
	 *            telling whether the access token is a one-time token.
	 * @return Restful(RS) Service object.
	 * @throws Exception
	 */
	public static <T> T refreshRsAccessToken(String baseUrl, T RsClientObject,
			OAuthClientRegistration oAuthClientRegistration, boolean oneTimeToken)
			throws Exception
	{
		return refreshRsAccessTokenCommon(baseUrl, RsClientObject,oAuthClientRegistration, oneTimeToken);
	}

	/**
	 * Headers are read, changed and written back as a whole so the old Authorization value is
	 * replaced rather than added to, which would send two tokens.
	 */
	public static <T> T refreshRsAccessTokenCommon(String baseUrl, T RsClientObject,
			OAuthClientRegistration oAuthClientRegistration, Boolean oneTimeToken)
			throws Exception
	{
		// Start: returnClientAccessToken
		ClientAccessToken clientAccessToken = returnClientAccessToken(baseUrl,oAuthClientRegistration);
		if (clientAccessToken != null)
		{
			org.apache.cxf.jaxrs.client.Client client = WebClient.client(RsClientObject);

			MultivaluedMap<String, String> headers = client.getHeaders();
			// Removing first ensures the key holds only the new token whatever the map does on
			// put.
			headers.remove("Authorization");
			headers.put("Authorization", Arrays.asList(OAuthClientUtils
					.createAuthorizationHeader(clientAccessToken)));

			// A null flag keeps any earlier OneTimeToken value, matching the SOAP variant.
			if (oneTimeToken != null)
			{
				headers.remove(PathWsSecurityConstants.ONE_TIME_TOKEN);
				headers.put(PathWsSecurityConstants.ONE_TIME_TOKEN,
						Arrays.asList(String.valueOf(oneTimeToken)));
			}
			client.headers(headers);
			
		}
		return RsClientObject;
	}

	/**
	 * This method creates a Secure RESTful service proxy. The RESTful service
	 * call is secured with an OAuth2 access token obtained from the OAuth
	 * service. This method is used when, instead of a PathWsClientCredentials
	 * bean object, the OAuthClientRegistration bean object of an already
	 * registered client application is available.
	 * 
	 * @param baseUrl
	 * @CONTRACT
	 * @param serviceName
	 * @CONTRACT
	 * @param RSServiceObject
	 * @CONTRACT
	 * @param providers
	 * @CONTRACT
	 * @param oAuthClientRegistration
	 *            refers to object of OAuthClientRegistration, which contains
	 *            properties used to make http call to OAuth & Secure service
	 *            server.
	 * @return RESTful service object.
	 */
	public static <T> T createSecureRsService(String baseUrl, String serviceName,
			Class<T> RSServiceObject, List<?> providers,
			OAuthClientRegistration oAuthClientRegistration)
	{
		return createSecureRsServiceCommon(baseUrl, serviceName,RSServiceObject, providers,oAuthClientRegistration, null,null, null);
	}

	/**
	 * This method creates a Secure RESTful service proxy. The RESTful service
	 * call is secured with an OAuth2 access token obtained from the OAuth
	 * service. This method is used when, instead of a PathWsClientCredentials
	 * bean object, the OAuthClientRegistration bean object of an already
	 * registered client application is available.
	 * 
	 * @param baseUrl
	 * @CONTRACT
	 * @param serviceName
	 * @CONTRACT
	 * @param RSServiceObject
	 * @CONTRACT
	 * @param providers
	 * @CONTRACT
	 * @param oAuthClientRegistration
	 *            refers to object of OAuthClientRegistration, which contains
	 *            properties used to make http call to OAuth & Secure service
	 *            server.
	 * @param oneTimeToken
	 *            a boolean value which is sent in the OneTimeToken header,
	 *            telling whether the access token is a one-time token.
	 * @return RESTful service object.
	 */
	public static <T> T createSecureRsService(String baseUrl, String serviceName,
			Class<T> RSServiceObject, List<?> providers,
			OAuthClientRegistration oAuthClientRegistration, boolean oneTimeToken)
	{
		return createSecureRsServiceCommon(baseUrl, serviceName,RSServiceObject, providers,oAuthClientRegistration, null,null, oneTimeToken);
	}

	/**
	 * This method creates a Secure RESTful service proxy. The RESTful service
	 * call is secured with an OAuth2 access token obtained from the OAuth
	 * service. This method is used when, instead of a PathWsClientCredentials
	 * bean object, the OAuthClientRegistration bean object of an already
	 * registered client application is available.
	 * 
	 * @param baseUrl
	 * @CONTRACT
	 * @param serviceName
	 * @CONTRACT
	 * @param RSServiceObject
	 * @CONTRACT
	 * @param providers
	 * @CONTRACT
	 * @param oAuthClientRegistration 
	 * refers to object of OAuthClientRegistration, which contains
	 *            properties used to make http call to OAuth & Secure service
	 *            server.
	 * @param acceptType
	 *            this is a header property which defines the Accept type from
	 *            the service.
	 * @param contentType
	 *            this defines the content type of the service.
	 * @return RESTful service object.
	 */
	public static <T> T createSecureRsService(String baseUrl, String serviceName,
			Class<T> RSServiceObject, List<?> providers,
			OAuthClientRegistration oAuthClientRegistration, String acceptType,
			String contentType)
	{
		return createSecureRsServiceCommon(baseUrl, serviceName,RSServiceObject, providers,oAuthClientRegistration, acceptType,contentType, null);
	}

	/**
	 * This method creates a Secure RESTful service proxy. The RESTful service
	 * call is secured with an OAuth2 access token obtained from the OAuth
	 * service. This method is used when, instead of a PathWsClientCredentials
	 * bean object, the OAuthClientRegistration bean object of an already
	 * registered client application is available.
	 * 
	 * @param baseUrl
	 * @CONTRACT
	 * @param serviceName
	 * @CONTRACT
	 * @param RSServiceObject
	 * @CONTRACT
	 * @param providers
	 * @CONTRACT
	 * @param oAuthClientRegistration
	 * refers to object of OAuthClientRegistration, which contains
	 *            properties used to make http call to OAuth & Secure service
	 *            server.
	 * @param acceptType
	 *            this is a header property which defines the Accept type from
	 *            the service.
	 * @param contentType
	 *            this defines the content type of the service.
	 * @param oneTimeToken
	 *            a boolean value which is sent in the OneTimeToken header,
	 *            telling whether the access token is a one-time token.
	 * @return RESTful service object.
	 */
	public static <T> T createSecureRsService(String baseUrl, String serviceName,
			Class<T> RSServiceObject, List<?> providers,
			OAuthClientRegistration oAuthClientRegistration, String acceptType,
			String contentType, boolean oneTimeToken)
	{
		return createSecureRsServiceCommon(baseUrl, serviceName,RSServiceObject, providers,oAuthClientRegistration, acceptType,contentType, oneTimeToken);
	}

	/**
	 * Private method, which is used by all or different instances of
	 * createSecureRsService methods.
	 * 
	 * @param baseUrl
	 * @param serviceName
	 * @param RSServiceObject
	 * @param providers
	 * @param oAuthClientRegistration
	 * @param acceptType
	 * @param contentType
	 * @param oneTimeToken
	 * @return
	 */
	private static <T> T createSecureRsServiceCommon(String baseUrl,
			String serviceName, Class<T> RSServiceObject, List<?> providers,
			OAuthClientRegistration oAuthClientRegistration, String acceptType,
			String contentType, Boolean oneTimeToken)
	{
		ClientAccessToken clientAccessToken = null;
		try
		{
			// Every failure path returns null instead of throwing: a missing registration, no
			// token, or any exception, which is only logged.
			if (oAuthClientRegistration == null)
			{
				return null;
			}
			clientAccessToken = returnClientAccessToken(baseUrl,oAuthClientRegistration);
			if (clientAccessToken == null)
			{
				return null;
			}
			

			// The service address is baseUrl, "/" and serviceName joined directly, so serviceName
			// should not start with a slash.
			T service = JAXRSClientFactory
					.create(baseUrl + "/" + serviceName,
							RSServiceObject, providers);
			

			// The token is fixed when the proxy is built; once it expires, refreshRsAccessToken
			// must be called to replace it.
			org.apache.cxf.jaxrs.client.Client client = WebClient.client(service);

			// Start: Authorization Header
			client.header(
					"Authorization",
					new Object[]
					{ OAuthClientUtils
							.createAuthorizationHeader(clientAccessToken) });

			// Accept and Content-Type are set only when non-empty, so otherwise the proxy keeps
			// CXF's defaults from the interface annotations.
			if (StringUtil.isNotEmpty(acceptType))
			{
				client.accept(acceptType);
			}
			if (StringUtil.isNotEmpty(contentType))
			{
				client.type(contentType);
			}
			if (oneTimeToken != null)
			{
				client.header(PathWsSecurityConstants.ONE_TIME_TOKEN, String.valueOf(oneTimeToken));
			}
			// End: Authorization Header

			return service;
		}
		catch (Exception e)
		{

			// Only the message is logged, not the stack trace, and the caller sees just a null
			// result.
			log.error("[PathWsSecurityUtil] createSecureRsService "
					+ e.getMessage());

		}
		return null;
	}

	
	/**
	 * Registers the client first, then builds the proxy; each call registers again with the OAuth
	 * server and fetches a fresh token.
	 */
	private static <T> T registerCreateSecureRsService(String baseUrl, String serviceName, 
			Class<T> RSServiceObject, List<?> providers,
			PathWsClientCredentials pathWsClientCredentials, String acceptType,
			String contentType, Boolean oneTimeToken)
	{
		OAuthClientRegistration oAuthClientRegistration = null;
		try
		{
			// Registration exceptions are caught here and become null, unlike
			// registerClientApplication, which throws them.
			oAuthClientRegistration = registerClientApplication(baseUrl,pathWsClientCredentials);
			if(oAuthClientRegistration == null){
				return null;
			}
			else{
				return createSecureRsServiceCommon(baseUrl, serviceName, RSServiceObject,
						providers, oAuthClientRegistration, acceptType ,contentType, oneTimeToken);
			}
		}
		catch (Exception e)
		{
			log.error("[PathWsSecurityUtil] createSecureRsService with clientRegistration " + e.getMessage());
		}
		return null;
	}
	/**
	 * This method creates a Secure RESTful service proxy. The RESTful service
	 * call is secured with an OAuth2 access token obtained from the OAuth
	 * service. This method does not need an OAuthClientRegistration bean
	 * object; it registers the client application using the
	 * PathWsClientCredentials bean of client name and password and uses the
	 * resulting registration to obtain the access token.
	 * 
	 * @param baseUrl
	 * @CONTRACT
	 * @param serviceName
	 * @CONTRACT
	 * @param RSServiceObject
	 * @CONTRACT
	 * @param providers
	 * @CONTRACT
	 * @param pathWsClientCredentials
	 * refers to object of PathWsClientCredentials, which contains
	 *            properties of client application name and password, to make 
	 *            http call to OAuth & Secure service server.
	 * @return
	 */
	public static <T> T createSecureRsService(String baseUrl,
			String serviceName, Class<T> RSServiceObject, List<?> providers,
			PathWsClientCredentials pathWsClientCredentials){
		
		return registerCreateSecureRsService(baseUrl, serviceName,RSServiceObject, providers,pathWsClientCredentials, null,null, null);
		
	}

	/**
	 * This method creates a Secure RESTful service proxy. The RESTful service
	 * call is secured with an OAuth2 access token obtained from the OAuth
	 * service. This method does not need an OAuthClientRegistration bean
	 * object; it registers the client application using the
	 * PathWsClientCredentials bean of client name and password and uses the
	 * resulting registration to obtain the access token.
	 * 
	 * @param baseUrl
	 * @CONTRACT
	 * @param serviceName
	 * @CONTRACT
	 * @param RSServiceObject
	 * @CONTRACT
	 * @param providers
	 * @CONTRACT
	 * @param pathWsClientCredentials
	 * refers to object of PathWsClientCredentials, which contains
	 *            properties of client application name and password, to make 
	 *            http call to OAuth & Secure service server.
	 * @param oneTimeToken
	 *            a boolean value which is sent in the OneTimeToken header,
	 *            telling whether the access token is a one-time token.
	 * @return
	 */
	public static <T> T createSecureRsService(String baseUrl,
			String serviceName, Class<T> RSServiceObject, List<?> providers,
			PathWsClientCredentials pathWsClientCredentials, boolean oneTimeToken){
		
		return registerCreateSecureRsService(baseUrl, serviceName,RSServiceObject, providers,pathWsClientCredentials, null,null, oneTimeToken);
		
	}

	/**
	 * This method creates a Secure RESTful service proxy. The RESTful service
	 * call is secured with an OAuth2 access token obtained from the OAuth
	 * service. This method does not need an OAuthClientRegistration bean
	 * object; it registers the client application using the
	 * PathWsClientCredentials bean of client name and password and uses the
	 * resulting registration to obtain the access token.
	 * 
	 * @param baseUrl
	 * @CONTRACT
	 * @param serviceName
	 * @CONTRACT
	 * @param RSServiceObject
	 * @CONTRACT
	 * @param providers
	 * @CONTRACT
	 * @param pathWsClientCredentials
	 * refers to object of PathWsClientCredentials, which contains
	 *            properties of client application name and password, to make 
	 *            http call to OAuth & Secure service server.
	 * @param acceptType
	 *            this is a header property which defines the Accept type from
	 *            the service.
	 * @param contentType
	 *            this defines the content type of the service.
	 * @return
	 */
	public static <T> T createSecureRsService(String baseUrl, String serviceName,
			Class<T> RSServiceObject, List<?> providers,
			PathWsClientCredentials pathWsClientCredentials, String acceptType,
			String contentType){
		
		return registerCreateSecureRsService(baseUrl, serviceName,RSServiceObject, providers,pathWsClientCredentials, acceptType,contentType, null);
		
	}

	/**
	 * This method creates a Secure RESTful service proxy. The RESTful service
	 * call is secured with an OAuth2 access token obtained from the OAuth
	 * service. This method does not need an OAuthClientRegistration bean
	 * object; it registers the client application using the
	 * PathWsClientCredentials bean of client name and password and uses the
	 * resulting registration to obtain the access token.
	 * 
	 * @param baseUrl
	 * @CONTRACT
	 * @param serviceName
	 * @CONTRACT
	 * @param RSServiceObject
	 * @CONTRACT
	 * @param providers
	 * @CONTRACT
	 * @param pathWsClientCredentials
	 * refers to object of PathWsClientCredentials, which contains
	 *            properties of client application name and password, to make 
	 *            http call to OAuth & Secure service server.
	 * @param acceptType
	 *            this is a header property which defines the Accept type from
	 *            the service.
	 * @param contentType
	 *            this defines the content type of the service.
	 * @param oneTimeToken
	 *            a boolean value which is sent in the OneTimeToken header,
	 *            telling whether the access token is a one-time token.
	 * @return
	 */
	public static <T> T createSecureRsService(String baseUrl,
			String serviceName, Class<T> RSServiceObject, List<?> providers,
			PathWsClientCredentials pathWsClientCredentials, String acceptType,
			String contentType, boolean oneTimeToken){
		
		return registerCreateSecureRsService(baseUrl, serviceName,RSServiceObject, providers,pathWsClientCredentials, acceptType,contentType, oneTimeToken);
		
	}
	
	/**
	 * This method creates a Secure SOAP(WS) service proxy. The SOAP(WS)
	 * service call is secured with an OAuth2 access token obtained from the
	 * OAuth service. This method is used when, instead of a
	 * PathWsClientCredentials bean object, the OAuthClientRegistration bean
	 * object of an already registered client application is available.
	 * 
	 * @param baseUrl
	 * @CONTRACT
	 * @param serviceName
	 * @CONTRACT
	 * @param WsInterfaceObject
	 * @CONTRACT
	 * @param oAuthClientRegistration
	 *            refers to object of OAuthClientRegistration, which contains
	 *            properties used to make http call to OAuth & Secure service
	 *            server.
	 * @return Web Service Interface object.
	 */
	public static <T> T createSecureWsService(String baseUrl, String serviceName,
			Class<T> WsInterfaceObject, OAuthClientRegistration oAuthClientRegistration)
	{
		return createSecureWsServiceCommon(baseUrl, serviceName,WsInterfaceObject, oAuthClientRegistration, null);
	}

	/**
	 * This method creates a Secure SOAP(WS) service proxy. The SOAP(WS)
	 * service call is secured with an OAuth2 access token obtained from the
	 * OAuth service. This method is used when, instead of a
	 * PathWsClientCredentials bean object, the OAuthClientRegistration bean
	 * object of an already registered client application is available.
	 * 
	 * @param baseUrl
	 * @CONTRACT
	 * @param serviceName
	 * @CONTRACT
	 * @param WsInterfaceObject
	 * @CONTRACT
	 * @param oAuthClientRegistration
	 *            refers to object of OAuthClientRegistration, which contains
	 *            properties used to make http call to OAuth & Secure service
	 *            server.
	 * @param oneTimeToken
	 *            a boolean value which is sent in the OneTimeToken header,
	 *            telling whether the access token is a one-time token.
	 * @return Web Service Interface object.
	 */
	public static <T> T createSecureWsService(String baseUrl, String serviceName,
			Class<T> WsInterfaceObject,
			OAuthClientRegistration oAuthClientRegistration, boolean oneTimeToken)
	{
		return createSecureWsServiceCommon(baseUrl, serviceName,WsInterfaceObject, oAuthClientRegistration,oneTimeToken);
	}

	/**
	 * Common method, which is used by all or different instances of
	 * createSecureWsService methods.
	 * 
	 * @param baseUrl
	 * @param serviceName
	 * @param wsInterfaceObject
	 * @param oAuthClientRegistration
	 * @param oneTimeToken
	 * @return
	 */
	public static <T> T createSecureWsServiceCommon(String baseUrl,
			String serviceName, Class<T> wsInterfaceObject,
			OAuthClientRegistration oAuthClientRegistration, Boolean oneTimeToken)
	{
		ClientAccessToken clientAccessToken = null;
		try
		{
			if (oAuthClientRegistration == null)
			{
				return null;
			}
			clientAccessToken = returnClientAccessToken(baseUrl,oAuthClientRegistration);
			if (clientAccessToken == null)
			{
				return null;
			}

			// JaxWsProxyFactoryBean builds a SOAP proxy for the given interface at baseUrl, "/"
			// and serviceName.
			JaxWsProxyFactoryBean factory = new JaxWsProxyFactoryBean();
			factory.setServiceClass(wsInterfaceObject);
			factory.setAddress(baseUrl + "/" + serviceName);
			T wsServiceObject = (T) factory.create();

			Client client = ClientProxy.getClient(wsServiceObject);

			// A new mutable HashMap is installed so refreshWsAccessTokenCommon can later replace
			// the token in this same map; an immutable map there would make refresh fail.
			Map<String, List<String>> authHeaders = new HashMap<String, List<String>>();
			authHeaders
					.put("Authorization", Arrays.asList(OAuthClientUtils
							.createAuthorizationHeader(clientAccessToken)));
			if (oneTimeToken != null)
			{
				authHeaders.put(PathWsSecurityConstants.ONE_TIME_TOKEN,
						Arrays.asList(String.valueOf(oneTimeToken)));
			}

			Map<String, Object> requestContext = client.getRequestContext();
			// This replaces any protocol headers already in the request context, so only
			// Authorization and, when given, OneTimeToken are sent.
			requestContext.put(Message.PROTOCOL_HEADERS, authHeaders);

			return wsServiceObject;
		}
		catch (Exception e)
		{
			log.error("[PathWsSecurityUtil] createSecureWsService "
					+ e.getMessage());
		}
		return null;
	}

	/**
	 * Same flow as the REST variant: register, then build the SOAP proxy, with failures logged and
	 * turned into null.
	 */
	private static <T> T registerCreateSecureWsServiceCommon(String baseUrl, 
			String serviceName, Class<T> WsInterfaceObject, PathWsClientCredentials pathWsClientCredentials, Boolean oneTimeToken){
		
		OAuthClientRegistration oAuthClientRegistration = null;
		try
		{
			oAuthClientRegistration = registerClientApplication(baseUrl,pathWsClientCredentials);
			if(oAuthClientRegistration == null){
				return null;
			}
			else{
				return createSecureWsServiceCommon(baseUrl, serviceName,
						WsInterfaceObject, oAuthClientRegistration, oneTimeToken);
			}
		}
		catch (Exception e)
		{
			log.error("[PathWsSecurityUtil] createSecureWsService with clientRegistration " + e.getMessage());
		}
		return null;
	}
	
	/**
	 * This method creates a Secure SOAP(WS) service proxy. The SOAP(WS)
	 * service call is secured with an OAuth2 access token obtained from the
	 * OAuth service. This method does not need an OAuthClientRegistration
	 * bean object; it registers the client application using the
	 * PathWsClientCredentials bean of client name and password and uses the
	 * resulting registration to obtain the access token.
	 * 
	 * @param baseUrl
	 * @CONTRACT
	 * @param serviceName
	 * @CONTRACT
	 * @param WsInterfaceObject
	 * @CONTRACT
	 * @param pathWsClientCredentials
	 * refers to object of PathWsClientCredentials, which contains
	 *            properties of client application name and password, to make 
	 *            http call to OAuth & Secure service server.
	 * @return
	 */
	public static <T> T createSecureWsService(String baseUrl,
			String serviceName, Class<T> WsInterfaceObject,
			PathWsClientCredentials pathWsClientCredentials){
		
		return registerCreateSecureWsServiceCommon(baseUrl, serviceName, WsInterfaceObject, pathWsClientCredentials, null);
	}

	/**
	 * This method creates a Secure SOAP(WS) service proxy. The SOAP(WS)
	 * service call is secured with an OAuth2 access token obtained from the
	 * OAuth service. This method does not need an OAuthClientRegistration
	 * bean object; it registers the client application using the
	 * PathWsClientCredentials bean of client name and password and uses the
	 * resulting registration to obtain the access token.
	 * 
	 * @param baseUrl
	 * @CONTRACT
	 * @param serviceName
	 * @CONTRACT
	 * @param WsInterfaceObject
	 * @CONTRACT
	 * @param pathWsClientCredentials
	 * refers to object of PathWsClientCredentials, which contains
	 *            properties of client application name and password, to make 
	 *            http call to OAuth & Secure service server.
	 * @param oneTimeToken
	 *            a boolean value which is sent in the OneTimeToken header,
	 *            telling whether the access token is a one-time token.
	 * @return
	 */

	public static <T> T createSecureWsService(String baseUrl,
			String serviceName, Class<T> WsInterfaceObject,
			PathWsClientCredentials pathWsClientCredentials, boolean oneTimeToken){
		
			return registerCreateSecureWsServiceCommon(baseUrl, serviceName, WsInterfaceObject,
					pathWsClientCredentials, oneTimeToken);
		
	}

	/**
	 * This method is used to initiate a RESTful service call without any
	 * dependency of Service interface.
	 * 
	 * @param webServiceMap
	 * @return
	 */
	public static String callRsServiceWithoutInterface(
			Map<String, Object> webServiceMap)
	{

		// A new handler is created per call; the result is whatever executeRestCall returns for
		// the map of call settings.
		PathRestHttpUrlConnectionHandler pathRestHttpUrlConnectionHandler = new PathRestHttpUrlConnectionHandler();
		// Execute the service call
		return pathRestHttpUrlConnectionHandler
				.executeRestCall(webServiceMap);
	}

	/**
	 * This method is used to initiate a SOAP(Web Service) call without any
	 * dependency of Service interface.
	 * 
	 * @param webServiceMap
	 * @return
	 */
	public static Map<String, String> callWsServiceWithoutInterface(
			Map<String, Object> webServiceMap)
	{
		// A new handler is created per call, and the map it returns is passed back unchanged.
		PathSoapHttpUrlConnectionHandler pathSoapHttpUrlConnectionHandler = new PathSoapHttpUrlConnectionHandler();
		return pathSoapHttpUrlConnectionHandler
				.executeSoapCall(webServiceMap);
	}
	
	

}
