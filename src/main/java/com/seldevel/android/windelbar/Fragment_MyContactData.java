/*
 * Shows and edits the signed-in user's contact data: salutation, firm, first and last name, email,
 * and an optional password change. onCreateView wires the views, styles the form and the shared
 * header, then requests the stored data, and the response fills the fields. The save button runs
 * validateAndSave, which checks the required fields and any password change on the device before
 * sending one update built from the whole form. The salutation spinner and mTitles share one
 * position rule: spinner position p stands for mTitles index p - 1, both when loading and when
 * saving.
 */
package com.seldevel.android.windelbar;

import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.ButterKnife;

import com.seldevel.android.CustomUI.OpenSansTextView;
import com.seldevel.android.CustomUI.OpenSemiBoldButton;
import com.seldevel.android.R;
import com.seldevel.android.helpers.AlertHelper;
import com.seldevel.android.helpers.JWTGenerator;
import com.seldevel.android.models.MyContactDto;
import com.seldevel.android.models.PersonM;
import com.seldevel.android.ws_api.wsApi;

import fr.ganfra.materialspinner.MaterialSpinner;

import java.util.Arrays;
import java.util.List;

import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEvent;
import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEventListener;

public class Fragment_MyContactData extends Fragment_BaseBack{

    //region Variables
    OpenSansTextView mHeader;
    private ImageView mBackNavigation;
    ImageView logo;
    Context mContext;
    private EditText mFirmName, mFirstName,mLastName,mEmail,mPassActual,mPassConfirm,mPassNew;
    private OpenSemiBoldButton mSaveChanges;
    private MaterialSpinner mTitle;
    /**
     * Salutation strings whose index i corresponds to spinner position i + 1; validateAndSave
     * reads it to turn the selected position into the title string sent to the server.
     */
    List<String> mTitles;
    private LinearLayout extraTitle;
    private TextInputLayout mFirstNameInputLayout,mSurnameInputLayout;
    //endregion

    //region Override methods
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.activity_my_contact_data, container, false);
        ButterKnife.bind(this,v);
        mContext=getOwner();
        mTitles= Arrays.asList(getString(R.string.address_title_one),getString(R.string.address_title_two),getString(R.string.address_title_three));
        // initUiRefs must run first, because initPageData and dataFetch's callback use the view
        // fields it assigns.
        initUiRefs(v);
        initPageData();
        dataFetch();
        return v;
    }

    /**
     * Builds a fresh Fragment_MyAccount and asks the owner to open it as the previous screen,
     * passing this fragment's tag, then returns whatever the base class reports.
     */
    @Override
    public boolean onBackPressed() {
        Fragment_MyAccount fragment_myaccount=new Fragment_MyAccount();
        fragment_myaccount.setFragmentTag("Fragment_MyAccount");
        getOwner().openPreviousScreenWithAnimation(fragment_myaccount,true,"Fragment_MyContactData");
        return super.onBackPressed();
    }

    /**
     * Repeats the header setup from initPageData: hides the logo, shows the contact-data title and
     * points the back arrow at onBackPressed. The header, logo and back arrow belong to the owner
     * and are also set by other screens.
     */
    @Override
    public void onFragmentVisible() {
        mBackNavigation = getOwner().getmBackNavigation();
        mHeader = getOwner().getmHeader();
        logo = getOwner().getLogo();
        logo.setVisibility(View.GONE);
        mHeader.setVisibility(View.VISIBLE);
        mHeader.setText(getOwner().getResources().getString(R.string.item_contact_data));
        mBackNavigation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        super.onFragmentVisible();
    }
    //endregion

    //region UI Methods
    void initUiRefs(View v){

        mFirmName = (EditText) v.findViewById(R.id.contact_firmName);
        mFirstNameInputLayout = (TextInputLayout) v.findViewById(R.id.textInputLayout);
        mSurnameInputLayout = (TextInputLayout) v.findViewById(R.id.textInputSurname);
        mFirstName = (EditText) v.findViewById(R.id.contact_firstName);
        mLastName = (EditText) v.findViewById(R.id.contact_surname);
        mEmail = (EditText) v.findViewById(R.id.contact_email);
        mPassActual = (EditText) v.findViewById(R.id.contact_passActual);
        mPassConfirm = (EditText) v.findViewById(R.id.contact_passConfirm);
        mPassNew = (EditText) v.findViewById(R.id.contact_passNew);
        mSaveChanges = (OpenSemiBoldButton) v.findViewById(R.id.contact_saveChanges);
        mTitle = (MaterialSpinner) v.findViewById(R.id.contact_salutation);
        extraTitle = (LinearLayout)v.findViewById(R.id.contact_extraTitle);

        // While the soft keyboard is open the owner's footer is hidden, and it is shown again when
        // the keyboard closes; the listener is registered on the owner activity.
        KeyboardVisibilityEvent.setEventListener(
                getOwner(),
                new KeyboardVisibilityEventListener() {
                    @Override
                    public void onVisibilityChanged(boolean isOpen) {
                        if (isOpen) {
                            getOwner().hideFooter();
                        } else {
                            getOwner().showFooter();
                        }
                    }
                });
    }

    void initPageData(){
        mFirmName.setTypeface(App_Seldevel.openSansRegular);
        mFirstName.setTypeface(App_Seldevel.openSansRegular);
        mLastName.setTypeface(App_Seldevel.openSansRegular);
        mEmail.setTypeface(App_Seldevel.openSansRegular);
        mPassActual.setTypeface(App_Seldevel.openSansRegular);
        mPassConfirm.setTypeface(App_Seldevel.openSansRegular);
        mPassNew.setTypeface(App_Seldevel.openSansRegular);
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
        mHeader.setText(getResources().getString(R.string.item_contact_data));



        // Spinner entries come from a string array resource, not from mTitles, so both must keep
        // the same order for the position minus one mapping to pick the right title.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(mContext,R.layout.dropbox_preview,getResources().getStringArray(R.array.arr_anredeNoCompany));
        adapter.setDropDownViewResource(R.layout.item_simple_list);
        mTitle.setAdapter(adapter);

        mSaveChanges.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View vi) {
                validateAndSave();
            }
        });
    }
   //endregion

    //region WebService Methods
    void dataFetch(){
        // Loads the stored contact data for the current user id; onFailure does nothing, so the
        // form keeps whatever it showed.
        wsApi.Instance().Setting_GetMyContactData(PersonM.UserM.Id, new wsApi.iGeneric<MyContactDto>() {
            @Override
            public void onSuccess(MyContactDto resp) {
                // Maps the stored title to a spinner position: title one gives 1, title two gives
                // 2, and anything else, including null, gives 0. For example a stored title two
                // selects position 2, which saving turns back into mTitles.get(1).
                mTitle.setSelection(getString(R.string.address_title_one).equals(resp.title) ? 1 : (getString(R.string.address_title_two).equals(resp.title) ? 2 : 0));
                mFirmName.setText(resp.firm);
                mFirstName.setText(resp.firstName);
                mLastName.setText(resp.lastName);
                mEmail.setText(resp.email);
            }

            @Override
            public void onFailure() {

            }
        });
    }

    /**
     * Title and name errors only mark their fields and clear status, so all of them show at once.
     * Password errors instead clear the three password fields, show their own alert and return,
     * before the title and name results are used.
     */
    void validateAndSave() {
        boolean status=true;
        //region Title
        if(mTitle.getSelectedItem().toString().equals(getString(R.string.item_anrede))) {status=false; mTitle.setError(getString(R.string.hint_requiredField)); }


        //endregion

        //region Name
        if (mFirstName.getText().toString().replace(" ", "").replace("\n", "").length() == 0) {

            // A name made only of spaces and line breaks counts as empty, for example "  \n"
            // strips to length 0. Each failing field requests focus, so when both names are empty
            // the surname, checked last, ends up focused.
            status=false;
            mFirstNameInputLayout.setError(getString(R.string.hint_requiredField));
            requestFocus(mFirstNameInputLayout);
        }
        if (mLastName.getText().toString().replace(" ", "").replace("\n", "").length() == 0) {

            status=false;
            mSurnameInputLayout.setError(getString(R.string.hint_requiredField));
            requestFocus(mSurnameInputLayout);
        }
        //endregion

        if(mPassActual.getText().toString().replace(" ", "").replace("\n", "").length() > 0 || mPassNew.getText().toString().replace(" ", "").replace("\n", "").length() > 0 || mPassConfirm.getText().toString().replace(" ", "").replace("\n", "").length() > 0) { //user wants to change password
            // This block runs when any of the three password fields holds more than spaces and
            // newlines. The current password is compared as typed, without stripping, to
            // PersonM.UserM.AuthPass.
            if(!mPassActual.getText().toString().equals(PersonM.UserM.AuthPass)) {

                // Each password failure clears all three fields and shows an alert that names the
                // failed check.
                mPassActual.setText("");
                mPassConfirm.setText("");
                mPassNew.setText("");
                AlertHelper.alertDialogPopop(mContext,false,mContext.getResources().getString(R.string.msg_invalid_password));
              return;
            }

            else if(!passwordIsValid(mPassNew.getText().toString())) {mPassActual.setText("");mPassConfirm.setText("");mPassNew.setText("");AlertHelper.alertDialogPopop(mContext,false,mContext.getResources().getString(R.string.msg_req_password));return;}
            else if(!mPassNew.getText().toString().equals(mPassConfirm.getText().toString())) {mPassActual.setText("");mPassConfirm.setText("");mPassNew.setText("");AlertHelper.alertDialogPopop(mContext,false,mContext.getResources().getString(R.string.msg_match_password));return;}
        }
        // One request carries the whole form; with no password change, oldPassword and password
        // are sent as the fields hold them, normally empty strings.
        if(status){
            final MyContactDto dto=new MyContactDto();
            dto.userId=PersonM.UserM.Id;
            dto.title=mTitles.get(mTitle.getSelectedItemPosition() - 1);
            dto.firm=mFirmName.getText().toString();
            dto.firstName=mFirstName.getText().toString();
            dto.lastName=mLastName.getText().toString();
            dto.email=mEmail.getText().toString();
            dto.oldPassword=mPassActual.getText().toString();
            dto.password=mPassNew.getText().toString();

            // Both outcomes clear the password fields, so a later save does not send the same
            // change again.
            wsApi.Instance().Setting_UpdateMyContactData(mContext, dto, new wsApi.iCallbacks() {
                @Override
                public void onSuccess() {
                    // A new password is kept where login keeps it: in memory, in the stored
                    // credentials and in the token's credentials.
                    if (dto.password.length() > 0) {
                        PersonM.UserM.AuthPass = dto.password;
                        PersonM.UserM.login(false);
                        JWTGenerator.setLoginCredentials(PersonM.UserM.AuthEmail, dto.password);
                    }
                    AlertHelper.alertDialogPopop(mContext,true,mContext.getResources().getString(R.string.msg_validSave));

                    mPassActual.setText("");
                    mPassConfirm.setText("");
                    mPassNew.setText("");
                }

                @Override
                public void onFailure() {
                    AlertHelper.alertDialogPopop(mContext,false,mContext.getResources().getString(R.string.msg_invalidSave));
                    mPassActual.setText("");
                    mPassConfirm.setText("");
                    mPassNew.setText("");
                }
            });
        }else
            AlertHelper.alertDialogPopop(mContext,false,mContext.getResources().getString(R.string.msg_invalidSave));
    }
    //endregion

    //region Utility Methods
    public boolean passwordIsValid(String pass) {
        // Length is the only rule: "abcdefg" (7 characters) fails, "abcdefgh" (8) passes, and
        // spaces count toward the length.
        return pass.length() >= 8;
    }

    /**
     * The owner window is told to keep the soft keyboard visible only when the view accepts focus.
     */
    private void requestFocus(View view) {
        if (view.requestFocus()) {
            getOwner().getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }
    //endregion
}
