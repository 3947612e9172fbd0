// A small stand-in for kSOAP2's SoapPrimitive, written for this project (kSOAP2 is not available
// from the registries we use). Only what the app's services call is here.
package org.ksoap2.serialization;

/** A leaf SOAP element: its namespace, its name and its text. */
public class SoapPrimitive {
    private final String namespace;
    private final String name;
    private final String value;

    public SoapPrimitive(String namespace, String name, String value) {
        this.namespace = namespace;
        this.name = name;
        this.value = value;
    }

    public String getNamespace() {
        return namespace;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return value;
    }
}
