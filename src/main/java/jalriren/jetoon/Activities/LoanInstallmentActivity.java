package jalriren.jetoon.Activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ListView;

import jalriren.jetoon.Adapters.InstallmentAdapter;
import jalriren.jetoon.R;

/**
 * Lists the installments of one loan, with the member name added to the title.
 */
public class LoanInstallmentActivity extends AppCompatActivity {

    public static final String KEY_NAME_LOAN_ID = "LoanId";
    public static final String KEY_NAME_MEMBER="Menmber";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loan_installment);
        getWindow().getDecorView().setLayoutDirection(
                View.LAYOUT_DIRECTION_RTL);
        setTitle(R.string.title_activity_installments);
        int loanId=0;
        String member="";
        // On a fresh start the loan id and member come from the intent extras; missing extras
        // leave loan id 0 and an empty name.
        if (savedInstanceState == null) {
            Bundle extras = getIntent().getExtras();
            if(extras != null) {
                loanId= extras.getInt(KEY_NAME_LOAN_ID);
                member=extras.getString(KEY_NAME_MEMBER);
            }
        }
        else {
            // A restored state without these keys makes the unboxing cast throw.
            loanId= (int)savedInstanceState.getSerializable(KEY_NAME_LOAN_ID);
            member=(String)savedInstanceState.getSerializable(KEY_NAME_MEMBER);
        }
        setTitle(getTitle() +"  "+member);
        fillInstalmentsListView(loanId);

    }

    private void fillInstalmentsListView(int loanId) {
        ListView listView =(ListView)findViewById(R.id.lst_installments);
        InstallmentAdapter adapter=new InstallmentAdapter(this,loanId);
        listView.setAdapter(adapter);
    }
}
