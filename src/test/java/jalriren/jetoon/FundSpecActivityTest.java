/*
 * Exercises the fund registration form. setUp starts the PayServiceStandIn and opens
 * DatabaseManager on the application, so getFund reads the database the activity writes. Each test
 * fills the form with fillForm and calls registerFundClick. A good form is registered, saved
 * locally with a positive id, and the activity finishes with RESULT_OK. A non-numeric profit rate
 * is refused with a toast, and with the service stopped only the network toast appears and no fund
 * is stored.
 */
package jalriren.jetoon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;
import android.widget.Spinner;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import jalriren.jetoon.Activities.FundSpecActivity;
import jalriren.jetoon.Entities.Fund;
import jalriren.jetoon.Lib.DatabaseManager;
import payservice.PayServiceStandIn;

@RunWith(RobolectricTestRunner.class)
public class FundSpecActivityTest {

    private PayServiceStandIn standIn;

    @Before
    public void setUp() throws Exception {
        standIn = TestSupport.startStandIn();
        DatabaseManager.open(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        standIn.stop();
    }

    /**
     * Fills every required field but leaves the profit rate empty. The start date is the
     * eight-digit number 14050105 that getStartDate returns, and the bank is spinner position 2.
     */
    private void fillForm(FundSpecActivity activity, String name) {
        ((EditText) activity.findViewById(R.id.txt_fund_name)).setText(name);
        ((EditText) activity.findViewById(R.id.txt_cashier)).setText("صندوقدار");
        ((EditText) activity.findViewById(R.id.txt_mobile_no)).setText("09121234567");
        ((Spinner) activity.findViewById(R.id.spn_bank)).setSelection(2);
        ((EditText) activity.findViewById(R.id.txt_member_shaba_no)).setText("IR120170000000123456789012");
        ((EditText) activity.findViewById(R.id.txt_card_no)).setText("6037991234567890");
        ((EditText) activity.findViewById(R.id.txt_start_date)).setText("14050105");
        ((EditText) activity.findViewById(R.id.txt_installment_no)).setText("12");
        ((EditText) activity.findViewById(R.id.txt_default_membership_fee)).setText("500000");
    }

    @Test
    public void aNewFundIsRegisteredThenSavedLocally() {
        FundSpecActivity activity = Robolectric.buildActivity(FundSpecActivity.class).setup().get();
        fillForm(activity, "صندوق خانواده");
        activity.registerFundClick(null);
        // Registration is expected to complete in the background, so the test waits for the
        // activity to finish instead of asserting at once.
        TestSupport.waitUntil(activity::isFinishing);

        Fund fund = DatabaseManager.getFund();
        assertTrue(fund.getFundId() > 0);
        assertEquals("صندوق خانواده", fund.getName());
        assertEquals(14050105, fund.getStartDate());
        assertEquals(500000, fund.getMembershipFee());
        assertEquals(Activity.RESULT_OK, org.robolectric.Shadows.shadowOf(activity).getResultCode());
    }

    @Test
    public void aProfitRateThatIsNoNumberIsRefused() {
        FundSpecActivity activity = Robolectric.buildActivity(FundSpecActivity.class).setup().get();
        fillForm(activity, "صندوق خانواده");
        ((EditText) activity.findViewById(R.id.txt_profit_rate)).setText(".");
        activity.registerFundClick(null);
        // The refusal is checked right after the click with no waiting, so validation runs before
        // any service call.
        assertEquals(activity.getString(R.string.message_invalid_profit_rate), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void anUnreachableServiceShowsTheNetworkMessageAndSavesNothing() {
        // Stopped before the activity is built, so the registration call cannot connect.
        standIn.stop();
        FundSpecActivity activity = Robolectric.buildActivity(FundSpecActivity.class).setup().get();
        fillForm(activity, "صندوق خانواده");
        activity.registerFundClick(null);
        String disconnected = activity.getString(R.string.message_network_disconnected);
        // The failure toast arrives later, so the test waits for it.
        TestSupport.waitUntil(() -> disconnected.equals(ShadowToast.getTextOfLatestToast()));

        assertFalse(activity.isFinishing());
        // getFund returns null because no fund was saved.
        assertNull(DatabaseManager.getFund());
    }
}
