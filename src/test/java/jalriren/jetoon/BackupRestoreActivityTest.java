package jalriren.jetoon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;

import jalriren.jetoon.Activities.BackupRestoreActivity;
import jalriren.jetoon.Lib.DatabaseManager;
import payservice.PayServiceStandIn;

@RunWith(RobolectricTestRunner.class)
public class BackupRestoreActivityTest {

    private PayServiceStandIn standIn;

    @Before
    public void setUp() throws Exception {
        standIn = TestSupport.startStandIn();
        TestSupport.storeFund(101, 14040101, 0);
        TestSupport.storeMember(101001, "عضو یک", "09121111111");
    }

    @After
    public void tearDown() {
        standIn.stop();
    }

    private String label(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void theDatabaseIsBackedUpThenRestoredByDownload() {
        BackupRestoreActivity activity = Robolectric.buildActivity(BackupRestoreActivity.class).setup().get();
        String versionLabel = label(activity, R.id.lbl_backup_version);
        TestSupport.waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(versionLabel, label(activity, R.id.lbl_backup_version));
        assertNull(ShadowToast.getTextOfLatestToast());
        activity.restoreClick(null);
        assertEquals(activity.getString(R.string.message_not_exists_backup), ShadowToast.getTextOfLatestToast());

        activity.backupClick(null);
        TestSupport.confirmLatestDialog();
        String success = activity.getString(R.string.message_backup_successfull);
        TestSupport.waitUntil(() -> success.equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(label(activity, R.id.lbl_backup_version).endsWith("210"));
        assertTrue(label(activity, R.id.lbl_backup_date).matches(".*14\\d\\d/\\d\\d/\\d\\d"));
        assertTrue(label(activity, R.id.lbl_backup_time).matches(".*\\d+:\\d\\d:\\d\\d"));

        TestSupport.storeMember(101002, "عضو دو", "09122222222");
        activity.restoreClick(null);
        TestSupport.waitUntil(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());

        DatabaseManager.open(RuntimeEnvironment.getApplication());
        assertEquals(1, DatabaseManager.getMemberList().size());
        assertEquals("عضو یک", DatabaseManager.getMemberList().get(0).getName());
        assertEquals(101, DatabaseManager.getFund().getFundId());
    }

    @Test
    public void cancellingTheInquiryReleasesTheWakeLock() {
        // the inquiry is held back, unsent, until the user cancels it
        ShadowPausedAsyncTask.overrideExecutor(call -> {
        });
        Robolectric.buildActivity(BackupRestoreActivity.class).setup();
        ShadowDialog.getLatestDialog().cancel();
        TestSupport.waitUntil(() -> !ShadowPowerManager.getLatestWakeLock().isHeld());
    }
}
