/*
 * Lists the installments of one loan, loaded once through DatabaseManager.getLoanInstallmentList
 * when the adapter is built. Each row is bound from InstallmentView getters that already return
 * labelled, formatted strings, so this adapter does no formatting of its own.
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

public class InstallmentAdapter extends ArrayAdapter<InstallmentView> {
    public InstallmentAdapter(Context context, int loanId) {
        // The loan id is used only here, so a different loan needs a new adapter.
        super(context, 0, DatabaseManager.getLoanInstallmentList(loanId));
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        InstallmentView installment = getItem(position);
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.installment_view, parent, false);
        }
        TextView txtDueDate = (TextView) convertView.findViewById(R.id.txt_due_date);
        TextView txtPayDate = (TextView) convertView.findViewById(R.id.txt_pay_date);
        TextView txtRemaintAmount = (TextView) convertView.findViewById(R.id.txt_remaind_amount);
        TextView txtAmount = (TextView) convertView.findViewById(R.id.txt_amount);
        TextView txtNo = (TextView) convertView.findViewById(R.id.txt_no);

        txtDueDate.setText(installment.getDueDate());
        txtPayDate.setText(installment.getPayDate());
        txtRemaintAmount.setText(installment.getRemaindAmount());
        txtAmount.setText(installment.getAmount());
        // getNo returns a String; an int passed to setText would be taken as a resource id.
        txtNo.setText(installment.getNo());

        return convertView;
    }
}
