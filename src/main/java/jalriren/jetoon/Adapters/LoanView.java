/*
 * Holds one loan row. The getters turn the stored ints into display strings, and some fields have
 * package access instead of private.
 */
package jalriren.jetoon.Adapters;

import jalriren.jetoon.Lib.PublicModules;

public class LoanView {
    int m_loanId;
    int m_memberId;
    private String m_member;
    private int m_amount;
    int m_remainAmount;
    private int m_payDate;
    private int m_installmentNo;


    public LoanView(int loanId, int memberId, String member, int amount, int remainAmount, int installmentNo, int payDate){
        m_loanId = loanId;
        m_memberId = memberId;
        m_member = member;
        m_amount = amount;
        m_remainAmount = remainAmount;
        m_payDate = payDate;
        m_installmentNo = installmentNo;
    }

    public String getLoanId() {
        // Returned as a String so setText and setHint take it as text and not as a resource id.
        return "" + this.m_loanId;
    }

    public String getMember() {
        return m_member;
    }

    public String getAmount() {
        return PublicModules.showCurrencyFormat(m_amount);
    }

    public String getRemainAmount() { return "مانده:" +  PublicModules.showCurrencyFormat(m_remainAmount); }

    public String getPayDate() {
        // Reads the int as year, month and day, with month and day padded to two digits. For
        // example, 12340506 becomes "1234/05/06".
        return  m_payDate / 10000 + "/" + String.format("%02d", (m_payDate % 10000) / 100)  + "/" + String.format("%02d", m_payDate % 100);
    }

    public String getInstallmentNo() {
        return "تعداد اقساط:" + this.m_installmentNo;
    }

    public String getMemberId() {return "" + m_memberId; }
}
