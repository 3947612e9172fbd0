/*
 * Shows a checkable contact list that can be filtered. Both lists start as the very same list
 * passed to the constructor. getCount and getItem read the displayed list, so after publishResults
 * replaces it the view shows only the filtered entries. Ticking a box changes the item's own
 * selected flag, so selections survive filtering and row reuse. Filtering matches a lowercase name
 * substring and always keeps selected contacts, so a selection never disappears from the list.
 */
package jalriren.jetoon.Adapters;

import android.content.Context;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.Filter;
import android.widget.Filterable;

import java.util.ArrayList;

import jalriren.jetoon.R;

public class ContactItemAdapter extends ArrayAdapter<ContactItemView> implements Filterable {

    private ArrayList<ContactItemView> mOriginalValues; // Original Values
    private ArrayList<ContactItemView> mDisplayedValues;    // Values to be displayed

    public ContactItemAdapter(Context context, ArrayList<ContactItemView> contactList) {
        super(context, R.layout.contact_item_view, contactList);
        mOriginalValues = contactList;
        mDisplayedValues = contactList;
    }

    @Override
    public int getCount(){
        // Overridden so the count follows the filtered list and not the list given to super.
        return mDisplayedValues.size();
    }

    @Nullable
    @Override
    public ContactItemView getItem(int position) {
        return mDisplayedValues.get(position);
    }

    /**
     * Returns the filtered list, so a caller gets the contacts now on screen, not all of them.
     */
    public ArrayList<ContactItemView> getmDisplayedValues() { return mDisplayedValues;}

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ContactItemView item = getItem(position);
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.contact_item_view, parent, false);
        }
        // The check box is final so the click listener below can set it.
        final CheckBox chkContact = (CheckBox) convertView.findViewById(R.id.chk_contact);

        chkContact.setText(item.getContactName());
        // The contact id is put in the hint, which keeps it on the view without showing it as the
        // label.
        chkContact.setHint(item.getContactId());
        // Needed because a recycled check box would otherwise show the previous item's state.
        chkContact.setChecked(item.isSelected());
        // A new listener replaces the old one on each bind, so a reused row always toggles the
        // item it shows now.
        chkContact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The selected flag lives in the item, and the box is then set to match it.
                item.setSelected(!item.isSelected());
                chkContact.setChecked(item.isSelected());

            }
        });
        return convertView;
    }

    @Override
    public Filter getFilter() {
        Filter filter = new Filter() {

            @SuppressWarnings("unchecked")
            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {

                // Replaces the displayed list with the result from performFiltering, then
                // refreshes the view.
                mDisplayedValues = (ArrayList<ContactItemView>) results.values; // has the filtered values
                notifyDataSetChanged();  // notifies the data with new filtered values
            }

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();        // Holds the results of a filtering operation in values
                ArrayList<ContactItemView> FilteredArrList = new ArrayList<>();

                // Keeps a copy of what is displayed as the master list if none was kept.
                if (mOriginalValues == null) {
                    mOriginalValues = new ArrayList<>(mDisplayedValues); // saves the original data in mOriginalValues
                }

                /********
                 *
                 *  If constraint(CharSequence that is received) is null returns the mOriginalValues(Original) values
                 *  else does the Filtering and returns FilteredArrList(Filtered)
                 *
                 ********/
                if (constraint == null || constraint.length() == 0) {

                    // set the Original result to return
                    results.count = mOriginalValues.size();
                    // An empty or null constraint returns the master list itself, which brings
                    // back every contact.
                    results.values = mOriginalValues;
                } else {
                    // Both the constraint and each name are lowercased, so "ALI" and "ali" match
                    // the same names.
                    constraint = constraint.toString().toLowerCase();
                    for (int i = 0; i < mOriginalValues.size(); i++) {
                        String name = mOriginalValues.get(i).getContactName();
                        // A selected contact is kept even when its name does not match, so the
                        // user's choices stay on screen while searching.
                        if (name.toLowerCase().contains(constraint.toString()) || mOriginalValues.get(i).isSelected()) {
                            FilteredArrList.add(mOriginalValues.get(i));
                        }
                    }
                    // set the Filtered result to return
                    results.count = FilteredArrList.size();
                    results.values = FilteredArrList;
                }
                return results;
            }
        };
        return filter;
    }
}
