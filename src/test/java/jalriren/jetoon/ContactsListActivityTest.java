/*
 * Exercises adding phone contacts as fund members. Contacts is a ContentProvider registered under
 * the contacts authority: it returns three fixed contacts, and for the phone URI it returns the
 * numbers of the contact whose id is args[0]. setUp starts the PayServiceStandIn, registers the
 * provider and stores fund 101. The tests tick rows in ContactItemAdapter, call
 * AddSelectedContactsClick and read members back from DatabaseManager. The expected pay ids count
 * up from 101001, with mobiles saved without spaces or country prefix. The second test queues the
 * AsyncTask work through ShadowPausedAsyncTask.overrideExecutor and runs each call by hand with
 * runCall, so a confirmation can be cancelled between calls.
 */
package jalriren.jetoon;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.widget.ListView;
import android.widget.SearchView;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import jalriren.jetoon.Activities.ContactsListActivity;
import jalriren.jetoon.Adapters.ContactItemAdapter;
import jalriren.jetoon.Adapters.MemberView;
import jalriren.jetoon.Lib.DatabaseManager;
import payservice.PayServiceStandIn;

@RunWith(RobolectricTestRunner.class)
public class ContactsListActivityTest {

    /** The phone's contacts: id, name and phone numbers, as the contacts provider answers them. */
    public static class Contacts extends ContentProvider {
        /**
         * Each row holds the id, the display name, then one or more numbers. The first contact's
         * mobile "+98 912 111 2233" is expected to be saved as 09121112233, and its landline is
         * ignored.
         */
        private static final String[][] CONTACTS = {
                {"1", "Reza Ahmadi", "+98 912 111 2233", "021 8888 7777"},
                {"2", "Mina Sadeghi", "09350000000"},
                {"3", "Reza Karimi", "0935 222 3344"}};

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // Every contact is returned with only _ID and DISPLAY_NAME; projection, selection and
            // sort order are ignored.
            if (uri.equals(ContactsContract.Contacts.CONTENT_URI)) {
                MatrixCursor cursor = new MatrixCursor(new String[]{ContactsContract.Contacts._ID,
                        ContactsContract.Contacts.DISPLAY_NAME});
                for (String[] contact : CONTACTS)
                    cursor.addRow(new Object[]{contact[0], contact[1]});
                return cursor;
            }
            // Any other URI gets an empty NUMBER cursor. The phone URI adds numbers from index 2
            // onward, but only for the contact whose id equals args[0], so a phone query must pass
            // selection args or this throws NullPointerException.
            MatrixCursor cursor = new MatrixCursor(new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER});
            if (uri.equals(ContactsContract.CommonDataKinds.Phone.CONTENT_URI))
                for (String[] contact : CONTACTS)
                    for (int i = 2; i < contact.length; i++)
                        if (contact[0].equals(args[0]))
                            cursor.addRow(new Object[]{contact[i]});
            return cursor;
        }

        @Override
        public boolean onCreate() {
            // Returning true reports that the provider loaded.
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private PayServiceStandIn standIn;

    @Before
    public void setUp() throws Exception {
        standIn = TestSupport.startStandIn();
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        // The fund id 101 prefixes the pay ids, so the first two members become 101001 and 101002.
        TestSupport.storeFund(101, 14040101, 0);
    }

    @After
    public void tearDown() {
        standIn.stop();
    }

    @Test
    public void filteredSelectedContactsAreRegisteredThenSavedAsMembers() {
        ContactsListActivity activity = Robolectric.buildActivity(ContactsListActivity.class).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.contact_list);
        ContactItemAdapter adapter = (ContactItemAdapter) list.getAdapter();
        assertEquals(3, adapter.getCount());

        ((SearchView) activity.findViewById(R.id.searchContact)).setQuery("reza", false);
        TestSupport.waitUntil(() -> adapter.getCount() == 2);
        // Each click goes to a freshly built row view, so the test relies on the tick being kept
        // outside the view.
        for (int i = 0; i < adapter.getCount(); i++)
            adapter.getView(i, null, list).findViewById(R.id.chk_contact).performClick();
        activity.AddSelectedContactsClick(null);
        TestSupport.waitUntil(activity::isFinishing);

        // Members come back in pay id order, so the first one is the first filtered contact.
        ArrayList<MemberView> members = DatabaseManager.getMemberList();
        assertEquals(2, members.size());
        assertMember(members.get(0), "Reza Ahmadi", "101001", "09121112233");
        assertMember(members.get(1), "Reza Karimi", "101002", "09352223344");
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    @Test
    public void addingAgainAfterACancelledConfirmationSendsTheNewSelectionFromItsStart() throws Exception {
        // the service calls wait here until the test runs them
        List<Runnable> calls = new ArrayList<>();
        // AsyncTask work is added to calls instead of running, until runCall takes it.
        ShadowPausedAsyncTask.overrideExecutor(calls::add);
        ContactsListActivity activity = Robolectric.buildActivity(ContactsListActivity.class).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.contact_list);
        ContactItemAdapter adapter = (ContactItemAdapter) list.getAdapter();
        adapter.getView(0, null, list).findViewById(R.id.chk_contact).performClick();
        adapter.getView(1, null, list).findViewById(R.id.chk_contact).performClick();
        activity.AddSelectedContactsClick(null);
        // Runs the first queued call, for the first ticked contact, and delivers its result; the
        // second contact's call is then queued.
        runCall(calls);
        // the first is saved and the second sent; the user cancels its wait and adds the second alone
        ShadowDialog.getLatestDialog().cancel();
        // Clicking the first row again unticks it, leaving only the second contact selected.
        adapter.getView(0, null, list).findViewById(R.id.chk_contact).performClick();
        activity.AddSelectedContactsClick(null);
        // The queue now holds the call left from the cancelled run and the one for the new
        // selection; both run in turn.
        runCall(calls);
        runCall(calls);

        ArrayList<MemberView> members = DatabaseManager.getMemberList();
        assertEquals(2, members.size());
        // The second contact appears once, with the next pay id 101002, even though two calls were
        // made for it.
        assertMember(members.get(1), "Mina Sadeghi", "101002", "09350000000");
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    /** Runs the service call made first of those waiting, then what it hands back. */
    private static void runCall(List<Runnable> calls) throws InterruptedException {
        // Takes the oldest queued call, so calls run first in first out. It runs the call on its
        // own thread and joins it, then idles the main looper so the results posted back are
        // handled before the caller asserts. It throws IndexOutOfBoundsException if nothing is
        // queued.
        Thread call = new Thread(calls.remove(0));
        call.start();
        call.join();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void assertMember(MemberView member, String name, String payId, String mobile) {
        assertEquals(name, member.getName());
        assertEquals(payId, member.getPayId());
        assertEquals(mobile, member.getMobile());
    }
}
