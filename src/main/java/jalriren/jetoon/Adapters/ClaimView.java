/*
 * Holds one claim row as ClaimAdapter shows it. The due date is kept as an int and formatted with
 * PublicModules.showDateFormat each time getDueDate is called. All other getters return the stored
 * values as they are, and the constructor takes amount before mobileNo and installmentNo.
 */
package jalriren.jetoon.Adapters;

import jalriren.jetoon.Lib.PublicModules;

public class ClaimView {
    private String mMember;
    private int mPayId;
    private int mDueDate;
    private int mInstallmentNo;
    private int mAmount;
    private String mMobileNo;
    private int mLoanId;

    public ClaimView(String member, int payId, int dueDate, int amount, String mobileNo,
                     int installmentNo, int loanId) {
        mMember = member;
        mPayId = payId;
        mDueDate = dueDate;
        mInstallmentNo = installmentNo;
        mAmount = amount;
        mMobileNo = mobileNo;
        mLoanId = loanId;
    }

    public int getLoanId() {
        return mLoanId;
    }

    public String getDueDate() {
        return PublicModules.showDateFormat(mDueDate);
    }

    public int getInstallmentNo() {
        return mInstallmentNo;
    }

    public String getMember() {
        return mMember;
    }

    public int getAmount() {
        return mAmount;
    }

    public String getMobileNo() {
        return mMobileNo;
    }

    public int getPayId() {
        return mPayId;
    }
}
