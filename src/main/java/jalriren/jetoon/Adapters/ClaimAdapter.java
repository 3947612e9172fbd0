package jalriren.jetoon.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import jalriren.jetoon.Lib.DatabaseManager;
import jalriren.jetoon.Lib.PublicModules;
import jalriren.jetoon.R;

public class ClaimAdapter extends ArrayAdapter<ClaimView> {
    private Context mContext;

    public ClaimAdapter(Context context, int startDate) {
        // End bound is the first day of next month: for a yyyymmdd today of 14020517, 1402051 + 1
        // gives 1402052, then times 100 plus 1 gives 14020521. This assumes getToday returns
        // yyyymmdd.
        super(context, 0, DatabaseManager.getClaimList(startDate, (PublicModules.getToday() / 100 + 1) * 100 + 1));
        mContext = context;
    }

    @Override
    public Context getContext() {
        return mContext;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ClaimView claimItem = getItem(position);
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.claim_view, parent, false);
        }
        TextView temp = (TextView) convertView.findViewById(R.id.lbl_member);
        temp.setText(claimItem.getMember());
        TextView temp1 = (TextView) convertView.findViewById(R.id.lbl_due_date);
        temp1.setText(claimItem.getDueDate());
        TextView temp2 = (TextView) convertView.findViewById(R.id.lbl_claim_amount);
        temp2.setText(PublicModules.showCurrencyFormat(claimItem.getAmount()));
        TextView temp3 = (TextView) convertView.findViewById(R.id.lbl_installment_no);
        // Loan id 1000 marks a membership fee row, shown with a period number instead of a loan
        // number.
        if (claimItem.getLoanId() == 1000) {
            temp3.setText("دوره:" + claimItem.getInstallmentNo());
            TextView temp4 = (TextView) convertView.findViewById(R.id.lbl_loan_id);
            temp4.setText("حق عضویت");
        } else {
            temp3.setText("اقساط" + claimItem.getInstallmentNo());
            TextView temp4 = (TextView) convertView.findViewById(R.id.lbl_loan_id);
            temp4.setText("وام:" + claimItem.getLoanId());
        }
        return convertView;
    }
}
