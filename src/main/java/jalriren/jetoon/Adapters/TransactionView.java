/*
 * Wraps one transaction's raw integer fields and turns them into display strings on every getter
 * call, using PublicModules formatters for date, time and amount and a fixed label for each
 * DatabaseManager type constant.
 */
package jalriren.jetoon.Adapters;

import jalriren.jetoon.Lib.DatabaseManager;
import jalriren.jetoon.Lib.PublicModules;

public class TransactionView {
    private int m_date;
    private int m_time;
    private int m_amount;
    private int m_type;
    private String m_member;

    public TransactionView(int tranId, int date, int time, int amount, int type, String member) {
        m_date = date;
        m_time = time;
        m_amount = amount;
        m_type = type;
        m_member = member;

    }

    public String getDate() {
        return PublicModules.showDateFormat(m_date);
    }

    public String getTime() {
        return PublicModules.show4DigitTimeFormat(m_time);
    }


    public String getType() {
        // A type matching none of the three constants falls through the switch and yields an empty
        // string.
        String s="";
        switch (m_type)
        {
            case DatabaseManager.TYPE_LOAN_PAYMENT:
                s="پرداخت وام";
                break;
            case DatabaseManager.TYPE_INSTALLMENT:
                s="بازپرداخت قسط";
                break;
            case DatabaseManager.TYPE_MEMBERSHIP_FEE:
                s="پرداخت حق عضویت";
                break;
        }
        return s;

    }

    public String getAmount() {
        // The sign is dropped before formatting, so an amount of -5000 is shown the same as 5000.
        return PublicModules.showCurrencyFormat(Math.abs(m_amount));
    }

    public String getMember() {
        return m_member;
    }
}
