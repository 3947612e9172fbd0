/*
 * Holds one installment as raw ints and turns each into a labelled display string when asked.
 * Dates go through showDateFormat and amounts through showCurrencyFormat.
 */
package jalriren.jetoon.Adapters;

import jalriren.jetoon.Lib.PublicModules;

public class InstallmentView {
    private int m_dueDate;
    private int m_payDate;
    private int m_amount;
    private int m_remaindAmount;
    private int m_no;

    public InstallmentView(int dueDate, int payDate, int amount, int remaindAmount, int no) {
        m_dueDate = dueDate;
        m_payDate = payDate;
        m_amount = amount;
        m_remaindAmount = remaindAmount;
        m_no = no;
    }

    public String getDueDate() {
        return "سررسید:" + PublicModules.showDateFormat(m_dueDate);
    }

    public String getPayDate() {
        // A pay date of 0 counts as unpaid and shows the label with nothing after it.
        return "پرداخت:" + (m_payDate == 0 ? "": PublicModules.showDateFormat(m_payDate));
    }

    public String getRemaindAmount() {
        // The absolute value means a stored -500 is shown the same as 500.
        return "مانده:" + PublicModules.showCurrencyFormat(Math.abs(m_remaindAmount));
    }

    public String getAmount() {
        return "قسط:" + PublicModules.showCurrencyFormat(Math.abs(m_amount));
    }

    public String getNo () {
        return ""+ m_no;
    }
}
