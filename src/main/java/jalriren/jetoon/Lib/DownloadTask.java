/*
 * Downloads one URL to a local file path on a background thread while a progress dialog and a
 * partial wake lock are held. onPreExecute creates both, doInBackground copies the body in
 * 4096-byte chunks and publishes percentages, and onPostExecute releases both and then reports to
 * the calling ServiceActivity. The background step returns null on success and an error text
 * otherwise, and that value chooses between failedDownload and downloadFile.
 */
package jalriren.jetoon.Lib;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.PowerManager;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import jalriren.jetoon.Activities.ServiceActivity;
import jalriren.jetoon.Services.IAsyncResponseService;

public class DownloadTask extends AsyncTask<String, Integer, String> {

    private ServiceActivity m_Caller;
    private ProgressDialog m_Dialog;
    private String mPath;
    private final String m_Message = "درحال دریافت فایل از اینترنت";
    private PowerManager.WakeLock m_WakeLock;

    public DownloadTask(ServiceActivity caller, String path) {
        m_Caller = caller;
        mPath = path;
    }

    @Override
    protected String doInBackground(String... sUrl) {
        InputStream input = null;
        OutputStream output = null;
        HttpURLConnection connection = null;
        try {
            URL url = new URL(sUrl[0]);
            connection = (HttpURLConnection) url.openConnection();
            connection.connect();
            // A non-200 reply returns a text naming the status; the finally block still runs and
            // disconnects.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
                return "Server returned HTTP " + connection.getResponseCode()
                        + " " + connection.getResponseMessage();
            int fileLength = connection.getContentLength();
            input = connection.getInputStream();
            output = new FileOutputStream(mPath);
            byte data[] = new byte[4096];
            long total = 0;
            int count;
            while ((count = input.read(data)) != -1) {
                // Checked once per chunk, so a cancel takes effect between reads.
                if (isCancelled()) {
                    input.close();
                    return null;
                }
                total += count;
                // An unknown length arrives as -1, so nothing is published and the bar stays
                // indeterminate. Example: 8192 of 16384 bytes gives 8192*100/16384 = 50; total is
                // a long, so the product does not overflow on large files.
                if (fileLength > 0)
                    publishProgress((int) (total * 100 / fileLength));
                output.write(data, 0, count);
            }
        } catch (Exception e) {
            // Any failure, such as a bad URL or a write error, is returned as text rather than
            // thrown.
            return e.toString();
        } finally {
            // Close errors are swallowed so the connection is still disconnected.
            try {
                if (output != null)
                    output.close();
                if (input != null)
                    input.close();
            } catch (IOException ignored) {
            }
            if (connection != null)
                connection.disconnect();
        }
        return null;
    }

    @Override
    protected void onPreExecute() {
        try {
            super.onPreExecute();
            m_Dialog = new ProgressDialog(m_Caller);
            m_Dialog.setMessage(m_Message);
            m_Dialog.setIndeterminate(true);
            m_Dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            m_Dialog.setCancelable(false);
            m_Dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    cancel(true);
                }
            });
            PowerManager pm = (PowerManager) m_Caller.getSystemService(Context.POWER_SERVICE);
            // The partial wake lock keeps the CPU running if the screen goes off during the
            // download.
            m_WakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, getClass().getName());
            m_WakeLock.acquire();
            m_Dialog.show();
        } catch (Exception e) {
            // Any setup failure is rethrown as a WebCallFailed JetoonException.
            throw new JetoonException(JetoonException.ExceptionType.WebCallFailed);
        }
    }

    @Override
    protected void onProgressUpdate(Integer... progress) {
        super.onProgressUpdate(progress);
        // The bar switches from indeterminate to determinate the first time a percentage arrives.
        m_Dialog.setIndeterminate(false);
        m_Dialog.setMax(100);
        m_Dialog.setProgress(progress[0]);
    }

    @Override
    protected void onPostExecute(String result) {
        m_WakeLock.release();
        m_Dialog.dismiss();
        if (result != null) {
            m_Caller.doAfterCommitService(IAsyncResponseService.ResponseMethod.failedDownload, result);
        } else {
            // On success the caller receives downloadFile with a null result.
            m_Caller.doAfterCommitService(IAsyncResponseService.ResponseMethod.downloadFile, result);
        }
    }
}
