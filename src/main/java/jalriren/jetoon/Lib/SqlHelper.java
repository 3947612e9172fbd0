/*
 * Creates and migrates the SQLite database behind a fund ledger of members, loans, installments
 * and transactions, plus a name-value Setting table. SQLiteOpenHelper calls onCreate for a
 * database with no stored version, and onCreate builds every table directly in its current shape.
 * It calls onUpgrade when the stored version is below DATABASE_VERSION. onUpgrade runs the version
 * steps oldest first, and each step checks oldVersion itself, so a database skips the steps it
 * already has. Several steps rebuild a table: they copy it into a temporary table, drop and
 * recreate it, then copy the rows back.
 */
package jalriren.jetoon.Lib;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class SqlHelper extends SQLiteOpenHelper {
    /**
     * SQLiteOpenHelper stores this after a create or upgrade, and raising it makes the next open
     * call onUpgrade with the old number. A new migration step therefore needs a higher value here
     * and a matching oldVersion guard.
     */
    public static final int DATABASE_VERSION = 210;

    public SqlHelper(Context context, String databaseName) {
        super(context, databaseName, null, DATABASE_VERSION);
    }

    /**
     * Runs only for a new database, so no upgrade step ever touches it; the tables here must
     * already match what the last step produces, for example Tran already carries its Dsc column.
     */
    public void onCreate(android.database.sqlite.SQLiteDatabase db) {

        if (db.isOpen()) {

            db.execSQL("CREATE TABLE 'Fund' (\n'FundId'INTEGER  PRIMARY KEY  ,\n'Name' TEXT,\n'Cashier' TEXT,\n'MobileNo' TEXT,\n'AccShabaNo' TEXT,\n'Bank' INTEGER,\n'CardNo' TEXT,\n'DefaultDay' INTEGER,\n'InstallmentNo' INTEGER,\n'ProfitRate' NUMERIC,\n'Wage' INTEGER,\n'MembershipFee' INTEGER,\n'MembershipFlag' INTEGER);");

            db.execSQL("CREATE TABLE Setting (\n" +
                    "Name   TEXT    PRIMARY KEY,\n" +
                    "Value  TEXT,\n" +
                    "Status INTEGER\n" +
                    ");");


            db.execSQL("CREATE TABLE 'Member' (\n'MemberId' INTEGER  PRIMARY KEY AUTOINCREMENT ,\n'Name' TEXT,\n'TelNo' TEXT,\n'Address' TEXT,\n'MobileNo' TEXT," +
                    "\n'AccNo' INTEGER,\n'AccShabaNo' TEXT,\n'Bank' INTEGER,\n'MembershipFee' INTEGER,\n'PayId' INTEGER,'Dsc Text');");

            db.execSQL("CREATE TABLE 'Tran' (\n'TranId' INTEGER PRIMARY KEY AUTOINCREMENT ,\n'LoanId' INTEGER,\n'MemberId' INTEGER,\n'TranDate' INTEGER,\n'TranTime' INTEGER," +
                    "\n'TranNo' INTEGER,\n'Amount' INTEGER,\n'Type' INTEGER,\n'Dsc' TEXT);");

            db.execSQL("CREATE TABLE 'Loan' (\n'LoanId'   INTEGER PRIMARY KEY,\n'FundId'   INTEGER,\n'MemberId'   INTEGER,\n'Amount'   INTEGER,\n'ProfitRate'   NUMERIC," +
                    "\n'Wage'   INTEGER,\n'RefundAmount'   INTEGER,\n'RemaindAmount'   INTEGER,\n'InstallmentAmount'   INTEGER,\n'InstallmentNo'   INTEGER,\n'PayDate'   INTEGER," +
                    "\n'RefundDate'   INTEGER,\n'PayTranID'   INTEGER\n);");

            db.execSQL("CREATE TABLE 'Installment' (\n'InstallmentId' INTEGER  PRIMARY KEY AUTOINCREMENT ,\n'LoanId' INTEGER,\n'DueDate' INTEGER,\n'Amount' INTEGER," +
                    "\n'PayDate' INTEGER,\n'RemaindAmount' INTEGER);");

            db.execSQL("UPDATE sqlite_sequence SET seq =1000 WHERE name = 'Loan';");

        }
    }

    /**
     * The steps must stay in this order because later ones read what earlier ones add: the 200
     * step copies Tran.FundId, which the 140 step fills, and the 210 step copies the Tran shape
     * that the 200 step builds. For example, a database stored at 140 runs the 150, 200 and 210
     * steps.
     */
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // a failed step throws, which rolls the whole upgrade back, so the version is not raised
        doChangeVesion111(db, oldVersion, newVersion);
        doChangeVesion120(db, oldVersion, newVersion);
        doChangeVesion140(db, oldVersion, newVersion);
        doChangeVesion150(db, oldVersion, newVersion);
        doChangeVesion200(db, oldVersion, newVersion);
        doChangeVesion210(db, oldVersion, newVersion);

    }

    /**
     * Adds a Dsc text column to Tran by rebuilding the table. Every existing transaction gets an
     * empty string rather than NULL in Dsc, and the copy keeps each TranId unchanged.
     */
    private void doChangeVesion210(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (oldVersion < 210) {
            db.execSQL("PRAGMA foreign_keys = 0;");

            // CREATE TABLE AS keeps only column names and data, not keys or AUTOINCREMENT; the
            // rows wait here until they are copied into the recreated Tran, so this copy must come
            // before the drop.
            db.execSQL("CREATE TABLE sqlitestudio_temp_table AS SELECT * FROM Tran;");

            db.execSQL("DROP TABLE Tran;");

            db.execSQL("CREATE TABLE Tran (\n" +
                    "TranId   INTEGER PRIMARY KEY AUTOINCREMENT,\n" +
                    "LoanId   INTEGER,\n" +
                    "MemberId INTEGER,\n" +
                    "TranDate INTEGER,\n" +
                    "TranTime INTEGER,\n" +
                    "TranNo   INTEGER,\n" +
                    "Amount   INTEGER,\n" +
                    "Type     INTEGER,\n" +
                    "Dsc      TEXT);");

            db.execSQL("INSERT INTO Tran (\n" +
                    "TranId,\n" +
                    "LoanId,\n" +
                    "MemberId,\n" +
                    "TranDate,\n" +
                    "TranTime,\n" +
                    "TranNo,\n" +
                    "Amount,\n" +
                    "Type,Dsc)\n" +
                    "SELECT TranId,\n" +
                    "LoanId,\n" +
                    "MemberId,\n" +
                    "TranDate,\n" +
                    "TranTime,\n" +
                    "TranNo,\n" +
                    "Amount,\n" +
                    "Type,''\n" +
                    "FROM sqlitestudio_temp_table;");

            db.execSQL("DROP TABLE sqlitestudio_temp_table;");

            db.execSQL("PRAGMA foreign_keys = 1;");

        }
    }

    /**
     * Sets each loan's RemaindAmount to the sum of its installments' RemaindAmount, so
     * installments of 300 and 200 give 500. A loan with no installments gets NULL, because the
     * subquery then returns no row.
     */
    private void doChangeVesion111(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (oldVersion < 111) {
            db.execSQL("UPDATE Loan SET RemaindAmount=" +
                    "(SELECT SUM(RemaindAmount) AS SumAmount " +
                    " FROM Installment WHERE LoanId=Loan.LoanId GROUP BY LoanId)");
        }

    }


    /**
     * Rebuilds Fund with the listed columns. The copy reads each old row's AccNo into the new
     * MobileNo column, so the old table must have AccNo; if it does not, the INSERT fails and the
     * whole upgrade rolls back.
     */
    private void doChangeVesion120(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (oldVersion < 120) {
            db.execSQL("PRAGMA foreign_keys = 0;");

            db.execSQL("CREATE TABLE sqlitestudio_temp_table AS SELECT *\n" +
                    "FROM Fund;");

            db.execSQL("DROP TABLE Fund;");

            db.execSQL("CREATE TABLE Fund (\n" +
                    "    FundId         INTEGER PRIMARY KEY,\n" +
                    "    Name           TEXT,\n" +
                    "    Cashier        TEXT,\n" +
                    "    MobileNo       TEXT,\n" +
                    "    AccShabaNo     TEXT,\n" +
                    "    Bank           INTEGER,\n" +
                    "    CardNo         TEXT,\n" +
                    "    DefaultDay     INTEGER,\n" +
                    "    InstallmentNo  INTEGER,\n" +
                    "    ProfitRate     NUMERIC,\n" +
                    "    Wage           INTEGER,\n" +
                    "    MembershipFee  INTEGER,\n" +
                    "    MembershipFlag INTEGER\n" +
                    ");");

            db.execSQL("INSERT INTO Fund (\n" +
                    "    FundId,\n" +
                    "    Name,\n" +
                    "    Cashier,\n" +
                    "    MobileNo,\n" +
                    "    AccShabaNo,\n" +
                    "    Bank,\n" +
                    "    CardNo,\n" +
                    "    DefaultDay,\n" +
                    "    InstallmentNo,\n" +
                    "    ProfitRate,\n" +
                    "    Wage,\n" +
                    "    MembershipFee,\n" +
                    "    MembershipFlag\n" +
                    ")\n" +
                    "SELECT FundId,\n" +
                    "       Name,\n" +
                    "       Cashier,\n" +
                    "       AccNo,\n" +
                    "       AccShabaNo,\n" +
                    "       Bank,\n" +
                    "       CardNo,\n" +
                    "       DefaultDay,\n" +
                    "       InstallmentNo,\n" +
                    "       ProfitRate,\n" +
                    "       Wage,\n" +
                    "       MembershipFee,\n" +
                    "       MembershipFlag\n" +
                    "  FROM sqlitestudio_temp_table;");

            db.execSQL("DROP TABLE sqlitestudio_temp_table;");

            db.execSQL("PRAGMA foreign_keys = 1;");
        }
    }


    /**
     * Rebuilds Member so it keeps only the ten listed columns. It then rewrites mobile numbers,
     * fund ids and pay ids, and finally creates the Setting table with its first row.
     */
    private void doChangeVesion140(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (oldVersion < 140) {
            db.execSQL("PRAGMA foreign_keys = 0;");

            db.execSQL("CREATE TABLE sqlitestudio_temp_table0 AS SELECT * FROM Member;");
            db.execSQL("DROP TABLE Member;");

            db.execSQL("CREATE TABLE Member (\n" +
                    "MemberId      INTEGER PRIMARY KEY AUTOINCREMENT,\n" +
                    "Name          TEXT,\n" +
                    "TelNo         TEXT,\n" +
                    "Address       TEXT,\n" +
                    "MobileNo      TEXT,\n" +
                    "AccNo         INTEGER,\n" +
                    "AccShabaNo    TEXT,\n" +
                    "Bank          INTEGER,\n" +
                    "MembershipFee INTEGER,\n" +
                    "PayId         INTEGER\n" +
                    ");");
            db.execSQL("INSERT INTO Member (\n" +
                    "MemberId,\n" +
                    "Name,\n" +
                    "TelNo,\n" +
                    "Address,\n" +
                    "MobileNo,\n" +
                    "AccNo,\n" +
                    "AccShabaNo,\n" +
                    "Bank,\n" +
                    "MembershipFee,\n" +
                    "PayId\n" +
                    ")\n" +
                    "SELECT MemberId,\n" +
                    "Name,\n" +
                    "TelNo,\n" +
                    "Address,\n" +
                    "MobileNo,\n" +
                    "AccNo,\n" +
                    "AccShabaNo,\n" +
                    "Bank,\n" +
                    "MembershipFee,\n" +
                    "PayId\n" +
                    "FROM sqlitestudio_temp_table0;");
            db.execSQL("DROP TABLE sqlitestudio_temp_table0;");
            db.execSQL("PRAGMA foreign_keys = 1;");

            // Prefixes every stored mobile number with '09', so 'abc' becomes '09abc'. A NULL
            // mobileNo stays NULL, because concatenating with NULL gives NULL. The oldVersion
            // guard keeps this from running a second time and prefixing twice.
            db.execSQL("update Member SET mobileNo='09'|| mobileNo");
            // propagate the fund id and derive member pay ids from it
            Cursor cursor = db.rawQuery("SELECT FundId FROM Fund", null);
            // Only the first row that Fund returns is used. With an empty Fund table nothing below
            // runs, but the cursor is still closed afterwards.
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                int fundId = cursor.getInt(0);
                db.execSQL("UPDATE Loan SET FundId=" + fundId);
                db.execSQL("UPDATE Tran SET FundId=" + fundId);

                // PayId becomes fundId * 1000 + MemberId, so fund 7 and member 12 give 7012. The
                // multiply is int arithmetic, so it stays exact only while fundId is below
                // 2147484.
                fundId = fundId * 1000;
                String query = "Update Member SET PayId=%s+MemberId";
                query = String.format(query, "" + fundId);
                db.execSQL(query);

            }
            cursor.close();

            db.execSQL("CREATE TABLE Setting (\n" +
                    "Name   TEXT    PRIMARY KEY,\n" +
                    "Value  TEXT,\n" +
                    "Status INTEGER\n" +
                    ");");
            // The PublishOldMembers setting starts with an empty value and Status 0.
            db.execSQL("INSERT INTO Setting VALUES('PublishOldMembers','',0)");
        }
    }


    /**
     * Resets the PublishOldMembers status to 0 and recomputes every PayId the same way as the 140
     * step, which relies on Setting already existing. Its guard is below 151, so a database stored
     * at version 150 also runs it.
     */
    private void doChangeVesion150(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (oldVersion < 151) {
            db.execSQL("UPDATE Setting SET Status=0 WHERE Name='PublishOldMembers'");
            Cursor cursor = db.rawQuery("SELECT FundId FROM Fund", null);
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                int fundId = cursor.getInt(0);
                fundId = fundId * 1000;
                String query = "Update Member SET PayId=%s+MemberId";
                query = String.format(query, "" + fundId);
                db.execSQL(query);
            }
            cursor.close();

        }
    }


    /**
     * Rebuilds Tran without a FundId column, moving the old FundId values into LoanId. It then
     * trims fund and pay ids, shifts every loan id by 1000, and recomputes each transaction's
     * LoanId.
     */
    private void doChangeVesion200(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (oldVersion < 200) {
            db.execSQL("PRAGMA foreign_keys = 0;");
            db.execSQL("CREATE TABLE sqlitestudio_temp_table AS SELECT * FROM Tran;");
            db.execSQL("DROP TABLE Tran;");

            db.execSQL("CREATE TABLE Tran (\n" +
                    "    TranId   INTEGER PRIMARY KEY AUTOINCREMENT,\n" +
                    "    LoanId   INTEGER,\n" +
                    "    MemberId INTEGER,\n" +
                    "    TranDate INTEGER,\n" +
                    "    TranTime INTEGER,\n" +
                    "    TranNo   INTEGER,\n" +
                    "    Amount   INTEGER,\n" +
                    "    Type     INTEGER" +
                    ");");
            db.execSQL("INSERT INTO Tran (\n" +
                    "    TranId,\n" +
                    "    LoanId,\n" +
                    "    MemberId,\n" +
                    "    TranDate,\n" +
                    "    TranTime,\n" +
                    "    TranNo,\n" +
                    "    Amount,\n" +
                    "    Type)\n" +
                    "SELECT TranId,\n" +
                    "       FundId,\n" +
                    "       MemberId,\n" +
                    "       TranDate,\n" +
                    "       TranTime,\n" +
                    "       TranNo,\n" +
                    "       Amount,\n" +
                    "       Type\n" +
                    "FROM sqlitestudio_temp_table;");
            db.execSQL("DROP TABLE sqlitestudio_temp_table;");
            db.execSQL("PRAGMA foreign_keys = 1;");


            // Moves the stored Loan sequence up by the same 1000 that is added to every LoanId
            // below.
            db.execSQL("UPDATE sqlite_sequence SET seq =seq+1000 WHERE name = 'Loan';");

            // Keeps the last six decimal digits of each FundId, so 12345678 becomes 345678.
            // Loan.FundId gets the same cut so it still matches Fund, and Member PayId keeps its
            // last nine digits. Installment.LoanId gets the same +1000 as Loan.LoanId, so each
            // installment still points to its loan.
            db.execSQL("UPDATE Fund SET FundId =FundId%1000000 ;");
            db.execSQL("UPDATE Loan SET FundId =FundId%1000000,LoanId =LoanId+1000 ;");
            db.execSQL("UPDATE Member SET PayId =PayId%1000000000;");
            db.execSQL("UPDATE Installment SET LoanId =LoanId+1000 ;");
            // REPLACE rewrites each Tran row under its own TranId, and only LoanId changes. A Type
            // 3 transaction gets 1000. Any other gets the member's latest loan with PayDate on or
            // before the transaction date, with the higher LoanId winning a tie, or NULL when the
            // member has no such loan. It reads Loan after the +1000 shift, so it sees the new
            // ids.
            db.execSQL("REPLACE INTo Tran( TranId,\n" +
                    "       LoanId,\n" +
                    "       MemberId,\n" +
                    "       TranDate,\n" +
                    "       TranTime,\n" +
                    "       TranNo,\n" +
                    "       Amount,\n" +
                    "       Type)\n" +
                    "SELECT T.TranId,\n" +
                    "       CASE WHEN T.Type=3 THEN 1000 ELSE L.LoanId END,\n" +
                    "       T.MemberId,\n" +
                    "       T.TranDate,\n" +
                    "       T.TranTime,\n" +
                    "       T.TranNo,\n" +
                    "       T.Amount,\n" +
                    "       T.Type\n" +
                    "  FROM Tran T LEFT JOIN Loan L ON L.LoanId=(SELECT LoanId FROM Loan WHERE MemberId=T.MemberId\n" +
                    "       AND PayDate<=T.TranDate ORDER BY PayDate DESC, LoanId DESC LIMIT 1);");

        }
    }


}
