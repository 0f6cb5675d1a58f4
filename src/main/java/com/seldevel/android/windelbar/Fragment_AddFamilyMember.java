/*
 * Shows a form for a child's name, gender and date of birth, checks it and sends it with
 * wsApi.Family_AddChild. onCreateView binds the views and builds the loading dialog. It then sets
 * up the owner's header and back arrow and wires the gender field, the date field and the save
 * button. The gender and date pickers write their choice into the form text and clear that field's
 * error. validateAndSave later reads these texts and maps the gender label to "boy" or "girl" by
 * its index in arr_childGender. Back navigation, from the arrow, the home menu item or the system,
 * replaces this screen with a new Fragment_MyFamilyCompact.
 */
package com.seldevel.android.windelbar;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.seldevel.android.CustomUI.OpenSansTextView;
import com.seldevel.android.CustomUI.OpenSemiBoldButton;
import com.seldevel.android.R;
import com.seldevel.android.helpers.AlertHelper;
import com.seldevel.android.helpers.CustomLoadingDialog;
import com.seldevel.android.helpers.Fragment_DatePicker;
import com.seldevel.android.helpers.iEventHelper;
import com.seldevel.android.models.ChildDto;
import com.seldevel.android.models.PersonM;
import com.seldevel.android.ws_api.wsApi;
import com.shawnlin.numberpicker.NumberPicker;

import java.util.Calendar;

public class Fragment_AddFamilyMember extends Fragment_BaseBack {

    @BindView(R.id.textInputNameChild)
    TextInputLayout mTextInputNameChild;
    @BindView(R.id.textInputFamilyDate)
    TextInputLayout mTextInputFamilyDate;
    @BindView(R.id.family_nameOfChild)
    EditText mChildName;
    @BindView(R.id.textInputFamilyGender)
    TextInputLayout mTextInputFamilyGender;
    @BindView(R.id.family_gender)
    TextView mChildGender;
    @BindView(R.id.family_dob)
    EditText mDob;

    @BindView(R.id.family_saveChanges)
    OpenSemiBoldButton mSave;

    OpenSansTextView mHeader;
    ImageView logo, mBackNavigation;

    /**
     * Index into arr_childGender of the last gender chosen in the picker, or -1 until one is
     * chosen; showGenderPicker uses it to preselect that entry.
     */
    int genderPosition = -1;
    /**
     * Loading dialog built by initSpinnerDialog(false) and made non-cancelable.
     */
    private ProgressDialog dialog;
    /**
     * Set to the owner in onCreateView; used for the picker dialog, for resources inside callbacks
     * and for the web call.
     */
    Context mContext;

    public Fragment_AddFamilyMember() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.activity_add_family_member, container, false);
        // Fills the @BindView fields from v; this must run before initUiRefs and initPageData,
        // which use those fields.
        ButterKnife.bind(this, v);
        mContext = getOwner();

        // With false this only builds the loading dialog; a later call with true shows it, so this
        // call has to come first.
        initSpinnerDialog(false);

        initUiRefs();
        initPageData();
        return v;
    }

    @Override
    public void onFragmentVisible() {
        // Reapplies the header, logo and back-arrow setup each time the screen becomes visible,
        // because these views are held by the owner and not by this fragment's layout.
        mBackNavigation = getOwner().getmBackNavigation();
        mHeader = getOwner().getmHeader();
        logo = getOwner().getLogo();
        logo.setVisibility(View.GONE);
        mHeader.setVisibility(View.VISIBLE);
        mHeader.setText(getOwner().getResources().getString(R.string.my_family_add_new_child));
        mBackNavigation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        super.onFragmentVisible();
    }

    /**
     * The cart item is consumed with no action and home goes back, both returning true; any other
     * item is passed to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Handle item selection
        switch (item.getItemId()) {
            case R.id.action_shoppingCart:
                break;

            default:

                if (item.getItemId() == android.R.id.home) {
                    onBackPressed();
                } else
                    return super.onOptionsItemSelected(item);

                break;
        }
        return true;
    }

    @Override
    public boolean onBackPressed() {
        // Back builds a new Fragment_MyFamilyCompact with tag "Fragment_MyFamilyCompact" instead
        // of returning to an earlier instance.
        Fragment_MyFamilyCompact fragment_myFamilyCompact = new Fragment_MyFamilyCompact();
        fragment_myFamilyCompact.setFragmentTag("Fragment_MyFamilyCompact");
        getOwner().openPreviousScreenWithAnimation(fragment_myFamilyCompact, true, "AddFamilyMemberFragment");
        return super.onBackPressed();
    }

    void initUiRefs() {
        // Both entry fields use the app-wide OpenSans regular typeface.
        mChildName.setTypeface(App_Seldevel.openSansRegular);
        mDob.setTypeface(App_Seldevel.openSansRegular);
    }

    void initPageData() {
        mHeader = getOwner().getmHeader();
        logo = getOwner().getLogo();
        logo.setVisibility(View.GONE);
        mHeader.setVisibility(View.VISIBLE);
        mHeader.setText(getResources().getString(R.string.my_family_add_new_child));

        mBackNavigation = getOwner().getmBackNavigation();
        mBackNavigation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        // Tapping the gender text opens the number-picker dialog instead of a keyboard.
        mChildGender.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                showGenderPicker(mChildGender);

            }
        });

        mDob.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                pickDateOfBirth();
            }
        });

        mSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                validateAndSave();
            }
        });
    }

    /**
     * All three checks run before deciding, so every empty field shows its error at once, and
     * status stays true only if none fails. On a valid form the child is sent and the form is
     * cleared on success. A failed call and an invalid form both show the failure popup.
     */
    void validateAndSave() {
        boolean status = true;

        // Gender counts as unset when it is empty and also when it still shows the item_gender
        // placeholder.
        if (mChildGender.getText().toString().equals(getString(R.string.item_gender)) ||
                TextUtils.isEmpty(mChildGender.getText().toString())) {
            status = false;
            mTextInputFamilyGender.setError(getString(R.string.hint_requiredField));
        }

        // Only spaces and newlines are stripped, so a name of " \n" becomes "", has length 0 and
        // is flagged; tabs would still count as content.
        if (mChildName.getText().toString().replace(" ", "").replace("\n", "").length() == 0) {
            status = false;
            mTextInputNameChild.setError(getString(R.string.hint_requiredField));
        }

        if (mDob.getText().toString().replace(" ", "").replace("\n", "").length() == 0) {
            status = false;
            mTextInputFamilyDate.setError(getString(R.string.hint_requiredField));
        }

        if (status) {

            ChildDto childDto = new ChildDto();
            childDto.userId = PersonM.UserM.Id;
            // The label is matched by position: index 0 gives "boy" and index 1 gives "girl". Any
            // other label leaves gender unset. The array must hold at least two entries.
            String[] genderArray = getResources().getStringArray(R.array.arr_childGender);

            if (mChildGender.getText().toString().equals(genderArray[0]))
                childDto.gender = "boy";
            if (mChildGender.getText().toString().equals(genderArray[1]))
                childDto.gender = "girl";
            // The name is sent as typed, untrimmed. The date is the day/month/year text written by
            // pickDateOfBirth, with no zero padding, so the fifth of March is sent as 5/3/
            // followed by the year.
            childDto.firstName = mChildName.getText().toString();
            childDto.dateOfBirth = mDob.getText().toString();

            wsApi.Instance().Family_AddChild(mContext, childDto, new wsApi.iCallbacks() {
                @Override
                public void onSuccess() {
                    AlertHelper.alertDialogPopop(mContext, true, mContext.getResources().getString(R.string.msg_validSave));

                    // Clearing the fields lets another child be entered; genderPosition is kept,
                    // so the next picker opens on the last gender chosen.
                    mChildName.setText("");
                    mDob.setText("");
                    mChildGender.setText("");
                }

                @Override
                public void onFailure() {
                    AlertHelper.alertDialogPopop(mContext, false, mContext.getResources().getString(R.string.msg_invalidSave));
                }
            });

        } else
            AlertHelper.alertDialogPopop(mContext, false, mContext.getResources().getString(R.string.msg_invalidSave));
    }

    /**
     * Opens Fragment_DatePicker seeded with today's date, passed as "day", "month" and "year"
     * arguments with the month zero-based, as Calendar returns it.
     */
    void pickDateOfBirth() {

        final Fragment_DatePicker fragment = new Fragment_DatePicker();
        fragment.OnDateSelected = new iEventHelper() {
            @Override
            public void onEvent(Object calendar) {
                if (calendar instanceof Calendar) {
                    Calendar c = (Calendar) calendar;
                    int day = c.get(Calendar.DAY_OF_MONTH);
                    int month = c.get(Calendar.MONTH);
                    // Calendar.MONTH is zero-based, so March arrives as 2 and is shown as 3.
                    month += 1;
                    int year = c.get(Calendar.YEAR);
                    mDob.setText(day + "/" + month + "/" + year);
                    // Clears the required-field error left by a failed save once a date is chosen.
                    mTextInputFamilyDate.setError(null);
                }
            }
        };

        Calendar c = Calendar.getInstance();
        Bundle bundle = new Bundle();
        bundle.putInt("day", c.get(Calendar.DAY_OF_MONTH));
        bundle.putInt("month", c.get(Calendar.MONTH));
        bundle.putInt("year", c.get(Calendar.YEAR));
        fragment.setArguments(bundle);

        android.support.v4.app.FragmentManager fm = getOwner().getSupportFragmentManager();
        fragment.show(fm, "datePicker");

    }

    /**
     * With show false it creates the non-cancelable loading dialog. With true it shows the
     * existing dialog, unless it is already showing or the owner is finishing.
     */
    private void initSpinnerDialog(boolean show) {
        if (!show) {
            dialog = new CustomLoadingDialog(getOwner());
            dialog.setCancelable(false);
        } else {
            if (!dialog.isShowing())
                if (!getOwner().isFinishing())
                    dialog.show();
        }
    }

    /**
     * Dialog with a number picker over the gender labels. OK writes the chosen label into
     * genderText and stores its index.
     */
    public void showGenderPicker(final TextView genderText) {
        LayoutInflater factory = LayoutInflater.from(getOwner());
        final View dialog_layout = factory.inflate(R.layout.dialog_picker_quantity, null);
        final NumberPicker np = (NumberPicker) dialog_layout.findViewById(R.id.npSpinnerDialog);

        android.app.AlertDialog.Builder db = new android.app.AlertDialog.Builder(mContext);
        final android.app.AlertDialog dialog = db.setView(dialog_layout)
                .setTitle(getString(R.string.lbl_choose_amount))
                .setPositiveButton(getResources().getString(R.string.btn_ok).toUpperCase(), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // getValue is the selected index from 0 to length minus one, so it indexes
                        // the displayed labels directly and is stored for the next opening.
                        genderText.setText(String.valueOf(np.getDisplayedValues()[np.getValue()]));
                        genderPosition = np.getValue();
                        mTextInputFamilyGender.setError(null);
                        dialog.dismiss();
                    }
                }).setNegativeButton(getResources().getString(R.string.btn_cancel).toUpperCase(), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                    }
                }).create();

        // The buttons only exist once the dialog is shown, so they are styled in the show
        // listener: both get colour PR_01, bold text and size 16.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface arg0) {
                dialog.getButton(android.app.AlertDialog.BUTTON_NEGATIVE).setTextColor(ContextCompat.getColor(mContext, R.color.PR_01));
                dialog.getButton(android.app.AlertDialog.BUTTON_NEGATIVE).setTypeface(null, Typeface.BOLD);
                dialog.getButton(android.app.AlertDialog.BUTTON_NEGATIVE).setTextSize(16);

                dialog.getButton(android.app.AlertDialog.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(mContext, R.color.PR_01));
                dialog.getButton(android.app.AlertDialog.BUTTON_POSITIVE).setTypeface(null, Typeface.BOLD);
                dialog.getButton(android.app.AlertDialog.BUTTON_POSITIVE).setTextSize(16);

            }
        });
        dialog.show();

        // Range and labels are set after show(). Max is length minus one so each index maps to one
        // label; two labels give 0 to 1.
        String[] genderArray = getResources().getStringArray(R.array.arr_childGender);

        np.setMaxValue(genderArray.length - 1);
        np.setMinValue(0);
        np.setDisplayedValues(genderArray);

        // Restores the earlier choice; on the first opening the picker keeps its default value.
        if (genderPosition != -1) {
            np.setValue(genderPosition);
        }

        // Wrapping lets scrolling past the last label return to the first.
        np.setWrapSelectorWheel(true);
    }
}
