/*
 * Describes one recorded transaction: the member and fund it belongs to, its date, time, type,
 * number and amount, each an int with its own getter and setter and no checks.
 */
package jalriren.jetoon.Entities;

public class Tran {

    /**
     * The transaction id is kept apart from the transaction number held in m_tranNo.
     */
    private int m_tranId;
    private int m_memberId;
    private int m_tranDate;
    private int m_tranTime;
    /**
     * Type is a bare int; its accessors are getType and setType, not the tran-prefixed names the
     * other fields use.
     */
    private int m_tranType;
    private int m_tranNo;
    private int m_amount;
    private int m_fundId;

    public int getAmount() {
        return m_amount;
    }

    public void setAmount(int amount) {
        this.m_amount = amount;
    }

    public int getFundId() {
        return m_fundId;
    }

    public void setFundId(int fundId) {
        this.m_fundId = fundId;
    }

    public int getMemberId() {
        return m_memberId;
    }

    public void setMemberId(int memberId) {
        this.m_memberId = memberId;
    }

    public int getTranNo() {
        return m_tranNo;
    }

    public void setTranNo(int tranNo) {
        this.m_tranNo = tranNo;
    }

    public int getTranDate() {
        return m_tranDate;
    }

    public void setTranDate(int tranDate) {
        this.m_tranDate = tranDate;
    }

    public int getTranId() {
        return m_tranId;
    }

    public void setTranId(int tranId) {
        this.m_tranId = tranId;
    }

    public int getTranTime() {
        return m_tranTime;
    }

    public void setTranTime(int tranTime) {
        this.m_tranTime = tranTime;
    }

    public int getType() {
        return m_tranType;
    }

    public void setType(int type) {
        this.m_tranType = type;
    }
}
