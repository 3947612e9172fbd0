/*
 * Feeds a list view with TransactionView rows loaded from DatabaseManager when the adapter is
 * built: one constructor takes the whole transaction list, the other the list for one member id.
 * getView binds each row's already formatted date, time, amount, type and member text into the
 * transaction_view layout.
 */
package jalriren.jetoon.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import jalriren.jetoon.Lib.DatabaseManager;
import jalriren.jetoon.R;

public class TransactionAdapter extends ArrayAdapter<TransactionView> {

    public TransactionAdapter(Context context) {
        // Resource id 0 is passed because getView inflates and fills its own layout instead of
        // using ArrayAdapter's default text view.
        super(context, 0, DatabaseManager.getTransList());
    }

    public TransactionAdapter(Context context, int memberId) {
        super(context, 0, DatabaseManager.getTransList(memberId));
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        TransactionView tran = getItem(position);
        // A recycled row is reused as it is and only refilled; attachToRoot is false so the list
        // view adds the new row itself.
        if (convertView == null)
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.transaction_view, parent, false);

        TextView txtDate =  (TextView) convertView.findViewById(R.id.txt_tran_date);
        TextView txtTime =  (TextView) convertView.findViewById(R.id.txt_tran_Dsc);
        TextView txtType = (TextView) convertView.findViewById(R.id.txt_tran_type);
        TextView txtAmount = (TextView) convertView.findViewById(R.id.txt_tran_amount);
        TextView txtMember = (TextView) convertView.findViewById(R.id.txt_tran_member);

        txtDate.setText(tran.getDate());
        txtTime.setText(tran.getTime());
        txtAmount.setText(tran.getAmount());
        txtType.setText(tran.getType());
        txtMember.setText(tran.getMember());
        return convertView;
    }

}
