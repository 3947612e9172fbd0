package jalriren.jetoon;

import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.support.v7.app.AlertDialog;

import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import jalriren.jetoon.Entities.Fund;
import jalriren.jetoon.Entities.Member;
import jalriren.jetoon.Lib.DatabaseManager;
import jalriren.jetoon.Lib.JetoonApplication;
import jalriren.jetoon.Lib.PublicModules;
import payservice.PayServiceStandIn;

/**
 * Shared steps of the tests: the web-service stand-in behind the JVM's proxy setting, waiting for
 * background calls, and a stored fund with members.
 */
public final class TestSupport {

    public static final int NEWEST_VERSION = 215;

    private TestSupport() {
    }

    /** Starts a fresh stand-in and points the app's HTTP requests at it. */
    public static PayServiceStandIn startStandIn() throws Exception {
        PayServiceStandIn standIn = PayServiceStandIn.start(0, NEWEST_VERSION);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", "" + standIn.port());
        return standIn;
    }

    /** Runs the main looper until done holds, letting background tasks finish meanwhile. */
    public static void waitUntil(BooleanSupplier done) {
        // Gives up after 20 seconds.
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            // Idles before checking, so results posted from background threads are delivered
            // first.
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean())
                return;
            if (System.currentTimeMillis() > end)
                throw new AssertionError("timed out");
            try {
                // Short sleeps give background threads time to run between checks.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Opens the database, stores a fund as the fund form saves it and hands it to the app. */
    public static Fund storeFund(int fundId, int startDate, int membershipFee) {
        // The database is opened before anything is saved.
        DatabaseManager.open(RuntimeEnvironment.getApplication());
        Fund fund = new Fund();
        fund.setName("صندوق آزمایشی");
        fund.setCashier("صندوقدار");
        fund.setMobileNo("09120000000");
        fund.setBank(1);
        fund.setAccShabaNo("IR000000000000000000000000");
        fund.setCardNo("6037000000000000");
        fund.setStartDate(startDate);
        fund.setInstallmentNo(10);
        fund.setMembershipFee(membershipFee);
        DatabaseManager.saveFund(fundId, fund, true);
        ((JetoonApplication) RuntimeEnvironment.getApplication()).setFund(DatabaseManager.getFund());
        return fund;
    }

    public static void storeMember(int payId, String name, String mobileNo) {
        Member member = new Member();
        member.setPayId(payId);
        member.setName(name);
        member.setMobileNo(mobileNo);
        DatabaseManager.saveMember(member);
    }

    /** Fund 12's members علی, رضا and مریم, member ids 1 to 3. */
    public static void storeThreeMembers() {
        // Each pay id is the fund id followed by a three-digit member number.
        storeMember(12001, "علی", "09120000001");
        storeMember(12002, "رضا", "09120000002");
        storeMember(12003, "مریم", "09120000003");
    }

    /** Presses the positive button of the confirmation dialog shown last (an appcompat dialog,
     * which ShadowAlertDialog does not track). */
    public static void confirmLatestDialog() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /**
     * Fund 101 with a monthly fee from the first of this month: member 1 owes this month's loan
     * installment and has paid the fee, member 2 owes the fee. Returns the start date.
     */
    public static int storeTwoDebtors() {
        // Dates are yyyymmdd integers, so 14050317 / 100 × 100 + 1 = 14050301, the first of the
        // month.
        int startDate = PublicModules.getToday() / 100 * 100 + 1;
        storeFund(101, startDate, 500000);
        storeMember(101001, "عضو یک", "09121111111");
        storeMember(101002, "عضو دو", "09122222222");
        // A loan of 1,000,000 to member 1 in ten installments of 100,000, starting this month.
        DatabaseManager.saveLoan(101, 1, 1000000, 0, 0, 1000000, 1000000, 100000, 10, startDate, 1000, startDate);
        DatabaseManager.saveTran(1, 1000, startDate, 1000, 0, 500000, 3, "");
        return startDate;
    }

    /** The app's database file, opened beside DatabaseManager's own connection. */
    public static SQLiteDatabase openDatabaseFile(int flags) {
        // A second connection; the caller closes it.
        return SQLiteDatabase.openDatabase(DatabaseManager.getDatabasePath(RuntimeEnvironment.getApplication()), null, flags);
    }

    /** Reads the fund again, as the start does after a screen returns. */
    public static Fund reloadFund() {
        Fund fund = DatabaseManager.getFund();
        ((JetoonApplication) RuntimeEnvironment.getApplication()).setFund(fund);
        return fund;
    }
}
