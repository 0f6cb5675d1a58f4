/*
 * Builds the account submenu, a ListView of labels from string resources. Each row opens the
 * sub-screen whose label matches its text. onCreateView binds the list, sets the shared toolbar
 * (logo hidden, title shown, back arrow wired to onBackPressed), then fills the list.
 * onFragmentVisible sets the toolbar again each time the fragment returns to the front. Back
 * navigation opens the More screen.
 */
package com.seldevel.android.windelbar;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.seldevel.android.CustomUI.OpenSansTextView;
import com.seldevel.android.R;
import com.seldevel.android.adapters.TypefaceUtils;

import java.util.ArrayList;
import java.util.List;

public class Fragment_MyAccount extends Fragment_BaseBack {

    @BindView(R.id.account_list)
    ListView mList;
    OpenSansTextView mHeader;
    private ImageView mBackNavigation;
    /**
     * The adapter's backing list. dataLoad appends to it and does not clear it first.
     */
    private List<String> mItems = new ArrayList<>();
    ImageView logo;

    /**
     * A public no-argument constructor lets the framework re-create the fragment.
     */
    public Fragment_MyAccount() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.activity_my_account, container, false);
        // Binding must come before dataLoad, because dataLoad sets the adapter on mList.
        ButterKnife.bind(this, v);
        initToolbar();
        dataLoad();
        return v;
    }

    @Override
    public boolean onBackPressed() {
        // Opens the More screen, then passes on the base class's result.
        getOwner().openMore();
        return super.onBackPressed();
    }

    @Override
    public void onFragmentVisible() {
        // The toolbar views belong to the owner, so the header, logo and back arrow are set up
        // again whenever this fragment becomes visible.
        mBackNavigation = getOwner().getmBackNavigation();
        mHeader = getOwner().getmHeader();
        logo = getOwner().getLogo();
        logo.setVisibility(View.GONE);
        mHeader.setVisibility(View.VISIBLE);


        mHeader.setText(getOwner().getResources().getString(R.string.lbl_more_myAccount));
        // Replaces whatever back listener another screen installed, so the arrow goes through this
        // fragment's onBackPressed.
        mBackNavigation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        super.onFragmentVisible();
    }

    void initToolbar() {
        mHeader = getOwner().getmHeader();
        logo = getOwner().getLogo();
        logo.setVisibility(View.GONE);
        mHeader.setVisibility(View.VISIBLE);

        mHeader.setText(getResources().getString(R.string.lbl_more_myAccount));
        mBackNavigation = getOwner().getmBackNavigation();

        mBackNavigation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }

    void dataLoad() {
        mItems.add(getString(R.string.item_my_orders));
        mItems.add(getString(R.string.item_contact_data));

        if("misatra".equals("seldevel") || "misatra".equals("misatra")){
            mItems.add(getString(R.string.item_address));
        }

        mItems.add(getString(R.string.item_my_family));
        mItems.add(getString(R.string.item_settings));


        // The items appear in the order they were added: orders, contact data, address, family,
        // settings.
        mList.setAdapter(new ListAdapter(getOwner(),mItems));

    }

    /**
     * Non-static, so click handling can call the fragment's getOwner() and startActivity.
     */
    private class ListAdapter extends ArrayAdapter<String>{

        Context mContext;

        public ListAdapter(Context context, List<String>items) {
            // Passes resource id 0 because getView inflates its own row layout instead of using
            // ArrayAdapter's default.
            super(context,0,items);
            mContext = context;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;

            // A recycled convertView is reused, and a row is inflated only when none is given.
            if (v == null) {
                v = LayoutInflater.from(getContext()).inflate(R.layout.item_my_account, null);
            }

            TextView txt = (TextView) v.findViewById(R.id.myAccount_itemText);
            // The text is set on every call, so a recycled row always shows the label at its
            // current position.
            txt.setText(getItem(position));
            txt.setTypeface(TypefaceUtils.semibold(mContext));
            // Stores the row's TextView as the tag; the click handler reads the label text back
            // through the clicked view's tag.
            v.setTag(txt);



            LinearLayout ll = (LinearLayout)v.findViewById(R.id.myAccount_itemWrapper);
            // A new listener is set on each getView, so a recycled row routes by its current
            // label.
            ll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Routing compares the label text with string resources. For example, a row
                    // showing item_contact_data opens Fragment_MyContactData, and the first
                    // matching branch wins.
                    String tag = ((TextView) view.getTag()).getText().toString();

                    if(tag.equals(mContext.getString(R.string.item_my_orders))) {
                        Fragment_MyOrders mOrders = new Fragment_MyOrders();
                        mOrders.setFragmentTag("Fragment_MyOrders");
                        // Each sub-screen is flagged for custom animation before
                        // openMoreLevel1SubScreens shows it.
                        mOrders.setHasCustomAnimation(true);
                        getOwner().openMoreLevel1SubScreens(mOrders);
                    }
                    else if(tag.equals(mContext.getString(R.string.item_contact_data))) {
                        Fragment_MyContactData mData = new Fragment_MyContactData();
                        mData.setFragmentTag("Fragment_MyContactData");
                        mData.setHasCustomAnimation(true);
                        getOwner().openMoreLevel1SubScreens(mData);
                    }
                    else if(tag.equals("My messages")) {
                    }
                    else if(tag.equals(mContext.getString(R.string.item_address))) {
                        Fragment_MyAddress mAddress = new Fragment_MyAddress();
                        mAddress.setFragmentTag("Fragment_MyAddress");
                        mAddress.setHasCustomAnimation(true);
                        getOwner().openMoreLevel1SubScreens(mAddress);
                    }
                    else if(tag.equals(mContext.getString(R.string.item_my_family))) {
                        Fragment_MyFamilyCompact mFamily = new Fragment_MyFamilyCompact();
                        mFamily.setFragmentTag("Fragment_MyFamilyCompact");
                        mFamily.setHasCustomAnimation(true);
                        getOwner().openMoreLevel1SubScreens(mFamily);
                    }

                    else if(tag.equals(mContext.getString(R.string.item_settings))) {
                        // Settings opens as a separate activity instead of a sub-screen fragment.
                        startActivity(new Intent(mContext, Activity_Settings.class));
                    }
                }
            });

            return v;
        }
    }
}
