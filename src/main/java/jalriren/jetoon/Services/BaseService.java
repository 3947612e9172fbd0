/*
 * Common base for the SOAP web-service tasks. The AsyncTask runs each call off the UI thread, can
 * show a cancelable progress spinner and hold a partial wake lock while it runs, and reports back
 * through the ServiceActivity passed in. That activity serves as both the Context and the
 * IAsyncResponseService delegate. Subclasses fill SOAP_ACTION and request, call setEnvelope, then
 * send envelope over httpTransport. These fields hold per-task state, and an AsyncTask runs only
 * once, so each call needs a new task object.
 */
package jalriren.jetoon.Services;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.PowerManager;
import android.support.annotation.StringRes;

import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

import jalriren.jetoon.Activities.ServiceActivity;
import jalriren.jetoon.Lib.JetoonException;

public class BaseService extends AsyncTask<Object, Integer, Object> {
    /**
     * Sentinel that subclasses return from doInBackground in place of a reply when the web call
     * fails.
     */
    protected final int DISCONECTED_ERROR_NO = -1000;
    protected Context m_Context;
    protected ProgressDialog m_Dialog;
    protected PowerManager.WakeLock m_WakeLock;
    private boolean mShowDialog;
    private String m_Message;
    protected IAsyncResponseService delegate;
    protected final String NAMESPACE = "http://service-host.example/PayService/";
    protected final String URL = "http://service-host.example/PayService.svc";
    protected final String SOAP_ACTION_URL = "http://service-host.example/PayService/IPayService/";
    protected String SOAP_ACTION;
    protected SoapObject request = null;
    protected SoapSerializationEnvelope envelope;
    protected HttpTransportSE httpTransport;

    /**
     * There is no progress message here, so tasks built this way get no dialog and no wake lock.
     */
    public BaseService(ServiceActivity activity) {
        super();
        m_Context = activity;
        delegate = activity;
        mShowDialog=false;
    }


    public BaseService(ServiceActivity activity,@StringRes int progressMessage) {
        super();
        m_Context = activity;
        delegate = activity;
        m_Message = m_Context.getString(progressMessage);
        mShowDialog=true;

    }

    @Override
    protected void onPreExecute() {
        try {

            super.onPreExecute();
            if (mShowDialog) {
                m_Dialog = new ProgressDialog(m_Context);
                m_Dialog.setMessage(m_Message);
                m_Dialog.setIndeterminate(true);
                m_Dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                m_Dialog.setCancelable(true);
                m_Dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // Cancelling the dialog cancels the task with interruption, so Android
                        // calls onCancelled instead of onPostExecute.
                        BaseService.this.cancel(true);
                    }
                });

                PowerManager pm = (PowerManager) m_Context.getSystemService(Context.POWER_SERVICE);
                m_WakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
                        this.getClass().getName());
                // The wake lock is taken only together with the dialog. onPostExecute or
                // onCancelled releases it, and both are guarded by the same flag.
                m_WakeLock.acquire();
                m_Dialog.show();
            }
        }catch (Exception e){
            throw new JetoonException(JetoonException.ExceptionType.WebCallFailed);
        }
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
        if(mShowDialog) {
            // Switches the spinner to a 0 to 100 bar, reading values[0] as a percentage.
            m_Dialog.setIndeterminate(false);
            m_Dialog.setMax(100);
            m_Dialog.setProgress(values[0]);
        }
    }

    @Override
    protected void onPostExecute(Object result) {
        if (mShowDialog) {
            super.onPostExecute(result);
            m_WakeLock.release();
            m_Dialog.dismiss();
        }
    }

    @Override
    protected void onCancelled() {
        // a cancelled call never reaches onPostExecute, and the cancel has already closed the dialog
        if (mShowDialog)
            m_WakeLock.release();
    }


    protected Object doInBackground(Object... params) {

        return null;
    }

    /**
     * request must be built before this call, because the envelope takes it as its outgoing body.
     * dotNet makes ksoap2 use the encoding that .NET services expect.
     */
    protected void setEnvelope() {
        envelope = new SoapSerializationEnvelope(SoapSerializationEnvelope.VER11);
        envelope.setOutputSoapObject(request);
        envelope.dotNet = true;
    }


    /**
     * Takes effect only before onPreExecute, which copies m_Message into the dialog, and only for
     * tasks built with a progress message.
     */
    public void setMessage(String Message) {
        m_Message = Message;
    }
    
}
