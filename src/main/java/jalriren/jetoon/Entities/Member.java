/*
 * Carries one member's identity, contact and bank details plus a membership fee as a plain mutable
 * record; every getter returns the last value set, with ints starting at 0 and strings at null.
 */
package jalriren.jetoon.Entities;

public class Member {

    /**
     * The pay id is a separate int from the member id; TransferMessageResult also carries a pay
     * id, parsed there from text.
     */
    private int m_PayId;
    private String m_Name;
    private String m_Address;
    private String m_TelNo;
    private String m_MobileNo;
    private String m_AccShabaNo;
    /**
     * Bank is an int code, like the int bank field of Fund.
     */
    private int m_Bank;
    private int m_MemberId;
    /**
     * Fee as a whole-number int; Fund has a field of the same name and type.
     */
    private int m_MembershipFee;

    public String getAccShabaNo() {
        return m_AccShabaNo;
    }

    public void setAccShabaNo(String accShabaNo) {
        this.m_AccShabaNo = accShabaNo;
    }

    public String getAddress() {
        return m_Address;
    }

    public void setAddress(String address) {
        this.m_Address = address;
    }

    public int getBank() {
        return m_Bank;
    }

    public void setBank(int bank) {
        this.m_Bank = bank;
    }

    public int getMemberId() {
        return m_MemberId;
    }

    public void setMemberId(int memberId) {
        this.m_MemberId = memberId;
    }

    public int getMembershipFee() {
        return m_MembershipFee;
    }

    public void setMembershipFee(int membershipFee) {
        this.m_MembershipFee = membershipFee;
    }

    public String getMobileNo() {
        return m_MobileNo;
    }

    public void setMobileNo(String mobileNo) {
        this.m_MobileNo = mobileNo;
    }

    public String getName() {
        return m_Name;
    }

    public void setName(String name) {
        this.m_Name = name;
    }

    public int getPayId() {
        return m_PayId;
    }

    public void setPayId(int payId) {
        this.m_PayId = payId;
    }

    public String getTelNo() {
        return m_TelNo;
    }

    public void setTelNo(String telNo) {
        this.m_TelNo = telNo;
    }
}
