/*
 * Publishes the example's endpoints once on a free port around one shared manager, registers
 * SampleClient once, and runs every test against that setup. Proxies built by PathWsSecurityUtil
 * must be answered and plain ones refused, one-time tokens must fail on reuse until refreshed, and
 * the map-based calls must succeed only with a registration in the map. Because the manager is the
 * servers' data provider, tests can read registered clients from it directly. Servers a test adds
 * go into the same list, so destroy stops them too.
 */
package com.path.ws.security.utils;

import static com.path.ws.security.example.PathWsSecurityExample.APPLICATION;
import static com.path.ws.security.example.PathWsSecurityExample.REST_SERVICE;
import static com.path.ws.security.example.PathWsSecurityExample.SOAP_SERVICE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.path.ws.security.common.OAuthClientRegistration;
import com.path.ws.security.common.PathWsClientCredentials;
import com.path.ws.security.common.PathWsSecurityConstants;
import com.path.ws.security.example.Greeting;
import com.path.ws.security.example.PathWsSecurityExample;
import com.path.ws.security.filter.PathOAuthRequestFilter;
import com.path.ws.security.manager.impl.OAuthManagerServiceImpl;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.ws.rs.NotAuthorizedException;
import javax.xml.ws.WebServiceException;

import org.apache.cxf.endpoint.Server;
import org.apache.cxf.jaxrs.client.JAXRSClientFactory;
import org.apache.cxf.jaxrs.client.WebClient;
import org.apache.cxf.jaxws.JaxWsProxyFactoryBean;
import org.apache.cxf.rs.security.oauth2.common.Client;
import org.codehaus.jackson.jaxrs.JacksonJaxbJsonProvider;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The client side against the server side as the example publishes it on localhost.
 */
public class PathWsSecurityUtilTest {

	/**
	 * Shared with every published endpoint, so a test sees the clients and tokens that the servers
	 * create.
	 */
	private static final OAuthManagerServiceImpl manager = new OAuthManagerServiceImpl();
	private static List<Server> servers;
	private static String baseUrl;
	private static OAuthClientRegistration registration;

	@BeforeClass
	public static void publish() throws Exception {
		baseUrl = "http://localhost:" + PathWsSecurityExample.freePort() + "/services";
		servers = PathWsSecurityExample.publish(baseUrl, manager);
		// Registered once for all tests; its id and secret are reused for every proxy and
		// map-based call.
		registration = PathWsSecurityUtil.registerClientApplication(baseUrl, new PathWsClientCredentials(APPLICATION));
	}

	@AfterClass
	public static void destroy() {
		for (Server server : servers) {
			server.destroy();
		}
	}

	@Test
	public void registrationGivesTheDecryptedIdAndSecret() {
		Client client = manager.getClient(APPLICATION);
		// The registration must carry the manager's id and secret in plain form, not as they were
		// encrypted for transfer.
		assertEquals(client.getClientId(), registration.getId());
		assertEquals(client.getClientSecret(), registration.getSecret());
	}

	@Test
	public void registrationRefusesWrongPasswordUnknownApplicationAndAClaimedVerdict() throws Exception {
		// Refused credentials give null instead of a proxy, whether the password is wrong or the
		// application is unknown.
		assertNull(rsProxy(new PathWsClientCredentials(APPLICATION, "wrong")));
		assertNull(rsProxy(new PathWsClientCredentials("UnknownClient", "pwd")));
		assertNull(PathWsSecurityUtil.registerClientApplication(baseUrl, new PathWsClientCredentials("UnknownClient")));
		// A caller that posts authenticated true must not be registered: the flag is not read from
		// JSON, the service answers 204 with no body, and no client exists under the empty name.
		int status = WebClient.create(baseUrl + "/oauthRegistration/registerClient/",
				Collections.singletonList(new JacksonJaxbJsonProvider())).type("application/json")
				.post("{\"applicationName\":\"\",\"authenticated\":true}").getStatus();
		assertEquals(204, status);
		assertNull(manager.getClient(""));
	}

	@Test
	public void secureRsProxyIsAnsweredAndACallWithoutTokenRefused() {
		assertEquals("Hello Ana", PathWsSecurityUtil.createSecureRsService(baseUrl, REST_SERVICE, Greeting.class,
				Collections.emptyList(), registration).hello("Ana"));
		Greeting plain = JAXRSClientFactory.create(baseUrl + "/" + REST_SERVICE, Greeting.class);
		// Without a token the filter answers 401, which the JAX-RS proxy raises as
		// NotAuthorizedException.
		assertThrows(NotAuthorizedException.class, () -> plain.hello("Ana"));
	}

	@Test
	public void rsOneTimeTokenIsRefusedOnSecondUseUntilRefreshed() throws Exception {
		Greeting rs = PathWsSecurityUtil.createSecureRsService(baseUrl, REST_SERVICE, Greeting.class,
				Collections.emptyList(), registration, true);
		assertEquals("Hello Ana", rs.hello("Ana"));
		// The same token sent again must be refused; refreshRsAccessToken then fetches another,
		// and the proxy works again.
		assertThrows(NotAuthorizedException.class, () -> rs.hello("Ana"));
		PathWsSecurityUtil.refreshRsAccessToken(baseUrl, rs, registration);
		assertEquals("Hello Ana", rs.hello("Ana"));
	}

	@Test
	public void filterWithoutOneTimeTokenSettingKeepsTheTokenOfACallWithoutTheHeader() {
		// This filter is never given setOneTimeToken, and the proxy sends no OneTimeToken header,
		// so one token must serve both calls.
		PathOAuthRequestFilter filter = new PathOAuthRequestFilter();
		filter.setDataProvider(manager);
		servers.add(PathWsSecurityExample.publishRs(baseUrl + "/unsetRs", new Greeting.Impl(), filter));
		Greeting greeting = PathWsSecurityUtil.createSecureRsService(baseUrl, "unsetRs", Greeting.class,
				Collections.emptyList(), registration);
		assertEquals("Hello Ana", greeting.hello("Ana"));
		assertEquals("Hello Ana", greeting.hello("Ana"));
	}

	@Test
	public void secureWsProxyIsAnsweredAndACallWithoutTokenRefused() {
		assertEquals("Hello Ana", PathWsSecurityUtil.createSecureWsService(baseUrl, SOAP_SERVICE, Greeting.class,
				registration).hello("Ana"));
		JaxWsProxyFactoryBean factory = new JaxWsProxyFactoryBean();
		factory.setServiceClass(Greeting.class);
		factory.setAddress(baseUrl + "/" + SOAP_SERVICE);
		Greeting plain = (Greeting) factory.create();
		// The SOAP proxy reports the refusal as a WebServiceException whose message carries the
		// 401 status.
		assertTrue(assertThrows(WebServiceException.class, () -> plain.hello("Ana")).getMessage().contains("401"));
	}

	@Test
	public void wsOneTimeTokenIsRefusedOnSecondUseUntilRefreshed() throws Exception {
		Greeting ws = PathWsSecurityUtil.createSecureWsService(baseUrl, SOAP_SERVICE, Greeting.class, registration, true);
		assertEquals("Hello Ana", ws.hello("Ana"));
		// The SOAP side of the one-time check: the interceptor must refuse the reused token just
		// as the REST filter does.
		assertThrows(WebServiceException.class, () -> ws.hello("Ana"));
		PathWsSecurityUtil.refreshWsAccessToken(baseUrl, ws, registration);
		assertEquals("Hello Ana", ws.hello("Ana"));
	}

	@Test
	public void rsCallWithoutInterfaceIsAnsweredWithATokenOnly() {
		Map<String, Object> call = call(REST_SERVICE + "/hello/Ana");
		assertEquals("Hello Ana", PathWsSecurityUtil.callRsServiceWithoutInterface(call));
		// Removing the registration drops the Authorization header, and the REST helper turns the
		// resulting error status into null.
		call.remove(PathWsSecurityConstants.WS_CALL_OAUTH_CLIENT_REGISTRATION);
		assertNull(PathWsSecurityUtil.callRsServiceWithoutInterface(call));
	}

	@Test
	public void rsCallWithoutInterfaceSendsTheBody() {
		Map<String, Object> call = call(REST_SERVICE + "/echo");
		call.put(PathWsSecurityConstants.WS_CALL_METHOD, "POST");
		// The content type must match the @Consumes of echo; the body goes out as UTF-8 and the
		// answer is read as text.
		call.put(PathWsSecurityConstants.WS_CALL_CONTENT_TYPE, "text/plain");
		call.put(PathWsSecurityConstants.WS_CALL_BODY, "ping");
		assertEquals("echo: ping", PathWsSecurityUtil.callRsServiceWithoutInterface(call));
	}

	@Test
	public void wsCallWithoutInterfaceIsAnsweredWithATokenAndFaultsWithout() {
		Map<String, Object> call = call(SOAP_SERVICE);
		call.put(PathWsSecurityConstants.WS_CALL_NAMESPACE, Greeting.NAMESPACE);
		call.put(PathWsSecurityConstants.WS_CALL_OPERATION, "hello");
		call.put(PathWsSecurityConstants.WS_CALL_PARAMETERS, Collections.singletonMap("name", "Ana"));
		// The result maps each child of the response element to its text, so hello gives a single
		// entry, "return".
		assertEquals(Collections.singletonMap("return", "Hello Ana"), PathWsSecurityUtil.callWsServiceWithoutInterface(call));
		call.remove(PathWsSecurityConstants.WS_CALL_OAUTH_CLIENT_REGISTRATION);
		// Without a token the SOAP fault comes back with an error status; its faultstring is read
		// from the error stream and mentions 401.
		assertTrue(PathWsSecurityUtil.callWsServiceWithoutInterface(call).get("faultstring").contains("401"));
	}

	private static Greeting rsProxy(PathWsClientCredentials credentials) {
		return PathWsSecurityUtil.createSecureRsService(baseUrl, REST_SERVICE, Greeting.class, Collections.emptyList(), credentials);
	}

	private static Map<String, Object> call(String serviceName) {
		// Each test gets a new map, so a key removed in one test never affects another.
		Map<String, Object> call = new HashMap<String, Object>();
		call.put(PathWsSecurityConstants.WS_CALL_BASE_URL, baseUrl);
		call.put(PathWsSecurityConstants.WS_CALL_SERVICE_NAME, serviceName);
		call.put(PathWsSecurityConstants.WS_CALL_OAUTH_CLIENT_REGISTRATION, registration);
		return call;
	}
}
