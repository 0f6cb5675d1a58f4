/*
 * Shows FAQ items in an expandable list, with the header text taken from the "title" argument.
 * onCreateView reads the items from the "expandableListChooser" argument, sets up the owner's
 * header and back arrow, and hands the items to Adapter_ExpandableList_FAQ. Expanding a group
 * collapses the one opened before it and scrolls to the new one. Back replaces this screen with a
 * new Fragment_FAQService. The toggle and radio methods change PersonM.UserM.Settings and send it
 * with wsApi.Settings_Update, and infoPush shows a popup.
 */
package com.seldevel.android.windelbar;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.Switch;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.seldevel.android.CustomUI.OpenSansTextView;
import com.seldevel.android.R;
import com.seldevel.android.adapters.Adapter_ExpandableList_FAQ;
import com.seldevel.android.helpers.AlertHelper;
import com.seldevel.android.models.PersonM;
import com.seldevel.android.models.faqmodels.ItemM;
import com.seldevel.android.ws_api.wsApi;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class Fragment_FAQChild extends Fragment_BaseBack {

    OpenSansTextView mHeader;
    ImageView logo, mBackNavigation;

    @BindView(R.id.faq_list)
    ExpandableListView mChildList;
    Adapter_ExpandableList_FAQ listAdapter;

    HashMap<String, List<String>> listDataChild;
    /**
     * Position of the group last expanded, -1 until one is; read and updated by the expand
     * listener.
     */
    int previousGroup = -1;
    /**
     * Starts empty, so the adapter gets a list even when no items are passed.
     */
    private ArrayList<ItemM> expandableListDataChooser = new ArrayList<>();
    private String title;

    public Fragment_FAQChild() {}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.activity_service_list, container, false);
        ButterKnife.bind(this, v);

        // Any failure while reading the argument, such as a failed cast, is printed and the empty
        // list is kept.
        try {
            if (getArguments() != null) {
                if (null != getArguments().get("expandableListChooser")) {
                    expandableListDataChooser = ((ArrayList) getArguments().get("expandableListChooser"));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        prepareListData(expandableListDataChooser);
        title = getArguments().getString("title");
        initUiRefs();
        // initUiRefs must run first because initPageData writes the title into the mHeader it
        // fetches.
        initPageData();
        serverFetch();
        return v;
    }

    @Override
    public boolean onBackPressed() {
        Fragment_FAQService fragment_service = new Fragment_FAQService();
        fragment_service.setFragmentTag("Fragment_FAQService");
        getOwner().openPreviousScreenWithAnimation(fragment_service, true, "Fragment_FAQChild");

        return super.onBackPressed();
    }

    void initUiRefs() {
        mHeader = getOwner().getmHeader();
        logo = getOwner().getLogo();
        logo.setVisibility(View.GONE);
        mHeader.setVisibility(View.VISIBLE);

        mBackNavigation = getOwner().getmBackNavigation();
        mBackNavigation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }

    void initPageData() {
        mHeader.setText(title);

        listAdapter = new Adapter_ExpandableList_FAQ(getOwner(), expandableListDataChooser);
        mChildList.setAdapter(listAdapter);
        // Keep only one group expanded and scroll it into view
        mChildList.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(final int groupPosition) {
                // Collapses the previous group only when a different group opens; before the first
                // expansion previousGroup is still -1.
                if (groupPosition != previousGroup)
                    mChildList.collapseGroup(previousGroup);
                previousGroup = groupPosition;
                // The scroll runs 100 ms later, after this callback returns and the list has
                // applied the expansion.
                mChildList.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mChildList.smoothScrollToPosition(groupPosition);
                    }
                }, 100);
            }});

    }

    void serverFetch() {
        loadPageData();
    }

    void loadPageData() {

    }

    private void prepareListData(ArrayList<ItemM> temporaryListChooser) {

    }

    public void togglePush(View view) {
        // Copies the switch state into the shared settings, then sends the whole settings object
        // with the user id.
        PersonM.UserM.Settings.pushNotifications = ((Switch)view).isChecked();
        loadPageData();
        wsApi.Instance().Settings_Update(getOwner(), PersonM.UserM.Id, PersonM.UserM.Settings);
    }

    public void toggleEmails(View view) {
        PersonM.UserM.Settings.newsletter = ((Switch)view).isChecked();
        loadPageData();
        wsApi.Instance().Settings_Update(getOwner(), PersonM.UserM.Id, PersonM.UserM.Settings);
    }

    public void radioClicked(View view) {
        RadioButton rb = (RadioButton)view;

        // Maps the three radio ids to frequency 1, 2 and 3; any other id leaves the value
        // unchanged, but the settings are still sent.
        if (rb.getId() == R.id.settings_radioAll)
            PersonM.UserM.Settings.newsletterFrequency = 1;
        else
        if (rb.getId() == R.id.settings_radio3Week)
            PersonM.UserM.Settings.newsletterFrequency = 2;
        else
        if (rb.getId() == R.id.settings_radio1Week)
            PersonM.UserM.Settings.newsletterFrequency = 3;

        wsApi.Instance().Settings_Update(getOwner(), PersonM.UserM.Id, PersonM.UserM.Settings);
    }

    public void infoPush(View view) {
        String msg = "Something about push notifications";

        // The push text is the default for every view except the email icon.
        if (view.getId() == R.id.settings_iconEmail)
            msg = "Something about emails";

        AlertHelper.alertDialogPopop(getOwner(), true, msg);
    }
}
