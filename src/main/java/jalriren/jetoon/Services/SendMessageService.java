/*
 * Sends a transaction message to the pay web service and returns its structured reply.
 * doInBackground unpacks eight positional params and hands them to sendMessage. sendMessage sends
 * them in a SendTransactionMessage SOAP request through the inherited request, envelope and
 * httpTransport fields. It then copies the Msg, PayId and RetValue properties of the reply into a
 * TransferMessageResult. onPostExecute hands that object to the delegate under sendMessage, or
 * errorResponse with DISCONECTED_ERROR_NO when the call failed.
 */
package jalriren.jetoon.Services;

import org.ksoap2.serialization.SoapObject;
import org.ksoap2.transport.HttpTransportSE;

import jalriren.jetoon.Activities.ServiceActivity;
import jalriren.jetoon.Entities.TransferMessageResult;
import jalriren.jetoon.Lib.JetoonException;
import jalriren.jetoon.R;

public class SendMessageService extends BaseService {

    private static final String SEND_MESSAGE = "SendTransactionMessage";
    private IAsyncResponseService.ResponseMethod responseMethod = IAsyncResponseService.ResponseMethod.none;

    public SendMessageService(ServiceActivity delegate) {
        super(delegate, R.string.message_send_message_in_progress);
    }

    @Override
    protected Object doInBackground(Object... params) {
        Object result;
        try {
            responseMethod = IAsyncResponseService.ResponseMethod.sendMessage;
            // params must hold five Integers (pay id, pay code, amount, minimum, maximum) followed
            // by three Strings (message, extra info, authentication string). Only JetoonException
            // is caught, so a wrong type or a short array is not turned into an error code.
            result = sendMessage((Integer) params[0], (Integer) params[1], (Integer) params[2], (Integer) params[3], (Integer) params[4], (String) params[5], (String) params[6], (String) params[7]);
        } catch (JetoonException ex) {
            ex.toString();
            result = DISCONECTED_ERROR_NO;
        }
        return result;
    }

    @Override
    protected void onPostExecute(Object result) {
        super.onPostExecute(result);

        int errCode = 0;
        try {
            // A TransferMessageResult fails this cast, so errCode stays 0 and the object is passed
            // on with responseMethod. Only the Integer failure code takes the error branch.
            errCode = (Integer) result;
        } catch (Exception ex) {
        }

        if (errCode == DISCONECTED_ERROR_NO)
            delegate.doAfterCommitService(IAsyncResponseService.ResponseMethod.errorResponse, DISCONECTED_ERROR_NO);
        else {
            delegate.doAfterCommitService(responseMethod, result);
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
    }

    private Object sendMessage(int payId, int payCode, int amount, int minAmount, int maxAmount, String msg, String extraInfo, String authenticationString) {
        SoapObject result = new SoapObject();

        try {
            // Set the Soap Action URI
            SOAP_ACTION = "http://payservice.example/PayService/IPayService/" + SEND_MESSAGE;

            // Create the Soap Object
            request = new SoapObject("http://payservice.example/PayService/", SEND_MESSAGE);
            // Set Parameters
            request.addProperty("payId", payId);
            request.addProperty("payCode", payCode);
            request.addProperty("amount", amount);
            request.addProperty("minAmount", minAmount);
            request.addProperty("maxAmount", maxAmount);
            request.addProperty("msg", msg);
            request.addProperty("extraInfo", extraInfo);
            request.addProperty("authenticationString", authenticationString);

            // Set The Envelope
            setEnvelope();

            // Call The WebService
            httpTransport = new HttpTransportSE("http://payservice.example/PayService.svc");
            httpTransport.debug = true;
            httpTransport.call(SOAP_ACTION, envelope);

            // The reply must be a complex SoapObject. A primitive reply fails this cast and ends
            // in the catch below.
            result = (SoapObject) envelope.getResponse();
            // All three values are kept as strings, so PayId and RetValue reach
            // TransferMessageResult unparsed. An exception while reading any of them also ends in
            // the catch.
            String Message = result.getProperty("Msg").toString();
            String PayId = result.getProperty("PayId").toString();
            String RetValue = result.getProperty("RetValue").toString();
            return new TransferMessageResult(Message, PayId, RetValue);
        } catch (Exception e) {
            throw new JetoonException(JetoonException.ExceptionType.WebCallFailed);
        }
    }

}
