/*
 * Shows a form for recording one transaction and saves it after the user confirms. onCreate fills
 * the member spinner, which also puts today into the date field, and then the type spinner, whose
 * choice turns the loan id field on or off. registerTranClick asks for confirmation, and a yes
 * runs doRegisterTran. That calls ValidEntries, which checks each input in order and copies it
 * into the instance fields. doRegisterTran then passes those fields to DatabaseManager.saveTran.
 * On success the screen returns RESULT_OK and finishes, so the fields are only good right after a
 * validation that returned true.
 */
package jalriren.jetoon.Activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import jalriren.jetoon.Adapters.MemberItemAdapter;
import jalriren.jetoon.Components.JetonCurrencyEditText;
import jalriren.jetoon.Components.JetonDateEditText;
import jalriren.jetoon.Lib.DatabaseManager;
import jalriren.jetoon.Lib.PublicModules;
import jalriren.jetoon.R;

public class TranDetailActivity extends AppCompatActivity {
    /**
     * Gives ValidEntries the member id through getSelectedMemberId, which the adapter's getView
     * sets from the last item it rendered.
     */
    private MemberItemAdapter memberItemAdapter ;
    private int memberId;
    /**
     * Shared by several methods and pointed at whichever spinner was looked up last, so each
     * method looks its spinner up again before using it.
     */
    private Spinner spn ;
    private int tranDate;
    private int tranTime;
    private int tranType;
    private String tranDsc;
    private int amount;
    private int loanId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tran_detail);
        // setLayoutDirection exists only from API 17, so older devices keep the default direction.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
            getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
       setTitle(R.string.title_activity_tran_detail);
        // Runs before fillTranTypeList, so spn ends up holding the type spinner; the member
        // spinner is found again by id wherever it is needed.
        fillMemberList();
        fillTranTypeList();
    }

    /**
     * Fills the type spinner and turns the loan id field on only at position 1, which ValidEntries
     * maps to tranType 2.
     */
    private void fillTranTypeList() {
        spn = (Spinner)findViewById(R.id.spn_tran_type);
        PublicModules.fillTranTypeList(spn, this);
        spn.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                EditText txtLoanId = (EditText)findViewById(R.id.txt_loan_id);
                // Any other position turns the field off again, so switching away from position 1
                // locks the field but keeps its text.
                txtLoanId.setEnabled(position == 1);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
                ((EditText)findViewById(R.id.txt_loan_id)).setEnabled(false);
            }
        });

    }

    /**
     * The default date is set inside the same try, so if building the adapter throws, the
     * exception is ignored and the date field stays blank.
     */
    private void fillMemberList() {
        try {
            spn = (Spinner)findViewById(R.id.spn_member);
            // The adapter reads the member list from DatabaseManager once, here, so members added
            // later appear only when the screen is created again.
            memberItemAdapter = new MemberItemAdapter(this);
            memberItemAdapter.setDropDownViewResource(R.layout.member_item_view);
            spn.setAdapter(memberItemAdapter);
            fillDefaultValues();
        } catch (Exception e) {
        }
    }

    private void fillDefaultValues() {
        try {
            EditText txtTranDate = (EditText)findViewById(R.id.txt_tran_date);
            // Prefixing with an empty string turns the int from getToday into text, which setText
            // needs.
            txtTranDate.setText(""+PublicModules.getToday());
        } catch (Exception e) {
        }

    }


    /**
     * Takes a View, as a click handler does; nothing is saved unless the user taps the positive
     * button.
     */
    public void registerTranClick(View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.message_confirm_register_tran);
        builder.setPositiveButton(R.string.label_yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int i) {
                doRegisterTran();
            }
        });

        builder.setNegativeButton(R.string.label_no,new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int i) {
                //do nothing
            }
        });
        builder.show();

    }

    /**
     * Depends on ValidEntries to fill memberId, loanId, tranDate, tranTime, amount, tranType and
     * tranDsc before saveTran reads them; the fifth argument is always 0. If the save fails, a
     * toast is shown and the screen stays open with its entries.
     */
    private void doRegisterTran() {
        if (ValidEntries()) {
            if (DatabaseManager.saveTran(memberId, loanId, tranDate,tranTime, 0,
                    amount, tranType, tranDsc) ) {
                Toast.makeText(getApplicationContext(), R.string.message_save_tran_successfull, Toast.LENGTH_LONG).show();
                // The result intent carries no extras, so the caller only learns RESULT_OK.
                Intent returnIntent = new Intent();
                setResult(RESULT_OK, returnIntent);
                finish();
            } else
                Toast.makeText(getApplicationContext(), R.string.message_error_save_tran, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Checks run in order (member, amount, date, type, loan id) and the first failure shows its
     * toast and returns false, so fields set by earlier checks keep their new values. Any
     * exception, such as a bad loan id number, shows its message and also returns false.
     */
    private boolean ValidEntries() {
        try {
            spn = (Spinner)findViewById(R.id.spn_member);
            // Position 0 counts as "no member chosen", so the first row acts as a placeholder.
            if (spn.getSelectedItemPosition() == 0) {
                Toast.makeText(getApplicationContext(), R.string.message_member_doesnt_spcified, Toast.LENGTH_LONG).show();
                return false;
            }
            memberId = memberItemAdapter.getSelectedMemberId();
            JetonCurrencyEditText txtAmount = (JetonCurrencyEditText)findViewById(R.id.txt_tran_amount);
            // The empty check comes first, so getIntValue is never called on an empty field.
            if (txtAmount.getText().length() < 1) {
                Toast.makeText(getApplicationContext(), R.string.message_empty_tran_amount, Toast.LENGTH_LONG).show();
                return false;
            }
            amount = txtAmount.getIntValue();
            JetonDateEditText txtTranDate = (JetonDateEditText)findViewById(R.id.txt_tran_date);
            if (txtTranDate.invalidDateOrEmpty()) {
                Toast.makeText(getApplicationContext(), R.string.message_invalid_tran_date, Toast.LENGTH_LONG).show();
                return false;
            }
            tranDate = txtTranDate.getDateValue();
            // The time is the moment of validation, not a value the user entered.
            tranTime = PublicModules.getCurrentTime();
            spn = (Spinner)findViewById(R.id.spn_tran_type);
            if (spn.getSelectedItemPosition() == 0) {
                Toast.makeText(getApplicationContext(), R.string.message_empty_tran_type, Toast.LENGTH_LONG).show();
                return false;
            }
            // The type id is one more than the spinner position, for example position 1 gives type
            // 2; position 0 was already rejected above.
            tranType = spn.getSelectedItemPosition() + 1;
            // A transaction not tied to a loan gets the membership fees' loan id, which ClaimAdapter
            // also shows as a membership fee.
            loanId = DatabaseManager.MEMBERSHIP_FEE_LOAN_ID;
            if (tranType == DatabaseManager.TYPE_INSTALLMENT) {
                EditText txtLoanId = (EditText)findViewById(R.id.txt_loan_id);
                // The loan id text must be longer than three characters, so "123" is rejected and
                // "1234" goes on to parseInt. Text that is not a number makes parseInt throw, and
                // the catch below handles it.
                if (txtLoanId.getText().length() <=3) {
                    Toast.makeText(getApplicationContext(), R.string.message_empty_loan_id, Toast.LENGTH_LONG).show();
                    return false;
                }
                loanId = Integer.parseInt(txtLoanId.getText().toString().trim());
            }
            EditText txtDsc = (EditText)findViewById(R.id.txt_tran_Dsc);
            // The description has no check, so an empty string is saved as it is.
            tranDsc = txtDsc.getText().toString();
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();
            return false;
        }
        return true;
    }


}
