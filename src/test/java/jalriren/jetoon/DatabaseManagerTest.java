/*
 * Checks DatabaseManager against a real SQLite file under Robolectric. The areas covered are loans
 * saved with a payout transaction and monthly installments, repayments filling the earliest
 * installments, the claim list, pay id numbering and schema upgrades. Data is stored through
 * TestSupport helpers and the local saveLoan, then read back through DatabaseManager's list
 * methods and compared as display strings with the row helpers. Some checks open the file
 * directly. The upgrade tests first write an old-version file with oldDatabase, and
 * DatabaseManager.open then upgrades it.
 */
package jalriren.jetoon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import jalriren.jetoon.Adapters.ClaimView;
import jalriren.jetoon.Adapters.InstallmentView;
import jalriren.jetoon.Adapters.LoanView;
import jalriren.jetoon.Adapters.MemberView;
import jalriren.jetoon.Entities.Fund;
import jalriren.jetoon.Lib.DatabaseManager;

@RunWith(RobolectricTestRunner.class)
public class DatabaseManagerTest {

    /** A loan as LoanSpecActivity saves it, without profit or wage, paid out on 14050201. */
    private static boolean saveLoan(int memberId, int amount, int installmentAmount, int installmentNo, int refundDate) {
        // The refund amount is installmentAmount × installmentNo, so with no profit 1,000,000 × 3
        // gives 3,000,000, equal to the loan. The loan is always saved in fund 12, and the method
        // returns DatabaseManager's success flag.
        return DatabaseManager.saveLoan(12, memberId, amount, 0, 0, 0, installmentAmount * installmentNo,
                installmentAmount, installmentNo, 14050201, 1030, refundDate);
    }

    /** An installment row as the installment screen shows it. */
    private static String row(InstallmentView i) {
        // The getters already carry their display labels, so an unpaid installment ends with the
        // pay label and nothing after it.
        return i.getNo() + " " + i.getDueDate() + " " + i.getAmount() + " " + i.getRemaindAmount() + " " + i.getPayDate();
    }

    private static String row(ClaimView c) {
        return c.getMember() + " " + c.getLoanId() + " " + c.getInstallmentNo() + " " + c.getAmount() + " " + c.getDueDate();
    }

    @Test
    public void aLoanIsSavedWithItsPayoutAndMonthlyInstallmentsAcrossTheYearEnd() {
        TestSupport.storeFund(12, 14050101, 0);
        TestSupport.storeMember(12001, "علی", "09120000001");
        // Puts 50,000,000 in the fund first; the later balance check subtracts both payouts from
        // this.
        assertTrue(DatabaseManager.saveTran(1, 1000, 14050110, 900, 0, 50000000, 3, ""));

        assertTrue(saveLoan(1, 3000000, 1000000, 3, 14051215));
        assertTrue(saveLoan(1, 2000000, 1000000, 2, 14060101));

        ArrayList<LoanView> loans = DatabaseManager.getLoanList();
        // Loan ids start at 1001 and follow the save order.
        assertEquals("1001", loans.get(0).getLoanId());
        assertEquals("1002", loans.get(1).getLoanId());
        // Before any repayment, the remaining amount equals the refund amount.
        assertEquals("مانده:3,000,000", loans.get(0).getRemainAmount());
        // each payout is a type-1 transaction taken off the balance
        assertEquals(50000000 - 3000000 - 2000000, DatabaseManager.getFund().getBalance());
        assertEquals("پرداخت وام", DatabaseManager.getTransList(1).get(0).getType());
        assertEquals("پرداخت وام", DatabaseManager.getTransList(1).get(1).getType());

        // The first due date is the refundDate 14051215, and each later one falls a month on,
        // crossing into year 1406 as 1406/01/15 and 1406/02/15.
        ArrayList<InstallmentView> installments = DatabaseManager.getLoanInstallmentList(1001);
        assertEquals(3, installments.size());
        assertEquals("1 سررسید:1405/12/15 قسط:1,000,000 مانده:1,000,000 پرداخت:", row(installments.get(0)));
        assertEquals("2 سررسید:1406/01/15 قسط:1,000,000 مانده:1,000,000 پرداخت:", row(installments.get(1)));
        assertEquals("3 سررسید:1406/02/15 قسط:1,000,000 مانده:1,000,000 پرداخت:", row(installments.get(2)));
        assertEquals(2, DatabaseManager.getLoanInstallmentList(1002).size());
    }

    @Test
    public void aRepaymentPaysTheEarliestInstallmentsFirstAndLowersTheLoan() {
        TestSupport.storeFund(12, 14050101, 0);
        TestSupport.storeMember(12001, "علی", "09120000001");
        saveLoan(1, 3000000, 1000000, 3, 14051215);

        // 1,500,000 fully pays installment 1 (1,000,000), which gets the payment date, and puts
        // 500,000 toward installment 2; the loan's remainder becomes 3,000,000 − 1,500,000 =
        // 1,500,000.
        assertTrue(DatabaseManager.saveTran(1, 1001, 14051220, 1200, 0, 1500000, 2, ""));
        ArrayList<InstallmentView> installments = DatabaseManager.getLoanInstallmentList(1001);
        assertEquals("1 سررسید:1405/12/15 قسط:1,000,000 مانده:0 پرداخت:1405/12/20", row(installments.get(0)));
        assertEquals("2 سررسید:1406/01/15 قسط:1,000,000 مانده:500,000 پرداخت:", row(installments.get(1)));
        assertEquals("3 سررسید:1406/02/15 قسط:1,000,000 مانده:1,000,000 پرداخت:", row(installments.get(2)));
        assertEquals("مانده:1,500,000", DatabaseManager.getLoanList().get(0).getRemainAmount());

        // the rest of the second one pays it off and leaves the last
        DatabaseManager.saveTran(1, 1001, 14060105, 1200, 0, 500000, 2, "");
        installments = DatabaseManager.getLoanInstallmentList(1001);
        // The remaining 500,000 pays off installment 2, which takes the later transaction date;
        // only the last 1,000,000 is still owed.
        assertEquals("2 سررسید:1406/01/15 قسط:1,000,000 مانده:0 پرداخت:1406/01/05", row(installments.get(1)));
        assertEquals("مانده:1,000,000", DatabaseManager.getLoanList().get(0).getRemainAmount());
    }

    @Test
    public void theClaimListHoldsUnpaidInstallmentsAndUnpaidMembershipPeriods() {
        // The membership fee is 100,000 per period, so the three periods from 14050101 up to
        // 14050401 cost 300,000.
        Fund fund = TestSupport.storeFund(12, 14050101, 100000);
        TestSupport.storeThreeMembers();
        // of the three periods before 14050401 علی paid all, رضا one, مریم none
        DatabaseManager.saveTran(1, 1000, 14050105, 900, 0, 300000, 3, "");
        // The second member paid 100,000, one period, so the claim below is 2 periods, 200,000,
        // starting from the second month.
        DatabaseManager.saveTran(2, 1000, 14050105, 900, 0, 100000, 3, "");
        // مریم's installments fall due on 0215 (partly paid), 0315 and 0415 (not claimed yet)
        saveLoan(3, 3000000, 1000000, 3, 14050215);
        // After 400,000, installment 1 (due 0215) still owes 600,000 and installment 2 (0315) owes
        // 1,000,000, so the loan claim is 2 installments for 1,600,000 with the earliest due date.
        // The installment due 0415 lies past the range end.
        DatabaseManager.saveTran(3, 1001, 14050220, 900, 0, 400000, 2, "");

        // The claim window runs from 14050101 to 14050401.
        ArrayList<ClaimView> claims = DatabaseManager.getClaimList(14050101, 14050401);
        assertEquals(3, claims.size());
        // The expected order is the loan claim first, then the membership claims; a member who
        // paid every period gets no row.
        assertEquals("مریم 1001 2 1600000 1405/02/15", row(claims.get(0)));
        assertEquals(12003, claims.get(0).getPayId());
        assertEquals("09120000003", claims.get(0).getMobileNo());
        assertEquals("رضا 1000 2 200000 1405/02/01", row(claims.get(1)));
        assertEquals("مریم 1000 3 300000 1405/01/01", row(claims.get(2)));

        // without a membership fee only the loan is claimed
        fund.setMembershipFee(0);
        // With the fee set to 0 the membership rows disappear, leaving only the claim for loan
        // 1001.
        DatabaseManager.saveFund(12, fund, false);
        claims = DatabaseManager.getClaimList(14050101, 14050401);
        assertEquals(1, claims.size());
        assertEquals(1001, claims.get(0).getLoanId());
    }

    @Test
    public void payIdsFollowTheFundIdAndGiveTheMemberId() {
        TestSupport.storeFund(7, 14050101, 0);
        // With no members the last pay id is the fund id × 1000, so fund 7 gives 7000.
        assertEquals(7000, DatabaseManager.getLastPayId(7));
        TestSupport.storeMember(7003, "علی", "09120000001");
        TestSupport.storeMember(7001, "رضا", "09120000002");
        // The highest pay id wins, whatever the insert order.
        assertEquals(7003, DatabaseManager.getLastPayId(7));
        ArrayList<MemberView> members = DatabaseManager.getMemberList();
        // The list is in pay id order, and 7001 carries member id 1, as the test name expects pay
        // ids to give member ids.
        assertEquals("1", members.get(0).getMemberId());
        assertEquals("7001", members.get(0).getPayId());
        assertEquals("3", members.get(1).getMemberId());
    }

    @Test
    public void aFreshInstallSavesATransactionWithItsDescription() {
        TestSupport.storeFund(12, 14050101, 0);
        // Starting from an empty fund, the 100,000 raises the balance to 100,000.
        assertTrue(DatabaseManager.saveTran(1, 1000, 14050105, 900, 0, 100000, 3, "نقدی"));
        assertEquals(100000, DatabaseManager.getFund().getBalance());
        SQLiteDatabase db = TestSupport.openDatabaseFile(SQLiteDatabase.OPEN_READONLY);
        // The description has no getter here, so the test reads the Dsc column straight from the
        // file.
        Cursor cursor = db.rawQuery("SELECT Dsc FROM Tran", null);
        assertTrue(cursor.moveToFirst());
        assertEquals("نقدی", cursor.getString(0));
        cursor.close();
        db.close();
    }

    /** The database file as an older version of the app left it, at the given schema version. */
    private static SQLiteDatabase oldDatabase(int version) {
        // The user version is set before DatabaseManager.open sees the file, so open treats it as
        // that old version and runs the later upgrade steps.
        SQLiteDatabase db = TestSupport.openDatabaseFile(SQLiteDatabase.CREATE_IF_NECESSARY);
        db.setVersion(version);
        db.execSQL("CREATE TABLE Fund (FundId INTEGER PRIMARY KEY, Name TEXT, Cashier TEXT, AccNo TEXT, AccShabaNo TEXT, "
                + "Bank INTEGER, CardNo TEXT, DefaultDay INTEGER, InstallmentNo INTEGER, ProfitRate NUMERIC, Wage INTEGER, "
                + "MembershipFee INTEGER, MembershipFlag INTEGER)");
        // The Fund table has no mobile column; the value in its AccNo column is what the upgraded
        // fund is expected to report as its mobile.
        db.execSQL("INSERT INTO Fund VALUES (12, 'صندوق', 'صندوقدار', '09121234567', 'IR12', 1, '6037', 1, 10, 0, 0, 0, 0)");
        return db;
    }

    @Test
    public void aDatabaseFromBeforeVersion120IsUpgradedWithTheCashiersMobileAndEachTransactionsLoan() {
        SQLiteDatabase old = oldDatabase(110);
        old.execSQL("CREATE TABLE Member (MemberId INTEGER PRIMARY KEY AUTOINCREMENT, Name TEXT, TelNo TEXT, Address TEXT, "
                + "MobileNo TEXT, AccNo INTEGER, AccShabaNo TEXT, Bank INTEGER, MembershipFee INTEGER, PayId INTEGER)");
        old.execSQL("CREATE TABLE Tran (TranId INTEGER PRIMARY KEY AUTOINCREMENT, FundId INTEGER, MemberId INTEGER, "
                + "TranDate INTEGER, TranTime INTEGER, TranNo INTEGER, Amount INTEGER, Type INTEGER)");
        old.execSQL("CREATE TABLE Loan (LoanId INTEGER PRIMARY KEY AUTOINCREMENT, FundId INTEGER, MemberId INTEGER, Amount INTEGER, "
                + "ProfitRate NUMERIC, Wage INTEGER, RefundAmount INTEGER, RemaindAmount INTEGER, InstallmentAmount INTEGER, "
                + "InstallmentNo INTEGER, PayDate INTEGER, RefundDate INTEGER, PayTranID INTEGER)");
        old.execSQL("CREATE TABLE Installment (InstallmentId INTEGER PRIMARY KEY AUTOINCREMENT, LoanId INTEGER, DueDate INTEGER, "
                + "Amount INTEGER, PayDate INTEGER, RemaindAmount INTEGER)");
        // The stored mobile lacks its leading digits; after upgrade it is expected as 09120000001,
        // found under pay id 12001.
        old.execSQL("INSERT INTO Member (Name, MobileNo) VALUES ('علی', '120000001')");
        // علی's two loans, a repayment of each and a membership fee
        old.execSQL("INSERT INTO Loan (MemberId, Amount, PayDate) VALUES (1, 1000000, 13950110), (1, 2000000, 13960110)");
        old.execSQL("INSERT INTO Tran (MemberId, TranDate, Amount, Type) VALUES (1, 13950610, 100000, 2), (1, 13960610, 200000, 2), "
                + "(1, 13960610, 50000, 3)");
        old.close();

        // Opening through DatabaseManager runs the upgrade steps up to version 210.
        DatabaseManager.open(RuntimeEnvironment.getApplication());
        assertEquals("09121234567", DatabaseManager.getFund().getMobileNo());
        assertEquals("09120000001", DatabaseManager.getMobileNo(12001));
        SQLiteDatabase db = TestSupport.openDatabaseFile(SQLiteDatabase.OPEN_READONLY);
        Cursor cursor = db.rawQuery("SELECT LoanId FROM Tran ORDER BY TranId", null);
        int[] loanIds = {1001, 1002, 1000};
        for (int loanId : loanIds) {
            assertTrue(cursor.moveToNext());
            assertEquals(loanId, cursor.getInt(0));
        }
        // The upgrade keeps exactly the three transactions.
        assertEquals(3, cursor.getCount());
        cursor.close();
        assertEquals(210, db.getVersion());
        db.close();
    }

    @Test
    public void anUpgradeThatFailsLeavesTheDatabaseAtItsVersion() {
        // a version-200 file without its transaction table: the version-210 step fails on it
        oldDatabase(200).close();
        try {
            DatabaseManager.open(RuntimeEnvironment.getApplication());
            // Reached only if open returns without an exception.
            fail();
        } catch (SQLiteException expected) {
        }
        SQLiteDatabase db = TestSupport.openDatabaseFile(SQLiteDatabase.OPEN_READONLY);
        // The version stays at 200, so the file is not marked as upgraded after the failed step.
        assertEquals(200, db.getVersion());
        db.close();
    }
}
