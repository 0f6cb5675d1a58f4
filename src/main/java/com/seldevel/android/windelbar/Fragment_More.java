/*
 * Builds the "More" menu screen and reacts to taps on its option rows. onCreateView inflates the
 * layout, binds the views, applies typefaces and the toolbar logo, then calls initUI, which styles
 * the rows from PersonM.UserM.isLoggedIn(). onResume calls initUI again, so the rows catch up with
 * a login or logout made elsewhere. onClick opens a sub-screen, shows a logout confirmation
 * dialog, or starts a login/register overlay activity over a blurred screenshot. A back press goes
 * to the home screen.
 */
package com.seldevel.android.windelbar;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.gms.analytics.HitBuilders;
import com.seldevel.android.CustomUI.OpenSansTextView;
import com.seldevel.android.R;
import com.seldevel.android.adapters.TypefaceUtils;
import com.seldevel.android.fragments.DefaultFragment;
import com.seldevel.android.helpers.AlertHelper;
import com.seldevel.android.helpers.BitmapHelper;
import com.seldevel.android.helpers.JWTGenerator;
import com.seldevel.android.models.PersonM;
import com.caldalin.webtrekksdk.Caldalin;

public class Fragment_More extends DefaultFragment {

    /**
     * The bound fields are package-private because Fragment_More_ViewBinding, in the same package,
     * assigns them directly.
     */
    @BindView(R.id.more_pageWrapper)
    View mPageWrapper;
    @BindView(R.id.more_blurWrapper)
    View mBlurWrapper;
    @BindView(R.id.more_blurLayer)
    ImageView mBlurLayer;
    @BindView(R.id.more_accountText)
    TextView mTextAccount;
    @BindView(R.id.more_serviceText)
    TextView mTextService;
    @BindView(R.id.more_textGeneralInfo)
    TextView mTextGeneralInfo;
    @BindView(R.id.more_logoutText)
    TextView mTextLogout;
    @BindView(R.id.more_imgAccount)
    ImageView mImgAccount;
    @BindView(R.id.more_imgService)
    ImageView mImgService;
    @BindView(R.id.more_imgMessages)
    ImageView mImgMessages;
    @BindView(R.id.more_arrowAccount)
    ImageView mArrowAccount;
    @BindView(R.id.more_arrowService)
    ImageView mArrowService;
    @BindView(R.id.more_arrowMessages)
    ImageView mArrowMessages;
    @BindView(R.id.more_imgLogout)
    ImageView mImgLogout;
    /**
     * Static, so it is shared by every instance; only initWebTrek assigns it.
     */
    static Caldalin caldalin;
    /**
     * These three toolbar views belong to the owner and are fetched from it in initUiRefs.
     */
    OpenSansTextView mHeader;
    ImageView mBackNavigation;
    ImageView logo;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment returns the view and the framework attaches
        // it.
        View v = inflater.inflate(R.layout.activity_more, container, false);

        // Binding must come before initUiRefs and initUI, because both dereference the bound
        // fields and would throw NullPointerException on unbound ones.
        ButterKnife.bind(this, v);

        initUiRefs();
        initUI();

        return v;
    }

    @Override
    public void onFragmentVisible() {
        // Shows the logo before the base class handles visibility, so the toolbar is set whenever
        // this screen comes to the front.
        getOwner().showToolbarLogo();
        super.onFragmentVisible();
    }

    @Override
    public void onResume() {
        super.onResume();
        // initUI is rerun here, so returning from the login overlay or the account screens shows
        // the current login state.
        App_Seldevel.hideKeyboard(getOwner());
        initUI();
    }

    @Override
    public boolean onBackPressed() {
        // Navigates home first, then passes on whatever the base class returns.
        getOwner().openHomeScreen();
        return super.onBackPressed();
    }


    void initUiRefs() {
        logo = getOwner().getLogo();
        mBackNavigation = getOwner().getmBackNavigation();
        mHeader = getOwner().getmHeader();
        getOwner().showToolbarLogo();

        mTextAccount.setTypeface(TypefaceUtils.semibold(getOwner()));
        mTextService.setTypeface(TypefaceUtils.semibold(getOwner()));
        mTextGeneralInfo.setTypeface(TypefaceUtils.semibold(getOwner()));
        mTextLogout.setTypeface(TypefaceUtils.semibold(getOwner()));
    }

    /**
     * Called from onCreateView and from every onResume. Each branch sets the same properties, so a
     * rerun fully replaces the previous state.
     */
    void initUI() {

        // The service row is styled as active whether or not the user is logged in.
        mTextService.setTextColor(ContextCompat.getColor(getOwner(), R.color.black33));
        mImgService.setAlpha(1f);

        if (PersonM.UserM.isLoggedIn()) {
            mTextLogout.setText(getString(R.string.lbl_logout));

            // Converts dp to pixels. With density 2.0, 32 dp gives 64 px and the logged-out 25 dp
            // gives 50 px; the int cast truncates fractions.
            float density = getResources().getDisplayMetrics().density;
            mImgAccount.getLayoutParams().height = (int) (32 * density);
            mImgAccount.getLayoutParams().width = (int) (32 * density);

            mImgAccount.setImageResource(R.drawable.mein_konto_misatra);
            // Full alpha with visible arrows marks the account and messages rows as usable. The
            // logged-out branch dims them to 0.4 and removes the arrows with GONE.
            mImgAccount.setAlpha(1f);
            mImgMessages.setAlpha(1f);
            mArrowAccount.setVisibility(View.VISIBLE);
            mArrowService.setVisibility(View.VISIBLE);
            mArrowMessages.setVisibility(View.VISIBLE);

            mImgLogout.setImageResource(R.drawable.logout);
            mTextAccount.setTextColor(ContextCompat.getColor(getOwner(), R.color.black33));

        } else {
            // When logged out, the logout row doubles as the login/register entry, and its click
            // opens the overlay below.
            mTextLogout.setText(getString(R.string.lbl_login_and_register));

            float density = getResources().getDisplayMetrics().density;
            mImgAccount.getLayoutParams().height = (int) (25 * density);
            mImgAccount.getLayoutParams().width = (int) (25 * density);

            mImgAccount.setImageResource(R.drawable.konto);
            mImgAccount.setAlpha(0.4f);
            mImgMessages.setAlpha(0.4f);
            mArrowAccount.setVisibility(View.GONE);
            mArrowService.setVisibility(View.GONE);
            mArrowMessages.setVisibility(View.GONE);
            mImgLogout.setImageResource(R.drawable.login);
            mTextAccount.setTextColor(ContextCompat.getColor(getOwner(), R.color.B_04));
        }
    }


    /**
     * The five option rows share this handler, and the switch on the view id picks the action. The
     * binding class wraps it in a debouncing listener.
     */
    @OnClick({R.id.more_optionAccount, R.id.more_optionService, R.id.more_optionGeneralInfo, R.id.more_optionMessages, R.id.more_optionLogout})
    public void onClick(View view) {
        switch (view.getId()) {

            // When logged out, a tap on the account row does nothing.
            case R.id.more_optionAccount:
                if (PersonM.UserM.isLoggedIn()) {
                    Fragment_MyAccount mAccFragment = new Fragment_MyAccount();
                    mAccFragment.setFragmentTag("Fragment_MyAccount");
                    getOwner().openPreviousScreenWithAnimation(mAccFragment, false, "");
                }
                break;

            case R.id.more_optionService: {
                Fragment_FAQService mFAQService = new Fragment_FAQService();
                mFAQService.setFragmentTag("Fragment_FAQService");
                getOwner().openPreviousScreenWithAnimation(mFAQService, false, "");
                break;
            }

            case R.id.more_optionGeneralInfo: {
                Fragment_GeneralInfoOptions mGeneralInfo = new Fragment_GeneralInfoOptions();
                mGeneralInfo.setFragmentTag("Fragment_GeneralInfoOptions");
                getOwner().openPreviousScreenWithAnimation(mGeneralInfo, false, "");
                break;
            }

            case R.id.more_optionMessages:
                if (!PersonM.UserM.isLoggedIn()) {
                }
                break;

            // The same row logs out a logged-in user after confirmation, or opens login/register
            // for a logged-out user.
            case R.id.more_optionLogout:
                if (PersonM.UserM.isLoggedIn()) {
                    // Inflated with a null parent because the dialog supplies its own container
                    // via setView.
                    View dialoglayout = getOwner().getLayoutInflater().inflate(R.layout.logout_popup, null);
                    AlertDialog.Builder alert = new AlertDialog.Builder(getOwner());

                    Button positiveBtn = (Button) dialoglayout.findViewById(R.id.bLogoutSignOut);
                    Button negativeBtn = (Button) dialoglayout.findViewById(R.id.bLogoutCancel);
                    // The layout's own buttons are hidden, and the dialog's positive and negative
                    // buttons are used instead.
                    positiveBtn.setVisibility(View.GONE);
                    negativeBtn.setVisibility(View.GONE);

                    alert.setView(dialoglayout)
                            .setPositiveButton(getResources().getString(R.string.lbl_logout_signout).toUpperCase(), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // The order matters: log out, reset the Facebook id, clear the
                                    // JWT token, then redraw with initUI so the rows switch to the
                                    // logged-out style before the dialog closes.
                                    PersonM.UserM.logout(getOwner());

                                    // TextUtils.isEmpty is true for null as well as empty, so the
                                    // id is only overwritten when it holds a value.
                                    if (!TextUtils.isEmpty(PersonM.UserM.FacebookId))
                                        PersonM.UserM.FacebookId = "";

                                    JWTGenerator.clearToken();
                                    initUI();
                                    // The tracker is requested with the login state and customer
                                    // id read after logout has run.
                                    App_Seldevel.Instance.getDefaultTracker(PersonM.UserM.isLoggedIn(), String.valueOf(PersonM.UserM.CustomerId)).send(new HitBuilders.EventBuilder()
                                            .setCategory("Behaviour")
                                            .setAction("logout")
                                            .setLabel("Sign Out")
                                            .build());

                                    dialog.dismiss();
                                }
                            })
                            .setNegativeButton(getResources().getString(R.string.btn_cancel).toUpperCase(), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    // Dismisses first, then sends a Behaviour/logout analytics
                                    // event.
                                    App_Seldevel.Instance.getDefaultTracker(PersonM.UserM.isLoggedIn(), String.valueOf(PersonM.UserM.CustomerId)).send(new HitBuilders.EventBuilder()
                                            .setCategory("Behaviour")
                                            .setAction("logout")
                                            .setLabel("Sign Out")
                                            .build());
                                }
                            });

                    AlertDialog dialog = alert.create();
                    // The buttons are customised on the created dialog before show().
                    AlertHelper.customiseDialogButton(dialog, getOwner(), true);
                    dialog.show();
                } else {
                    // Captures the whole decor view and blurs it. The blurred bitmap is passed
                    // through the static fadeoutBackground field, which must be set before
                    // startActivity so the overlay can find it.
                    Bitmap screenshot = BitmapHelper.takeScreenShot(getOwner().getWindow().getDecorView());
                    Bitmap blurred = BitmapHelper.blur(screenshot, getOwner());

                    Intent intent = new Intent(getOwner(), Activity_LoginRegisterOverlay.class);
                    // NO_ANIMATION together with overridePendingTransition(0, 0) suppresses the
                    // transition in both directions, so the overlay appears directly over the
                    // blurred copy.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    Activity_LoginRegisterOverlay.fadeoutBackground = blurred;
                    startActivity(intent);
                    getOwner().overridePendingTransition(0, 0);
                }
                break;
        }
    }

    /**
     * Static. Sets the shared Caldalin instance's page name, then sends a track call.
     */
    public static void initWebTrek() {
        // Stores the instance returned by getInstance in the static field shared by all instances.
        caldalin = Caldalin.getInstance();
        caldalin.setCustomPageName("app.konto");
        caldalin.track();
    }

}
