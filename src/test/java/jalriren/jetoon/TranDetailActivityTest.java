/*
 * Drives the transaction form for fund 12, where رضا holds loan 1001. registerTran selects the
 * member and type, fills the loan id, amount and description, calls the click handler and confirms
 * the dialog. The tests then check the stored transaction type, the installments paid down, the
 * member's fees and the fund balance through DatabaseManager.
 */
package jalriren.jetoon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.EditText;
import android.widget.Spinner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import jalriren.jetoon.Activities.TranDetailActivity;
import jalriren.jetoon.Adapters.InstallmentView;
import jalriren.jetoon.Lib.DatabaseManager;
import jalriren.jetoon.Lib.MembershipFee;

@RunWith(RobolectricTestRunner.class)
public class TranDetailActivityTest {

    /** رضا (member 2) holds loan 1001 of three 1,000,000 installments. */
    @Before
    public void setUp() {
        TestSupport.storeFund(12, 14050101, 500000);
        TestSupport.storeThreeMembers();
        // Nothing has been paid in, so the fund's balance starts at −3,000,000.
        DatabaseManager.saveLoan(12, 2, 3000000, 0, 0, 0, 3000000, 1000000, 3, 14050201, 1030, 14050301);
    }

    /** Fills the form as the user does, confirms the dialog and returns the screen. */
    private static TranDetailActivity registerTran(int memberPosition, int typePosition, String loanId, String amount) {
        TranDetailActivity activity = Robolectric.buildActivity(TranDetailActivity.class).setup().get();
        ((Spinner) activity.findViewById(R.id.spn_member)).setSelection(memberPosition);
        ((Spinner) activity.findViewById(R.id.spn_tran_type)).setSelection(typePosition);
        // Lets callbacks posted by the two selections run before the text fields are filled.
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) activity.findViewById(R.id.txt_loan_id)).setText(loanId);
        ((EditText) activity.findViewById(R.id.txt_tran_amount)).setText(amount);
        ((EditText) activity.findViewById(R.id.txt_tran_Dsc)).setText("نقدی");
        // The view argument is null because the handler is called directly.
        activity.registerTranClick(null);
        TestSupport.confirmLatestDialog();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void aRepaymentIsSavedAndPaysDownTheLoansInstallments() {
        // Member position 2 is رضا, and type position 1 saves the repayment type; 1,500,000 covers
        // one installment and half of the next.
        TranDetailActivity activity = registerTran(2, 1, "1001", "1500000");

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("بازپرداخت قسط", DatabaseManager.getTransList(2).get(0).getType());
        ArrayList<InstallmentView> installments = DatabaseManager.getLoanInstallmentList(1001);
        assertEquals("مانده:0", installments.get(0).getRemaindAmount());
        assertEquals("مانده:500,000", installments.get(1).getRemaindAmount());
        assertEquals("مانده:1,500,000", DatabaseManager.getLoanList().get(0).getRemainAmount());
        // −3,000,000 + 1,500,000 = −1,500,000.
        assertEquals(-3000000 + 1500000, DatabaseManager.getFund().getBalance());
    }

    @Test
    public void aMembershipFeeIsSavedAsTypeThreeWithoutTouchingLoans() {
        // Member position 3 is مریم and type position 2 is the fee; the loan id stays empty.
        TranDetailActivity activity = registerTran(3, 2, "", "500000");

        assertTrue(activity.isFinishing());
        MembershipFee fee = DatabaseManager.getBriefMemberShip(3);
        assertEquals(1, fee.countMembership);
        assertEquals(500000, fee.sumMembership);
        assertEquals("مانده:3,000,000", DatabaseManager.getLoanList().get(0).getRemainAmount());
    }

    @Test
    public void aRepaymentWithoutALoanIdIsRefused() {
        // 10 is not a stored loan id, so the repayment is refused with the empty-loan-id message.
        TranDetailActivity activity = registerTran(2, 1, "10", "1500000");

        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.message_empty_loan_id),
                ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        // Without an argument getTransList counts every transaction; only the loan from setUp is
        // there.
        assertEquals(1, DatabaseManager.getTransList().size());
    }
}
