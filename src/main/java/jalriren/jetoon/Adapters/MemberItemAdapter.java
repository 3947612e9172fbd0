package jalriren.jetoon.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import jalriren.jetoon.Lib.DatabaseManager;
import jalriren.jetoon.R;

public class MemberItemAdapter extends ArrayAdapter<MemberItemView> {

    /**
     * Set as a side effect of rendering: the spinner's closed view is drawn for the selected item,
     * so this holds the id of the last item drawn by getView.
     */
    private int selectedMemberId;
    public int getSelectedMemberId() { return selectedMemberId;}

    public MemberItemAdapter(Context context) {
        super(context, R.layout.member_item_view, DatabaseManager.getMemberItemList());
    }

    /**
     * Drop-down rows leave selectedMemberId unchanged, so scrolling the open list does not alter
     * the chosen member.
     */
    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        //Get the Item for this position
        MemberItemView item = getItem(position);
        //Check if an existing view is being reused, otherwise inflate the view
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.member_item_view, parent, false);
        }
        TextView lblName = (TextView)convertView.findViewById(R.id.lbl_member_name);
        lblName.setText(item.getMemberName());
        return convertView;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent){
        //Get the Item for this position
        MemberItemView item = getItem(position);
        //Check if existing view is being reused, otherwise inflate it
        if (convertView == null)
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.member_item_view, parent, false);

        TextView lblName = (TextView)convertView.findViewById(R.id.lbl_member_name);
        lblName.setText(item.getMemberName());
        selectedMemberId = item.getMemberId();
        return convertView;
    }

}
