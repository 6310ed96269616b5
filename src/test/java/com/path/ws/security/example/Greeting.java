/*
 * A two-operation service whose single interface carries both JAX-RS and JAX-WS annotations, so
 * the same Impl can be published as REST and as SOAP.
 */
package com.path.ws.security.example;

import javax.jws.WebParam;
import javax.jws.WebService;
import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;

/**
 * The small service that the example protects, published both as REST and as SOAP.
 */
@WebService(targetNamespace = Greeting.NAMESPACE)
@Path("/")
@Produces("text/plain")
public interface Greeting {

	/**
	 * The SOAP target namespace, which callers without the interface must send to reach the hello
	 * operation.
	 */
	String NAMESPACE = "http://example.security.ws.path.com/";

	@GET
	@Path("/hello/{name}")
	String hello(@PathParam("name") @WebParam(name = "name") String name);

	@POST
	@Path("/echo")
	@Consumes("text/plain")
	String echo(@WebParam(name = "text") String text);

	class Impl implements Greeting {
		public String hello(String name) {
			return "Hello " + name;
		}
		public String echo(String text) {
			return "echo: " + text;
		}
	}
}
