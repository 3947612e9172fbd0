/*
 * Wraps one outgoing text message with a sent flag that the constructor sets to false and that
 * only send() changes, always to true.
 */
package jalriren.jetoon.Entities;

public class SMS {
    private String mPhoneNo;
    private String mMessage;
    private Boolean mSend;

    public String getPhoneNo() {
        return mPhoneNo;
    }

    public String getMessage() {
        return mMessage;
    }

    public Boolean getSendStatus() {
        return mSend;
    }

    /**
     * Only flips the flag; no message is transmitted here.
     */
    public void send() {
        mSend = true;
    }

    public SMS(String phoneNo, String message) {
        this.mPhoneNo = phoneNo;
        this.mMessage = message;
        mSend = false;
    }

}
