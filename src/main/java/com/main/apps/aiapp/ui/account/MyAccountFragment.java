/*
 * Shows the signed-in account: the saved username and the status of two products taken from the
 * stored transactions, plus buttons to reset the password, log out and delete the account. All
 * text is filled once in onCreateView from SharedPrefsHandler, so changes to the saved data appear
 * only when the view is created again. Logging out clears the saved credentials and posts a
 * MenuRefreshEvent. Deleting goes through an AccountHelper dialog whose callbacks drive the
 * loading indicator and end in logout.
 */
package com.main.apps.aiapp.ui.account;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.main.apps.aiapp.R;
import com.main.apps.aiapp.ui.account.events.MenuRefreshEvent;
import com.main.apps.sdk.backup.RemoteTransaction;
import com.main.apps.sdk.backup.SharedPrefsHandler;
import com.main.apps.sdk.helpers.account.AccountHelper;
import com.main.apps.sdk.singleton.GlobalSingleton;

import org.greenrobot.eventbus.EventBus;

public class MyAccountFragment extends BaseAccountFragment implements View.OnClickListener {

    View parent;
    /**
     * restore is declared but never looked up here, and btn_reset and btn_logout are found by ids
     * differing from their names.
     */
    TextView title, btn_reset, btn_logout, restore;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.z_sy_acc_acc_b, container, false);
        rootView.setOnClickListener(this);

        parent = rootView.findViewById(R.id.parent);
        title = rootView.findViewById(R.id.title);
        btn_reset =  rootView.findViewById(R.id.reset);
        btn_logout =  rootView.findViewById(R.id.logout);

        btn_reset.setOnClickListener(view -> resetPass());
        btn_logout.setOnClickListener(view -> logout());

        fillTextUser();
        fillTextNoAds();
        fillTextProTips();
        initDeleteAccount(rootView.findViewById(R.id.delete_acc)); //delete button
        return rootView;
    }

    /**
     * Builds the status text for productid 10. Every matching transaction appends its own two
     * lines, so two matches give two concatenated blocks.
     */
    private void fillTextNoAds() {

        boolean hasRemoveAds = false;
        String str = "";
        RemoteTransaction[] transactions = SharedPrefsHandler.getReadableTransactions(getActivity());
        for (RemoteTransaction tr:
             transactions) {
            if(tr.productid == 10){
                hasRemoveAds = true;
                if(tr.isValid()) {
                    str+="Status - Active";
                    // Keeps only the text before the first dot and then before the first space,
                    // e.g. "abc def.9" becomes "abc".
                    str+="\nRemove Ads valid until " + tr.time_end.split("\\.")[0].split(" ")[0];
                }
                else {
                    str+="Status - Inactive";
                    str+="\nRemove Ads - No subscription found";
                }
            }
        }

        // This covers both an empty transaction array and an array with no productid 10, and gives
        // the same text as an expired subscription.
        if(!hasRemoveAds){
            str+="Status - Inactive";
            str+="\nRemove Ads - No subscription found";
        }

        TextView tv = rootView.findViewById(R.id.txt_1);
        tv.setText(str);
    }
    /**
     * Same logic as fillTextNoAds, for productid 11 and the txt_2 view.
     */
    private void fillTextProTips() {

        boolean hasDTicket = false;
        String str = "";
        RemoteTransaction[] transactions = SharedPrefsHandler.getReadableTransactions(getActivity());
        for (RemoteTransaction tr:
                transactions) {
            if(tr.productid == 11){
                hasDTicket = true;
                if(tr.isValid()) {
                    str+="Status - Active";
                    str+="\nDaily 2+ Ticket valid until " + tr.time_end.split("\\.")[0].split(" ")[0];
                }
                else {
                    str+="Status - Inactive";
                    str+="\nDaily 2+ Ticket - No subscription found";
                }
            }
        }

        if(!hasDTicket){
            str+="Status - Inactive";
            str+="\nDaily 2+ Ticket - No subscription found";
        }

        TextView tv = rootView.findViewById(R.id.txt_2);
        tv.setText(str);
    }

    private void fillTextUser() {
        String[] credentials = SharedPrefsHandler.getSavedRemoteUserCredentials(getActivity());

        // Index 2 of the saved credentials array is shown as the username.
        String userName = credentials[2];

        TextView tv = rootView.findViewById(R.id.txt_user);
        // fromHtml turns the markup into styled text, so the username appears in bold.
        tv.setText(Html.fromHtml("You are logged in as <b>" + userName + "</b>"));
    }

    private void initDeleteAccount(View v) {
        v.setOnClickListener(view -> showDeleteDialog());
    }

    /**
     * Each tap creates a new AccountHelper, and the dialog is shown on the activity held by
     * GlobalSingleton. The loading indicator spans from the confirm click until success or failure
     * is reported.
     */
    private void showDeleteDialog() {
        AccountHelper helper = new AccountHelper();
        helper.showDeleteRemoteAccountDialog(
                GlobalSingleton.getInstance().getActivity(),
                new AccountHelper.AccountHelperListeners() {
                    @Override
                    public void onDialogDeleteAccountClicked() {
                        showLoading();
                    }

                    @Override
                    public void onDeleteAccountFinished() {
                        hideLoading();
                        showToast("Account was deleted");
                        // After a successful delete the local credentials are also cleared, the
                        // same as a manual logout.
                        logout();
                    }

                    @Override
                    public void onDeleteAccountFailed() {
                        hideLoading();
                        showToast("Account could not be deleted. Please contact us!");
                    }
                }
        );
    }

    public void resetPass() {
        // The tag "VIP_APP_RESET" is the one ResetPassFragment clears to close itself, so the two
        // must stay the same.
        addFragmentWithTag(new ResetPassFragment(),"VIP_APP_RESET", getBaseActivity());
    }

    public void logout() {
        //reset username and password
        SharedPrefsHandler.clearRemoteCredentials(getActivity());
        EventBus.getDefault().post(new MenuRefreshEvent());
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }
    @Override
    public void onClick(View view) {
    }

    @Override
    public String getStatusBarColor(){
        return "#000000";
    }
}
