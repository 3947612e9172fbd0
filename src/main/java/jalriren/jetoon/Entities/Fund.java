/*
 * Holds one fund's settings and contact details as plain mutable fields, each read and written
 * through a matching getter and setter with no validation or derived values. Numeric fields start
 * at 0 and text fields at null until a setter runs, so anything that reads before filling the
 * object sees those defaults. JetoonApplication keeps one instance of this type for the app
 * process.
 */
package jalriren.jetoon.Entities;

public class Fund {

    private int mFundId;
    private String mName;
    private int mWage;
    private String mCardNo;
    /**
     * Stored as a float, so a rate with many decimal places is kept only to float precision.
     */
    private float mProfitRate;
    private int mInstallmentNo;
    private int mStartDate;
    /**
     * The bank is kept as an integer code, while the account number beside it is text.
     */
    private int mBank;
    private String mAccShabaNo;
    private String mCashier;
    private String mMobileNo;

    public int getMembershipFee() {
        return mMembershipFee;
    }

    public void setMembershipFee(int membershipFee) {
        mMembershipFee = membershipFee;
    }

    /**
     * Nothing links the membership fee to the membership flag below; setting one leaves the other
     * unchanged.
     */
    private int mMembershipFee;

    public int getMembershipFlag() {
        return mMembershipFlag;
    }

    public void setMembershipFlag(int membershipFlag) {
        mMembershipFlag = membershipFlag;
    }

    private int mMembershipFlag;

    public String getMobileNo() {
        return mMobileNo;
    }

    public void setMobileNo(String mobileNo) {
        this.mMobileNo = mobileNo;
    }


    public String getAccShabaNo() {
        return mAccShabaNo;
    }

    public void setAccShabaNo(String accShabaNo) {
        this.mAccShabaNo = accShabaNo;
    }

    public int getBank() {
        return mBank;
    }

    public void setBank(int bank) {
        this.mBank = bank;
    }

    public int getStartDate() {
        return mStartDate;
    }

    public void setStartDate(int startDate) {
        this.mStartDate = startDate;
    }

    public int getInstallmentNo() {
        return mInstallmentNo;
    }

    public void setInstallmentNo(int installmentNo) {
        this.mInstallmentNo = installmentNo;
    }

    public float getProfitRate() {
        return mProfitRate;
    }

    public void setProfitRate(float profitRate) {
        this.mProfitRate = profitRate;
    }

    public String getCardNo() {
        return mCardNo;
    }

    public void setCardNo(String cardNo) {
        this.mCardNo = cardNo;
    }

    public int getWage() {
        return mWage;
    }

    public void setWage(int wage) {
        this.mWage = wage;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        this.mName = name;
    }

    public int getFundId() {
        return mFundId;
    }

    public void setFundId(int fundId) {
        this.mFundId = fundId;
    }

    public String getCashier() {
        return mCashier;
    }

    /**
     * The parameter is named for a user name and is stored unchanged as the cashier.
     */
    public void setCashier(String userName) {
        this.mCashier = userName;
    }

    /**
     * Balance is a whole-number int that this class never adjusts itself; only setBalance changes
     * it.
     */
    private int mBalance;

    public int getBalance() {
        return mBalance;
    }

    public void setBalance(int balance) {
        this.mBalance = balance;
    }

}
