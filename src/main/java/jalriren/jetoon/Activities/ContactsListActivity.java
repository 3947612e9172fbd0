/*
 * Shows the device contacts with a live search filter and turns the selected ones into fund
 * members. Each selected contact becomes a Member with the next consecutive payId. The members are
 * then registered one at a time: each addMember reply in doAfterCommitService saves the current
 * member locally and starts the request for the next. mMemberList and mCurrentPersonIndex carry
 * that progress between the click and the callbacks.
 */
package jalriren.jetoon.Activities;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.Toast;

import java.util.ArrayList;

import jalriren.jetoon.Adapters.ContactItemAdapter;
import jalriren.jetoon.Adapters.ContactItemView;
import jalriren.jetoon.Entities.Member;
import jalriren.jetoon.Lib.DatabaseManager;
import jalriren.jetoon.Lib.JetoonApplication;
import jalriren.jetoon.Lib.PublicModules;
import jalriren.jetoon.R;
import jalriren.jetoon.Services.IAsyncResponseService;

public class ContactsListActivity extends ServiceActivity{

    private ContactItemAdapter mAdapter;
    private ListView mListView;
    /**
     * Built fresh on each add click. It holds the members still to be registered, in selection
     * order.
     */
    private ArrayList<Member> mMemberList;
    /**
     * The index of the member whose addMember request is waiting for a reply. It is reset to 0 on
     * each click.
     */
    private int mCurrentPersonIndex=0;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_contacts_list);

        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN_MR1){
            this.getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        }
        setTitle(R.string.title_activity_contact_list);
        mListView = (ListView) findViewById(R.id.contact_list);
        mAdapter = new ContactItemAdapter(this, PublicModules.getContactList(getApplicationContext()));
        mListView.setAdapter(mAdapter);
        initSearchBar();
    }
    private void initSearchBar() {
        SearchView searchView = (SearchView) findViewById(R.id.searchContact);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

            @Override
            public boolean onQueryTextSubmit(String query) {
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // The filter runs through the adapter's Filter, which updates the list as each
                // character changes.
                mAdapter.getFilter().filter(newText);
                return true;
            }
        });
        searchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                // Closing the search box applies an empty filter, which restores the full contact
                // list.
                mAdapter.getFilter().filter("");
                return true;
            }
        });
    }
    public void AddSelectedContactsClick(View view){
        mMemberList =new ArrayList<Member>();
        mCurrentPersonIndex=0;
        JetoonApplication app= (JetoonApplication)getApplication();
        int fundId=app.getFund().getFundId();
        // New ids continue from the fund's last payId. For example, with a last payId of 7 and
        // three selected contacts, they get 8, 9 and 10.
        int payId=DatabaseManager.getLastPayId(fundId);
        for (ContactItemView civ:mAdapter.getmDisplayedValues()){
            if(civ.isSelected()){
                payId=payId+1;
                mMemberList.add(PublicModules.addContact2MemberList(this, civ.getContactId(), civ.getContactName(), payId));
            }
        }
        // nothing selected: there is no member to add
        if(mMemberList.isEmpty())
            return;
        // Only the first member is sent here. The rest are sent from the addMember callback after
        // the previous one has been saved. If this call returns false, nothing is saved and the
        // screen stays open.
        if(!PublicModules.addMember(this, mMemberList.get(mCurrentPersonIndex)))
            Toast.makeText(getApplicationContext(), R.string.message_internet_not_connected, Toast.LENGTH_LONG).show();
    }
    @Override
    public void doAfterCommitService(IAsyncResponseService.ResponseMethod method,Object result) {
        switch (method) {
        case errorResponse: {
            // A service error ends the whole batch. Members not yet confirmed are neither saved
            // nor retried.
            Toast.makeText(getApplicationContext(), R.string.message_service_error,Toast.LENGTH_LONG).show();
            Intent returnIntent = new Intent();
            setResult(RESULT_OK, returnIntent);
            finish();
            break;
        }
        case addMember: {
                // A member is saved to the local database only after the server has confirmed its
                // addMember request.
                if(DatabaseManager.saveMember(mMemberList.get(mCurrentPersonIndex))){
                    Toast.makeText(getApplicationContext(), R.string.message_successfull_save_member,Toast.LENGTH_LONG).show();
                    mCurrentPersonIndex=mCurrentPersonIndex+1;
                    if(mCurrentPersonIndex<mMemberList.size()){

                        // If the next request cannot be sent, the batch stops there, and members
                        // saved earlier remain saved.
                        if(!PublicModules.addMember(this,mMemberList.get(mCurrentPersonIndex))){
                            Toast.makeText(getApplicationContext(),R.string.message_internet_not_connected,Toast.LENGTH_LONG).show();
                            Intent returnIntent = new Intent();
                            setResult(RESULT_OK, returnIntent);
                            finish();
                        }
                    }
                    else{
                        // Every member has now been confirmed and saved. Like every exit path
                        // here, the activity returns RESULT_OK.
                        Intent returnIntent = new Intent();
                        setResult(RESULT_OK, returnIntent);
                        finish();
                    }
                }
                else{
                    // A local save failure stops the batch, even though the server has already
                    // accepted this member.
                    Toast.makeText(getApplicationContext(), R.string.message_unsuccessfull_save_member,Toast.LENGTH_LONG).show();
                    Intent returnIntent = new Intent();
                    setResult(RESULT_OK, returnIntent);
                    finish();
               }
            break;
        }
        }
    }

}
