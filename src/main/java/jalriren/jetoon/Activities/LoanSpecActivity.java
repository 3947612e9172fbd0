/*
 * Records a new loan for a member of the current fund. The form starts with today's pay date, next
 * month's refund date, and the fund's profit rate, wage and installment count. After the user
 * confirms, ValidEntries copies the form into the activity's fields. processLoan then derives the
 * refund amount, the remaining debt and the per-installment amount, and doRegisterLoan saves
 * everything to the local database and closes with RESULT_OK. Each step reports its own failure as
 * a toast and stops the chain.
 */
package jalriren.jetoon.Activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import jalriren.jetoon.Adapters.MemberItemAdapter;
import jalriren.jetoon.Components.JetonCurrencyEditText;
import jalriren.jetoon.Components.JetonDateEditText;
import jalriren.jetoon.Components.JetonEditText;
import jalriren.jetoon.Lib.DatabaseManager;
import jalriren.jetoon.Lib.JetoonApplication;
import jalriren.jetoon.Lib.MembershipFee;
import jalriren.jetoon.Lib.PublicModules;
import jalriren.jetoon.R;

public class LoanSpecActivity extends AppCompatActivity {
    private Spinner spnMemberList;
    private JetoonApplication mApp;
    /**
     * Kept so that ValidEntries can ask it for the id of the selected member.
     */
    private MemberItemAdapter memberItemAdapter;
    private int memberId;
    private int amount;
    private int payDate;
    private int wage;
    private Integer refundDate;
    private Integer installmentNo;
    private float profitRate;
    /**
     * Starts as the principal left after the membership refund, and processLoan then overwrites it
     * with the total to be repaid.
     */
    private int remaindAmount;
    private int installmentAmount;
    /**
     * Sum of the membership fees the member has already paid when the fund counts them, otherwise
     * 0.
     */
    private int refundAmount;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loan_spec);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
            getWindow().getDecorView().setLayoutDirection(
                    View.LAYOUT_DIRECTION_RTL);
        setTitle(R.string.title_activity_loan_spec);
        mApp = ((JetoonApplication) getApplication());
        fillMemberList();
        fillDefaultValues();
    }

    private void fillMemberList() {
        try {
            spnMemberList = (Spinner) findViewById(R.id.spn_member);
            memberItemAdapter = new MemberItemAdapter(this);
            memberItemAdapter.setDropDownViewResource(R.layout.member_item_view);
            spnMemberList.setAdapter(memberItemAdapter);

        } catch (Exception ex) {

        }
    }

    private void fillDefaultValues() {
        try {
            EditText editText = (EditText) findViewById(R.id.txt_pay_date);
            editText.setText(PublicModules.getToday() + "");
            editText = (EditText) findViewById(R.id.txt_refund_date);
            editText.setText(PublicModules.getNextMonth() + "");
            // A fund profit rate of 0 leaves the field empty, which ValidEntries reads back as 0.
            if (mApp.getFund().getProfitRate() != 0) {
                editText = (EditText) findViewById(R.id.txt_loan_profit);
                editText.setText(mApp.getFund().getProfitRate() + "");
            }
            editText = (EditText) findViewById(R.id.txt_wage);
            editText.setText(mApp.getFund().getWage() + "");
            editText = (EditText) findViewById(R.id.txt_loan_id);
            // The txt_loan_id field holds the installment count: ValidEntries reads it into
            // installmentNo.
            editText.setText(mApp.getFund().getInstallmentNo() + "");
        } catch (Exception e) {

        }


    }

    /**
     * Asks for confirmation first. Only the positive button starts doRegisterLoan; the negative
     * one just closes the dialog.
     */
    public void registerLoanClick(View view) {
        AlertDialog.Builder b = new AlertDialog.Builder(this);
        b.setMessage(R.string.message_confirm_register_loan);
        b.setPositiveButton(R.string.label_yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                doRegisterLoan();
            }
        });
        b.setNegativeButton(R.string.label_no, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
            }
        });
        b.show();
    }

    /**
     * Order matters: processLoan works on the values ValidEntries stores in fields, and the save
     * uses what processLoan derived. A failed validation has already shown its own message, so
     * nothing more is shown here.
     */
    private void doRegisterLoan() {
        if (ValidEntries()) {
            if (processLoan()) {
                if (DatabaseManager.saveLoan(mApp.getFund().getFundId(), memberId, amount, profitRate, wage, refundAmount, remaindAmount,
                        installmentAmount, installmentNo, payDate, PublicModules.getCurrentTime(), refundDate)) {
                    Toast.makeText(getApplicationContext(), R.string.message_save_loan_successfull,
                            Toast.LENGTH_LONG).show();
                    Intent returnIntent = new Intent();
                    setResult(RESULT_OK, returnIntent);
                    finish();
                } else
                    Toast.makeText(getApplicationContext(), R.string.message_error_save_loan,
                            Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(getApplicationContext(), R.string.message_error_process_loan,
                        Toast.LENGTH_LONG).show();
            }

        }
    }

    private boolean processLoan() {
        boolean result = false;
        try {
            // When the fund counts membership fees, the fees the member already paid are deducted
            // from the loan, and the number of those payments is deducted from the installment
            // count.
            if (((JetoonApplication) getApplication()).getFund().getMembershipFlag() == 1) {
                MembershipFee membershipFee = DatabaseManager.getBriefMemberShip(memberId);
                refundAmount = membershipFee.sumMembership;
                installmentNo -= membershipFee.countMembership;

            } else
                refundAmount = 0;
            remaindAmount = amount - refundAmount;
            // Rejects a negative remainder or count, and any case where exactly one of the two is
            // zero; both zero or both positive go on.
            if (remaindAmount < 0 || installmentNo < 0 || (remaindAmount == 0 ^ installmentNo == 0))
                Toast.makeText(getApplicationContext(), R.string.message_loan_impossible,
                        Toast.LENGTH_LONG).show();
            else {
                double factor;
                if (profitRate == 0) {
                    // Without profit, each installment is an equal share plus the wage, truncated
                    // to int. For example, 1,000,000 over 10 installments with a wage of 5,000
                    // gives 105,000 per installment and a total of 1,050,000.
                    installmentAmount = (int) ((double) remaindAmount / installmentNo + wage);
                    remaindAmount = remaindAmount + wage * installmentNo;

                } else {
                    // Uses the annuity formula with a monthly rate of profitRate / 1200. For
                    // example, 1,200,000 at 12 over 12 installments gives a rate of 0.01, a factor
                    // of about 1.1268 and 106,618 per installment before the wage; the total is
                    // the installment times the count.
                    factor = Math.pow(1 + profitRate / 1200, installmentNo);
                    installmentAmount = (int) (remaindAmount * (profitRate / 1200) * factor / (factor - 1) + wage);
                    remaindAmount = installmentAmount * installmentNo;

                }
                result = true;
            }
        } catch (Exception er) {

        }
        return result;
    }

    /**
     * Checks the form in order, shows a toast for the first problem and stops there. On success it
     * leaves memberId, amount, payDate, profitRate, wage, installmentNo and refundDate set for
     * processLoan.
     */
    private boolean ValidEntries() {

        boolean result = false;
        try {
            // Position 0 is treated as no member chosen.
            if (spnMemberList.getSelectedItemPosition() == 0)
                Toast.makeText(getApplicationContext(), R.string.message_borrower_doesnt_spcified, Toast.LENGTH_LONG).show();
            else {

                memberId = memberItemAdapter.getSelectedMemberId();
                JetonCurrencyEditText txtLoanAmount = (JetonCurrencyEditText) findViewById(R.id.txt_loan_amount);
                // Text shorter than nine characters counts as an empty amount, and a loan larger
                // than the fund's balance is also refused.
                if (txtLoanAmount.getText().length() < 9)
                    Toast.makeText(getApplicationContext(), R.string.message_empty_loan_amount, Toast.LENGTH_LONG).show();
                else if (((JetoonApplication) getApplication()).getFund().getBalance() < txtLoanAmount.getIntValue())
                    Toast.makeText(getApplicationContext(), R.string.message_insuffiction_fund_balance, Toast.LENGTH_LONG).show();
                else {
                    amount = txtLoanAmount.getIntValue();
                    JetonDateEditText txtPayDate = (JetonDateEditText) findViewById(R.id.txt_pay_date);
                    if (txtPayDate.invalidDateOrEmpty())
                        Toast.makeText(getApplicationContext(), R.string.message_empty_pay_date, Toast.LENGTH_LONG).show();
                    else {
                        payDate = txtPayDate.getDateValue();
                        JetonEditText editText = (JetonEditText) findViewById(R.id.txt_loan_profit);
                        if (editText.getText().toString().length() == 0)
                            profitRate = 0;
                        else
                            profitRate = Float.parseFloat(editText.getText().toString());
                        JetonCurrencyEditText txtWage = (JetonCurrencyEditText) findViewById(R.id.txt_wage);
                        wage = txtWage.getIntValue();
                        editText = (JetonEditText) findViewById(R.id.txt_loan_id);
                        if (editText.getText().toString().length() == 0)
                            Toast.makeText(getApplicationContext(), R.string.message_empty_installment_no, Toast.LENGTH_LONG).show();
                        else {
                            installmentNo = Integer.parseInt(editText.getText().toString());
                            JetonDateEditText txtRefundDate = (JetonDateEditText) findViewById(R.id.txt_refund_date);
                            if (txtRefundDate.invalidDateOrEmpty())
                                Toast.makeText(getApplicationContext(), R.string.message_empty_refund_date, Toast.LENGTH_LONG).show();
                            else {
                                refundDate = txtRefundDate.getDateValue();
                                result = true;
                            }
                        }
                    }
                }
            }
        } catch (Exception ex) {
            // The toast itself is guarded so that a failure to show it cannot escape.
            try {
                Toast.makeText(getApplicationContext(), ex.getMessage(), Toast.LENGTH_LONG).show();
            } catch (Exception e) {
            }
        }
        return result;
    }
}
