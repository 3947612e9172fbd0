/*
 * Holds one contact for the contact list: a fixed id and name, and a selected flag that starts
 * false and is changed only through setSelected.
 */
package jalriren.jetoon.Adapters;

public class ContactItemView{
    private String mContactId;
    private String mContactName;
    private boolean mSelected;

    public ContactItemView(String contactId, String contactName) {
        mContactId = contactId;
        mContactName = contactName;
        mSelected = false;
    }

    public String getContactId() {
        return mContactId;
    }

    public String getContactName() {
        return mContactName;
    }

    public boolean isSelected() {
        return mSelected;
    }

    public void setSelected(boolean selected) {
        mSelected = selected;
    }
}
