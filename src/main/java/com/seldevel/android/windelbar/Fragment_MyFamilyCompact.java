/*
 * Lists the current user's children from the server and lets the user delete one or open the
 * screen for adding a family member. onCreateView binds the views, creates the loading dialog,
 * sets up the header and buttons, then fetches the list, with the dialog shown until the request
 * answers. Each row's remove icon opens a confirmation dialog. A delete the server accepts removes
 * the child from the same list the adapter displays and redraws the rows.
 */
package com.seldevel.android.windelbar;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.seldevel.android.CustomUI.OpenSansTextView;
import com.seldevel.android.CustomUI.OpenSemiBoldButton;
import com.seldevel.android.CustomUI.OpenSemiBoldTextView;
import com.seldevel.android.R;
import com.seldevel.android.helpers.AlertHelper;
import com.seldevel.android.helpers.CustomLoadingDialog;
import com.seldevel.android.models.ChildDto;
import com.seldevel.android.models.GenericListDto;
import com.seldevel.android.models.PersonM;
import com.seldevel.android.ws_api.wsApi;

import java.util.List;

public class Fragment_MyFamilyCompact extends Fragment_BaseBack {
    @BindView(R.id.family_members)
    ListView mList;
    @BindView(R.id.family_saveChanges)
    OpenSemiBoldButton mAddMember;
    /**
     * Created only when the fetch succeeds, so it stays null if the fetch fails or has not
     * answered yet.
     */
    ListAdapter childAdapter;

    OpenSansTextView mHeader;

    ImageView mBackNavigation,logo;
    /**
     * Loading dialog: initSpinnerDialog(false) creates it and initSpinnerDialog(true) shows it, so
     * the false call must come first, as onCreateView does.
     */
    private ProgressDialog dialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.activity_my_family_compact, container, false);
        ButterKnife.bind(this, v);

        initSpinnerDialog(false);
        initPageData();
        fetchServerData();
        return v;
    }

    /**
     * Opens a fresh Fragment_MyAccount as the previous screen, passing this fragment's tag, then
     * returns the base class result.
     */
    @Override
    public boolean onBackPressed() {
        Fragment_MyAccount fragment_myaccount=new Fragment_MyAccount();
        fragment_myaccount.setFragmentTag("Fragment_MyAccount");
        getOwner().openPreviousScreenWithAnimation(fragment_myaccount,true,"Fragment_MyFamilyCompact");
        return super.onBackPressed();
    }

    /**
     * Re-applies the family title and the back-arrow handler to the owner's header, the same setup
     * initPageData does when the view is created.
     */
    @Override
    public void onFragmentVisible() {
        mBackNavigation = getOwner().getmBackNavigation();
        mHeader = getOwner().getmHeader();
        logo = getOwner().getLogo();
        logo.setVisibility(View.GONE);
        mHeader.setVisibility(View.VISIBLE);
        mHeader.setText(getOwner().getResources().getString(R.string.item_my_family));
        mBackNavigation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        super.onFragmentVisible();
    }

    //region UI Methods
    void initPageData() {
        mHeader = getOwner().getmHeader();
        logo = getOwner().getLogo();
        logo.setVisibility(View.GONE);
        mHeader.setVisibility(View.VISIBLE);
        mHeader.setText(getResources().getString(R.string.item_my_family));

        mBackNavigation = getOwner().getmBackNavigation();
        mBackNavigation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        // Opens Fragment_AddFamilyMember as a deeper sub-screen with its own animation.
        mAddMember.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Fragment_AddFamilyMember fragment_addFamilyMember=new Fragment_AddFamilyMember();
                fragment_addFamilyMember.setFragmentTag("AddFamilyMemberFragment");
                fragment_addFamilyMember.setHasCustomAnimation(true);
                getOwner().openMoreLevel1SubScreens(fragment_addFamilyMember);
            }
        });
    }
    //endregion

    //region Web Service Methods
    void fetchServerData() {
        // The loading dialog is shown before the request, and each callback dismisses it.
        initSpinnerDialog(true);

        wsApi.Instance().Family_GetChildren(PersonM.UserM.Id, new wsApi.iGeneric<GenericListDto<ChildDto>>() {
            @Override
            public void onSuccess(GenericListDto<ChildDto> data) {
                // The adapter is built on data.Items itself, so later removals from that list
                // appear once notifyDataSetChanged is called.
                childAdapter = new ListAdapter(getOwner(), data.Items);
                mList.setAdapter(childAdapter);

                stopSpinnerDialog();
            }

            @Override
            public void onFailure() {
                stopSpinnerDialog();
            }
        });
    }
    //endregion

    //region Utility Methods
    private void showDeleteDialog(final ChildDto model, final List<ChildDto> mItems) {
        LayoutInflater li = LayoutInflater.from(getOwner());
        View dialoglayout = li.inflate(R.layout.logout_popup, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(getOwner());
        Button yes = (Button) dialoglayout.findViewById(R.id.bLogoutSignOut);
        Button cancel = (Button) dialoglayout.findViewById(R.id.bLogoutCancel);
        TextView title = (TextView) dialoglayout.findViewById(R.id.tvLogoutPopup);

        title.setVisibility(View.GONE);
        cancel.setVisibility(View.GONE);
        yes.setVisibility(View.GONE);

        title.setText(getString(R.string.my_family_delete_child));
        yes.setText(getString(R.string.btn_delete));
        cancel.setText(getString(R.string.btn_cancel));

        builder.setView(dialoglayout);
        builder.setTitle(getString(R.string.my_family_delete_child));
        builder.setPositiveButton(getResources().getString(R.string.btn_delete).toUpperCase(), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Sends the delete request for this child and dismisses the dialog at once,
                // without waiting for the reply. Only on success is the child removed from mItems,
                // the adapter's own list, and the rows redrawn. On failure the list stays as it
                // was and an error alert appears.
                wsApi.Instance().Family_DeleteChild(PersonM.UserM.Id, model.id, new wsApi.iCallbacks() {
                    @Override
                    public void onSuccess() {
                        mItems.remove(model);
                        childAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onFailure() {
                        AlertHelper.alertDialogPopop(getOwner(), false, getOwner().getString(R.string.msg_invalidSave));
                    }
                });
                dialog.dismiss();
            }
        });


        builder.setNegativeButton(getResources().getString(R.string.btn_cancel).toUpperCase(), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();

            }
        });

        AlertDialog alertDialog = builder.create();
        AlertHelper.customiseDialogButton(alertDialog, getOwner(), true);
        alertDialog.show();
    }

    /**
     * Checks that the dialog exists and is showing before dismissing it, so either callback can
     * call this.
     */
    private void stopSpinnerDialog() {
        if (dialog != null && dialog.isShowing()) dialog.dismiss();
    }

    private void initSpinnerDialog(boolean show) {
        if (!show) {
            dialog = new CustomLoadingDialog(getOwner());
            dialog.setCancelable(false);
        } else {
            // Does not show the dialog when it is already visible or the owner activity is
            // finishing.
            if (!dialog.isShowing() && !getOwner().isFinishing())
                dialog.show();
        }
    }
    //endregion

    //region Adapter
    private class ListAdapter extends ArrayAdapter<ChildDto> {
        Context mContext;
        List<ChildDto> mItems;

        /**
         * Passes 0 as the row layout because getView inflates item_child itself. The list is kept
         * in mItems so the delete dialog removes from the same list the adapter shows.
         */
        public ListAdapter(Context context, List<ChildDto> items) {
            super(context, 0, items);
            mContext = context;
            mItems = items;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;
            // Reuses a recycled row when one is given and inflates item_child only otherwise.
            if (v == null) {
                v = LayoutInflater.from(getContext()).inflate(R.layout.item_child, null);
            }
            final ChildDto model = getItem(position);
            OpenSemiBoldTextView name = (OpenSemiBoldTextView) v.findViewById(R.id.itemChild_firstName);
            OpenSansTextView dob = (OpenSansTextView) v.findViewById(R.id.itemChild_dob);
            OpenSansTextView gender = (OpenSansTextView) v.findViewById(R.id.itemChild_gender);
            ImageView remove = (ImageView) v.findViewById(R.id.itemChild_remove);

            name.setText(model.firstName);
            dob.setText(model.dateOfBirth);
            // Only the exact string "boy" shows the boy label; any other value shows the girl
            // label.
            gender.setText(model.gender.equals("boy") ? getString(R.string.item_boy) : getString(R.string.item_girl));
            // The listener is set on every bind, so a recycled row's remove icon targets the child
            // now at this position.
            remove.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showDeleteDialog(model, mItems);
                }
            });
            return v;
        }
    }
    //endregion
}
