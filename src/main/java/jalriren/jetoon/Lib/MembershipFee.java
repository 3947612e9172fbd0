/*
 * A plain public-field holder that pairs a member id with a membership count and sum.
 */
package jalriren.jetoon.Lib;

public class MembershipFee {

    public int memberId;
    public int countMembership;
    public int sumMembership;

}
