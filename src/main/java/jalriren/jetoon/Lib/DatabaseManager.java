package jalriren.jetoon.Lib;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;

import jalriren.jetoon.Adapters.ClaimView;
import jalriren.jetoon.Adapters.InstallmentView;
import jalriren.jetoon.Adapters.LoanView;
import jalriren.jetoon.Adapters.MemberItemView;
import jalriren.jetoon.Adapters.MemberView;
import jalriren.jetoon.Adapters.TransactionView;
import jalriren.jetoon.Entities.Fund;
import jalriren.jetoon.Entities.Member;

/**
 * The app's data layer over SqlHelper's schema, in the database file DB.db3. Amounts paid out of
 * the fund (loans, type 1) are stored negative, so the fund's balance is the sum of all amounts.
 */
public class DatabaseManager {

    private static final String DATABASE_NAME = "DB.db3";
    private static final String MEMBER_PROMPT = "انتخاب عضو";
    public static final int MEMBERSHIP_FEE_LOAN_ID = 1000;
    public static final int TYPE_LOAN_PAYMENT = 1;
    public static final int TYPE_INSTALLMENT = 2;
    public static final int TYPE_MEMBERSHIP_FEE = 3;

    private static SqlHelper sqlHelper;
    private static SQLiteDatabase db;

    /**
     * Opens the database, closing it first when it is open, so a file replaced by a restore is
     * read again.
     */
    public static void open(Context context) {
        if (sqlHelper != null)
            sqlHelper.close();
        sqlHelper = new SqlHelper(context.getApplicationContext(), DATABASE_NAME);
        // the backup uploads the database file alone, so no write may wait in a separate log
        sqlHelper.setWriteAheadLoggingEnabled(false);
        db = sqlHelper.getWritableDatabase();
    }

    public static String getDatabasePath(Context context) {
        return context.getDatabasePath(DATABASE_NAME).getPath();
    }

    public static byte[] exportDatabse(Context context) {
        File file = new File(getDatabasePath(context));
        byte[] bytes = new byte[(int) file.length()];
        try (FileInputStream input = new FileInputStream(file)) {
            int read = 0;
            while (read < bytes.length)
                read += input.read(bytes, read, bytes.length - read);
        } catch (Exception ex) {
            throw new JetoonException(JetoonException.ExceptionType.DBFileNotExists);
        }
        return bytes;
    }

    private static String[] args(Object... values) {
        String[] result = new String[values.length];
        for (int i = 0; i < values.length; i++)
            result[i] = String.valueOf(values[i]);
        return result;
    }

    private static int queryInt(String sql, int defaultValue, Object... values) {
        Cursor cursor = db.rawQuery(sql, args(values));
        try {
            return cursor.moveToFirst() && !cursor.isNull(0) ? cursor.getInt(0) : defaultValue;
        } finally {
            cursor.close();
        }
    }

    public static boolean saveFund(int fundId, Fund fund, boolean isNew) {
        ContentValues values = new ContentValues();
        values.put("FundId", fundId);
        values.put("Name", fund.getName());
        values.put("Cashier", fund.getCashier());
        values.put("MobileNo", fund.getMobileNo());
        values.put("AccShabaNo", fund.getAccShabaNo());
        values.put("Bank", fund.getBank());
        values.put("CardNo", fund.getCardNo());
        values.put("DefaultDay", fund.getStartDate());
        values.put("InstallmentNo", fund.getInstallmentNo());
        values.put("ProfitRate", fund.getProfitRate());
        values.put("Wage", fund.getWage());
        values.put("MembershipFee", fund.getMembershipFee());
        values.put("MembershipFlag", fund.getMembershipFlag());
        try {
            if (isNew)
                return db.insert("Fund", null, values) != -1;
            return db.update("Fund", values, "FundId=?", args(fundId)) > 0;
        } catch (Exception ex) {
            return false;
        }
    }

    /**
     * The stored fund with its balance, or null while no fund is declared.
     */
    public static Fund getFund() {
        Cursor cursor = db.rawQuery("SELECT FundId, Name, Cashier, MobileNo, AccShabaNo, Bank, CardNo, DefaultDay, "
                + "InstallmentNo, ProfitRate, Wage, MembershipFee, MembershipFlag FROM Fund", null);
        try {
            if (!cursor.moveToFirst())
                return null;
            Fund fund = new Fund();
            fund.setFundId(cursor.getInt(0));
            fund.setName(cursor.getString(1));
            fund.setCashier(cursor.getString(2));
            fund.setMobileNo(cursor.getString(3));
            fund.setAccShabaNo(cursor.getString(4));
            fund.setBank(cursor.getInt(5));
            fund.setCardNo(cursor.getString(6));
            fund.setStartDate(cursor.getInt(7));
            fund.setInstallmentNo(cursor.getInt(8));
            fund.setProfitRate(cursor.getFloat(9));
            fund.setWage(cursor.getInt(10));
            fund.setMembershipFee(cursor.getInt(11));
            fund.setMembershipFlag(cursor.getInt(12));
            fund.setBalance(queryInt("SELECT SUM(Amount) FROM Tran", 0));
            return fund;
        } finally {
            cursor.close();
        }
    }

    public static void updateStartDate(int startDate) {
        ContentValues values = new ContentValues();
        values.put("DefaultDay", startDate);
        db.update("Fund", values, null, null);
    }

    public static void setStatusSetting(String name, int status) {
        ContentValues values = new ContentValues();
        values.put("Status", status);
        db.update("Setting", values, "Name=?", args(name));
    }

    /**
     * Pay ids are fundId * 1000 + member id; with no member yet this is fundId * 1000.
     */
    public static int getLastPayId(int fundId) {
        return queryInt("SELECT MAX(PayId) FROM Member", fundId * 1000);
    }

    public static boolean saveMember(Member member) {
        ContentValues values = new ContentValues();
        values.put("MemberId", member.getPayId() % 1000);
        values.put("Name", member.getName());
        values.put("TelNo", member.getTelNo());
        values.put("Address", member.getAddress());
        values.put("MobileNo", member.getMobileNo());
        values.put("AccShabaNo", member.getAccShabaNo());
        values.put("Bank", member.getBank());
        values.put("MembershipFee", member.getMembershipFee());
        values.put("PayId", member.getPayId());
        try {
            return db.insert("Member", null, values) != -1;
        } catch (Exception ex) {
            return false;
        }
    }

    public static String getMobileNo(int payId) {
        Cursor cursor = db.rawQuery("SELECT MobileNo FROM Member WHERE PayId=?", args(payId));
        try {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }

    /**
     * Position 0 is a prompt, so a spinner left there has no member chosen.
     */
    public static ArrayList<MemberItemView> getMemberItemList() {
        ArrayList<MemberItemView> list = new ArrayList<>();
        list.add(new MemberItemView(0, MEMBER_PROMPT));
        for (MemberView member : getMemberList())
            list.add(new MemberItemView(Integer.parseInt(member.getMemberId()), member.getName()));
        return list;
    }

    public static ArrayList<MemberView> getMemberList() {
        ArrayList<MemberView> list = new ArrayList<>();
        Cursor cursor = db.rawQuery("SELECT MemberId, Name, MobileNo, PayId FROM Member ORDER BY MemberId", null);
        while (cursor.moveToNext())
            list.add(new MemberView(cursor.getInt(0), cursor.getString(1), cursor.getString(2), cursor.getInt(3)));
        cursor.close();
        return list;
    }

    public static ArrayList<String> getMembersForLottery(boolean withoutLoan) {
        ArrayList<String> list = new ArrayList<>();
        Cursor cursor = db.rawQuery("SELECT Name FROM Member"
                + (withoutLoan ? " WHERE MemberId NOT IN (SELECT MemberId FROM Loan)" : "") + " ORDER BY MemberId", null);
        while (cursor.moveToNext())
            list.add(cursor.getString(0));
        cursor.close();
        return list;
    }

    private static long insertTran(int memberId, int loanId, int tranDate, int tranTime, int tranNo, int amount, int type, String dsc) {
        ContentValues values = new ContentValues();
        values.put("LoanId", loanId);
        values.put("MemberId", memberId);
        values.put("TranDate", tranDate);
        values.put("TranTime", tranTime);
        values.put("TranNo", tranNo);
        values.put("Amount", amount);
        values.put("Type", type);
        values.put("Dsc", dsc);
        return db.insertOrThrow("Tran", null, values);
    }

    /**
     * Saves the loan, its payout as a negative type-1 transaction and installmentNo monthly
     * installments, the first due on refundDate. Loan ids start above 1000, the id of membership
     * fees.
     */
    public static boolean saveLoan(int fundId, int memberId, int amount, float profitRate, int wage, int refundAmount,
                                   int remaindAmount, int installmentAmount, int installmentNo, int payDate,
                                   int payTime, int refundDate) {
        db.beginTransaction();
        try {
            int loanId = Math.max(queryInt("SELECT MAX(LoanId) FROM Loan", MEMBERSHIP_FEE_LOAN_ID), MEMBERSHIP_FEE_LOAN_ID) + 1;
            long tranId = insertTran(memberId, loanId, payDate, payTime, 0, -amount, TYPE_LOAN_PAYMENT, "");
            ContentValues values = new ContentValues();
            values.put("LoanId", loanId);
            values.put("FundId", fundId);
            values.put("MemberId", memberId);
            values.put("Amount", amount);
            values.put("ProfitRate", profitRate);
            values.put("Wage", wage);
            values.put("RefundAmount", refundAmount);
            values.put("RemaindAmount", remaindAmount);
            values.put("InstallmentAmount", installmentAmount);
            values.put("InstallmentNo", installmentNo);
            values.put("PayDate", payDate);
            values.put("RefundDate", refundDate);
            values.put("PayTranID", tranId);
            db.insertOrThrow("Loan", null, values);
            int dueDate = refundDate;
            for (int i = 0; i < installmentNo; i++) {
                values = new ContentValues();
                values.put("LoanId", loanId);
                values.put("DueDate", dueDate);
                values.put("Amount", installmentAmount);
                values.put("PayDate", 0);
                values.put("RemaindAmount", installmentAmount);
                db.insertOrThrow("Installment", null, values);
                dueDate = PublicModules.nextOneMonth(dueDate);
            }
            db.setTransactionSuccessful();
            return true;
        } catch (Exception ex) {
            return false;
        } finally {
            db.endTransaction();
        }
    }

    public static ArrayList<LoanView> getLoanList() {
        ArrayList<LoanView> list = new ArrayList<>();
        Cursor cursor = db.rawQuery("SELECT L.LoanId, L.MemberId, M.Name, L.Amount, L.RemaindAmount, L.InstallmentNo, L.PayDate "
                + "FROM Loan L LEFT JOIN Member M ON L.MemberId=M.MemberId ORDER BY L.LoanId", null);
        while (cursor.moveToNext())
            list.add(new LoanView(cursor.getInt(0), cursor.getInt(1), cursor.getString(2), cursor.getInt(3),
                    cursor.getInt(4), cursor.getInt(5), cursor.getInt(6)));
        cursor.close();
        return list;
    }

    public static ArrayList<InstallmentView> getLoanInstallmentList(int loanId) {
        ArrayList<InstallmentView> list = new ArrayList<>();
        Cursor cursor = db.rawQuery("SELECT DueDate, PayDate, Amount, RemaindAmount FROM Installment "
                + "WHERE LoanId=? ORDER BY DueDate, InstallmentId", args(loanId));
        while (cursor.moveToNext())
            list.add(new InstallmentView(cursor.getInt(0), cursor.getInt(1), cursor.getInt(2), cursor.getInt(3), list.size() + 1));
        cursor.close();
        return list;
    }

    public static ArrayList<TransactionView> getTransList() {
        return getTransList("", new Object[0]);
    }

    public static ArrayList<TransactionView> getTransList(int memberId) {
        return getTransList(" WHERE T.MemberId=?", new Object[]{memberId});
    }

    private static ArrayList<TransactionView> getTransList(String where, Object[] values) {
        ArrayList<TransactionView> list = new ArrayList<>();
        Cursor cursor = db.rawQuery("SELECT T.TranId, T.TranDate, T.TranTime, T.Amount, T.Type, M.Name "
                + "FROM Tran T LEFT JOIN Member M ON T.MemberId=M.MemberId" + where
                + " ORDER BY T.TranDate DESC, T.TranTime DESC, T.TranId DESC", args(values));
        while (cursor.moveToNext())
            list.add(new TransactionView(cursor.getInt(0), cursor.getInt(1), cursor.getInt(2), cursor.getInt(3),
                    cursor.getInt(4), cursor.getString(5)));
        cursor.close();
        return list;
    }

    /**
     * Saves the transaction; an installment repayment (type 2) pays down the loan's unpaid
     * installments, earliest first, and the loan's remaining amount by what it paid.
     */
    public static boolean saveTran(int memberId, int loanId, int tranDate, int tranTime, int tranNo, int amount, int type, String dsc) {
        db.beginTransaction();
        try {
            insertTran(memberId, loanId, tranDate, tranTime, tranNo, amount, type, dsc);
            if (type == TYPE_INSTALLMENT) {
                int left = amount;
                Cursor cursor = db.rawQuery("SELECT InstallmentId, RemaindAmount FROM Installment "
                        + "WHERE LoanId=? AND RemaindAmount>0 ORDER BY DueDate, InstallmentId", args(loanId));
                while (left > 0 && cursor.moveToNext()) {
                    int remaind = cursor.getInt(1);
                    int paid = Math.min(left, remaind);
                    left -= paid;
                    ContentValues values = new ContentValues();
                    values.put("RemaindAmount", remaind - paid);
                    if (paid == remaind)
                        values.put("PayDate", tranDate);
                    db.update("Installment", values, "InstallmentId=?", args(cursor.getInt(0)));
                }
                cursor.close();
                db.execSQL("UPDATE Loan SET RemaindAmount=RemaindAmount-? WHERE LoanId=?", new Object[]{amount - left, loanId});
            }
            db.setTransactionSuccessful();
            return true;
        } catch (Exception ex) {
            return false;
        } finally {
            db.endTransaction();
        }
    }

    public static boolean ExistsTran(int tranNo) {
        return queryInt("SELECT COUNT(*) FROM Tran WHERE TranNo=?", 0, tranNo) > 0;
    }

    /**
     * The highest receipt number of the payments fetched online so far.
     */
    public static int getLastReceiptId() {
        return queryInt("SELECT MAX(TranNo) FROM Tran", 0);
    }

    public static MembershipFee getBriefMemberShip(int memberId) {
        MembershipFee fee = new MembershipFee();
        fee.memberId = memberId;
        Cursor cursor = db.rawQuery("SELECT COUNT(*), IFNULL(SUM(Amount),0) FROM Tran WHERE MemberId=? AND Type=?",
                args(memberId, TYPE_MEMBERSHIP_FEE));
        if (cursor.moveToFirst()) {
            fee.countMembership = cursor.getInt(0);
            fee.sumMembership = cursor.getInt(1);
        }
        cursor.close();
        return fee;
    }

    public static int getFirstMembershipFeeDate(int today) {
        return queryInt("SELECT MIN(TranDate) FROM Tran WHERE Type=?", today, TYPE_MEMBERSHIP_FEE);
    }

    /**
     * What is due before endDate: per loan its unpaid installments, and per member, while the fund
     * has a membership fee, the monthly fees since startDate not yet paid.
     */
    public static ArrayList<ClaimView> getClaimList(int startDate, int endDate) {
        ArrayList<ClaimView> list = new ArrayList<>();
        Cursor cursor = db.rawQuery("SELECT M.Name, M.PayId, MIN(I.DueDate), SUM(I.RemaindAmount), M.MobileNo, COUNT(*), L.LoanId "
                + "FROM Installment I JOIN Loan L ON I.LoanId=L.LoanId JOIN Member M ON L.MemberId=M.MemberId "
                + "WHERE I.RemaindAmount>0 AND I.DueDate<? GROUP BY L.LoanId ORDER BY L.LoanId", args(endDate));
        while (cursor.moveToNext())
            list.add(new ClaimView(cursor.getString(0), cursor.getInt(1), cursor.getInt(2), cursor.getInt(3),
                    cursor.getString(4), cursor.getInt(5), cursor.getInt(6)));
        cursor.close();

        int fee = queryInt("SELECT MembershipFee FROM Fund", 0);
        if (fee <= 0)
            return list;
        int periods = 0;
        for (int dueDate = startDate; dueDate < endDate; dueDate = PublicModules.nextOneMonth(dueDate))
            periods++;
        cursor = db.rawQuery("SELECT M.Name, M.PayId, M.MobileNo, (SELECT IFNULL(SUM(T.Amount),0) FROM Tran T "
                + "WHERE T.MemberId=M.MemberId AND T.Type=?) FROM Member M ORDER BY M.MemberId", args(TYPE_MEMBERSHIP_FEE));
        while (cursor.moveToNext()) {
            int paidPeriods = cursor.getInt(3) / fee;
            if (paidPeriods >= periods)
                continue;
            int dueDate = startDate;
            for (int i = 0; i < paidPeriods; i++)
                dueDate = PublicModules.nextOneMonth(dueDate);
            int owed = periods - paidPeriods;
            list.add(new ClaimView(cursor.getString(0), cursor.getInt(1), dueDate, owed * fee, cursor.getString(2),
                    owed, MEMBERSHIP_FEE_LOAN_ID));
        }
        cursor.close();
        return list;
    }
}
