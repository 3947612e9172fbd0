package jalriren.jetoon.Adapters;

import android.content.Context;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import java.util.ArrayList;

import jalriren.jetoon.R;

public class MemberAdapter extends ArrayAdapter<MemberView> implements Filterable{
    /**
     * Same pattern as ContactItemAdapter: filtering swaps mDisplayedValues and keeps
     * mOriginalValues as the full source.
     */
    private ArrayList<MemberView> mOriginalValues; // Original Values
    private ArrayList<MemberView> mDisplayedValues;    // Values to be displayed

    /**
     * Returns the filtered count, not the full list size.
     */
    public int getListLength() {
            return getCount();
    }

    public MemberAdapter(Context context, ArrayList<MemberView> source){
        super(context, 0, source);
        mOriginalValues = source;
        mDisplayedValues = source;
    }

    @Override
    public int getCount(){
        return mDisplayedValues.size();
    }

    @Nullable
    @Override
    public MemberView getItem(int position){
        return mDisplayedValues.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        //Get the Item for this position
        MemberView item = getItem(position);
        //Check if an existing view is being reused, otherwise inflate the view
        if (convertView == null)
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.member_view, parent, false);
        //Lookup view for data population
        TextView lblName = (TextView)convertView.findViewById(R.id.lbl_member_name);
        TextView lblMemberMobile = (TextView)convertView.findViewById(R.id.lbl_member_mobile);
        TextView lblPayId = (TextView)convertView.findViewById(R.id.lbl_member_peyid);
        //Populate dat into the template view using the data object
        lblName.setText(item.getName());
        // The member id is kept in the name label's hint so it can be read back from the view.
        lblName.setHint(item.getMemberId());
        lblMemberMobile.setText(item.getMobile());
        lblPayId.setText(item.getPayId());
        //Return the completed view to render on screen
        return convertView;
    }

    @Override
    public Filter getFilter() {
        Filter filter = new Filter() {

            @SuppressWarnings("unchecked")
            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {

                mDisplayedValues = (ArrayList<MemberView>) results.values; // has the filtered values
                notifyDataSetChanged();  // notifies the data with new filtered values
            }

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();        // Holds the results of a filtering operation in values
                ArrayList<MemberView> FilteredArrList = new ArrayList<>();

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
                    // An empty filter restores the full original list instance.
                    results.values = mOriginalValues;
                } else {
                    // Case-insensitive substring match on member name only; unlike contacts, there
                    // is no selection to keep rows visible.
                    constraint = constraint.toString().toLowerCase();
                    for (int i = 0; i < mOriginalValues.size(); i++) {
                        String name = mOriginalValues.get(i).getName();
                        if (name.toLowerCase().contains(constraint.toString())) {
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
