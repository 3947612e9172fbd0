/*
 * Sends an InqueryFundBackup SOAP request for one fund id and passes the reply to the delegate
 * activity. doInBackground calls InqueryBackup. InqueryBackup fills the request, envelope and
 * httpTransport fields inherited from BaseService and returns the raw SoapPrimitive reply. Any
 * failure is turned into the DISCONECTED_ERROR_NO code. onPostExecute then reports either
 * inqueryBackup with the reply or errorResponse with that code.
 */
package jalriren.jetoon.Services;

import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.transport.HttpTransportSE;

import jalriren.jetoon.Activities.ServiceActivity;
import jalriren.jetoon.Lib.JetoonException;
import jalriren.jetoon.R;

public class InqueryBackupService extends BaseService {

    private static final String INQUERY_BACKUP = "InqueryFundBackup";
    /**
     * Stays none until doInBackground sets it. onPostExecute reads it to tag a reply that is not
     * the failure code.
     */
    private IAsyncResponseService.ResponseMethod responseMethod = IAsyncResponseService.ResponseMethod.none;

    public InqueryBackupService(ServiceActivity delegate) {
        super(delegate, R.string.message_inquery_backup_service_in_progress);
    }



    @Override
    protected Object doInBackground(Object... params) {
        Object result = null;
        try {
            responseMethod = IAsyncResponseService.ResponseMethod.inqueryBackup;
            // params[0] must be an Integer fund id. A wrong type or an empty params array is not
            // caught here, because only JetoonException is handled.
            result = InqueryBackup((Integer) params[0]);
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
            // A SoapPrimitive reply fails this cast and leaves errCode at 0, so only the Integer
            // failure code takes the error branch.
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

    private Object InqueryBackup(int fundId) {

        try {
            // Set the Soap Action URI
            SOAP_ACTION = "http://payservice.example/PayService/IPayService/" + INQUERY_BACKUP;

            // Create the Soap Object
            request = new SoapObject("http://payservice.example/PayService/", INQUERY_BACKUP);
            // Set Parameters
            request.addProperty("fundId", fundId);

            // Set The Envelope
            setEnvelope();

            // Call The WebService
            httpTransport = new HttpTransportSE("http://payservice.example/PayService.svc");
            httpTransport.debug = true;
            // The call returns only after the reply has been read into envelope, so getResponse
            // below sees this request's answer.
            httpTransport.call(SOAP_ACTION, envelope);

            SoapPrimitive result = (SoapPrimitive) envelope.getResponse();

            return result;
        } catch (Exception e) {
            // Every exception from the transport or the cast becomes WebCallFailed, which
            // doInBackground maps to DISCONECTED_ERROR_NO.
            throw new JetoonException(JetoonException.ExceptionType.WebCallFailed);
        }
    }

}
