/*
 * Drives the loan form with Robolectric and checks what it saves. setUp stores fund 12 and three
 * members. payIn records payments and then reloads the fund into JetoonApplication, so the balance
 * held there matches the database before a form is built. registerLoan fills the spinner and
 * fields, calls the click handler, presses the dialog's positive button and drains the main
 * looper. Each test then reads the loan, its installment rows and the fund balance back through
 * DatabaseManager.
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

import jalriren.jetoon.Activities.LoanSpecActivity;
import jalriren.jetoon.Adapters.InstallmentView;
import jalriren.jetoon.Adapters.LoanView;
import jalriren.jetoon.Entities.Fund;
import jalriren.jetoon.Lib.DatabaseManager;
import jalriren.jetoon.Lib.PublicModules;

@RunWith(RobolectricTestRunner.class)
public class LoanSpecActivityTest {

    /**
     * Kept so a test can change the profit rate or membership flag and save the fund again under
     * id 12.
     */
    private Fund fund;

    /** A fund of ten installments with three members; the fund's balance is what they paid in. */
    @Before
    public void setUp() {
        // The 500,000 fee is the amount the membership-flag test pays per month.
        fund = TestSupport.storeFund(12, 14050101, 500000);
        TestSupport.storeThreeMembers();
    }

    /**
     * Records `times` separate type-3 transactions, the type TranDetailActivityTest shows is a
     * membership fee, then reloads the fund once after all of them.
     */
    private static void payIn(int memberId, int amount, int times) {
        for (int i = 0; i < times; i++)
            DatabaseManager.saveTran(memberId, 1000, 14050105, 900, 0, amount, 3, "");
        TestSupport.reloadFund();
    }

    /** Fills the form as the user does, confirms the dialog and returns the screen. */
    private static LoanSpecActivity registerLoan(int memberPosition, String amount, String wage) {
        // setup() runs create, start and resume, so the views exist before they are filled.
        LoanSpecActivity activity = Robolectric.buildActivity(LoanSpecActivity.class).setup().get();
        ((Spinner) activity.findViewById(R.id.spn_member)).setSelection(memberPosition);
        ((EditText) activity.findViewById(R.id.txt_loan_amount)).setText(amount);
        ((EditText) activity.findViewById(R.id.txt_wage)).setText(wage);
        // Lets callbacks posted by the spinner selection run before the handler reads the form.
        shadowOf(Looper.getMainLooper()).idle();
        activity.registerLoanClick(null);
        // Nothing is saved until the confirmation dialog's positive button is pressed.
        TestSupport.confirmLatestDialog();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void aNewLoanIsSavedWithItsInstallments() {
        // Member 1's 20,000,000 gives the fund a balance that covers the 10,000,000 loan.
        payIn(1, 20000000, 1);
        // Spinner position 2 is رضا, because position 0 is the empty choice, as the last test
        // shows.
        LoanSpecActivity activity = registerLoan(2, "10000000", "5000");

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        LoanView loan = DatabaseManager.getLoanList().get(0);
        assertEquals("رضا", loan.getMember());
        assertEquals("10,000,000", loan.getAmount());
        // 10,000,000 over 10 installments plus the wage on each
        assertEquals("مانده:10,050,000", loan.getRemainAmount());
        // The first loan stored gets id 1001.
        ArrayList<InstallmentView> installments = DatabaseManager.getLoanInstallmentList(1001);
        assertEquals(10, installments.size());
        // 10,000,000 / 10 = 1,000,000, plus the 5,000 wage, gives 1,005,000.
        assertEquals("قسط:1,005,000", installments.get(0).getAmount());
        // The first due date is the month after today, not the fund's start date.
        assertEquals("سررسید:" + PublicModules.showDateFormat(PublicModules.getNextMonth()), installments.get(0).getDueDate());
        // The balance falls by the loan amount only; the wage is not added when the loan is
        // registered.
        assertEquals(20000000 - 10000000, DatabaseManager.getFund().getBalance());
    }

    @Test
    public void withTheFundsProfitRateTheInstallmentIsAnAnnuity() {
        fund.setProfitRate(12);
        // Stores the changed fund under the same id; storeFund's first save passes true here.
        DatabaseManager.saveFund(12, fund, false);
        payIn(1, 20000000, 1);
        // A wage of 0 leaves the installment as the bare annuity.
        registerLoan(1, "12000000", "0");

        // 1% a month over 10 months; the loan owes ten of them
        ArrayList<InstallmentView> installments = DatabaseManager.getLoanInstallmentList(1001);
        // Strips the label and thousands separators to get the number.
        int installment = Integer.parseInt(installments.get(9).getAmount().replaceAll("[^0-9]", ""));
        // 1.01^10 ≈ 1.104622, so 120,000 × 1.104622 / 0.104622 ≈ 1,266,985.
        double annuity = 12000000 * 0.01 * Math.pow(1.01, 10) / (Math.pow(1.01, 10) - 1);
        // Allows 2 for rounding to whole amounts.
        assertEquals(annuity, installment, 2);
        assertEquals("مانده:" + PublicModules.showCurrencyFormat(installment * 10), DatabaseManager.getLoanList().get(0).getRemainAmount());
    }

    @Test
    public void withTheMembershipFlagThePaidFeesCountAgainstTheLoanOrRefuseIt() {
        // رضا pays two monthly fees, 1,000,000 in all.
        payIn(2, 500000, 2);
        payIn(1, 20000000, 1);
        fund.setMembershipFlag(1);
        DatabaseManager.saveFund(12, fund, false);
        // Hands the flagged fund to the application before the form is built.
        TestSupport.reloadFund();
        registerLoan(2, "10000000", "0");

        // 1,000,000 already paid in fees leaves 9,000,000 over 10 - 2 installments
        assertEquals("مانده:9,000,000", DatabaseManager.getLoanList().get(0).getRemainAmount());
        ArrayList<InstallmentView> installments = DatabaseManager.getLoanInstallmentList(1001);
        assertEquals(8, installments.size());
        // 9,000,000 / 8 = 1,125,000.
        assertEquals("قسط:1,125,000", installments.get(0).getAmount());

        // fees paid for as many months as the installments leave an amount nothing can spread
        payIn(3, 500000, 10);
        // 10 installments minus 10 paid months leaves no installment to spread the amount over.
        LoanSpecActivity activity = registerLoan(3, "10000000", "0");
        assertTrue(ShadowToast.showedToast(RuntimeEnvironment.getApplication().getString(R.string.message_loan_impossible)));
        assertFalse(activity.isFinishing());
        // Only رضا's loan from earlier in the test exists.
        assertEquals(1, DatabaseManager.getLoanList().size());
    }

    @Test
    public void aLoanIsRefusedWithoutABorrowerOrBeyondTheBalance() {
        payIn(1, 5000000, 1);

        // Position 0 selects no member.
        LoanSpecActivity activity = registerLoan(0, "1000000", "0");
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.message_borrower_doesnt_spcified),
                ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());

        // 10,000,000 is more than the 5,000,000 balance.
        activity = registerLoan(2, "10000000", "0");
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.message_insuffiction_fund_balance),
                ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        assertTrue(DatabaseManager.getLoanList().isEmpty());
        // Neither refusal changed the balance.
        assertEquals(5000000, DatabaseManager.getFund().getBalance());
    }
}
