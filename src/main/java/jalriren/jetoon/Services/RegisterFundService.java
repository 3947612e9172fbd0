/*
 * Registers a fund on the pay web service. doInBackground unpacks twelve positional params and
 * hands them to registerFund. registerFund sends them as named properties of a RegisterFund SOAP
 * request through the fields inherited from BaseService and parses the textual reply to an int.
 * onPostExecute passes that int to the delegate under registerFund, or errorResponse with
 * DISCONECTED_ERROR_NO when the call failed.
 */
package jalriren.jetoon.Services;

import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.transport.HttpTransportSE;

import jalriren.jetoon.Activities.ServiceActivity;
import jalriren.jetoon.Lib.JetoonException;
import jalriren.jetoon.R;

public class RegisterFundService extends BaseService {

    private static final String REGISTER_Fund = "RegisterFund";
    private IAsyncResponseService.ResponseMethod responseMethod = IAsyncResponseService.ResponseMethod.registerFund;

    public RegisterFundService(ServiceActivity delegate) {
        super(delegate, R.string.message_register_service_in_progress);
    }


    @Override
    protected Object doInBackground(Object... params) {
        Integer result = 0;
        try {
            responseMethod = IAsyncResponseService.ResponseMethod.registerFund;
            // params must hold twelve values in this order: four Strings, an Integer bank, a
            // String card number, Integer default day and installment number, a String profit
            // rate, then Integer wage, membership fee and membership flag. A wrong type throws
            // ClassCastException, which this catch does not handle.
            result = registerFund((String) params[0], (String) params[1], (String) params[2], (String) params[3], (Integer) params[4], (String) params[5], (Integer) params[6], (Integer) params[7], (String) params[8], (Integer) params[9], (Integer) params[10], (Integer) params[11]);
        } catch (JetoonException ex) {
            result = DISCONECTED_ERROR_NO;
        }
        return result;
    }

    @Override
    protected void onPostExecute(Object result) {
        super.onPostExecute(result);

        int errCode = 0;
        try {
            // result is always an Integer here, so the cast succeeds. A server reply that equals
            // DISCONECTED_ERROR_NO is reported the same way as a failed call.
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

    private int registerFund(String name, String cashier, String mobileNo, String shabaNo, int bank, String cardNo, int defaultDay, int installmentNo, String profitRate, int wage, int membershipFee, int membershipFlag) {

        try {
            // Set the Soap Action URI
            SOAP_ACTION = "http://payservice.example/PayService/IPayService/" + REGISTER_Fund;

            // Create the Soap Object
            request = new SoapObject("http://payservice.example/PayService/", REGISTER_Fund);
            // Set Parameters
            request.addProperty("name", name);
            request.addProperty("cashier", cashier);
            request.addProperty("mobileNo", mobileNo);
            request.addProperty("shabaNo", shabaNo);
            request.addProperty("bank", bank);
            request.addProperty("cardNo", cardNo);
            request.addProperty("defaultDay", defaultDay);
            request.addProperty("installmentNo", installmentNo);
            // profitRate goes out as text, unlike the other numeric fields.
            request.addProperty("profitRate", profitRate);
            request.addProperty("wage", wage);
            request.addProperty("membershipFee", membershipFee);
            request.addProperty("membershipFlag", membershipFlag);

            // Set The Envelope
            setEnvelope();

            // Call The WebService
            httpTransport = new HttpTransportSE("http://payservice.example/PayService.svc");
            httpTransport.debug = true;
            httpTransport.call(SOAP_ACTION, envelope);

            SoapPrimitive result = (SoapPrimitive) envelope.getResponse();
            // The reply is expected as decimal text. For example, "17" yields 17, while a
            // non-numeric reply throws NumberFormatException and lands in the catch below.
            return Integer.parseInt(result.toString());

        } catch (Exception e) {
            // Wrapping every failure as WebCallFailed lets doInBackground map it to the single
            // DISCONECTED_ERROR_NO code.
            throw new JetoonException(JetoonException.ExceptionType.WebCallFailed);
        }
    }
}
