/*
 * Immutable pair of a member id and a name, set once in the constructor and only read back through
 * the two getters.
 */
package jalriren.jetoon.Adapters;

public class MemberItemView {
    private int mMemberId;
    private String mMemberName;

    public MemberItemView(int memberId, String memberName) {
        mMemberId = memberId;
        mMemberName = memberName;
    }

    public int getMemberId() {
        return mMemberId;
    }

    public String getMemberName() {
        return mMemberName;
    }
}
