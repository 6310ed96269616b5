package com.path.ws.security.common;

import com.path.lib.log.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * PathSoapHttpUrlConnectionHandler calls a SOAP(WS) service without its Java interface: it posts a
 * SOAP 1.1 envelope over HttpURLConnection, with the call settings of a map whose keys are in
 * PathWsSecurityConstants.
 */
public class PathSoapHttpUrlConnectionHandler {

	private static final Log log = Log.getInstance();
	private static final String SOAP_ENVELOPE_NS = "http://schemas.xmlsoap.org/soap/envelope/";

	/**
	 * executeSoapCall posts the operation element with its parameters to baseUrl/serviceName and
	 * returns the local name and text of each child of the answer Body's first element (a SOAP fault
	 * gives its faultcode and faultstring), or null on any other failure, which is logged.
	 * @param webServiceMap
	 * @return
	 */
	@SuppressWarnings("unchecked")
	public Map<String, String> executeSoapCall(Map<String, Object> webServiceMap){
		try{
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// Parsing relies on this: without namespace awareness getElementsByTagNameNS finds
			// nothing and getLocalName returns null.
			factory.setNamespaceAware(true);
			Document request = factory.newDocumentBuilder().newDocument();
			Element envelope = (Element)request.appendChild(request.createElementNS(SOAP_ENVELOPE_NS, "soap:Envelope"));
			Element body = (Element)envelope.appendChild(request.createElementNS(SOAP_ENVELOPE_NS, "soap:Body"));
			// The operation gets the prefix "ns", bound to the namespace from the map, and
			// serialization writes its declaration.
			Element operation = (Element)body.appendChild(request.createElementNS(
					(String)webServiceMap.get(PathWsSecurityConstants.WS_CALL_NAMESPACE),
					"ns:" + webServiceMap.get(PathWsSecurityConstants.WS_CALL_OPERATION)));
			Map<String, String> parameters = (Map<String, String>)webServiceMap.get(PathWsSecurityConstants.WS_CALL_PARAMETERS);
			// Parameters become children in no namespace, in the map's iteration order, each
			// holding its value as text. Pass a LinkedHashMap when the order matters.
			if(parameters != null){
				for(Map.Entry<String, String> parameter : parameters.entrySet()){
					operation.appendChild(request.createElementNS(null, parameter.getKey())).setTextContent(parameter.getValue());
				}
			}
			ByteArrayOutputStream requestBytes = new ByteArrayOutputStream();
			TransformerFactory.newInstance().newTransformer().transform(new DOMSource(request), new StreamResult(requestBytes));

			HttpURLConnection connection = PathRestHttpUrlConnectionHandler.openConnection(webServiceMap, "POST");
			connection.setRequestProperty("Content-Type", "text/xml; charset=UTF-8");
			PathRestHttpUrlConnectionHandler.writeBody(connection, requestBytes.toByteArray());
			//a SOAP fault comes with an error status, its envelope in the error stream
			try(InputStream answer = connection.getResponseCode() < HttpURLConnection.HTTP_BAD_REQUEST
					? connection.getInputStream() : connection.getErrorStream()){
				Document response = factory.newDocumentBuilder().parse(answer);
				Map<String, String> result = new LinkedHashMap<String, String>();
				// With no Body, or an empty one, the loop never runs and an empty map is returned.
				Element first = firstElement(response.getElementsByTagNameNS(SOAP_ENVELOPE_NS, "Body").item(0));
				for(Element child = firstElement(first); child != null; child = nextElement(child)){
					// A repeated local name keeps only the last text.
					result.put(child.getLocalName(), child.getTextContent());
				}
				return result;
			}
		}catch(Exception e){
			log.error("[PathSoapHttpUrlConnectionHandler] executeSoapCall " + e.getMessage());
		}
		return null;
	}

	private static Element firstElement(Node parent){
		return parent == null ? null : elementFrom(parent.getFirstChild());
	}

	private static Element nextElement(Node node){
		return elementFrom(node.getNextSibling());
	}

	private static Element elementFrom(Node node){
		// Skips whitespace text and comments between elements.
		while(node != null && node.getNodeType() != Node.ELEMENT_NODE){
			node = node.getNextSibling();
		}
		return (Element)node;
	}
}
