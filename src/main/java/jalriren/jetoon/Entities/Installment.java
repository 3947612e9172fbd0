/*
 * Records one installment of a loan as ints: which loan it belongs to, when it is due, its amount,
 * when it was paid and what is left, each with a plain getter and setter.
 */
package jalriren.jetoon.Entities;

public class Installment {

    private int mInstallmentId;
    private int mLoanId;
    private int mDueDate;
    private int mAmount;
    private int mPayDate;
    /**
     * Nothing here ties the remaining amount to the amount, so callers must keep the two
     * consistent when they record a payment.
     */
    private int mRemaindAmount;

    public int getInstallmentId() {
        return mInstallmentId;
    }

    public void setInstallmentId(int installmentId) {
        this.mInstallmentId = installmentId;
    }

    public int getLoanId() {
        return mLoanId;
    }

    public void setLoanId(int loanId) {
        this.mLoanId = loanId;
    }

    public int getDueDate() {
        return mDueDate;
    }

    public void setDueDate(int dueDate) {
        this.mDueDate = dueDate;
    }

    public int getAmount() {
        return mAmount;
    }

    public void setAmount(int amount) {
        this.mAmount = amount;
    }

    public int getPayDate() {
        return mPayDate;
    }

    public void setPayDate(int payDate) {
        this.mPayDate = payDate;
    }

    public int getRemaindAmount() {
        return mRemaindAmount;
    }

    public void setRemaindAmount(int remainAmount) {
        this.mRemaindAmount = remainAmount;
    }
}
