/*
 * Checks MainActivity's first screen, lists and navigation. startWithFund stores a fund, members,
 * two payments and a loan before building the activity. Started screens are not run: Robolectric
 * records each started Intent, getNextStartedActivity returns them in order, and receiveResult
 * hands a result back to MainActivity to test whether it reloads. Balances are compared with text
 * and colour from PublicModules' own formatting helper.
 */
package jalriren.jetoon;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import jalriren.jetoon.Activities.AboutUsActivity;
import jalriren.jetoon.Activities.BackupRestoreActivity;
import jalriren.jetoon.Activities.ClaimInstallmentActivity;
import jalriren.jetoon.Activities.ContactsListActivity;
import jalriren.jetoon.Activities.FundSpecActivity;
import jalriren.jetoon.Activities.LoanInstallmentActivity;
import jalriren.jetoon.Activities.LoanSpecActivity;
import jalriren.jetoon.Activities.LotteryActivity;
import jalriren.jetoon.Activities.MainActivity;
import jalriren.jetoon.Activities.TranDetailActivity;
import jalriren.jetoon.Adapters.MemberView;
import jalriren.jetoon.Adapters.TransactionAdapter;
import jalriren.jetoon.Lib.DatabaseManager;
import jalriren.jetoon.Lib.PublicModules;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void withoutFundTheStartOpensTheFundForm() {
        // The database holds no fund, so the start opens the fund form.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(FundSpecActivity.class.getName(), next.getComponent().getClassName());
    }

    /**
     * A fund of three members: علی and رضا paid in, مریم holds loan 1001. The start also asks for
     * the last version in the background; without the stand-in that only ends in a toast.
     */
    private static MainActivity startWithFund() {
        // storeFund makes a fund of ten installments with a 500,000 fee.
        TestSupport.storeFund(12, 14050101, 500000);
        TestSupport.storeThreeMembers();
        DatabaseManager.saveTran(1, 1000, 14050105, 900, 0, 20000000, 3, "");
        DatabaseManager.saveTran(2, 1000, 14050106, 900, 0, 500000, 3, "");
        // The loan to مریم gets id 1001 and is listed alongside the transactions.
        DatabaseManager.saveLoan(12, 3, 3000000, 0, 0, 0, 3000000, 1000000, 3, 14050201, 1030, 14050301);
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static ListView list(Activity activity, int id) {
        return (ListView) activity.findViewById(id);
    }

    /** Taps a row the way the list does, with the row view its adapter makes. */
    private static void tap(ListView list, int position) {
        // A null convertView makes a fresh row; performItemClick passes it, its position and its
        // id to the list's click listener.
        ListAdapter adapter = list.getAdapter();
        list.performItemClick(adapter.getView(position, null, list), position, adapter.getItemId(position));
    }

    private static void assertBalance(MainActivity main, int balance) {
        // Formats the expected balance with the same helper the screen uses, so the test compares
        // the colour the helper chooses instead of fixing one.
        TextView expected = new TextView(main);
        PublicModules.showColoredCurrencyFormat(main, expected, balance, null, null);
        TextView label = (TextView) main.findViewById(R.id.lbl_fund_balance);
        assertEquals(expected.getText().toString(), label.getText().toString());
        assertEquals(expected.getCurrentTextColor(), label.getCurrentTextColor());
    }

    @Test
    public void withAFundTheStartShowsItsBalanceAndLists() {
        MainActivity main = startWithFund();
        assertEquals("صندوق آزمایشی", ((TextView) main.findViewById(R.id.lbl_fund_name)).getText().toString());
        // 20,000,000 + 500,000 − 3,000,000 = 17,500,000.
        assertBalance(main, 20000000 + 500000 - 3000000);
        assertEquals(3, list(main, R.id.lst_members).getAdapter().getCount());
        assertEquals(1, list(main, R.id.lst_loans).getAdapter().getCount());
        // Two payments plus the loan.
        assertEquals(3, list(main, R.id.lst_transactions).getAdapter().getCount());
    }

    @Test
    public void searchingAndTappingAMemberShowsOnlyThatMembersTransactions() {
        MainActivity main = startWithFund();
        ListView members = list(main, R.id.lst_members);
        ((SearchView) main.findViewById(R.id.search_member)).setQuery("رض", false);
        // The filter result arrives later, so the looper is pumped until one row remains.
        TestSupport.waitUntil(() -> members.getAdapter().getCount() == 1);

        // Row 0 of the filtered list is رضا.
        tap(members, 0);
        TransactionAdapter trans = (TransactionAdapter) list(main, R.id.lst_transactions).getAdapter();
        assertEquals(1, trans.getCount());
        assertEquals("رضا", trans.getItem(0).getMember());

        // lists read again after a screen returns keep the search
        shadowOf(main).clickMenuItem(R.id.menu_new_tran);
        // A RESULT_OK from the transaction screen makes the lists load again.
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivity(), Activity.RESULT_OK, null);
        TestSupport.waitUntil(() -> members.getAdapter().getCount() == 1);
        assertEquals("رضا", ((MemberView) members.getAdapter().getItem(0)).getName());
    }

    @Test
    public void tappingALoanOpensItsInstallments() {
        MainActivity main = startWithFund();
        tap(list(main, R.id.lst_loans), 0);
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(LoanInstallmentActivity.class.getName(), next.getComponent().getClassName());
        // 1001 is the id of the only loan stored.
        assertEquals(1001, next.getIntExtra(LoanInstallmentActivity.KEY_NAME_LOAN_ID, 0));
        assertEquals("مریم", next.getStringExtra(LoanInstallmentActivity.KEY_NAME_MEMBER));
    }

    @Test
    public void eachMenuEntryOpensItsScreen() {
        MainActivity main = startWithFund();
        // LinkedHashMap keeps the order of the clicks; each getNextStartedActivity takes the
        // Intent of the click just made.
        Map<Integer, Class<?>> screens = new LinkedHashMap<>();
        screens.put(R.id.menu_fund, FundSpecActivity.class);
        screens.put(R.id.menu_contacts, ContactsListActivity.class);
        screens.put(R.id.menu_new_loan, LoanSpecActivity.class);
        screens.put(R.id.menu_new_tran, TranDetailActivity.class);
        screens.put(R.id.menu_claims, ClaimInstallmentActivity.class);
        screens.put(R.id.menu_backup, BackupRestoreActivity.class);
        screens.put(R.id.menu_lottery, LotteryActivity.class);
        screens.put(R.id.menu_about, AboutUsActivity.class);
        for (Map.Entry<Integer, Class<?>> entry : screens.entrySet()) {
            shadowOf(main).clickMenuItem(entry.getKey());
            assertEquals(entry.getValue().getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void aScreenReturningOkHasTheFundAndListsReadAgain() {
        MainActivity main = startWithFund();
        shadowOf(main).clickMenuItem(R.id.menu_new_loan);
        Intent request = shadowOf(main).getNextStartedActivity();
        // Stands for what the loan screen would save before returning.
        DatabaseManager.saveLoan(12, 1, 4000000, 0, 0, 0, 4000000, 1000000, 4, 14050201, 1030, 14050301);

        // A cancelled result loads nothing, so the new loan is not yet listed.
        shadowOf(main).receiveResult(request, Activity.RESULT_CANCELED, null);
        assertEquals(1, list(main, R.id.lst_loans).getAdapter().getCount());
        // After RESULT_OK the fund and lists are read again.
        shadowOf(main).receiveResult(request, Activity.RESULT_OK, null);
        assertEquals(2, list(main, R.id.lst_loans).getAdapter().getCount());
        assertEquals(4, list(main, R.id.lst_transactions).getAdapter().getCount());
        // 17,500,000 − 4,000,000 = 13,500,000.
        assertBalance(main, 20000000 + 500000 - 3000000 - 4000000);
    }
}
