/*
 * Shows the latest server backup of the current fund and lets the user upload a new backup or
 * restore the listed one. onCreate starts an inquiry, and each service result comes back through
 * doAfterCommitService. For both the inquiry and an upload, the reply is a four-field string
 * parsed by doAfterBackupOrInquery. That parse sets backupFilename and backupVersion, which
 * restoreClick later reads to decide whether a restore is possible. A finished download ends the
 * activity with RESULT_OK.
 */
package jalriren.jetoon.Activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import jalriren.jetoon.Lib.JetoonApplication;
import jalriren.jetoon.Lib.PublicModules;
import jalriren.jetoon.R;
import jalriren.jetoon.Services.IAsyncResponseService;

public class BackupRestoreActivity extends ServiceActivity {

    /**
     * Set only by a valid server reply. Until then restoreClick refuses to restore, because
     * backupVersion still holds its initial "0".
     */
    private String backupFilename="";
    /**
     * The version string "0" is the marker for "no backup exists" and is compared textually, not
     * numerically.
     */
    private String backupVersion="0";
    private static final String BACKUPVERSION_TITLE = "نسخه پشتیبان:";
    private static final String BACKUPVERSION_DATE = "تاریخ نسخه پشتیبان:";
    private static final String BACKUPVERSION_TIME = "ساعت نسخه پشتیبان:";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_backup_restore);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
            this.getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        setTitle(R.string.title_activity_backup_restore);
        // The reply to this inquiry arrives later in doAfterCommitService as inqueryBackup, so the
        // labels stay at their layout defaults until then.
        PublicModules.inqueryBackup(this, ((JetoonApplication) getApplication()).getFund().getFundId());
    }
    @Override
    public void doAfterCommitService(IAsyncResponseService.ResponseMethod method,Object result){
        try{
            switch(method){
                case errorResponse:
                {
                    Toast.makeText(getApplicationContext(),R.string.message_service_error,Toast.LENGTH_LONG).show();
                    break;
                }
                case inqueryBackup: {
                    // The boolean result is ignored here. An inquiry reporting no backup just
                    // leaves the labels untouched.
                    doAfterBackupOrInquery(result.toString());
                    break;
                }
                case uploadBackup: {
                    // The success toast appears only when the reply parsed into four fields and
                    // carries a version other than "0".
                    if(doAfterBackupOrInquery(result.toString()))
                        Toast.makeText(getApplicationContext(), R.string.message_backup_successfull, Toast.LENGTH_LONG).show();
                    break;
                }
                case downloadFile:{
                    // The download is the step reached after restoreDb. The activity finishes with
                    // RESULT_OK so the caller knows the database was replaced.
                    Toast.makeText(this,"دانلود فایل انجام شد",Toast.LENGTH_LONG).show();
                    Intent returnIntent = new Intent();
                    setResult(RESULT_OK, returnIntent);
                    finish();
                    break;
                }
                case failedDownload:{
                    Toast.makeText(this,"خطا در دانلود : "+result,Toast.LENGTH_LONG).show();
                    break;
                }
                default:{
                    Toast.makeText(getApplicationContext(),method.toString()+"failed",Toast.LENGTH_LONG).show();
                }
            }

        }
        catch (Exception e){
            // This also catches NumberFormatException from parsing the date and time fields, and
            // toasts its message.
            Toast.makeText(getApplicationContext(), e.getMessage(),Toast.LENGTH_LONG).show();
        }

    }
    /**
     * Splits the reply on "&" into filename, version, date and time. For example,
     * "b.db&2&15&93000" sets backupFilename to "b.db" and backupVersion to "2", then fills the
     * three labels with 15 and 93000 passed through the date and time formatters. It returns true
     * only for exactly four fields with a version other than "0".
     */
    private boolean doAfterBackupOrInquery(String result){
        boolean res=false;
        String[] response = result.split("&");
        // Any other field count leaves both fields unchanged and returns false.
        if(response.length!=4){
            Toast.makeText(getApplicationContext(),R.string.message_service_error,Toast.LENGTH_LONG).show();
        }
        else {
            backupFilename = response[0];
            backupVersion = response[1];
            if(!backupVersion.contentEquals("0")){
                TextView label=(TextView)findViewById(R.id.lbl_backup_version);
                label.setText(BACKUPVERSION_TITLE+backupVersion);
                label= (TextView)findViewById(R.id.lbl_backup_date);
                label.setText(BACKUPVERSION_DATE+PublicModules.showDateFormat(Integer.parseInt(response[2])));
                label= (TextView)findViewById(R.id.lbl_backup_time);
                label.setText(BACKUPVERSION_TIME+PublicModules.show6DigitTimeFormat(Integer.parseInt(response[3])));
                res=true;
            }
        }
        return res;
    }
    public void restoreClick(View view)
    {
        try{
            if(!backupVersion.contentEquals("0")) {
                PublicModules.restoreDb(this, backupFilename);
            }
            else{
                Toast.makeText(getApplicationContext(),R.string.message_not_exists_backup,Toast.LENGTH_LONG).show();
            }

        }
        catch (Exception e){
            Toast.makeText(getApplicationContext(),R.string.message_error_backup,Toast.LENGTH_LONG).show();

        }
    }
    public void backupClick(View view)
    {
        try{

            // The listener needs the activity itself. Inside the anonymous class, this would refer
            // to the listener.
            final ServiceActivity activity = this;
            AlertDialog.Builder b = new AlertDialog.Builder(this);
            b.setMessage(R.string.message_confirm_backup);
            b.setPositiveButton(R.string.label_confirm, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // BackupDb runs only after the user confirms. Its reply comes back as
                    // uploadBackup and refreshes the shown backup details.
                    PublicModules.BackupDb(activity);
                }
            });
            b.setNegativeButton(R.string.label_cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            });
            b.show();
        }
        catch (Exception e){
            Toast.makeText(getApplicationContext(),R.string.message_error_backup,Toast.LENGTH_LONG).show();

        }
    }
}
