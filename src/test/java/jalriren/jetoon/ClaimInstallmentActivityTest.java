/*
 * Exercises the claim screen's SMS sending under Robolectric. setUp starts the PayServiceStandIn,
 * adds an "isms" binder so SmsManager can divide and send multipart texts, and stores two debtors
 * through TestSupport. Each test builds ClaimInstallmentActivity, calls sendSmsClick, and then
 * waits on ShadowSmsManager's last multipart message or on the toasts. It fires each message's
 * last sent PendingIntent with RESULT_OK so the activity can go on. The checks cover the
 * destination, the body against PublicModules.createClaimMessage, the count toast, the result code
 * and receiver cleanup, plus the no-mobile and failed-service paths.
 */
package jalriren.jetoon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.PendingIntent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Binder;
import android.telephony.SmsManager;
import android.widget.ListView;

import com.android.internal.telephony.ISms;

import java.lang.reflect.Proxy;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

import jalriren.jetoon.Activities.ClaimInstallmentActivity;
import jalriren.jetoon.Adapters.ClaimAdapter;
import jalriren.jetoon.Entities.TransferMessageResult;
import jalriren.jetoon.Lib.PublicModules;
import jalriren.jetoon.Services.IAsyncResponseService;
import payservice.PayServiceStandIn;

@RunWith(RobolectricTestRunner.class)
public class ClaimInstallmentActivityTest {

    private PayServiceStandIn standIn;
    /**
     * Shadow of the default SmsManager; it keeps only the latest multipart send, so tests detect a
     * new send by a change in that object.
     */
    private ShadowSmsManager sms;

    @Before
    public void setUp() throws Exception {
        // Started before any activity is built because the screen reaches it once sending starts;
        // tearDown stops it after each test.
        standIn = TestSupport.startStandIn();
        // Robolectric gives SmsManager no SMS service, which divideMessage asks for the subscription:
        // this one answers subscription 1 and defaults; ShadowSmsManager records what is sent.
        ShadowServiceManager.addBinderService("isms", ISms.class, (ISms) Proxy.newProxyInstance(
                ISms.class.getClassLoader(), new Class<?>[]{ISms.class}, (proxy, method, args) ->
                        method.getReturnType() == int.class ? (Object) 1
                                : method.getReturnType() == boolean.class ? (Object) false
                                : method.getName().equals("asBinder") ? new Binder() : null));
        sms = shadowOf(SmsManager.getDefault());
        TestSupport.storeTwoDebtors();
    }

    @After
    public void tearDown() {
        standIn.stop();
    }

    @Test
    public void eachDebtorGetsTheClaimMessageBySms() throws Exception {
        ClaimInstallmentActivity activity = Robolectric.buildActivity(ClaimInstallmentActivity.class).setup().get();
        ClaimAdapter claims = (ClaimAdapter) ((ListView) activity.findViewById(R.id.lst_claim)).getAdapter();
        assertEquals(2, claims.getCount());
        // The click handler is called directly, with no View.
        activity.sendSmsClick(null);

        String[] mobiles = {"09121111111", "09122222222"};
        // Holds the params seen on the last round; null on the first round means "wait for any
        // send".
        ShadowSmsManager.TextMultipartParams previous = null;
        for (int i = 0; i < mobiles.length; i++) {
            // Copied into a local that does not change, so the lambda below can capture it.
            ShadowSmsManager.TextMultipartParams before = previous;
            // For i = 0 this waits until the first params appear. For i = 1 it waits until they
            // are a different object from the first message's, which means the second SMS went
            // out.
            TestSupport.waitUntil(() -> sms.getLastSentMultipartTextMessageParams() != before);
            ShadowSmsManager.TextMultipartParams sent = previous = sms.getLastSentMultipartTextMessageParams();
            assertEquals(mobiles[i], sent.getDestinationAddress());
            // The divided parts are joined back so they can be compared with the whole claim
            // message.
            String message = String.join("", sent.getParts());
            assertEquals(PublicModules.createClaimMessage(claims, i), message);
            assertTrue(message.contains("Bill.aspx?" + claims.getItem(i).getPayId()));
            // The activity must still be open while a sent result is outstanding.
            assertFalse(activity.isFinishing());
            List<PendingIntent> sentIntents = sent.getSentIntents();
            // Only the final part's sent intent is fired, with RESULT_OK. The test expects this
            // alone to move the activity on to the next debtor, or to finish it after the last
            // one.
            sentIntents.get(sentIntents.size() - 1).send(activity, Activity.RESULT_OK, null);
        }
        // After two reported sends the activity finishes, shows the sent count 2 and returns
        // RESULT_OK.
        TestSupport.waitUntil(activity::isFinishing);
        assertEquals(activity.getString(R.string.message_sms_sent_count, 2), ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // each SMS's receiver is gone once it has heard of its send
        assertTrue(shadowOf(activity.getApplication()).getRegisteredReceivers().isEmpty());
    }

    @Test
    public void aDebtorWithoutAMobileNumberGetsNoSmsAndTheSendingStillEnds() throws Exception {
        // the first debtor was added from a contact that had only a landline
        SQLiteDatabase db = TestSupport.openDatabaseFile(SQLiteDatabase.OPEN_READWRITE);
        // Blanks the first debtor's mobile in the file. The database is closed before the activity
        // is built, so the screen reads the changed row.
        db.execSQL("UPDATE Member SET MobileNo='' WHERE MemberId=1");
        db.close();
        ClaimInstallmentActivity activity = Robolectric.buildActivity(ClaimInstallmentActivity.class).setup().get();
        activity.sendSmsClick(null);
        // Only one SMS is expected, and it goes to the second debtor; the finishing toast then
        // counts 1, not 2.
        TestSupport.waitUntil(() -> sms.getLastSentMultipartTextMessageParams() != null);
        assertEquals("09122222222", sms.getLastSentMultipartTextMessageParams().getDestinationAddress());
        List<PendingIntent> sentIntents = sms.getLastSentMultipartTextMessageParams().getSentIntents();
        sentIntents.get(sentIntents.size() - 1).send(activity, Activity.RESULT_OK, null);
        TestSupport.waitUntil(activity::isFinishing);
        assertEquals(activity.getString(R.string.message_sms_sent_count, 1), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anUnreachableOrRefusedClaimShowsItsErrorAndSendsNoSms() {
        ClaimInstallmentActivity activity = Robolectric.buildActivity(ClaimInstallmentActivity.class).setup().get();
        // Stopped after setup, so the list still loads from the local database but sendSmsClick
        // cannot reach the service.
        standIn.stop();
        activity.sendSmsClick(null);
        String disconnected = activity.getString(R.string.message_network_disconnected);
        // Waits until a second toast has been shown; the latest must be the network-disconnected
        // text.
        TestSupport.waitUntil(() -> ShadowToast.shownToastCount() == 2);
        assertEquals(disconnected, ShadowToast.getTextOfLatestToast());

        // what SendMessageService hands over when the service refuses the message
        activity.doAfterCommitService(IAsyncResponseService.ResponseMethod.sendMessage,
                new TransferMessageResult("پیام", "101001", "-123"));
        // The result is handed to doAfterCommitService directly on the main thread, so the
        // unauthenticate toast can be checked at once.
        assertEquals(activity.getString(R.string.message_service_unauthenticate_error), ShadowToast.getTextOfLatestToast());
        // Runs anything posted to the main looper before proving that no SMS went out and the
        // screen stayed open.
        shadowOf(activity.getMainLooper()).idle();
        assertNull(sms.getLastSentMultipartTextMessageParams());
        assertFalse(activity.isFinishing());
    }
}
