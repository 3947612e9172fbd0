package jalriren.jetoon.Activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.widget.Toast;

import java.util.ArrayList;

import jalriren.jetoon.Entities.SMS;
import jalriren.jetoon.Entities.TransferMessageResult;
import jalriren.jetoon.Lib.DatabaseManager;
import jalriren.jetoon.Lib.PublicModules;
import jalriren.jetoon.R;
import jalriren.jetoon.Services.IAsyncResponseService;

/**
 * Collects the answers of the SendTransactionMessage calls a screen makes, one per request, and
 * sends the returned messages by SMS once the last answer is in.
 */
public class SendMsgActivity extends ServiceActivity {

    public ProgressDialog dialog;
    protected ArrayList<SMS> sendList = new ArrayList<>();
    protected int requests = 0;
    private int currentSms = 0;

    public int getCurrentSms() {
        return currentSms;
    }

    public void setCurrentSms(int currentSms) {
        this.currentSms = currentSms;
    }

    @Override
    public void doAfterCommitService(IAsyncResponseService.ResponseMethod method, Object response) {
        requests--;
        switch (method) {
            case sendMessage: {
                TransferMessageResult result = (TransferMessageResult) response;
                if (result.getRetValue() >= 0)
                    sendList.add(new SMS(DatabaseManager.getMobileNo(result.getPayId()), result.getMsg()));
                else
                    Toast.makeText(getApplicationContext(), PublicModules.getMessageIdByServiceErrorCode(result.getRetValue()), Toast.LENGTH_LONG).show();
                break;
            }
            case errorResponse:
                Toast.makeText(getApplicationContext(), PublicModules.getMessageIdByServiceErrorCode((Integer) response), Toast.LENGTH_LONG).show();
                break;
        }
        if (requests == 0 && !sendList.isEmpty())
            PublicModules.sendSmsList(this, sendList);
    }

    public void doAfterCommitSendSms() {
        int sent = 0;
        for (SMS sms : sendList)
            if (sms.getSendStatus())
                sent++;
        Toast.makeText(getApplicationContext(), getString(R.string.message_sms_sent_count, sent), Toast.LENGTH_LONG).show();
        setResult(RESULT_OK, new Intent());
        finish();
    }
}
