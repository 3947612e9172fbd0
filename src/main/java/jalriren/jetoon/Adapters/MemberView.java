/*
 * Holds one member's id, name, mobile and pay id exactly as given to the constructor, and returns
 * the two int fields as decimal strings so they can be put straight into text views.
 */
package jalriren.jetoon.Adapters;

public class MemberView {
    private int m_memberId;
    private String m_name;
    private String m_mobile;
    private int m_payId;

    public MemberView(int memberId, String name, String mobile, int payId) {
        m_memberId = memberId;
        m_name = name;
        m_mobile = mobile;
        m_payId = payId;
    }

    public String getName() {
        return m_name;
    }

    public String getMobile() {
        return m_mobile;
    }

    public String getPayId() {
        // String concatenation turns the int into its decimal text, for example 42 becomes "42".
        return "" + m_payId;
    }

    public String getMemberId() {
        return "" + m_memberId;
    }
}
