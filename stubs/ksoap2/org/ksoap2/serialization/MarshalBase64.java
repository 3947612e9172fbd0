// A small stand-in for kSOAP2's MarshalBase64, written for this project (kSOAP2 is not available
// from the registries we use). Only what the app's services call is here.
package org.ksoap2.serialization;

import java.util.Base64;

/** Once registered on an envelope, byte[] property values are written as base64 text. */
public class MarshalBase64 {
    public void register(SoapSerializationEnvelope envelope) {
        envelope.byteArrayMarshal = this;
    }

    String write(byte[] bytes) {
        return Base64.getEncoder().encodeToString(bytes);
    }
}
