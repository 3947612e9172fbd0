/*
 * Uploads a byte array to the pay web service as an UploadJetoonBackup SOAP call for the current
 * fund. The constructor reads the fund id from the application and fixes the version string.
 * doInBackground passes params[0] to uploadDBBackup, which sends fund id, version and content.
 * setEnvelope adds base64 mapping so the byte array can be sent. onPostExecute reports
 * uploadBackup with the raw reply, or errorResponse with the Integer code when the call failed.
 */
package jalriren.jetoon.Services;

import org.ksoap2.serialization.MarshalBase64;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.transport.HttpTransportSE;

import jalriren.jetoon.Activities.ServiceActivity;
import jalriren.jetoon.Lib.JetoonApplication;
import jalriren.jetoon.Lib.JetoonException;
import jalriren.jetoon.R;

public class UploadBackupDBService extends BaseService {
    /**
     * Read once at construction, so a fund switched later is not picked up by this instance.
     */
    private int fundId;
    private String version;
    private final String UPLOAD_DB_BACKUP_METHOD_NAME = "UploadJetoonBackup";

    public UploadBackupDBService(ServiceActivity delegate) {
        super(delegate, R.string.message_backup_service_in_progress);

        // The application must already hold a fund when this service is built, because its id is
        // read here and not at upload time.
        this.fundId = ((JetoonApplication) delegate.getApplication()).getFund().getFundId();

        try {
            version = "210";
        } catch (Exception ex) {
            this.version = "0";
        }
    }

    @Override
    protected Object doInBackground(Object... params) {
        Object result = 0;
        try {
            // params[0] must be the byte[] content. Other types are not caught here.
            result = uploadDBBackup((byte[]) params[0]);
        } catch (JetoonException ex) {
            result = DISCONECTED_ERROR_NO;
        }

        return result;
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
    protected void onPostExecute(Object result) {
        super.onPostExecute(result);

        int errCode = 0;
        try {
            // The SoapPrimitive reply fails this cast and leaves errCode at 0, which selects the
            // uploadBackup branch.
            errCode = (Integer) result;
        } catch (Exception ex) {
        }

        if (errCode != 0) {
            switch (errCode) {
                case DISCONECTED_ERROR_NO:
                    delegate.doAfterCommitService(IAsyncResponseService.ResponseMethod.errorResponse, DISCONECTED_ERROR_NO);
                    break;
                default:
                    // Any other nonzero Integer is forwarded as an error with its own code rather
                    // than DISCONECTED_ERROR_NO.
                    delegate.doAfterCommitService(IAsyncResponseService.ResponseMethod.errorResponse, errCode);
                    break;
            }
        } else {
            delegate.doAfterCommitService(IAsyncResponseService.ResponseMethod.uploadBackup, result);
        }
    }

    @Override
    protected void setEnvelope() {
        // The base envelope is prepared first and the marshal is registered on it afterwards.
        // ksoap2 needs this marshal to write the byte[] fileContent property as base64.
        super.setEnvelope();

        MarshalBase64 marshal = new MarshalBase64(); // Maps byte[] for the web service
        marshal.register(envelope);// Registers the mapping on the envelope
    }

    private Object uploadDBBackup(byte[] fileContent) {
        try {
            // Set the Soap Action URI
            SOAP_ACTION = "http://payservice.example/PayService/IPayService/" + UPLOAD_DB_BACKUP_METHOD_NAME;

            // Create the Soap Object
            request = new SoapObject("http://payservice.example/PayService/", UPLOAD_DB_BACKUP_METHOD_NAME);

            // Set Parameters
            request.addProperty("fundId", fundId);
            request.addProperty("version", version);
            request.addProperty("fileContent", fileContent);

            // Set The Envelope
            setEnvelope();

            // Call The WebService
            httpTransport = new HttpTransportSE("http://payservice.example/PayService.svc");
            httpTransport.debug = true;
            // The call returns only after the reply has been read into envelope. It runs after
            // setEnvelope, so the base64 mapping is already in place when fileContent is written.
            httpTransport.call(SOAP_ACTION, envelope);

            SoapPrimitive result = (SoapPrimitive) envelope.getResponse();

            return result;
        } catch (Exception e) {
            throw new JetoonException(JetoonException.ExceptionType.WebCallFailed);
        }
    }
}
