/*
 * Lists every loan returned by DatabaseManager.getLoanList when the adapter is built. Each row
 * shows member, amount, remaining amount, pay date and loan number, taken from LoanView getters
 * that return ready-made strings.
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

public class LoanAdapter extends ArrayAdapter<LoanView> {
    public LoanAdapter(Context context) {
        super(context, 0, DatabaseManager.getLoanList());
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LoanView loan = getItem(position);
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.loan_view, parent, false);
        }
        TextView txtAmount = (TextView) convertView.findViewById(R.id.txt_loan_amount);
        TextView txtMember = (TextView) convertView.findViewById(R.id.txt_loan_member);
        TextView txtRemainAmount = (TextView) convertView.findViewById(R.id.txt_loan_remain_amount);
        TextView txtPayDate = (TextView) convertView.findViewById(R.id.txt_loan_pay_date);
        TextView txtLoanId = (TextView) convertView.findViewById(R.id.txt_loan_id);

        txtMember.setText(loan.getMember());
        // The loan id is stored in the member label's hint, which keeps it on the view without
        // showing it there.
        txtMember.setHint(loan.getLoanId());
        txtAmount.setText(loan.getAmount());
        txtRemainAmount.setText(loan.getRemainAmount());
        txtPayDate.setText(loan.getPayDate());
        txtLoanId.setText("شماره وام:" + loan.getLoanId());

        return convertView;
    }
}
