/*
 * Checks that a loan's installment screen, opened by an intent carrying a loan id and a member
 * name, lists that loan's installments and keeps them after being recreated. Two loans are saved
 * for one member, and a 1,000,000 repayment goes to the second loan. The screen for loan 1002 must
 * show its three installments, with the first paid on 1405/12/20 and the last still owing
 * 1,000,000.
 */
package jalriren.jetoon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import jalriren.jetoon.Activities.LoanInstallmentActivity;
import jalriren.jetoon.Lib.DatabaseManager;

@RunWith(RobolectricTestRunner.class)
public class LoanInstallmentActivityTest {

    @Test
    public void theScreenListsTheLoansInstallmentsUnderTheMembersName() {
        TestSupport.storeFund(12, 14050101, 0);
        TestSupport.storeMember(12001, "علی", "09120000001");
        // This first loan becomes 1001 with two installments, so the screen must pick loan 1002's
        // three rows and not these.
        DatabaseManager.saveLoan(12, 1, 2000000, 0, 0, 0, 2000000, 1000000, 2, 14050201, 1030, 14050301);
        DatabaseManager.saveLoan(12, 1, 3000000, 0, 0, 0, 3000000, 1000000, 3, 14050201, 1030, 14051215);
        // 1,000,000 against loan 1002 exactly covers its first installment, giving it the pay date
        // 1405/12/20 and leaving the third untouched.
        DatabaseManager.saveTran(1, 1002, 14051220, 1200, 0, 1000000, 2, "");

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoanInstallmentActivity.class)
                .putExtra(LoanInstallmentActivity.KEY_NAME_LOAN_ID, 1002)
                .putExtra(LoanInstallmentActivity.KEY_NAME_MEMBER, "علی");
        // setup runs the activity through create, start and resume; the assertions below run on
        // the recreated instance, so the extras must still give the loan and the member.
        ActivityController<LoanInstallmentActivity> controller = Robolectric.buildActivity(LoanInstallmentActivity.class, intent).setup();
        // a rotation builds the screen again from its saved state
        LoanInstallmentActivity activity = controller.recreate().get();

        // The title ends with the member name passed in the extra.
        assertTrue(activity.getTitle().toString().endsWith("علی"));
        ListView list = (ListView) activity.findViewById(R.id.lst_installments);
        assertEquals(3, list.getAdapter().getCount());
        // Rows are built straight from the adapter, so no layout pass is needed.
        android.view.View first = list.getAdapter().getView(0, null, list);
        assertEquals("1", ((TextView) first.findViewById(R.id.txt_no)).getText().toString());
        // The stored due date 14051215 is shown as 1405/12/15 after its label.
        assertEquals("سررسید:1405/12/15", ((TextView) first.findViewById(R.id.txt_due_date)).getText().toString());
        assertEquals("پرداخت:1405/12/20", ((TextView) first.findViewById(R.id.txt_pay_date)).getText().toString());
        android.view.View last = list.getAdapter().getView(2, null, list);
        assertEquals("سررسید:1406/02/15", ((TextView) last.findViewById(R.id.txt_due_date)).getText().toString());
        assertEquals("مانده:1,000,000", ((TextView) last.findViewById(R.id.txt_remaind_amount)).getText().toString());
    }
}
