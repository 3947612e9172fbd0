/*
 * Lists claims whose dates run from a start date the caller gives to an end date worked out from
 * today. The list is read once, in the constructor, and each row shows member, due date and
 * amount. The last row shows either a period label with the membership-fee text or an installment
 * label with the loan number, depending on whether the loan id equals
 * DatabaseManager.MEMBERSHIP_FEE_LOAN_ID.
 */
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
        // The end date drops the last two digits of today, adds one and appends 01. For example,
        // 12340506 becomes 123405, then 123406, then 12340601.
        super(context, 0, DatabaseManager.getClaimList(startDate, (PublicModules.getToday() / 100 + 1) * 100 + 1));
        // Kept so that getContext returns the context passed in here.
        mContext = context;
    }

    @Override
    public Context getContext() {
        return mContext;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ClaimView claimItem = getItem(position);
        // A recycled row keeps its old views, so every label below is set again on each call.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.claim_view, parent, false);
        }
        TextView lblMember = (TextView) convertView.findViewById(R.id.lbl_member);
        lblMember.setText(claimItem.getMember());
        TextView lblDueDate = (TextView) convertView.findViewById(R.id.lbl_due_date);
        lblDueDate.setText(claimItem.getDueDate());
        TextView lblClaimAmount = (TextView) convertView.findViewById(R.id.lbl_claim_amount);
        lblClaimAmount.setText(PublicModules.showCurrencyFormat(claimItem.getAmount()));
        TextView lblInstallmentNo = (TextView) convertView.findViewById(R.id.lbl_installment_no);
        // Both branches set both labels, so a recycled row never keeps the loan label from its
        // earlier item.
        if (claimItem.getLoanId() == DatabaseManager.MEMBERSHIP_FEE_LOAN_ID) {
            lblInstallmentNo.setText("دوره:" + claimItem.getInstallmentNo());
            TextView lblLoanId = (TextView) convertView.findViewById(R.id.lbl_loan_id);
            lblLoanId.setText("حق عضویت");
        } else {
            lblInstallmentNo.setText("اقساط" + claimItem.getInstallmentNo());
            TextView lblLoanId = (TextView) convertView.findViewById(R.id.lbl_loan_id);
            lblLoanId.setText("وام:" + claimItem.getLoanId());
        }
        return convertView;
    }
}
