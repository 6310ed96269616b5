/*
 * Runs a full round trip in one JVM. publish puts up the token, registration and protected
 * Greeting endpoints over one shared OAuthManagerServiceImpl. main then registers SampleClient,
 * calls through secure REST and SOAP proxies, shows a one-time token refused on reuse and accepted
 * after a refresh, calls both services through a map without the interface, and tries a wrong
 * password. Each result is printed, and the encryption test looks for some of these lines, so
 * their text matters. The servers are destroyed in finally, even when a step throws.
 */
package com.path.ws.security.example;

import com.path.lib.common.util.PathPropertyUtil;
import com.path.ws.security.common.OAuthClientRegistration;
import com.path.ws.security.common.PathWsClientCredentials;
import com.path.ws.security.common.PathWsSecurityConstants;
import com.path.ws.security.filter.PathOAuthRequestFilter;
import com.path.ws.security.filter.PathOAuthRequestInterceptor;
import com.path.ws.security.manager.impl.OAuthManagerServiceImpl;
import com.path.ws.security.manager.impl.OAuthRegistrationServiceImpl;
import com.path.ws.security.utils.PathWsSecurityUtil;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.apache.cxf.BusFactory;
import org.apache.cxf.endpoint.Server;
import org.apache.cxf.jaxrs.JAXRSServerFactoryBean;
import org.apache.cxf.jaxws.JaxWsServerFactoryBean;
import org.apache.cxf.rs.security.oauth2.grants.clientcred.ClientCredentialsGrantHandler;
import org.apache.cxf.rs.security.oauth2.provider.OAuthJSONProvider;
import org.apache.cxf.rs.security.oauth2.services.AccessTokenService;
import org.codehaus.jackson.jaxrs.JacksonJaxbJsonProvider;

/**
 * Example: does the host's part (publishes on localhost the token service, the registration
 * service, and the Greeting service as protected REST and SOAP), then uses the client side of
 * PathWsSecurityUtil against it, printing each result.
 */
public class PathWsSecurityExample {

	/**
	 * Must name a client configured in PathWebServices.properties, since registration takes its
	 * password from there; the tests reuse all three of these names.
	 */
	public static final String APPLICATION = "SampleClient";
	public static final String REST_SERVICE = "greetingRs";
	public static final String SOAP_SERVICE = "greetingWs";

	public static void main(String[] args) throws Exception {
		// A free loopback port keeps separate runs, such as the ones the tests start, from
		// clashing on a fixed port.
		String baseUrl = "http://localhost:" + freePort() + "/services";
		List<Server> servers = publish(baseUrl, new OAuthManagerServiceImpl());
		try {
			//the password is taken from PathWebServices.properties
			OAuthClientRegistration registration = PathWsSecurityUtil.registerClientApplication(baseUrl,
					new PathWsClientCredentials(APPLICATION));
			System.out.println("registered " + APPLICATION + ": client id " + registration.getId());

			// The last argument, true, asks for one-time tokens: the first hello succeeds and the
			// second is expected to be refused, which attempt turns into a printed line instead of
			// an exception that would end main.
			final Greeting rs = PathWsSecurityUtil.createSecureRsService(baseUrl, REST_SERVICE, Greeting.class,
					Collections.emptyList(), registration, true);
			System.out.println("REST answer: " + rs.hello("Ana"));
			System.out.println("REST one-time token, second use: " + attempt(() -> rs.hello("Ana")));
			// The refresh gets a new token for the same proxy, so the next call is answered again.
			PathWsSecurityUtil.refreshRsAccessToken(baseUrl, rs, registration);
			System.out.println("REST after refresh: " + rs.hello("Ana"));

			final Greeting ws = PathWsSecurityUtil.createSecureWsService(baseUrl, SOAP_SERVICE, Greeting.class,
					registration, true);
			System.out.println("SOAP answer: " + ws.hello("Ana"));
			System.out.println("SOAP one-time token, second use: " + attempt(() -> ws.hello("Ana")));
			PathWsSecurityUtil.refreshWsAccessToken(baseUrl, ws, registration);
			System.out.println("SOAP after refresh: " + ws.hello("Ana"));

			Map<String, Object> call = new LinkedHashMap<String, Object>();
			call.put(PathWsSecurityConstants.WS_CALL_BASE_URL, baseUrl);
			// The service name may carry a path, since it is appended to baseUrl after a slash,
			// giving .../services/greetingRs/hello/Bo.
			call.put(PathWsSecurityConstants.WS_CALL_SERVICE_NAME, REST_SERVICE + "/hello/Bo");
			// With the registration in the map, a token is fetched and sent as Authorization;
			// without it the call goes out with no token.
			call.put(PathWsSecurityConstants.WS_CALL_OAUTH_CLIENT_REGISTRATION, registration);
			System.out.println("REST without interface: " + PathWsSecurityUtil.callRsServiceWithoutInterface(call));
			// The same map is reused for SOAP: only the service name changes, namespace, operation
			// and parameters are added, and the answer prints as a map such as {return=Hello Bo}.
			call.put(PathWsSecurityConstants.WS_CALL_SERVICE_NAME, SOAP_SERVICE);
			call.put(PathWsSecurityConstants.WS_CALL_NAMESPACE, Greeting.NAMESPACE);
			call.put(PathWsSecurityConstants.WS_CALL_OPERATION, "hello");
			call.put(PathWsSecurityConstants.WS_CALL_PARAMETERS, Collections.singletonMap("name", "Bo"));
			System.out.println("SOAP without interface: " + PathWsSecurityUtil.callWsServiceWithoutInterface(call));

			// Credentials with a wrong password make createSecureRsService return null rather than
			// throw, so this line prints null.
			System.out.println("wrong password: " + PathWsSecurityUtil.createSecureRsService(baseUrl, REST_SERVICE,
					Greeting.class, Collections.emptyList(), new PathWsClientCredentials(APPLICATION, "wrong")));
		} finally {
			for (Server server : servers) {
				server.destroy();
			}
			// Destroying the servers and then shutting down CXF's default bus leaves nothing
			// started here running after main.
			BusFactory.getDefaultBus().shutdown(true);
		}
	}

	/**
	 * Publishes what the host program publishes, all with manager as data provider: the token
	 * service at baseUrl/oauthToken, the registration service at baseUrl/oauthRegistration, and the
	 * Greeting service at baseUrl/greetingRs (REST) and baseUrl/greetingWs (SOAP).
	 */
	public static List<Server> publish(String baseUrl, OAuthManagerServiceImpl manager) {
		List<Server> servers = new ArrayList<Server>();

		// The grant handler and the token service share the manager, so the tokens they store are
		// the ones the filter and the interceptor later look up.
		AccessTokenService tokenService = new AccessTokenService();
		tokenService.setDataProvider(manager);
		ClientCredentialsGrantHandler grantHandler = new ClientCredentialsGrantHandler();
		grantHandler.setDataProvider(manager);
		tokenService.setGrantHandler(grantHandler);
		// OAuthJSONProvider writes the token responses, while the registration endpoint uses
		// Jackson for the OAuthClientRegistration JSON.
		servers.add(publishRs(baseUrl + "/oauthToken", tokenService, new OAuthJSONProvider()));

		OAuthRegistrationServiceImpl registrationService = new OAuthRegistrationServiceImpl();
		registrationService.setDataProvider(manager);
		// Reads the encrypted flag from the same settings file the clients come from, so a file
		// rewritten by the tool is handled as encrypted; if the key is absent, Boolean.valueOf
		// gives false.
		registrationService.setEncryptedPropFile(Boolean.valueOf(PathPropertyUtil.returnPathPropertyFromFile(
				PathWsSecurityConstants.SECURITY_PROPERTY_UTIL, PathWsSecurityConstants.SECURITY_PROPERTY_UTIL_ENCRYPTED_KEY)));
		servers.add(publishRs(baseUrl + "/oauthRegistration", registrationService, new JacksonJaxbJsonProvider()));

		PathOAuthRequestFilter filter = new PathOAuthRequestFilter();
		filter.setDataProvider(manager);
		// oneTimeToken is false here, yet the tests still expect a proxy that asks for one-time
		// tokens to be refused on its second call, so the choice travels with each request.
		filter.setOneTimeToken(false);
		servers.add(publishRs(baseUrl + "/" + REST_SERVICE, new Greeting.Impl(), filter));

		PathOAuthRequestInterceptor interceptor = new PathOAuthRequestInterceptor();
		interceptor.setDataProvider(manager);
		interceptor.setOneTimeToken(false);
		JaxWsServerFactoryBean soap = new JaxWsServerFactoryBean();
		soap.setServiceClass(Greeting.class);
		soap.setServiceBean(new Greeting.Impl());
		soap.setAddress(baseUrl + "/" + SOAP_SERVICE);
		// As an in-interceptor of the SOAP endpoint, it sees each request before Greeting.Impl
		// does.
		soap.getInInterceptors().add(interceptor);
		servers.add(soap.create());
		return servers;
	}

	/**
	 * Publishes one service bean at address with one provider, which for Greeting is the
	 * token-checking filter.
	 */
	public static Server publishRs(String address, Object service, Object provider) {
		JAXRSServerFactoryBean rs = new JAXRSServerFactoryBean();
		rs.setAddress(address);
		rs.setServiceBean(service);
		rs.setProvider(provider);
		return rs.create();
	}

	public static int freePort() throws Exception {
		// Port 0 lets the system choose; binding to loopback matches the localhost URLs that
		// callers build, and the socket is closed before the port is returned.
		try (ServerSocket socket = new ServerSocket(0, 0, InetAddress.getLoopbackAddress())) {
			return socket.getLocalPort();
		}
	}

	/**
	 * Returns the call's answer, or "refused (message)" for any exception, so a refused call still
	 * prints a line.
	 */
	private static String attempt(Callable<String> call) {
		try {
			return call.call();
		} catch (Exception e) {
			return "refused (" + e.getMessage() + ")";
		}
	}
}
