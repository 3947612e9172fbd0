/*
 * Fetches charge transactions from the remote service as a SOAP call on a background thread, with
 * a progress dialog, and hands the unwrapped charge table to the starting activity. getTrans
 * returns the whole response body, and doInBackground maps failures to the -1000 code.
 * onPostExecute walks the body down to the charges and reports getTrans on success. Otherwise it
 * reports errorResponse with either the -1000 code or PublicModules.ERROR_RETURN_VALUE.
 */
package jalriren.jetoon.Services;

import org.ksoap2.serialization.SoapObject;
import org.ksoap2.transport.HttpTransportSE;

import jalriren.jetoon.Activities.ServiceActivity;
import jalriren.jetoon.Lib.JetoonException;
import jalriren.jetoon.Lib.PublicModules;
import jalriren.jetoon.R;

public class GetTransService extends BaseService {
    private static final String GET_CHARGE_TRANS_METHOD_NAME = "GetChargeTrans";

    private String action;

    public GetTransService(ServiceActivity activity) {
        super(activity, R.string.message_get_trans);

    }


    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }


    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
    }

    @Override
    protected Object doInBackground(Object... params) {
        Object response;
        try {
            // params are fundId, lastReceiptId and registerDate as Integers, plus any object whose
            // toString gives the authentication string. A null fourth value throws
            // NullPointerException, which is not caught here.
            response= getTrans((int) params[0], (int) params[1], (int)params[2], params[3].toString());
        } catch (JetoonException e) {
            response = DISCONECTED_ERROR_NO;
        }
        return response;

    }

    @Override
    protected void onPostExecute(Object result) {
        super.onPostExecute(result);
        int errorNo = 0;
        try {
            // A SoapObject result makes this cast throw, which leaves errorNo at 0.
            errorNo = (int) result;
        } catch (Exception e) {
        }
        if (errorNo == DISCONECTED_ERROR_NO) {
            delegate.doAfterCommitService(IAsyncResponseService.ResponseMethod.errorResponse, DISCONECTED_ERROR_NO);
        } else {
            SoapObject response = (SoapObject) result;

            // unwrap the response down to the table of charge records; with no new charges the
            // table is empty, and a reply of any other shape is a service error
            if (response.getPropertyCount() == 1) {
                SoapObject content = (SoapObject) response.getProperty(0);
                if (content.getPropertyCount() == 2) {
                    SoapObject charges = (SoapObject) content.getProperty(1);
                    // Example: a body with one result that holds two items, the second of which
                    // holds one record, hands that one record over. A table with two or more
                    // records is reported as an error.
                    if (charges.getPropertyCount() <= 1) {
                        delegate.doAfterCommitService(IAsyncResponseService.ResponseMethod.getTrans,
                                charges.getPropertyCount() == 1 ? charges.getProperty(0) : charges);
                        return;
                    }
                }
            }
            delegate.doAfterCommitService(IAsyncResponseService.ResponseMethod.errorResponse, PublicModules.ERROR_RETURN_VALUE);
        }
    }

    /**
     * The fund id is sent under the name buildingId. Both the call and the cast of bodyIn to
     * SoapObject sit inside the inner try, and either failure becomes WebCallFailed, as does any
     * failure while building the request.
     */
    private SoapObject getTrans(int fundId, int lastReceiptId, int registerDate, String authenticationString) {
        try {
            SOAP_ACTION = SOAP_ACTION_URL + GET_CHARGE_TRANS_METHOD_NAME;
            request = new SoapObject(NAMESPACE, GET_CHARGE_TRANS_METHOD_NAME);


            request.addProperty("buildingId", fundId);
            request.addProperty("lastReceiptId", lastReceiptId);
            request.addProperty("registerDate", registerDate);
            request.addProperty("authenticationString", authenticationString);

            setEnvelope();

            httpTransport = new HttpTransportSE(URL);
            httpTransport.debug = true;
            try {

                httpTransport.call(SOAP_ACTION, envelope);
                SoapObject response = (SoapObject) envelope.bodyIn;
                return response;
            } catch (Exception e) {
                throw new JetoonException(JetoonException.ExceptionType.WebCallFailed);
            }
        } catch (Exception e) {

            throw new JetoonException(JetoonException.ExceptionType.WebCallFailed);

        }
    }




}
