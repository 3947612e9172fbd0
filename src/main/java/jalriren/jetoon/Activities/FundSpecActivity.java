/*
 * Edits the settings of a savings fund. On open it fills the bank spinner and then either loads
 * the fund held by the application object into the form or sets the start date to today. On
 * register, ValidEntries reads the fields in a fixed order into a fresh Fund (mFund) and records
 * the string id of the first failure in messageId. A fund with no id yet is sent to
 * RegisterFundService and completed in doAfterCommitService once the service returns an id; a fund
 * that already has one is saved straight to the local database. Back is blocked with a dialog
 * while no fund id exists.
 */
package jalriren.jetoon.Activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import jalriren.jetoon.Components.JetonCurrencyEditText;
import jalriren.jetoon.Components.JetonDateEditText;
import jalriren.jetoon.Entities.Fund;
import jalriren.jetoon.Lib.DatabaseManager;
import jalriren.jetoon.Lib.JetoonApplication;
import jalriren.jetoon.Lib.PublicModules;
import jalriren.jetoon.R;
import jalriren.jetoon.Services.IAsyncResponseService;
import jalriren.jetoon.Services.RegisterFundService;

public class FundSpecActivity extends ServiceActivity {

    private Spinner spnBankList;
    /**
     * Zero means no fund has been registered yet. It stays zero unless retrieveFund copies an id
     * from the application's fund, and both registerFundClick and onBackPressed branch on it.
     */
    private int currentFundId = 0;
    /**
     * String resource id of the first field that failed in ValidEntries, shown by
     * registerFundClick; it only means something after a false result.
     */
    private int messageId;
    /**
     * Rebuilt by each ValidEntries call and then read by saveFund and doAfterCommitService, so it
     * must not be replaced between sending the service request and handling its answer.
     */
    Fund mFund = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fund_spec);
        // Forces a right-to-left layout; the API check is needed because setLayoutDirection only
        // exists from API 17.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
            getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        setTitle(R.string.title_activity_fund_spec);
        try {
            spnBankList = (Spinner) findViewById(R.id.spn_bank);
            // The bank list must be filled before retrieveFund runs, because that method selects
            // an entry by position.
            PublicModules.fillBankList(spnBankList, this);
            // A fund held by the application means this is an edit; otherwise the form starts
            // empty except for today's start date.
            if (((JetoonApplication) getApplication()).getFund() != null)
                retrieveFund();
            else {
                EditText editText = (EditText) findViewById(R.id.txt_start_date);
                editText.setText(PublicModules.getToday() + "");
            }
        } catch (Exception er) {
            Toast.makeText(getApplicationContext(),
                    er.getMessage(), Toast.LENGTH_LONG).show();
        }


    }

    /**
     * Copies every field of the application's fund into its view and keeps the fund's id in
     * currentFundId, which turns the next save into an update. Numbers become text through + "".
     */
    private void retrieveFund() {
        JetoonApplication app = (JetoonApplication) getApplication();
        currentFundId = app.getFund().getFundId();
        EditText editText = (EditText) findViewById(R.id.txt_fund_name);
        editText.setText(app.getFund().getName());
        editText = (EditText) findViewById(R.id.txt_cashier);
        editText.setText(app.getFund().getCashier());
        editText = (EditText) findViewById(R.id.txt_mobile_no);
        editText.setText(app.getFund().getMobileNo());
        // The stored bank value is used directly as the spinner position, and ValidEntries saves
        // that same position, so the order of the bank list must not change.
        spnBankList.setSelection(app.getFund().getBank());
        editText = (EditText) findViewById(R.id.txt_member_shaba_no);
        editText.setText(app.getFund().getAccShabaNo());
        editText = (EditText) findViewById(R.id.txt_card_no);
        editText.setText(app.getFund().getCardNo());
        editText = (EditText) findViewById(R.id.txt_start_date);
        editText.setText(app.getFund().getStartDate() + "");
        editText = (EditText) findViewById(R.id.txt_installment_no);
        editText.setText(app.getFund().getInstallmentNo() + "");
        editText = (EditText) findViewById(R.id.txt_profit_rate);
        editText.setText(app.getFund().getProfitRate() + "");
        editText = (EditText) findViewById(R.id.txt_wage);
        editText.setText(app.getFund().getWage() + "");
        editText = (EditText) findViewById(R.id.txt_default_membership_fee);
        editText.setText(app.getFund().getMembershipFee() + "");
        CheckBox checkBoxFlag = (CheckBox) findViewById(R.id.chk_membership_fee_flag);
        // The flag is stored as an int, and only the value 1 checks the box.
        checkBoxFlag.setChecked(app.getFund().getMembershipFlag() == 1);

    }

    @Override
    public void onBackPressed() {
        try {
            // With no fund yet, the user can only stay on the form or leave the app; backing out
            // to another screen is not offered.
            if (currentFundId == 0) {
                AlertDialog.Builder b = new AlertDialog.Builder(this);
                b.setTitle(R.string.message_title_alert);
                b.setMessage(R.string.message_must_declare_fund);
                // A null listener makes the confirm button just close the dialog and keep the user
                // on the form.
                b.setPositiveButton(R.string.label_confirm, null);
                b.setNegativeButton(R.string.label_exit, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Exit sends the task to the background and then ends the whole process,
                        // not just this activity.
                        moveTaskToBack(true);
                        android.os.Process.killProcess(android.os.Process.myPid());
                        System.exit(0);

                    }
                });
                b.show();
            } else
                super.onBackPressed();
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), "" + e, Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Called from the layout's click handler. ValidEntries must run first because it builds mFund;
     * after that, a new fund goes through the remote service and an existing one is saved locally
     * right away.
     */
    public void registerFundClick(View view) {
        if (ValidEntries()) {
            if (currentFundId == 0)
                saveFund();
            else {
                // Updating an existing fund passes false as the last argument, while the save that
                // follows a new registration passes true.
                if (DatabaseManager.saveFund(currentFundId, mFund, false)) {
                    Toast.makeText(getApplicationContext(), R.string.message_successfull_save_fund,
                            Toast.LENGTH_LONG).show();
                    // Either outcome closes the screen, and the caller learns the result only
                    // through RESULT_OK or RESULT_CANCELED.
                    Intent returnIntent = new Intent();
                    setResult(RESULT_OK, returnIntent);
                    finish();
                } else {
                    Toast.makeText(getApplicationContext(), R.string.message_unsuccessfull_save_fund,
                            Toast.LENGTH_LONG).show();
                    Intent returnIntent = new Intent();
                    setResult(RESULT_CANCELED, returnIntent);
                    finish();
                }
            }

        } else
            Toast.makeText(getApplicationContext(), messageId, Toast.LENGTH_LONG).show();
    }

    /**
     * Starts the asynchronous registration with mFund's values in this fixed order, with the
     * profit rate passed as text. The answer arrives later in doAfterCommitService, so nothing is
     * saved locally here.
     */
    public void saveFund() {

        RegisterFundService registerFundService = new RegisterFundService(this);
        registerFundService.execute(mFund.getName(), mFund.getCashier(), mFund.getMobileNo(),
                mFund.getAccShabaNo(), mFund.getBank(), mFund.getCardNo(), mFund.getStartDate(),
                mFund.getInstallmentNo(), "" + mFund.getProfitRate(), mFund.getWage(),
                mFund.getMembershipFee(), mFund.getMembershipFlag());


    }

    @Override
    public void doAfterCommitService(IAsyncResponseService.ResponseMethod method, Object serviceResult) {
        try {
            switch (method) {
                default: {
                    int fundId = (Integer) serviceResult;
                    // An id of zero or less means the service returned no usable fund, so nothing
                    // is saved and the screen stays open.
                    if (fundId <= 0)
                        Toast.makeText(getApplicationContext(), R.string.message_not_set_fund_id, Toast.LENGTH_LONG).show();
                    else {
                        mFund.setFundId(fundId);
                        // Sends a text message carrying the new fund id before the local save, so
                        // it goes out even if that save then fails.
                        PublicModules.sendSMS("+980000000000", "کد صندوق : " + fundId);
                        if (DatabaseManager.saveFund(fundId, mFund, true)) {
                            Toast.makeText(getApplicationContext(), R.string.message_successfull_save_fund,
                                    Toast.LENGTH_LONG).show();
                            Intent returnIntent = new Intent();
                            setResult(RESULT_OK, returnIntent);
                            finish();
                        } else {
                            Toast.makeText(getApplicationContext(), R.string.message_unsuccessfull_save_fund,
                                    Toast.LENGTH_LONG).show();
                            Intent returnIntent = new Intent();
                            setResult(RESULT_CANCELED, returnIntent);
                            finish();
                        }
                    }
                    break;
                }
                case errorResponse:
                    Toast.makeText(getApplicationContext(),
                            PublicModules.getMessageIdByServiceErrorCode((Integer) serviceResult), Toast.LENGTH_LONG).show();
                    break;
            }
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(),
                    e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }


    /**
     * Checks the fields one after another and stops at the first failure, leaving its message id
     * in messageId. mFund is rebuilt at the start, so it holds only the values read before that
     * point. Returns true only when every check passed and all fields were copied.
     */
    private boolean ValidEntries() {
        boolean result = false;
        mFund = new Fund();

        EditText editText = (EditText) findViewById(R.id.txt_fund_name);
        if (editText.getText().toString().trim().isEmpty())
            messageId = R.string.message_empty_fund_name;
        else {
            mFund.setName(editText.getText().toString());
            editText = (EditText) findViewById(R.id.txt_cashier);
            if (editText.getText().toString().trim().isEmpty())
                messageId = R.string.message_empty_cashier;
            else {
                mFund.setCashier(editText.getText().toString());
                editText = (EditText) findViewById(R.id.txt_mobile_no);
                // The mobile number needs at least 11 characters after trimming; its content is
                // not otherwise checked.
                if (editText.getText().toString().trim().length() < 11)
                    messageId = R.string.message_empty_cashier_mobileno;
                else {
                    mFund.setMobileNo(editText.getText().toString());
                    if (spnBankList.getSelectedItemPosition() <= 0)
                        messageId = R.string.message_empty_bank;
                    else {
                        mFund.setBank(spnBankList.getSelectedItemPosition());
                        editText = (EditText) findViewById(R.id.txt_member_shaba_no);
                        if (editText.getText().toString().trim().isEmpty())
                            messageId = R.string.message_empty_shaba_no;
                        else {
                            String text = editText.getText().toString();
                            // This length check and the card number's use the untrimmed text, so
                            // spaces count toward the 24 and 16 characters.
                            if (text.length() < 24)
                                messageId = R.string.message_invalid_shaba_no;
                            else {
                                mFund.setAccShabaNo(text);
                                editText = (EditText) findViewById(R.id.txt_card_no);
                                if (editText.getText().toString().trim().isEmpty())
                                    messageId = R.string.message_empty_card_no;
                                else {
                                    text = editText.getText().toString();
                                    if (text.length() < 16)
                                        messageId = R.string.message_invalid_card_no;
                                    else {
                                        mFund.setCardNo(text);
                                        JetonDateEditText dat = (JetonDateEditText) findViewById(R.id.txt_start_date);
                                        // A date value of 0 means the date field is empty.
                                        if (dat.getDateValue() == 0)
                                            messageId = R.string.message_empty_start_date;

                                        else {
                                            int tmp = dat.getDateValue();
                                            // Rejects a date whose last two decimal digits are
                                            // above 30: a value ending in 31 fails, while one
                                            // ending in 30 passes.
                                            if (tmp % 100 > 30)
                                                messageId = R.string.message_invalid_start_date;
                                            else {
                                                mFund.setStartDate(tmp);
                                                editText = (EditText) findViewById(R.id.txt_installment_no);
                                                if (editText.getText().toString().trim().isEmpty())
                                                    messageId = R.string.message_empty_installment_no;
                                                else {
                                                    // A count that isn't a number is an invalid one.
                                                    try {
                                                        tmp = Integer.parseInt(editText.getText().toString());
                                                    } catch (NumberFormatException e) {
                                                        tmp = 0;
                                                    }
                                                    if (tmp <= 0)
                                                        messageId = R.string.message_invalid_installment_no;
                                                    else {
                                                        mFund.setInstallmentNo(tmp);
                                                        editText = (EditText) findViewById(R.id.txt_profit_rate);
                                                        // The profit rate may be left empty, which leaves
                                                        // the Fund default; a value of 100 or more, or no
                                                        // number, is rejected by returning early.
                                                        if (!editText.getText().toString().trim().isEmpty()) {
                                                            float fvalue;
                                                            try {
                                                                fvalue = Float.parseFloat(editText.getText().toString());
                                                            } catch (NumberFormatException e) {
                                                                // Unparsable text becomes 100 so that the range
                                                                // check below rejects it.
                                                                fvalue = 100;
                                                            }
                                                            if (fvalue >= 100) {
                                                                messageId = R.string.message_invalid_profit_rate;
                                                                return result;
                                                            } else
                                                                mFund.setProfitRate(fvalue);

                                                        }
                                                        // The wage and the membership fee are not checked;
                                                        // each takes whatever getIntValue returns for its
                                                        // field.
                                                        mFund.setWage(((JetonCurrencyEditText) findViewById(R.id.txt_wage)).getIntValue());
                                                        mFund.setMembershipFee(((JetonCurrencyEditText) findViewById(R.id.txt_default_membership_fee)).getIntValue());


                                                        CheckBox checkBoxFlag = (CheckBox) findViewById(R.id.chk_membership_fee_flag);
                                                        // The check box is stored as 1 or 0, matching the ==
                                                        // 1 test in retrieveFund.
                                                        if (checkBoxFlag.isChecked())
                                                            tmp = 1;
                                                        else
                                                            tmp = 0;

                                                        mFund.setMembershipFlag(tmp);
                                                        result = true;
                                                    }

                                                }
                                            }
                                        }

                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        return result;
    }

}
