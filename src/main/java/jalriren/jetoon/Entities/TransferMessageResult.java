/*
 * Holds a transfer reply's message, with its pay id and return value parsed to ints in the
 * constructor.
 */
package jalriren.jetoon.Entities;

public class TransferMessageResult {
    private String mMsg;
    private int mPayId;
    private int mRetValue;

    public String getMsg() {
        return mMsg;
    }

    public int getPayId() {
        return mPayId;
    }

    public int getRetValue() {
        return mRetValue;
    }

    public TransferMessageResult(String msg, String payId, String retValue) {

        mMsg = msg;
        // Non-numeric, empty or null text throws NumberFormatException, so no object is created
        // from such input.
        mPayId = Integer.parseInt(payId);
        mRetValue = Integer.parseInt(retValue);
    }
}
