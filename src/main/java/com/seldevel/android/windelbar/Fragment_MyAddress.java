/*
 * Shows and edits the signed-in user's delivery address and an optional separate billing address,
 * using shared header, back arrow, logo and footer views from the owning screen. onCreateView
 * finds the views, sets up the toolbar and listeners, then fetchData loads the stored address from
 * wsApi and fills the form. The save button runs validateAndSave, which marks every empty required
 * field, builds a MyAddressDto and sends it back through wsApi. The delivery-as-billing checkbox
 * decides whether the billing section is shown, checked and sent. Spinner position 0 counts as no
 * choice, so positions are shifted by one against mTitles and mCountryCodes.
 */
package com.seldevel.android.windelbar;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.seldevel.android.CustomUI.OpenSansTextView;
import com.seldevel.android.R;
import com.seldevel.android.helpers.AlertHelper;
import com.seldevel.android.helpers.AnimHelper;
import com.seldevel.android.models.AddressM;
import com.seldevel.android.models.MyAddressDto;
import com.seldevel.android.models.PersonM;
import com.seldevel.android.ws_api.wsApi;

import fr.ganfra.materialspinner.MaterialSpinner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEvent;
import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEventListener;

/**
 * Reaches its host through getOwner(), which also supplies the shared header, back arrow, logo and
 * footer used below.
 */
public class Fragment_MyAddress extends Fragment_BaseBack {
    private ImageView mBackNavigation;
    ImageView logo;
    OpenSansTextView mHeader;
    /**
     * Set from getOwner() in onCreateView before initUI runs, because the spinner adapters and
     * every dialog are built from it.
     */
    Context mContext;
    //Add Address views


    EditText firstName, lastName, phoneNr, address, post, city, companyName, bCompanyName, bFirstName, bLastName, bPhoneNr, bStreetAndHouseNr, bAddress, bPost, bCity;
    AutoCompleteTextView streetAndHouseNr;
    MaterialSpinner title, country, bTitle, bCountry;
    /**
     * The one switch that ties the form together: when checked, the billing section is hidden, its
     * fields skip validation and the delivery object is reused as billing.
     */
    CheckBox mUseDeliveryAsBilling;
    Button mSaveChanges;
    /**
     * extraTitle and bExtraTitle expand only while spinner position 3 is selected; billingSection
     * is hidden whenever the checkbox is checked.
     */
    LinearLayout extraTitle, billingSection, bExtraTitle;
    //TextInputLayouts
    TextInputLayout mFirstNameInputLayout, mLastNameInputLayout, mNumberInputLayout, mStreetInputLayout, mAddressInputLayout, mCityInputLayout, mPostInputLayout, mbFirstNameInputLayout, mbLastNameInputLayout, mbPostInputLayout, mbCityInputLayout, mbStreetAndHouseNrInputLayout;

    /**
     * Replaced in onCreateView by three localized strings; spinner position p maps to
     * mTitles.get(p - 1), so position 2 yields address_title_two.
     */
    List<String> mTitles = new ArrayList<String>();
    /**
     * Country spinner position p maps to mCountryCodes.get(p - 1), so position 1 gives "DE" and
     * position 3 gives "BE"; this order must line up with the entries of arr_countries or saved
     * and loaded countries shift.
     */
    List<String> mCountryCodes = Arrays.asList("DE", "AT", "BE", "LU", "NL", "DK", "FR", "CZ", "IT", "PL", "SE", "SK", "SI", "ES", "HU", "GB", "IE", "PT", "EE", "FI", "GR", "LT", "LV");


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // getUiRefs must run before initUI and fetchData, which use the found views, and mContext
        // must be set before initUI builds its adapters.
        View v = inflater.inflate(R.layout.activity_my_address, container, false);
        ButterKnife.bind(this, v);
        mContext = getOwner();
        mTitles = Arrays.asList(getResources().getString(R.string.address_title_one), getResources().getString(R.string.address_title_two), getResources().getString(R.string.address_title_three));
        getUiRefs(v);
        //Initialize
        initToolbar();
        initUI();
        fetchData();
        return v;
    }

    /**
     * Goes back by opening a new Fragment_MyAccount through the owner's animated transition,
     * naming this screen's tag as the one being left.
     */
    @Override
    public boolean onBackPressed() {
        Fragment_MyAccount fragment_myaccount = new Fragment_MyAccount();
        fragment_myaccount.setFragmentTag("Fragment_MyAccount");
        getOwner().openPreviousScreenWithAnimation(fragment_myaccount, true, "Fragment_MyAddress");
        return super.onBackPressed();
    }

    /**
     * Re-reads the owner's header, logo and back arrow each time this screen shows and points the
     * arrow at this fragment's onBackPressed, so the arrow does not keep a listener set by another
     * screen.
     */
    @Override
    public void onFragmentVisible() {
        mBackNavigation = getOwner().getmBackNavigation();
        mHeader = getOwner().getmHeader();
        logo = getOwner().getLogo();
        logo.setVisibility(View.GONE);
        mHeader.setVisibility(View.VISIBLE);
        mHeader.setText(getOwner().getResources().getString(R.string.item_address));
        mBackNavigation.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();

            }
        });
        super.onFragmentVisible();
    }


    /**
     * Finds every form view by id; the TextInputLayout fields are only the targets for the error
     * messages set in validateAndSave.
     */
    void getUiRefs(View v) {


        extraTitle = (LinearLayout) v.findViewById(R.id.myAddress_extraTitle);
        title = (MaterialSpinner) v.findViewById(R.id.myAddress_title);
        companyName = (EditText) v.findViewById(R.id.myAddress_firmName);
        firstName = (EditText) v.findViewById(R.id.myAddress_firstName);
        mFirstNameInputLayout = (TextInputLayout) v.findViewById(R.id.textInputLayoutFirstName);
        lastName = (EditText) v.findViewById(R.id.myAddress_lastName);
        mLastNameInputLayout = (TextInputLayout) v.findViewById(R.id.textInputLayoutLastName);
        phoneNr = (EditText) v.findViewById(R.id.myAddress_number);
        mNumberInputLayout = (TextInputLayout) v.findViewById(R.id.textInputLayoutNumber);
        streetAndHouseNr = (AutoCompleteTextView) v.findViewById(R.id.myAddress_street);
        mStreetInputLayout = (TextInputLayout) v.findViewById(R.id.textInputStreet);
        address = (EditText) v.findViewById(R.id.myAddress_address);
        mAddressInputLayout = (TextInputLayout) v.findViewById(R.id.textInputLayoutAddress);
        post = (EditText) v.findViewById(R.id.myAddress_post);
        mPostInputLayout = (TextInputLayout) v.findViewById(R.id.textInputLayoutPost);
        city = (EditText) v.findViewById(R.id.myAddress_city);
        mCityInputLayout = (TextInputLayout) v.findViewById(R.id.textInputLayoutCity);
        country = (MaterialSpinner) v.findViewById(R.id.myAddress_country);
        //Billing
        billingSection = (LinearLayout) v.findViewById(R.id.myAddress_billingSection);
        bExtraTitle = (LinearLayout) v.findViewById(R.id.myAddress_bExtraTitle);
        bTitle = (MaterialSpinner) v.findViewById(R.id.myAddress_btitle);
        bCompanyName = (EditText) v.findViewById(R.id.myAddress_bfirmName);
        bFirstName = (EditText) v.findViewById(R.id.myAddress_bfirstName);
        mbFirstNameInputLayout = (TextInputLayout) v.findViewById(R.id.textInputLayoutbfirstName);
        bLastName = (EditText) v.findViewById(R.id.myAddress_blastName);
        mbLastNameInputLayout = (TextInputLayout) v.findViewById(R.id.textInputLayoutblastName);
        bPhoneNr = (EditText) v.findViewById(R.id.myAddress_bnumber);
        bStreetAndHouseNr = (EditText) v.findViewById(R.id.myAddress_bstreet);
        mbStreetAndHouseNrInputLayout = (TextInputLayout) v.findViewById(R.id.textInputLayoutbstreet);
        bAddress = (EditText) v.findViewById(R.id.myAddress_baddress);
        bPost = (EditText) v.findViewById(R.id.myAddress_bpost);
        mbPostInputLayout = (TextInputLayout) v.findViewById(R.id.textInputLayoutbPost);
        bCity = (EditText) v.findViewById(R.id.myAddress_bcity);
        mbCityInputLayout = (TextInputLayout) v.findViewById(R.id.textInputLayoutbcity);
        bCountry = (MaterialSpinner) v.findViewById(R.id.myAddress_bcountry);

        mUseDeliveryAsBilling = (CheckBox) v.findViewById(R.id.myAddress_checkboxDelivery);
        //Buttons
        mSaveChanges = (Button) v.findViewById(R.id.myAddress_saveChanges);
    }

    /**
     * Sets up the same header, logo and back arrow as onFragmentVisible, but at view creation
     * time.
     */
    void initToolbar() {
        //Tool bar
        mHeader = getOwner().getmHeader();
        logo = getOwner().getLogo();
        logo.setVisibility(View.GONE);
        mHeader.setVisibility(View.VISIBLE);
        mHeader.setText(getResources().getString(R.string.item_address));
        mBackNavigation = getOwner().getmBackNavigation();
        mBackNavigation.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    /**
     * Applies fonts, fills the spinners, and wires the checkbox, save button and keyboard
     * listeners.
     */
    void initUI() {
        //UI data filling
        //Overall design
        firstName.setTypeface(App_Seldevel.openSansRegular);
        lastName.setTypeface(App_Seldevel.openSansRegular);
        phoneNr.setTypeface(App_Seldevel.openSansRegular);
        streetAndHouseNr.setTypeface(App_Seldevel.openSansRegular);
        address.setTypeface(App_Seldevel.openSansRegular);
        post.setTypeface(App_Seldevel.openSansRegular);
        city.setTypeface(App_Seldevel.openSansRegular);
        bCompanyName.setTypeface(App_Seldevel.openSansRegular);
        bFirstName.setTypeface(App_Seldevel.openSansRegular);
        bLastName.setTypeface(App_Seldevel.openSansRegular);
        bPhoneNr.setTypeface(App_Seldevel.openSansRegular);
        bStreetAndHouseNr.setTypeface(App_Seldevel.openSansRegular);
        bAddress.setTypeface(App_Seldevel.openSansRegular);
        bPost.setTypeface(App_Seldevel.openSansRegular);
        bCity.setTypeface(App_Seldevel.openSansRegular);
        mUseDeliveryAsBilling.setTypeface(App_Seldevel.openSansRegular);
        mSaveChanges.setTypeface(App_Seldevel.openSansSemiBold);
        //Adapters
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(mContext, R.layout.dropbox_preview, getResources().getStringArray(R.array.arr_anrede));
        adapter.setDropDownViewResource(R.layout.item_simple_list);
        title.setAdapter(adapter);
        bTitle.setAdapter(adapter);
        title.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Position 3 maps to the third entry of mTitles; only that choice opens the extra
                // title row, any other selection folds it away.
                if (position == 3)
                    AnimHelper.expand(extraTitle);
                else
                    AnimHelper.collapse(extraTitle);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        bTitle.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (position == 3)
                    AnimHelper.expand(bExtraTitle);
                else
                    AnimHelper.collapse(bExtraTitle);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // As with titles, one country adapter is shared by both country spinners, so one position
        // means the same country code for either address.
        ArrayAdapter<String> adapter_land = new ArrayAdapter<String>(mContext, R.layout.dropbox_preview, getResources().getStringArray(R.array.arr_countries));
        adapter_land.setDropDownViewResource(R.layout.item_simple_list);
        country.setAdapter(adapter_land);
        bCountry.setAdapter(adapter_land);
        //Hide the billing section when the delivery address is also used for billing
        mUseDeliveryAsBilling.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked)
                    billingSection.setVisibility(View.GONE);
                else
                    billingSection.setVisibility(View.VISIBLE);
            }
        });
        //Button Listeners
        mSaveChanges.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                validateAndSave();
            }
        });
        // Hides the owner's footer while the soft keyboard is open and shows it again once the
        // keyboard closes.
        KeyboardVisibilityEvent.setEventListener(
                getOwner(),
                new KeyboardVisibilityEventListener() {
                    @Override
                    public void onVisibilityChanged(boolean isOpen) {
                        if (isOpen)
                            getOwner().hideFooter();
                        else
                            getOwner().showFooter();
                    }
                });
    }

    /**
     * Runs every check instead of returning at the first failure, so all empty required fields
     * show their error together; status ends false if any check failed.
     */
    void validateAndSave() {
        boolean status = true;
        //Title
        if (title.getSelectedItem().toString().equals(getString(R.string.item_anrede))) {
            status = false;
            title.setError(getString(R.string.hint_requiredField));
        }
        // Only spaces and newlines are removed before the length test, so " \n " counts as empty,
        // while text made only of tabs passes.
        if (firstName.getText().toString().replace(" ", "").replace("\n", "").length() == 0) {
            status = false;
            mFirstNameInputLayout.setError(getString(R.string.hint_requiredField));
        }
        if (lastName.getText().toString().replace(" ", "").replace("\n", "").length() == 0) {
            status = false;
            mLastNameInputLayout.setError(getString(R.string.hint_requiredField));
        }

        if (streetAndHouseNr.getText().toString().replace(" ", "").replace("\n", "").length() == 0) {
            status = false;
            mStreetInputLayout.setError(getString(R.string.hint_requiredField));
        }
        if (post.getText().toString().replace(" ", "").replace("\n", "").length() == 0) {
            status = false;
            mPostInputLayout.setError(getString(R.string.hint_requiredField));
        }
        if (city.getText().toString().replace(" ", "").replace("\n", "").length() == 0) {
            status = false;
            mCityInputLayout.setError(getString(R.string.hint_requiredField));
        }
        // Like the title, a country counts as missing while the spinner text equals item_country.
        if (country.getSelectedItem().toString().equals(getString(R.string.item_country))) {
            status = false;
            country.setError(getString(R.string.hint_requiredField));
        }
        // Billing fields are checked only when a separate billing address is wanted; phone,
        // company and extra address line are optional in both sections.
        if (!mUseDeliveryAsBilling.isChecked()) {
            //Title
            if (bTitle.getSelectedItem().toString().equals(getString(R.string.item_anrede))) {
                status = false;
                bTitle.setError(getString(R.string.hint_requiredField));
            }
            if (bFirstName.getText().toString().replace(" ", "").replace("\n", "").length() == 0) {
                status = false;
                mbFirstNameInputLayout.setError(getString(R.string.hint_requiredField));
            }
            if (bLastName.getText().toString().replace(" ", "").replace("\n", "").length() == 0) {
                status = false;
                mbLastNameInputLayout.setError(getString(R.string.hint_requiredField));
            }

            if (bStreetAndHouseNr.getText().toString().replace(" ", "").replace("\n", "").length() == 0) {
                status = false;
                mbStreetAndHouseNrInputLayout.setError(getString(R.string.hint_requiredField));
            }
            if (bPost.getText().toString().replace(" ", "").replace("\n", "").length() == 0) {
                status = false;
                mbPostInputLayout.setError(getString(R.string.hint_requiredField));
            }
            if (bCity.getText().toString().replace(" ", "").replace("\n", "").length() == 0) {
                status = false;
                mbCityInputLayout.setError(getString(R.string.hint_requiredField));
            }
            if (bCountry.getSelectedItem().toString().equals(getString(R.string.item_country))) {
                status = false;
                bCountry.setError(getString(R.string.hint_requiredField));
            }
        }

        // The form is sent only when every required check passed; otherwise the generic
        // invalid-save popup is shown.
        if (status) {


            final MyAddressDto dto = new MyAddressDto();
            // The address is saved for the user id held in PersonM.UserM, the same id fetchData
            // loads with.
            dto.userId = PersonM.UserM.Id;

            AddressM delivery = new AddressM();
            // Position 0 was rejected by validation, so position - 1 is a valid index into
            // mTitles; e.g. position 1 gives address_title_one.
            delivery.title = mTitles.get(title.getSelectedItemPosition() - 1);
            delivery.firm = companyName.getText().toString();
            delivery.firstName = firstName.getText().toString();
            delivery.lastName = lastName.getText().toString();
            delivery.phoneNr = phoneNr.getText().toString();
            delivery.streetAndHouseNr = streetAndHouseNr.getText().toString();
            delivery.address = address.getText().toString();
            delivery.post = post.getText().toString();
            delivery.city = city.getText().toString();
            // Country position 2 gives mCountryCodes.get(1), which is "AT".
            delivery.country = mCountryCodes.get(country.getSelectedItemPosition() - 1);

            dto.delivery = delivery;

            //BILLING ADDRESS
            dto.useDeliveryAddressAsBilling = mUseDeliveryAsBilling.isChecked();
            if (dto.useDeliveryAddressAsBilling) {
                // Billing points to the same AddressM object as delivery, so both fields of the
                // DTO carry identical values.
                dto.billing = delivery;

            } else {
                AddressM billing = new AddressM();
                billing.title = mTitles.get(bTitle.getSelectedItemPosition() - 1);
                billing.firm = bCompanyName.getText().toString();
                billing.firstName = bFirstName.getText().toString();
                billing.lastName = bLastName.getText().toString();
                billing.phoneNr = bPhoneNr.getText().toString();
                billing.streetAndHouseNr = bStreetAndHouseNr.getText().toString();
                billing.address = bAddress.getText().toString();
                billing.post = bPost.getText().toString();
                billing.city = bCity.getText().toString();
                billing.country = mCountryCodes.get(bCountry.getSelectedItemPosition() - 1);
                dto.billing = billing;
            }


            // Sends the DTO asynchronously; the callbacks only show a result popup and leave the
            // form content as it is.
            wsApi.Instance().Setting_UpdateMyAddress(mContext, dto, new wsApi.addressWsCallbacks() {
                @Override
                public void onSuccess() {
                    AlertHelper.alertDialogPopop(mContext, true, mContext.getResources().getString(R.string.msg_validSave));
                }

                @Override
                public void onFailure(Boolean invalidPostcode) {
                    // A rejected postcode gets its own dialog built from popup_save with the
                    // invalid icon, the postcode message and a PR_01 border; any other failure
                    // uses the generic invalid-save popup.
                    if (invalidPostcode) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);

                        //Get Layout
                        View v = getOwner().getLayoutInflater().inflate(R.layout.popup_save, null);
                        LinearLayout border = (LinearLayout) v.findViewById(R.id.popupSave_border);
                        ImageView icon = (ImageView) v.findViewById(R.id.popupSave_icon);
                        TextView message = (TextView) v.findViewById(R.id.popupSave_message);
                        icon.setImageResource(R.drawable.invalid);
                        message.setText(R.string.msg_invalid_postcode);
                        border.setBackgroundColor(getResources().getColor(R.color.PR_01));
                        builder.setView(v);
                        AlertDialog dialog = builder.create();
                        dialog.show();
                    } else
                        AlertHelper.alertDialogPopop(mContext, false, mContext.getResources().getString(R.string.msg_invalidSave));

                }
            });
        } else {
            // Reached when any required field is empty; the marked fields show which ones.
            AlertHelper.alertDialogPopop(mContext, false, mContext.getResources().getString(R.string.msg_invalidSave));
        }
    }

    /**
     * Loads the stored addresses for the current user and copies them into the form; the request
     * runs after onCreateView returns, so the fields stay empty until the reply arrives.
     */
    void fetchData() {
        wsApi.Instance().Setting_GetMyAddress(PersonM.UserM.Id, new wsApi.iGeneric<MyAddressDto>() {
            @Override
            public void onSuccess(MyAddressDto resp) {
                // Filling starts with the checkbox so the billing section visibility follows the
                // stored flag through the checkbox listener.
                AddressM deliveryM = resp.delivery;
                //Shipping Address
                mUseDeliveryAsBilling.setChecked(resp.useDeliveryAddressAsBilling);

                // Maps the stored title string back to a spinner position: a match with the first,
                // second or third title gives 1, 2 or 3, anything else, including null, gives 0,
                // the no-choice entry.
                title.setSelection(getString(R.string.address_title_one).equals(deliveryM.title) ? 1 :
                        getString(R.string.address_title_two).equals(deliveryM.title) ? 2 :
                                getString(R.string.address_title_three).equals(deliveryM.title) ? 3 : 0);
                companyName.setText(deliveryM.firm);
                firstName.setText(deliveryM.firstName);
                lastName.setText(deliveryM.lastName);
                phoneNr.setText(deliveryM.phoneNr);
                streetAndHouseNr.setText(deliveryM.streetAndHouseNr);
                address.setText(deliveryM.address);
                post.setText(deliveryM.post);
                city.setText(deliveryM.city);
                // Looks up the stored country code: a match at index n selects n + 1 (e.g. "AT" at
                // index 1 selects 2); when the last index passes with no match, pos becomes 0 so
                // the spinner shows no choice.
                int pos = 1;
                for (int n = 0; n < mCountryCodes.size(); n++) {
                    if (mCountryCodes.get(n).equals(deliveryM.country)) {
                        pos = n + 1;
                        break;
                    }
                    if (n + 1 == mCountryCodes.size())
                        pos = 0;
                }
                country.setSelection(pos);
                //Billing
                mUseDeliveryAsBilling.setChecked(resp.useDeliveryAddressAsBilling);
                if (mUseDeliveryAsBilling.isChecked()) {
                    billingSection.setVisibility(View.GONE);
                } else {
                    billingSection.setVisibility(View.VISIBLE);
                }
                // The billing fields are filled only for a separate billing address; otherwise
                // they keep their inflated contents.
                if (!resp.useDeliveryAddressAsBilling) {
                    AddressM billingM = resp.billing;
                    // Uses the same title-to-position mapping as the delivery title above.
                    bTitle.setSelection(getString(R.string.address_title_one).equals(billingM.title) ? 1 :
                            getString(R.string.address_title_two).equals(billingM.title) ? 2 :
                                    getString(R.string.address_title_three).equals(billingM.title) ? 3 : 0);
                    bCompanyName.setText(billingM.firm);
                    bFirstName.setText(billingM.firstName);
                    bLastName.setText(billingM.lastName);
                    bPhoneNr.setText(billingM.phoneNr);
                    bStreetAndHouseNr.setText(billingM.streetAndHouseNr);
                    bAddress.setText(billingM.address);
                    bPost.setText(billingM.post);
                    bCity.setText(billingM.city);
                    // Reset to 1 before the billing search, which follows the same rule: the
                    // matching index + 1, or 0 when no code matches.
                    pos = 1;
                    for (int n = 0; n < mCountryCodes.size(); n++) {
                        if (mCountryCodes.get(n).equals(billingM.country)) {
                            pos = n + 1;
                            break;
                        }
                        if (n + 1 == mCountryCodes.size())
                            pos = 0;
                    }
                    bCountry.setSelection(pos);

                }
                // A delivery first name that is null or empty is read as no stored address; the
                // form then defaults to using the delivery address for billing, with the billing
                // section hidden.
                if (deliveryM.firstName == null || deliveryM.firstName.equals("")) {
                    //there's no address info
                    mUseDeliveryAsBilling.setChecked(true);
                    billingSection.setVisibility(View.GONE);
                }

            }

            // A failed load shows no message and leaves the form as inflated, so the user starts
            // from empty fields.
            @Override
            public void onFailure() {
            }
        });
    }
}
