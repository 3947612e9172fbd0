/*
 * Shows the installments of one loan in a list. The loan id and the borrower's name come from the
 * launching intent, or from the saved state after the activity is re-created, and the name is
 * appended to the title.
 */
package jalriren.jetoon.Activities;

import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ListView;

import jalriren.jetoon.Adapters.InstallmentAdapter;
import jalriren.jetoon.R;

public class LoanInstallmentActivity extends AppCompatActivity {

    /**
     * Extra keys the caller must use; the same keys are reused in the saved-state bundle.
     */
    public static final String KEY_NAME_LOAN_ID = "LoanId";
    public static final String KEY_NAME_MEMBER="Menmber";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loan_installment);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
            getWindow().getDecorView().setLayoutDirection(
                    View.LAYOUT_DIRECTION_RTL);
        setTitle(R.string.title_activity_installments);
        // Without extras, the list is built for loan id 0 and the title gets an empty name.
        int loanId=0;
        String member="";
        if (savedInstanceState == null) {
            Bundle extras = getIntent().getExtras();
            if(extras != null) {
                loanId= extras.getInt(KEY_NAME_LOAN_ID);
                member=extras.getString(KEY_NAME_MEMBER);
            }
        }
        else {
            // onSaveInstanceState keeps the two extras under the same keys
            loanId= (int)savedInstanceState.getSerializable(KEY_NAME_LOAN_ID);
            member=(String)savedInstanceState.getSerializable(KEY_NAME_MEMBER);
        }
        setTitle(getTitle() +"  "+member);
        fillInstalmentsListView(loanId);

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Both values are copied from the intent, not from what onCreate read, so the saved state
        // always mirrors the original extras.
        outState.putSerializable(KEY_NAME_LOAN_ID, getIntent().getIntExtra(KEY_NAME_LOAN_ID, 0));
        outState.putSerializable(KEY_NAME_MEMBER, getIntent().getStringExtra(KEY_NAME_MEMBER));
    }

    private void fillInstalmentsListView(int loanId) {
        ListView listView =(ListView)findViewById(R.id.lst_installments);
        // The adapter receives only the loan id and fills the list from it.
        InstallmentAdapter adapter=new InstallmentAdapter(this,loanId);
        listView.setAdapter(adapter);
    }
}
