/*
 * Asks the remote service for the latest app version as a SOAP call on a background thread,
 * without a progress dialog, and passes the reply to the starting activity. doInBackground turns
 * any JetoonException into the -1000 code. onPostExecute reports that code as errorResponse, and
 * reports anything else, normally the SoapPrimitive reply, tagged getLastJetoonVersion.
 */
package jalriren.jetoon.Services;

import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.transport.HttpTransportSE;

import jalriren.jetoon.Activities.ServiceActivity;
import jalriren.jetoon.Lib.JetoonException;

public class GetLastVersionService extends BaseService {
    private static final String GET_LAST_VERSION = "GetLastJetoonVersion";
    /**
     * Stays none until doInBackground runs, and is read back in onPostExecute on the UI thread.
     */
    private IAsyncResponseService.ResponseMethod responseMethod = IAsyncResponseService.ResponseMethod.none;


    public GetLastVersionService(ServiceActivity activity) {
        super(activity);
    }


    @Override
    protected Object doInBackground(Object... params) {
        Object response;
        try {
            responseMethod = IAsyncResponseService.ResponseMethod.getLastJetoonVersion;
            response= getLastVersion((int) params[0], (int) params[1], (int)params[2], (String) params[3]);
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
            // A SoapPrimitive reply makes this cast throw, which leaves errorNo at 0 so the reply
            // is passed on.
            errorNo = (int) result;
        } catch (Exception e) {

        }
        if (errorNo == DISCONECTED_ERROR_NO) {
            delegate.doAfterCommitService(IAsyncResponseService.ResponseMethod.errorResponse, DISCONECTED_ERROR_NO);
        } else {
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

    /**
     * Every failure, including a reply that is not a SoapPrimitive, is rethrown as a
     * JetoonException of type WebCallFailed.
     */
    private Object getLastVersion(int currentVersion, int fundId, int code, String authenticationString) {

        try {

            SOAP_ACTION = SOAP_ACTION_URL + GET_LAST_VERSION;
            request = new SoapObject(NAMESPACE, GET_LAST_VERSION);

            request.addProperty("currentVersion", currentVersion);
            request.addProperty("fundId", fundId);
            request.addProperty("code", code);
            request.addProperty("authenticationString", authenticationString);
            setEnvelope();

            httpTransport = new HttpTransportSE(URL);
            httpTransport.debug = true;
            httpTransport.call(SOAP_ACTION, envelope);
            SoapPrimitive response = (SoapPrimitive) envelope.getResponse();
            return response;

        } catch (Exception e) {

            throw new JetoonException(JetoonException.ExceptionType.WebCallFailed);

        }
    }
}
