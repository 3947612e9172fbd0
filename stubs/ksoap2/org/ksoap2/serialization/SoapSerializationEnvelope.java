// A small stand-in for kSOAP2's SoapSerializationEnvelope, written for this project (kSOAP2 is
// not available from the registries we use). Only what the app's services call is here, plus the
// request writing that HttpTransportSE uses.
package org.ksoap2.serialization;

import java.nio.charset.StandardCharsets;

/** Holds the outgoing SoapObject and, after a call, the first element of the answer's Body. */
public class SoapSerializationEnvelope {
    public static final int VER11 = 110;
    static final String ENV_NS = "http://schemas.xmlsoap.org/soap/envelope/";
    static final String XSI_NS = "http://www.w3.org/2001/XMLSchema-instance";

    public final int version;
    /** true: the method element declares its namespace as the default, so its children share it (.NET style). */
    public boolean dotNet;
    public Object bodyOut;
    public Object bodyIn;
    MarshalBase64 byteArrayMarshal;

    public SoapSerializationEnvelope(int version) {
        this.version = version;
    }

    public void setOutputSoapObject(SoapObject soapObject) {
        bodyOut = soapObject;
    }

    /** The first property of bodyIn, i.e. the XResult element of an XResponse. */
    public Object getResponse() {
        // Unlike kSOAP2, which returns null for a null or empty body and all properties when there
        // are several, this throws on an empty body and returns only the first property.
        if (!(bodyIn instanceof SoapObject) || ((SoapObject) bodyIn).getPropertyCount() == 0)
            throw new IllegalStateException("no response in body: " + bodyIn);
        return ((SoapObject) bodyIn).getProperty(0);
    }

    /** The SOAP 1.1 request document for bodyOut, as UTF-8 bytes. */
    public byte[] createRequest() {
        if (!(bodyOut instanceof SoapObject))
            throw new IllegalStateException("no SoapObject set as output");
        SoapObject request = (SoapObject) bodyOut;
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>")
                .append("<soap:Envelope xmlns:soap=\"").append(ENV_NS)
                .append("\" xmlns:xsi=\"").append(XSI_NS).append("\"><soap:Body>");
        String ns = request.getNamespace() == null ? "" : request.getNamespace();
        if (dotNet) {
            xml.append('<').append(request.getName()).append(" xmlns=\"").append(escape(ns)).append("\">");
            writeChildren(xml, request);
            xml.append("</").append(request.getName()).append('>');
        } else {
            xml.append("<n0:").append(request.getName()).append(" xmlns:n0=\"").append(escape(ns)).append("\">");
            writeChildren(xml, request);
            xml.append("</n0:").append(request.getName()).append('>');
        }
        xml.append("</soap:Body></soap:Envelope>");
        return xml.toString().getBytes(StandardCharsets.UTF_8);
    }

    private void writeChildren(StringBuilder xml, SoapObject parent) {
        for (int i = 0; i < parent.getPropertyCount(); i++) {
            String name = parent.getPropertyName(i);
            Object value = parent.getProperty(i);
            if (value == null) {
                xml.append('<').append(name).append(" xsi:nil=\"true\"/>");
                continue;
            }
            xml.append('<').append(name).append('>');
            if (value instanceof SoapObject)
                writeChildren(xml, (SoapObject) value);
            else if (value instanceof byte[]) {
                if (byteArrayMarshal == null)
                    throw new RuntimeException("Cannot serialize byte[] property " + name + ": no MarshalBase64 registered");
                xml.append(byteArrayMarshal.write((byte[]) value));
            } else if (value instanceof String || value instanceof Number || value instanceof Boolean
                    || value instanceof Character || value instanceof SoapPrimitive)
                xml.append(escape(value.toString()));
            else
                throw new RuntimeException("Cannot serialize property " + name + ": " + value.getClass().getName());
            xml.append("</").append(name).append('>');
        }
    }

    private static String escape(String text) {
        StringBuilder sb = new StringBuilder(text.length());
        for (char c : text.toCharArray()) {
            switch (c) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                case '\r': sb.append("&#13;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }
}
