// A small stand-in for kSOAP2's HttpTransportSE, written for this project (kSOAP2 is not
// available from the registries we use). Only what the app's services call is here.
package org.ksoap2.transport;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * POSTs a SOAP 1.1 request over HttpURLConnection (so the JVM's http.proxyHost / http.proxyPort
 * apply) and turns the first element of the answer's Body into envelope.bodyIn: an element with
 * child elements becomes a SoapObject, a leaf with text a SoapPrimitive, an empty element an empty
 * SoapObject. A SOAP Fault, or an HTTP status other than 200, throws an IOException.
 */
public class HttpTransportSE {
    private static final String ENV_NS = "http://schemas.xmlsoap.org/soap/envelope/";
    private static final int TIMEOUT_MS = 20000;

    private final String url;
    /** When true, the last request and answer are kept in requestDump and responseDump. */
    public boolean debug;
    public String requestDump;
    public String responseDump;

    public HttpTransportSE(String url) {
        this.url = url;
    }

    public void call(String soapAction, SoapSerializationEnvelope envelope) throws IOException {
        envelope.bodyIn = null;
        byte[] request = envelope.createRequest();
        requestDump = debug ? new String(request, StandardCharsets.UTF_8) : null;
        responseDump = null;

        HttpURLConnection connection = (HttpURLConnection) URI.create(url).toURL().openConnection();
        try {
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            connection.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
            connection.setRequestProperty("SOAPAction", "\"" + soapAction + "\"");
            connection.setFixedLengthStreamingMode(request.length);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(request);
            }

            int status = connection.getResponseCode();
            byte[] answer;
            try (InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream()) {
                answer = in == null ? new byte[0] : in.readAllBytes();
            }
            if (debug)
                responseDump = new String(answer, StandardCharsets.UTF_8);
            if (status != 200 && status != 500)
                throw new IOException("HTTP " + status + " " + connection.getResponseMessage());

            Element first;
            try {
                first = firstBodyElement(answer);
            } catch (Exception e) {
                // An unparseable answer is wrapped in an IOException here, while kSOAP2's call
                // declares and throws XmlPullParserException for a response its pull parser cannot
                // read.
                throw new IOException("HTTP " + status + ", unreadable SOAP answer: " + e.getMessage(), e);
            }
            // A Fault is thrown right here as a plain IOException and bodyIn stays null, while
            // kSOAP2 stores the parsed SoapFault in bodyIn and throws it only from getResponse.
            if (first != null && ENV_NS.equals(first.getNamespaceURI()) && "Fault".equals(first.getLocalName()))
                throw new IOException("SOAP Fault " + childText(first, "faultcode") + ": " + childText(first, "faultstring"));
            if (status != 200)
                throw new IOException("HTTP " + status + " " + connection.getResponseMessage() + " without a SOAP Fault");
            envelope.bodyIn = first == null ? null : convert(first);
        } finally {
            connection.disconnect();
        }
    }

    private static Element firstBodyElement(byte[] xml) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        Element root = factory.newDocumentBuilder().parse(new ByteArrayInputStream(xml)).getDocumentElement();
        if (!ENV_NS.equals(root.getNamespaceURI()) || !"Envelope".equals(root.getLocalName()))
            throw new IOException("not a SOAP 1.1 envelope: " + root.getNodeName());
        for (Element part : childElements(root))
            if (ENV_NS.equals(part.getNamespaceURI()) && "Body".equals(part.getLocalName())) {
                List<Element> content = childElements(part);
                return content.isEmpty() ? null : content.get(0);
            }
        throw new IOException("SOAP envelope without Body");
    }

    private static Object convert(Element element) {
        List<Element> children = childElements(element);
        String text = element.getTextContent();
        if (children.isEmpty() && !text.isEmpty())
            return new SoapPrimitive(element.getNamespaceURI(), element.getLocalName(), text);
        SoapObject object = new SoapObject(element.getNamespaceURI(), element.getLocalName());
        for (Element child : children)
            object.addProperty(child.getLocalName(), convert(child));
        return object;
    }

    private static List<Element> childElements(Element parent) {
        List<Element> list = new ArrayList<>();
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling())
            if (n.getNodeType() == Node.ELEMENT_NODE)
                list.add((Element) n);
        return list;
    }

    private static String childText(Element parent, String localName) {
        for (Element child : childElements(parent))
            if (localName.equals(child.getLocalName()))
                return child.getTextContent();
        return "";
    }
}
