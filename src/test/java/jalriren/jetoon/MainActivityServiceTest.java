/*
 * Runs MainActivity against PayServiceStandIn, which the app reaches through the JVM's http proxy
 * properties set by TestSupport.startStandIn. Each test starts its own service in setUp, stores
 * fund 101 with two debtors and stops the service in tearDown. Background HTTP calls finish on
 * other threads, so every check runs inside waitUntil, which pumps the main looper until the
 * expected toast or state appears. The payment test sends each claim message, opens the bill link
 * it contains, fetches the payments through the menu and checks what was stored.
 */
package jalriren.jetoon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;
import android.widget.TextView;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import jalriren.jetoon.Activities.MainActivity;
import jalriren.jetoon.Adapters.ClaimAdapter;
import jalriren.jetoon.Adapters.ClaimView;
import jalriren.jetoon.Lib.DatabaseManager;
import jalriren.jetoon.Lib.MembershipFee;
import jalriren.jetoon.Lib.PublicModules;
import payservice.PayServiceStandIn;

@RunWith(RobolectricTestRunner.class)
public class MainActivityServiceTest {

    /**
     * Finds the bill link inside a claim message; \S+ covers the host and path, and the query is
     * digits only.
     */
    private static final Pattern BILL_LINK = Pattern.compile("http://\\S+/Bill\\.aspx\\?\\d+");
    private PayServiceStandIn standIn;
    /**
     * The first day of the current month returned by storeTwoDebtors; ClaimAdapter lists claims
     * from this date.
     */
    private int startDate;

    @Before
    public void setUp() throws Exception {
        // A new service for each test, so payments made in one test are not fetched in another.
        standIn = TestSupport.startStandIn();
        startDate = TestSupport.storeTwoDebtors();
    }

    @After
    public void tearDown() {
        standIn.stop();
    }

    @Test
    public void theStartTellsOfANewerVersion() {
        // The start sends the version request in the background; no call is made here.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        String newVersion = main.getString(R.string.message_new_version, TestSupport.NEWEST_VERSION);
        TestSupport.waitUntil(() -> newVersion.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void paymentsMadeOnlineAreFetchedAndStored() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Two claims: member 1's loan installment and member 2's unpaid fee.
        ClaimAdapter claims = new ClaimAdapter(main, startDate);
        assertEquals(2, claims.getCount());
        for (int i = 0; i < claims.getCount(); i++) {
            ClaimView claim = claims.getItem(i);
            String message = PublicModules.createClaimMessage(claims, i);
            // The message is sent before its link is paid; the same claim amount fills all three
            // amount arguments.
            PublicModules.sendMessage(main, claim.getPayId(), claim.getLoanId(), claim.getAmount(),
                    claim.getAmount(), claim.getAmount(), message, "");
            Matcher link = BILL_LINK.matcher(message);
            assertTrue(link.find());
            // pay is retried through waitUntil until the service answers 200; an exception fails
            // the test at once.
            TestSupport.waitUntil(() -> pay(link.group()) == 200);
        }

        // The fetch runs in the background and ends with the save toast awaited below.
        shadowOf(main).clickMenuItem(R.id.menu_get_trans);
        String saved = main.getString(R.string.message_save_tran_successfull);
        TestSupport.waitUntil(() -> saved.equals(ShadowToast.getTextOfLatestToast()));

        // The claimed installment is paid off, while the next one still owes its 100,000.
        assertEquals("مانده:0", DatabaseManager.getLoanInstallmentList(1001).get(0).getRemaindAmount());
        assertEquals("مانده:100,000", DatabaseManager.getLoanInstallmentList(1001).get(1).getRemaindAmount());
        MembershipFee fee = DatabaseManager.getBriefMemberShip(2);
        assertEquals(1, fee.countMembership);
        assertEquals(500000, fee.sumMembership);
        // The two fetched payments are stored with receipt ids ending at 5002.
        assertEquals(5002, DatabaseManager.getLastReceiptId());
        // 500,000 fee − 1,000,000 loan + 100,000 installment + 500,000 fee = 100,000.
        assertEquals("100,000ریال", ((TextView) main.findViewById(R.id.lbl_fund_balance)).getText().toString());
        // The stored fee, the loan and the two fetched payments.
        assertEquals(4, ((ListView) main.findViewById(R.id.lst_transactions)).getAdapter().getCount());
    }

    @Test
    public void aFetchWithNoNewPaymentsIsAnswered() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(main).clickMenuItem(R.id.menu_get_trans);
        String saved = main.getString(R.string.message_save_tran_successfull);
        TestSupport.waitUntil(() -> saved.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Opens the payment link as a debtor's browser would: through the JVM's proxy, to the gateway. */
    private static int pay(String link) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(link).openConnection();
            int status = connection.getResponseCode();
            connection.disconnect();
            return status;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
