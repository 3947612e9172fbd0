/*
 * Sends one member record to the remote payment service as a SOAP call on a background thread and
 * hands the reply to the activity that started it. doInBackground calls addMember, which builds
 * the request in the fields BaseService shares, and turns any JetoonException into the -1000
 * disconnect code. onPostExecute first lets BaseService close the dialog and release the wake
 * lock. It then reports either that code as errorResponse or the raw reply tagged addMember.
 */
package jalriren.jetoon.Services;

import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.transport.HttpTransportSE;

import jalriren.jetoon.Activities.ServiceActivity;
import jalriren.jetoon.Lib.JetoonException;
import jalriren.jetoon.R;

public class AddMemberService extends BaseService {
    private static final String ADD_MEMBER = "AddJetoonMember";

    private IAsyncResponseService.ResponseMethod responseMethod;

    public AddMemberService(ServiceActivity activity) {
        super(activity, R.string.message_add_member_in_progress);
        responseMethod=IAsyncResponseService.ResponseMethod.none;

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
            responseMethod = IAsyncResponseService.ResponseMethod.addMember;
            response = addMember((int) params[0], (String) params[1], (String) params[2], (String) params[3], (String) params[4]);
        } catch (JetoonException e) {
            e.toString();
            response = DISCONECTED_ERROR_NO;
        }
        return response;
    }

    @Override
    protected void onPostExecute(Object result) {
        super.onPostExecute(result);
        int errorNo = 0;
        try {
            // A successful reply is a SoapPrimitive, so this cast throws and errorNo stays 0,
            // which routes the reply to the addMember branch.
            errorNo = (int) result;
        }catch (Exception e){

        }
        if (errorNo==DISCONECTED_ERROR_NO) {
             delegate.doAfterCommitService(IAsyncResponseService.ResponseMethod.errorResponse, DISCONECTED_ERROR_NO);
        } else {
            delegate.doAfterCommitService(responseMethod, result);
        }
    }


    /**
     * Any failure, including a reply that is not a SoapPrimitive, surfaces as a JetoonException of
     * type WebCallFailed.
     */
    private Object addMember(int payId,String name,String telNo,String mobile,String authenticationString) {
        try {

            SOAP_ACTION = SOAP_ACTION_URL + ADD_MEMBER;
            request = new SoapObject(NAMESPACE, ADD_MEMBER);

            request.addProperty("payId", payId);
            request.addProperty("name", name);
            request.addProperty("telNo", telNo);
            request.addProperty("mobile", mobile);
            request.addProperty("authenticationString", authenticationString);

            setEnvelope();

            httpTransport = new HttpTransportSE(URL);
            httpTransport.debug = true;
            httpTransport.call(SOAP_ACTION, envelope);
            SoapPrimitive response = (SoapPrimitive) envelope.getResponse();

            return  response;

        } catch (Exception e) {

            throw new JetoonException(JetoonException.ExceptionType.WebCallFailed);

        }
    }


}
