/*
 * Lists the fund's installment claims through a ClaimAdapter built from the fund's start date, and
 * sends one claim SMS per eligible row. It uses sendList and requests, which it inherits from
 * SendMsgActivity.
 */
package jalriren.jetoon.Activities;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import jalriren.jetoon.Adapters.ClaimAdapter;
import jalriren.jetoon.Lib.JetoonApplication;
import jalriren.jetoon.Lib.PublicModules;
import jalriren.jetoon.R;

public class ClaimInstallmentActivity extends SendMsgActivity {

    private final String MESSAGE_PROGRESS_SEND_INSTALLMENT_SMS = "درحال ارسال پیامک اقساط.لطفا تا پایان ارسال پیامک ها منتظر بمانید";
    ClaimAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_claim_installment);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        }
        setTitle(R.string.title_activity_claim_installment);
        fillClaimListView();
    }
    private void fillClaimListView(){
        JetoonApplication app = (JetoonApplication) getApplication();
        ListView listView = (ListView) findViewById(R.id.lst_claim);
        adapter = new ClaimAdapter(this, app.getFund().getStartDate());
        listView.setAdapter(adapter);
    }
    public void sendSmsClick(View view) {
        sendClaimSMS(adapter);
    }
    /**
     * Returns false only if an exception ends the loop early. Messages queued before that point
     * have already been sent. sendSmsClick ignores the result.
     */
    public boolean sendClaimSMS(ClaimAdapter adapter) {
        boolean res = true;
        try {
            // The inherited sendList is cleared first, so entries from an earlier batch do not mix
            // with this one.
            sendList.clear();
            for (int i = 0; i < adapter.getCount(); i++) {
                // Rows with no mobile number or a zero or negative amount are skipped and get no
                // message.
                if (adapter.getItem(i).getMobileNo() != null && adapter.getItem(i).getAmount() > 0) {
                    int amount = Math.abs(adapter.getItem(i).getAmount());
                    int payCode = adapter.getItem(i).getLoanId();
                    int payId=adapter.getItem(i).getPayId();
                    // The inherited counter goes up once per message handed to sendMessage, before
                    // the call is made.
                    requests++;
                    // The same amount is passed in all three amount arguments, with the row's
                    // payId and loan id as the identifiers.
                    PublicModules.sendMessage(this, payId, payCode, amount, amount, amount,
                            PublicModules.createClaimMessage(adapter, i), "");
                }
            }
            res = true;
        } catch (Exception exception) {
            res = false;
        }
        return res;
    }
}
