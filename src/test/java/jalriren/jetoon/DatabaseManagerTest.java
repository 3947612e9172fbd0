package jalriren.jetoon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import jalriren.jetoon.Adapters.ClaimView;
import jalriren.jetoon.Adapters.InstallmentView;
import jalriren.jetoon.Adapters.LoanView;
import jalriren.jetoon.Adapters.MemberView;
import jalriren.jetoon.Adapters.TransactionView;
import jalriren.jetoon.Entities.Fund;
import jalriren.jetoon.Lib.DatabaseManager;

@RunWith(RobolectricTestRunner.class)
public class DatabaseManagerTest {

    /** A loan as LoanSpecActivity saves it: no profit, no wage, pay date 14051201. */
    private static boolean saveLoan(int memberId, int amount, int installmentAmount, int installmentNo, int refundDate) {
        return DatabaseManager.saveLoan(12, memberId, amount, 0, 0, 0, installmentAmount * installmentNo,
                installmentAmount, installmentNo, 14051201, 1030, refundDate);
    }

    private static String[] dueDates(ArrayList<InstallmentView> list) {
        String[] dates = new String[list.size()];
        for (int i = 0; i < dates.length; i++)
            dates[i] = list.get(i).getDueDate();
        return dates;
    }

    @Test
    public void aLoanIsSavedWithItsPayoutAndMonthlyInstallmentsAcrossTheYearEnd() {
        TestSupport.storeFund(12, 14050101, 0);
        TestSupport.storeMember(12001, "علی", "09120000001");
        assertTrue(DatabaseManager.saveTran(1, 1000, 14050110, 900, 0, 50000000, 3, ""));

        assertTrue(saveLoan(1, 3000000, 1000000, 3, 14051215));
        assertTrue(saveLoan(1, 2000000, 1000000, 2, 14060101));

        ArrayList<LoanView> loans = DatabaseManager.getLoanList();
        assertEquals(2, loans.size());
        assertEquals("1001", loans.get(0).getLoanId());
        assertEquals("1002", loans.get(1).getLoanId());
        assertEquals("علی", loans.get(0).getMember());
        assertEquals("مانده:3,000,000", loans.get(0).getRemainAmount());
        // each payout is a type-1 transaction taken off the balance
        assertEquals(50000000 - 3000000 - 2000000, DatabaseManager.getFund().getBalance());
        ArrayList<TransactionView> trans = DatabaseManager.getTransList(1);
        assertEquals(3, trans.size());
        assertEquals("پرداخت وام", trans.get(0).getType());
        assertEquals("پرداخت وام", trans.get(1).getType());

        ArrayList<InstallmentView> installments = DatabaseManager.getLoanInstallmentList(1001);
        org.junit.Assert.assertArrayEquals(new String[]{"سررسید:1405/12/15", "سررسید:1406/01/15", "سررسید:1406/02/15"},
                dueDates(installments));
        for (int i = 0; i < 3; i++) {
            assertEquals("" + (i + 1), installments.get(i).getNo());
            assertEquals("قسط:1,000,000", installments.get(i).getAmount());
            assertEquals("مانده:1,000,000", installments.get(i).getRemaindAmount());
            assertEquals("پرداخت:", installments.get(i).getPayDate());
        }
        assertEquals(2, DatabaseManager.getLoanInstallmentList(1002).size());
    }

    @Test
    public void aRepaymentPaysTheEarliestInstallmentsFirstAndLowersTheLoan() {
        TestSupport.storeFund(12, 14050101, 0);
        TestSupport.storeMember(12001, "علی", "09120000001");
        saveLoan(1, 3000000, 1000000, 3, 14051215);

        assertTrue(DatabaseManager.saveTran(1, 1001, 14051220, 1200, 0, 1500000, 2, ""));

        ArrayList<InstallmentView> installments = DatabaseManager.getLoanInstallmentList(1001);
        assertEquals("مانده:0", installments.get(0).getRemaindAmount());
        assertEquals("پرداخت:1405/12/20", installments.get(0).getPayDate());
        assertEquals("مانده:500,000", installments.get(1).getRemaindAmount());
        assertEquals("پرداخت:", installments.get(1).getPayDate());
        assertEquals("مانده:1,000,000", installments.get(2).getRemaindAmount());
        assertEquals("مانده:1,500,000", DatabaseManager.getLoanList().get(0).getRemainAmount());

        // the rest pays off the partly paid one before the last
        DatabaseManager.saveTran(1, 1001, 14060105, 1200, 0, 500000, 2, "");
        installments = DatabaseManager.getLoanInstallmentList(1001);
        assertEquals("پرداخت:1406/01/05", installments.get(1).getPayDate());
        assertEquals("مانده:1,000,000", installments.get(2).getRemaindAmount());
        assertEquals("مانده:1,000,000", DatabaseManager.getLoanList().get(0).getRemainAmount());
    }

    @Test
    public void theClaimListHoldsUnpaidInstallmentsAndUnpaidMembershipPeriods() {
        Fund fund = TestSupport.storeFund(12, 14050101, 100000);
        TestSupport.storeMember(12001, "علی", "09120000001");
        TestSupport.storeMember(12002, "رضا", "09120000002");
        TestSupport.storeMember(12003, "مریم", "09120000003");
        // علی paid all three periods before 14050401, رضا one, مریم none
        DatabaseManager.saveTran(1, 1000, 14050105, 900, 0, 300000, 3, "");
        DatabaseManager.saveTran(2, 1000, 14050105, 900, 0, 100000, 3, "");
        // مریم's loan: due 0215, 0315 (claimed, the first partly paid) and 0415 (not yet due)
        DatabaseManager.saveLoan(12, 3, 3000000, 0, 0, 0, 3000000, 1000000, 3, 14050201, 1030, 14050215);
        DatabaseManager.saveTran(3, 1001, 14050220, 900, 0, 400000, 2, "");

        ArrayList<ClaimView> claims = DatabaseManager.getClaimList(14050101, 14050401);
        assertEquals(3, claims.size());
        ClaimView loan = claims.get(0);
        assertEquals(1001, loan.getLoanId());
        assertEquals("مریم", loan.getMember());
        assertEquals(12003, loan.getPayId());
        assertEquals("09120000003", loan.getMobileNo());
        assertEquals(2, loan.getInstallmentNo());
        assertEquals(1600000, loan.getAmount());
        assertEquals("1405/02/15", loan.getDueDate());
        ClaimView reza = claims.get(1);
        assertEquals("رضا", reza.getMember());
        assertEquals(1000, reza.getLoanId());
        assertEquals(2, reza.getInstallmentNo());
        assertEquals(200000, reza.getAmount());
        assertEquals("1405/02/01", reza.getDueDate());
        ClaimView maryam = claims.get(2);
        assertEquals("مریم", maryam.getMember());
        assertEquals(3, maryam.getInstallmentNo());
        assertEquals(300000, maryam.getAmount());
        assertEquals("1405/01/01", maryam.getDueDate());

        // without a membership fee only the loan is claimed
        fund.setMembershipFee(0);
        DatabaseManager.saveFund(12, fund, false);
        claims = DatabaseManager.getClaimList(14050101, 14050401);
        assertEquals(1, claims.size());
        assertEquals(1001, claims.get(0).getLoanId());
    }

    @Test
    public void payIdsFollowTheFundIdAndGiveTheMemberId() {
        TestSupport.storeFund(7, 14050101, 0);
        assertEquals(7000, DatabaseManager.getLastPayId(7));
        TestSupport.storeMember(7003, "علی", "09120000001");
        TestSupport.storeMember(7001, "رضا", "09120000002");
        assertEquals(7003, DatabaseManager.getLastPayId(7));
        ArrayList<MemberView> members = DatabaseManager.getMemberList();
        assertEquals("1", members.get(0).getMemberId());
        assertEquals("7001", members.get(0).getPayId());
        assertEquals("3", members.get(1).getMemberId());
        assertEquals("رضا", DatabaseManager.getMemberItemList().get(1).getMemberName());
    }

    @Test
    public void aFreshInstallSavesATransactionWithItsDescription() {
        TestSupport.storeFund(12, 14050101, 0);
        assertTrue(DatabaseManager.saveTran(1, 1000, 14050105, 900, 0, 100000, 3, "نقدی"));
        assertEquals(100000, DatabaseManager.getFund().getBalance());
        SQLiteDatabase db = SQLiteDatabase.openDatabase(DatabaseManager.getDatabasePath(RuntimeEnvironment.getApplication()),
                null, SQLiteDatabase.OPEN_READONLY);
        Cursor cursor = db.rawQuery("SELECT Dsc FROM Tran", null);
        assertTrue(cursor.moveToFirst());
        assertEquals("نقدی", cursor.getString(0));
        cursor.close();
        db.close();
    }
}
