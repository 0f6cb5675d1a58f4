/*
 * Shows a sign-in overlay with a login tab and a two-step register tab, plus a two-panel password
 * reset that replaces the login form. Login and registration each write the credentials and
 * customer id into the static PersonM.UserM, give them to JWTGenerator, send analytics events, and
 * then close the activity through continueToApp, which sets result code 2. After login, the
 * backend basket is fetched and compared with the locally stored cart. When local items exist,
 * syncLocalBasketItems sends them through PersonM.UserM.shoppingListAddProducts, and its
 * notifyLogin callback closes the overlay. Keyboard hiding, focus clearing and the background fade
 * are shared by all of these paths.
 */
package com.seldevel.android.windelbar;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.Spannable;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.util.Patterns;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.CallbackManager;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.seldevel.android.R;
import com.seldevel.android.helpers.AlertHelper;
import com.seldevel.android.helpers.AnimHelper;
import com.seldevel.android.helpers.CustomLoadingDialog;
import com.seldevel.android.helpers.DYEvents;
import com.seldevel.android.helpers.JWTGenerator;
import com.seldevel.android.helpers.KeyboardHelper;
import com.seldevel.android.helpers.LoginNotifyInterface;
import com.seldevel.android.helpers.SharedPreferenceCart;
import com.seldevel.android.helpers.SharedPreferencesHelper;
import com.seldevel.android.models.AuthenticationRespDto;
import com.seldevel.android.models.CartItemM;
import com.seldevel.android.models.GenericListDto;
import com.seldevel.android.models.PersonM;
import com.seldevel.android.models.ProductM;
import com.seldevel.android.models.ReserveReqDto;
import com.seldevel.android.ws_api.wsApi;

import java.text.BreakIterator;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

/**
 * Implements LoginNotifyInterface so the cart upload started in syncLocalBasketItems can call
 * notifyLogin, which closes this screen. The touch and focus listener methods track the last
 * focused input for fragHide.
 */
public class Activity_LoginRegisterOverlay extends Activity implements View.OnTouchListener,View.OnFocusChangeListener,LoginNotifyInterface {

    private CallbackManager callbackManager;
    /**
     * Intent extra key read in initTabHost. A missing value or TAB_Login opens the login tab, and
     * TAB_Register opens the register tab. Any other value opens neither, so the layout's default
     * visibilities and the initial subtitles from initTabHost stay on screen.
     */
    public static final String EXTRA_TAB_SELECTED = "tab_selected";
    public static final String TAB_Login = "tab_login";
    public static final String TAB_Register = "tab_register";

    boolean isOnRegister2ndStep =false;

    private TextView mSecondTitle;
    private TextView mFirstTitle;
    Button mTabLogin,mTabRegister;
    LinearLayout mTabLoginSection,mTabRegisterSection,mPassResetStep1,mPassResetStep2,loginFbWrapper,registerFbWrapper;
    private LinearLayout mLoginLayout;
    View mWrapper;
    /**
     * Holds the view passed to onFocusChange, whether it gained or lost focus. It stays null until
     * that listener is attached through onTouch, and in that case fragHide hides the keyboard for
     * the whole activity instead.
     */
    View mLastInFocusEditText;

    EditText mPassResetMail,loginEmail,loginPassword;
    TextView registerEmail,registerPassword,registerRepeatPassword,registerFirstName,registerLastName,mBackToLoginText,mOpenPassReset,mTextLink;
    Button mLoginCommit,mRegisterContinue,mBackToLoginBtn;
    Button mRegisterCommit,mRequestNewPass;
    /**
     * Static image set from outside before this activity starts. getRefs shows it as the
     * full-screen background, fades it in on start and fades it out in onPause. If it is null, the
     * background view shows no image.
     */
    public static Bitmap fadeoutBackground;
    private ImageView loginRegisterClose,mFadeOut;
    private SharedPreferenceCart sharedPrefsCart;

    /**
     * Loading spinner, created once by initSpinnerDialog and reused on later login attempts. It is
     * separate from the per-call Dialog built in showInvalidCredentialsPopup.
     */
    private ProgressDialog dialog;
    /**
     * Reassigned before most events because getDefaultTracker takes the current login state and
     * customer id, so events sent after login carry the new id.
     */
    private Tracker mTracker;


    // On Create() ================================================================================
    // ============================================================================================
    // ============================================================================================
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set first, because getRefs and initTabHost look up their views with
        // findViewById.
        setContentView(R.layout.frag_register_and_login);//SET PARENT LAYOUT

        mTracker = App_Seldevel.Instance.getDefaultTracker(PersonM.UserM.isLoggedIn(),String.valueOf(PersonM.UserM.CustomerId));
        String campaignData = "https://play.google.com/store/apps/details?id=com.seldevel.android&referrer=utm_source%3Dgoogle%26utm_medium%3Dcpc%26utm_campaign%3Dnakiki%26anid%3Dadmob";

        // Sends one screen view carrying campaign parameters parsed from the fixed referrer string
        // above.
        mTracker.send(new HitBuilders.ScreenViewBuilder().setCampaignParamsFromUrl(campaignData).build());


        // The Facebook SDK is initialised here, before the register button can create an
        // AppEventsLogger.
        FacebookSdk.sdkInitialize(this);

        // Order matters: getRefs assigns mWrapper and the tab buttons, which initParentLayout and
        // initTabHost then use. The cart helper is created last because only network callbacks
        // read it.
        getRefs();
        initParentLayout();
        initTabHost();
        sharedPrefsCart = new SharedPreferenceCart();

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // The hasFocus flag is ignored, so a field that just lost focus is also stored.
        mLastInFocusEditText = v;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Attaches the focus listener only when an EditText is touched. Returning false lets the
        // touch go on to normal focus and cursor handling.
        if(v instanceof EditText){
            v.setOnFocusChangeListener(this);
        }
        return false;
    }

    // Fetch all references for views =============================================================
    void getRefs()
    {
        // Looks up every view and wires its click and text listeners. It also starts the entrance
        // animation, so it runs once, after setContentView.
        mWrapper=findViewById(R.id.registerAndLogin_wrapper);
        mTabLoginSection = (LinearLayout)findViewById(R.id.login_tab_login);
        mTabRegisterSection = (LinearLayout)findViewById(R.id.login_tab_register);
        mTabLogin = (Button)findViewById(R.id.loginAndRegister_tabLogin);
        mTabRegister = (Button)findViewById(R.id.loginAndRegister_tabRegister);

        loginEmail = (EditText)findViewById(R.id.login_email);
        loginPassword = (EditText)findViewById(R.id.login_password);
        mLoginCommit = (Button)findViewById(R.id.auth_loginCommit);

        // The button works whatever background loginWatcher has given it. h_login_continue only
        // checks that both fields are non-empty.
        mLoginCommit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mTracker = App_Seldevel.Instance.getDefaultTracker(PersonM.UserM.isLoggedIn(),String.valueOf(PersonM.UserM.CustomerId));
                mTracker.send(new HitBuilders.EventBuilder().setCategory("Login Screen").setAction("login").setLabel("login button click").build());
                h_login_continue();
            }
        });

        // One watcher serves both fields, so an edit in either field re-checks email and password
        // together.
        loginEmail.addTextChangedListener(loginWatcher);
        loginPassword.addTextChangedListener(loginWatcher);


        registerEmail = (TextView) findViewById(R.id.register_email);
        mRegisterContinue = (Button)findViewById(R.id.auth_registerContinue);
        mRegisterContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the extra text view before the email check, so it stays hidden even when
                // validation fails.
                mTextLink.setVisibility(View.GONE);
                h_register_continue();
            }
        });

        registerPassword = (TextView) findViewById(R.id.register_password);
        registerRepeatPassword = (TextView) findViewById(R.id.register_passwordConfirm);
        mRegisterCommit = (Button)findViewById(R.id.auth_registerCommit);
        mRegisterCommit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mTracker = App_Seldevel.Instance.getDefaultTracker(PersonM.UserM.isLoggedIn(),String.valueOf(PersonM.UserM.CustomerId));
                mTracker.send(new HitBuilders.EventBuilder().setCategory("Login Screen").setAction("Register").setLabel("Register now button click").build());
                // The Facebook completion event is logged on every click, before h_register_commit
                // checks the passwords.
                AppEventsLogger logger = AppEventsLogger.newLogger(getApplicationContext());
                logger.logEvent("fb_mobile_complete_registration");
                Log.e("Complete", "fb_mobile_complete_registration");
                h_register_commit();

            }
        });
        loginRegisterClose = (ImageView)findViewById(R.id.loginRegister_close);
        // Close shares the reset listener below, where its case calls fragHide.
        loginRegisterClose.setOnClickListener(onClickListener);

        mLoginLayout = (LinearLayout)findViewById(R.id.login_step_1);
        mTextLink = (TextView) findViewById(R.id.textAdded);

        mPassResetStep1 = (LinearLayout)findViewById(R.id.auth_passResetStep1);
        mPassResetStep2 = (LinearLayout)findViewById(R.id.auth_passResetStep2);
        mPassResetMail = (EditText)findViewById(R.id.auth_passResetEmail);
        mRequestNewPass =(Button)findViewById(R.id.auth_resetPassBtn);
        mBackToLoginText = (TextView)findViewById(R.id.auth_backToLoginText);
        mBackToLoginBtn = (Button)findViewById(R.id.auth_backToLoginBtn);
        mOpenPassReset = (TextView)findViewById(R.id.auth_openPassReset);


        //LISTENERS
        mOpenPassReset.setOnClickListener(onClickListener);
        mBackToLoginText.setOnClickListener(onClickListener);
        mRequestNewPass.setOnClickListener(onClickListener);
        // The reset email field has no case in that listener's switch, so clicking it falls to the
        // default branch and does nothing.
        mPassResetMail.setOnClickListener(onClickListener);
        mBackToLoginBtn.setOnClickListener(onClickListener);


        mFadeOut = (ImageView)findViewById(R.id.ivFullFadeout);
        mFadeOut.setImageBitmap(fadeoutBackground);
        // The background fades in over 300 ms.
        AnimHelper.fadeIn(mFadeOut,300);


        // The panel's slide-up starts 200 ms later, while the background fade is still running.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                AnimHelper.appearSlideUp(mWrapper,Activity_LoginRegisterOverlay.this);
            }
        }, 200);
    }


    // Fetch all references for Tab layout ========================================================
    void initTabHost() {
        mFirstTitle = (TextView)findViewById(R.id.loginRegister_firstSubtitle);
        mSecondTitle = (TextView)findViewById(R.id.loginRegister_secondSubtitle);
        // These subtitles are replaced at the end of this method by clickedLogin or
        // clickedRegister. They stay only when the tab extra has an unknown value.
        mFirstTitle.setText(R.string.lbl_login_first_subtitle);
        mSecondTitle.setText(R.string.lbl_register_second_subtitle);


        mTabLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mTracker = App_Seldevel.Instance.getDefaultTracker(PersonM.UserM.isLoggedIn(),String.valueOf(PersonM.UserM.CustomerId));
                mTracker.send(new HitBuilders.EventBuilder().setCategory("Login Screen").setAction("Bottom tab").setLabel("Log-in").build());
                clickedLogin();
            }
        });
        mTabRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mTracker = App_Seldevel.Instance.getDefaultTracker(PersonM.UserM.isLoggedIn(),String.valueOf(PersonM.UserM.CustomerId));
                mTracker.send(new HitBuilders.EventBuilder().setCategory("Login Screen").setAction("Bottom tab").setLabel("Register").build());
                clickedRegister();

            }
        });




        final String tab = getIntent().getStringExtra(EXTRA_TAB_SELECTED);

        // Null falls into the login branch through the short-circuit, so equals is never called on
        // null.
        if (tab == null || tab.equals(TAB_Login)) {
            clickedLogin();

        } else {
            if (tab.equals(TAB_Register)) {
                clickedRegister();

            }
        }
    }



    private void init(TextView definitionView)
    {
        final String definition = definitionView.getText().toString().trim();
        definitionView.setMovementMethod(LinkMovementMethod.getInstance());
        definitionView.setTextColor(getResources().getColor(R.color.black_ligth));
        definitionView.setText(definition, TextView.BufferType.SPANNABLE);
        Spannable spans = (Spannable) definitionView.getText();
        BreakIterator iterator = BreakIterator.getWordInstance(Locale.US);
        iterator.setText(definition);
        int start = iterator.first();
        for (int end = iterator.next(); end != BreakIterator.DONE; start = end, end = iterator.next())
        {
            String possibleWord = definition.substring(start, end);
            if (Character.isLetterOrDigit(possibleWord.charAt(0)))
            {
                ClickableSpan clickSpan = getClickableSpan(possibleWord);
                spans.setSpan(clickSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                //Here i am adding custom color to the text using ForegroundColorSpan
                spans.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.black_ligth)), 0, definitionView.length(), 0);
                spans.setSpan(new UnderlineSpan(), 46, 50, 0);
                spans.setSpan(new UnderlineSpan(), 55, 80, 0);
            }
        }
    }

    private ClickableSpan getClickableSpan(final String word)
    {
        return new ClickableSpan()
        {
            final String mWord;
            {
                mWord = word;
            }

            @Override
            public void onClick(View widget)
            {
                if (mWord.equals("AGB")) {
                } else if (mWord.equals("Datenschutzbestimmungen")) {
                }
            }
            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
            }
        };
    }


    // Clicked events on page change ==============================================================
    void clickedLogin() {

        // Hides both reset panels and shows the login form, so switching tabs in the middle of a
        // reset returns to a plain login view.
        mTextLink.setVisibility(View.GONE);
        mPassResetStep2.setVisibility(View.GONE);
        mPassResetStep1.setVisibility(View.GONE);
        mLoginLayout.setVisibility(View.VISIBLE);

        mFirstTitle.setVisibility(View.VISIBLE);
        mSecondTitle.setVisibility(View.VISIBLE);

        mFirstTitle.setText(getResources().getString(R.string.lbl_login_first_subtitle));
        mSecondTitle.setText(getResources().getString(R.string.lbl_login_second_subtitle));

        mTabLogin.setTextColor(getResources().getColor(R.color.PR_01));
        mTabRegister.setTextColor(getResources().getColor(R.color.gray_dark));
        mTabLoginSection.setVisibility(View.VISIBLE);
        mTabRegisterSection.setVisibility(View.GONE);
        // Switching to login discards all three register inputs. Switching to register does not
        // clear the login fields.
        clearAllRegisterFields();
    }

    void clickedRegister() {

        mTextLink.setVisibility(View.GONE);

        mFirstTitle.setVisibility(View.VISIBLE);
        mSecondTitle.setVisibility(View.VISIBLE);

        // The step layouts are looked up on each call rather than cached. The method always
        // returns to step 1, and the typed register email is kept.
        LinearLayout register_step_1 = (LinearLayout)findViewById(R.id.register_step_1);
        register_step_1.setVisibility(View.VISIBLE);

        LinearLayout register_step_2 = (LinearLayout)findViewById(R.id.register_step_2);
        register_step_2.setVisibility(View.GONE);

        mFirstTitle.setText(getResources().getString(R.string.lbl_signup_top_header_1));
        mSecondTitle.setText(getResources().getString(R.string.lbl_signup_bottom_header_1));
        mTabRegister.setTextColor(getResources().getColor(R.color.PR_01));
        mTabLogin.setTextColor(getResources().getColor(R.color.gray_dark));
        mTabLoginSection.setVisibility(View.GONE);
        mTabRegisterSection.setVisibility(View.VISIBLE);
    }

    // reseting Registration fields ================== ==============================================
    void clearAllRegisterFields() {
        registerEmail.setText("");
        registerPassword.setText("");
        registerRepeatPassword.setText("");
    }

    /**
     * Keeps the email and clears only the passwords. The email-in-use dismissal uses this after
     * going back to step 1, so the address stays there to edit.
     */
    void clearCommitRegisterFields() {
        registerPassword.setText("");
        registerRepeatPassword.setText("");
    }

    // On Methods for client events ===============================================================
    public void h_register_commit() {
        // Checks in this order: the two passwords must match, then they must be at least 8
        // characters. For example, "abc" twice fails the second check with msg_req_password, while
        // "abc12345" against "abc12346" fails the first.
        if (!registerPassword.getText().toString().equals(registerRepeatPassword.getText().toString())) {
            showInvalidCredentialsPopup(this, getString(R.string.msg_match_password),false);
        } else if (!passwordIsValid(registerPassword.getText().toString())) {
            showInvalidCredentialsPopup(this, getString(R.string.msg_req_password),false);
        } else {

            JWTGenerator.clearToken();

            wsApi.Instance().Auth_Register(this,"", registerEmail.getText().toString(), registerPassword.getText().toString(),
                    new wsApi.iGeneric<AuthenticationRespDto>() {
                        @Override
                        public void onSuccess(AuthenticationRespDto resp) {
                            // A response that arrives but reports failure shows a toast. A
                            // transport failure shows the email-used popup instead, which sends
                            // the user back to step 1.
                            if (!resp.IsSuccessful) {
                                AlertHelper.buildToast(App_Seldevel.Instance ,getResources().getString(R.string.err_register_invalid),"short");
                            } else {
                                PersonM.UserM.AuthEmail = registerEmail.getText().toString();
                                PersonM.UserM.AuthPass = registerPassword.getText().toString();
                                PersonM.UserM.login(false);
                                // CustomerId must be set before checkForFirstTimeLogin, because
                                // that method uses it as the preference key.
                                PersonM.UserM.CustomerId = resp.CustomerId;

                                // This also calls syncLocalBasketItems. If local items exist, its
                                // notifyLogin callback may close the activity before or after the
                                // 1000 ms delayed continueToApp below.
                                checkForFirstTimeLogin();

                                JSONObject registerEvent = DYEvents.registerEvent(PersonM.UserM.AuthEmail);
                                // The signup event carries the email that was just stored in
                                // PersonM.UserM.
                                MainActivity.getWeldeVexInstance().trackEvent("signup",registerEvent);

                                SharedPreferencesHelper.saveUserCustomerId(String.valueOf(PersonM.UserM.CustomerId));

                                mTracker = App_Seldevel.Instance.getDefaultTracker(PersonM.UserM.isLoggedIn(),String.valueOf(PersonM.UserM.CustomerId));
                                mTracker.send(new HitBuilders.EventBuilder().setCategory("Login Screen").setAction("Register completed - form").setLabel(""+PersonM.UserM.CustomerId).build());

                                Handler handler = new Handler();
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        continueToApp();
                                    } }, 1000);

                                JWTGenerator.clearToken();
                                // Gives the new credentials to JWTGenerator right away. The
                                // activity closes only later, through the delayed call above.
                                JWTGenerator.setLoginCredentials(PersonM.UserM.AuthEmail,PersonM.UserM.AuthPass);
                                JWTGenerator.getUserJWTToken();
                            }
                        }
                        @Override
                        public void onFailure() {
                            showInvalidCredentialsPopup(Activity_LoginRegisterOverlay.this, getString(R.string.err_email_used),false);
                        }
                    });
        }
    }
    public void h_register_continue() {

        // On a valid email, the flag is set, step 1 is swapped for step 2 and both headers change.
        // An invalid email leaves step 1 showing under the popup.
        if (!isValidEmail(registerEmail.getText().toString())) {
            showInvalidCredentialsPopup(this, getString(R.string.msg_invalid_email),false);
        } else {
            isOnRegister2ndStep = true;
            LinearLayout register_step_1 = (LinearLayout)findViewById(R.id.register_step_1);
            register_step_1.setVisibility(View.GONE);

            LinearLayout register_step_2 = (LinearLayout)findViewById(R.id.register_step_2);
            register_step_2.setVisibility(View.VISIBLE);

            mFirstTitle.setText(getResources().getString(R.string.lbl_signup_top_header_2));
            mSecondTitle.setText(getResources().getString(R.string.lbl_signup_bottom_header_2));

        }
    }

    // Activates the login button once a valid email and password are entered =====================
    private TextWatcher loginWatcher = new TextWatcher() {
        public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
        public void onTextChanged(CharSequence s, int start, int before, int count) { }
        public void afterTextChanged(Editable s)
        {

            if (!TextUtils.isEmpty(loginEmail.getText().toString()) && isValidEmail(loginEmail.getText().toString())
                    && !TextUtils.isEmpty(loginPassword.getText().toString()) && loginPassword.getText().toString().length()>=8)
            {
                mLoginCommit.setBackground(ContextCompat.getDrawable(Activity_LoginRegisterOverlay.this, R.drawable.button_login));
            }else{
                mLoginCommit.setBackground(ContextCompat.getDrawable(Activity_LoginRegisterOverlay.this, R.drawable.button_login_notactive));

            }

        }
    };





    public void h_login_continue() {
        // If either field is empty, the method returns without any message.
        if (loginEmail.getText().toString().length() != 0 && loginPassword.getText().toString().length() != 0) {
            PersonM.UserM.AuthEmail = loginEmail.getText().toString();
            PersonM.UserM.AuthPass = loginPassword.getText().toString();
            loginPassword.clearFocus();
            JWTGenerator.clearToken();
            // Credentials go into PersonM.UserM and JWTGenerator before Auth_Login, which itself
            // receives only the callback.
            JWTGenerator.setLoginCredentials(PersonM.UserM.AuthEmail, PersonM.UserM.AuthPass);
            JWTGenerator.getUserJWTToken();
            // The spinner is shown before the request and dismissed first thing in both callbacks.
            initSpinnerDialog();
            wsApi.Instance().Auth_Login(new wsApi.iGeneric<AuthenticationRespDto>() {
                @Override
                public void onSuccess(AuthenticationRespDto resp) {
                    stopSpinnerDialog();
                    if (!resp.IsSuccessful) {
                        // On rejected credentials, focus and keyboard are cleared so the popup is
                        // not hidden behind the keyboard.
                        showInvalidCredentialsPopup(Activity_LoginRegisterOverlay.this, getString(R.string.msg_wrong_credentials),false);
                        loginPassword.clearFocus();
                        hideSoftKeyboard(Activity_LoginRegisterOverlay.this);
                    } else {

                        // The login flag and CustomerId are set before the tracker is fetched
                        // again, so the events below carry the new id.
                        PersonM.UserM.login(false);
                        PersonM.UserM.CustomerId = resp.CustomerId;

                        SharedPreferencesHelper.saveUserCustomerId(String.valueOf(PersonM.UserM.CustomerId));

                        mTracker = App_Seldevel.Instance.getDefaultTracker(PersonM.UserM.isLoggedIn(),String.valueOf(PersonM.UserM.CustomerId));


                        JSONObject loginEvent = DYEvents.loginEvent(PersonM.UserM.AuthEmail);
                        MainActivity.getWeldeVexInstance().trackEvent("login",loginEvent);

                        App_Seldevel.Instance.getDefaultTracker(PersonM.UserM.isLoggedIn(),String.valueOf(PersonM.UserM.CustomerId)).send(new HitBuilders.ScreenViewBuilder().build());
                        mTracker.send(new HitBuilders.EventBuilder().setCategory("Login Screen").setAction("login").setLabel("Standard - completed").build());
                        loginPassword.clearFocus();
                        hideSoftKeyboard(Activity_LoginRegisterOverlay.this);

                        // The basket is requested with PersonM.UserM.Id, not CustomerId. If the
                        // request fails, only a toast is shown and the overlay stays open.
                        wsApi.Instance().Basket_Get(PersonM.UserM.Id,new wsApi.iGeneric<GenericListDto<CartItemM>>() {
                            @Override
                            public void onSuccess(GenericListDto<CartItemM> resp) {
                                checkLocalBasketWithBackendBasket(resp);

                            }
                            @Override
                            public void onFailure() {
                                AlertHelper.buildToast(App_Seldevel.Instance,"Fail Retrieving basket!","short");
                            }
                        });

                    }
                }
                @Override
                public void onFailure() {
                    showInvalidCredentialsPopup(Activity_LoginRegisterOverlay.this, getString(R.string.msg_wrong_credentials),false);
                    stopSpinnerDialog();
                    loginPassword.clearFocus();
                    hideSoftKeyboard(Activity_LoginRegisterOverlay.this);
                }
            });
        }
    }


    /**
     * The only rule is a minimum length: "abcdefgh" (8 characters) passes and "abcdefg" (7) fails.
     */
    public boolean passwordIsValid(String pass) {
        if (pass.length() >= 8) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Null returns false. Otherwise the whole text must match Android's EMAIL_ADDRESS pattern.
     */
    public boolean isValidEmail(CharSequence target) {
        if (target == null) {
            return false;
        } else {
            return Patterns.EMAIL_ADDRESS.matcher(target).matches();
        }
    }

    /**
     * Builds a new untitled dialog with a transparent window on each call. mContext is used only
     * to load the icon, and isValid picks the checkmark icon over the failure icon.
     */
    public void showInvalidCredentialsPopup(final Context mContext, final String msg,boolean isValid) {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.material_alert);

        ImageView image = (ImageView) dialog.findViewById(R.id.alertImage);

        TextView message = (TextView) dialog.findViewById(R.id.noitemfindtext);

        message.setText(msg);

        if(isValid)
        {
            image.setImageDrawable(ContextCompat.getDrawable(mContext,R.drawable.checkmark_alert));
        }else
        {
            image.setImageDrawable(ContextCompat.getDrawable(mContext,R.drawable.failedmark));
        }

        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // The email-in-use case is recognised by comparing message text. Both sides read
                // the same string resource, so they stay in step if the text changes. That case
                // returns to register step 1 and clears the passwords.
                if (msg.equals(getResources().getString(R.string.err_email_used))) {
                    clickedRegister();
                    clearCommitRegisterFields();
                }
                clearAllFieldsFocus();
                hideSoftKeyboard();
            }
        });
        // The dialog is not shown once the activity is finishing, for example after continueToApp
        // has already run.
        if (!dialog.isShowing()  && !isFinishing())
            dialog.show();
    }








    // go to the app after login or error login
    void continueToApp()
    {

        // The result is set first, because fragHide ends the activity and a later result is lost.
        Intent intent = new Intent();
        setResult(2 , intent);
        // fragHide hides the keyboard, clears focus and calls finish. The finish call that follows
        // repeats that on the same activity.
        fragHide();
        finish();
    }


    public void initHistoryActionsForAppStart() {

        // The register inputs are cleared before the saved preference flags are checked.
        clearAllRegisterFields();
        // IF APP AFTER OPEN THE LAST CASE WAS THE FIRST STEP
        if(
                (!SharedPreferencesHelper.userWasRecently()) &&
                        (!SharedPreferencesHelper.userHasSkippedToDeal()) &&
                        (SharedPreferencesHelper.userWasLoggedIn()) &&
                        (!SharedPreferencesHelper.userHasLoggedOut()) )
        {


            //Logged in Actions
            SharedPreferencesHelper.UserCredentialsM creds = SharedPreferencesHelper.userGetCredentials();
            // Both branches below do the same thing and differ only in userHasLoggedOut. Together
            // they prefill the email whenever the user was logged in and neither the recently flag
            // nor the skipped flag is set.
            loginEmail.setText(creds.email);

            // requestFocus returns true only when focus was taken, and only then is the keyboard
            // set to show.
            if( loginPassword.requestFocus()){
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
            }



        } // IF LOGOUT previusly, fill the email
        else if(
                (!SharedPreferencesHelper.userWasRecently()) &&
                        (!SharedPreferencesHelper.userHasSkippedToDeal()) &&
                        (SharedPreferencesHelper.userWasLoggedIn()) &&
                        (SharedPreferencesHelper.userHasLoggedOut()) )
        {

            SharedPreferencesHelper.UserCredentialsM creds = SharedPreferencesHelper.userGetCredentials();


            loginEmail.setText(creds.email);
            if( loginPassword.requestFocus()){
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
            }

        }

    }




    public void initHistoryActions() {

        // The first four branches cover every state where the user was never logged in and has not
        // logged out. Each of them opens the register tab, whatever the recently and skipped flags
        // are.
        clearAllRegisterFields();

        // IF APP AFTER OPEN THE LAST CASE WAS THE FIRST STEP
        if((!SharedPreferencesHelper.userWasRecently()) &&
                (!SharedPreferencesHelper.userHasSkippedToDeal()) &&
                (!SharedPreferencesHelper.userWasLoggedIn()) &&
                (!SharedPreferencesHelper.userHasLoggedOut()) )
        {
            clickedRegister();


        } // IF APP AFTER OPEN THE LAST CASE WAS A RECENTLY WATCHED DEAL
        else if((SharedPreferencesHelper.userWasRecently()) &&
                (!SharedPreferencesHelper.userHasSkippedToDeal()) &&
                (!SharedPreferencesHelper.userWasLoggedIn()) &&
                (!SharedPreferencesHelper.userHasLoggedOut()) )
        {

            clickedRegister();


        } // IF  SKIPPED A FUNNEL ACTION
        else if((!SharedPreferencesHelper.userWasRecently()) &&
                (SharedPreferencesHelper.userHasSkippedToDeal()) &&
                (!SharedPreferencesHelper.userWasLoggedIn()) &&
                (!SharedPreferencesHelper.userHasLoggedOut()) )
        {

            clickedRegister();
        }  // IF  SKIPPED A FUNNEL ACTION AFTER A WATCHED DEAL
        else if((SharedPreferencesHelper.userWasRecently()) &&
                (SharedPreferencesHelper.userHasSkippedToDeal()) &&
                (!SharedPreferencesHelper.userWasLoggedIn()) &&
                (!SharedPreferencesHelper.userHasLoggedOut()) )
        {

            clickedRegister();

        }
        else if(
                ((SharedPreferencesHelper.userWasRecently())  ||
                        (SharedPreferencesHelper.userHasSkippedToDeal())  ||
                        (!SharedPreferencesHelper.userWasLoggedIn())  ||
                        (SharedPreferencesHelper.userHasLoggedOut()) )
                        &&
                        ((!SharedPreferencesHelper.userWasRecently())  ||
                                (SharedPreferencesHelper.userHasSkippedToDeal())  ||
                                (!SharedPreferencesHelper.userWasLoggedIn())  ||
                                (SharedPreferencesHelper.userHasLoggedOut()) )

                )

        {
            // IF THE USER WAS LOGGED IN AND HAS LOGGED OUT, fill the email
            if(
                    (!SharedPreferencesHelper.userWasRecently()) &&
                            (!SharedPreferencesHelper.userHasSkippedToDeal()) &&
                            (SharedPreferencesHelper.userWasLoggedIn()) &&
                            (SharedPreferencesHelper.userHasLoggedOut()) )
            {


                // Prefills the saved email and moves focus to the password, with the keyboard
                // forced visible.
                SharedPreferencesHelper.UserCredentialsM creds = SharedPreferencesHelper.userGetCredentials();
                loginEmail.setText(creds.email);

                if( loginPassword.requestFocus()){
                    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                }



            } // SAME AFTER A RECENTLY WATCHED DEAL
            else if(

                    (SharedPreferencesHelper.userWasRecently()) &&
                            (!SharedPreferencesHelper.userHasSkippedToDeal()) &&
                            (SharedPreferencesHelper.userWasLoggedIn()) &&
                            (SharedPreferencesHelper.userHasLoggedOut())



                    )
            {


                SharedPreferencesHelper.UserCredentialsM creds = SharedPreferencesHelper.userGetCredentials();
                loginEmail.setText(creds.email);

                if( loginPassword.requestFocus()){
                    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                }

            }
        }

    }





    void initParentLayout() {
        // Starts the recursive touch wiring at the root wrapper. Only views that exist at this
        // point get the listener.
        setupUI(mWrapper);
    }

    // ON pause ===================================================================================
    @Override
    protected void onPause() {
        super.onPause();
        // This runs on every pause, not only when closing, so the background fades out and the
        // exit transition is set each time.
        AnimHelper.fadeOut(mFadeOut,300);
        overridePendingTransition(R.anim.slide_up_login, R.anim.slide_down_login);

    }


    public void fragHide() {
        // Hides the keyboard from the last recorded field when there is one, otherwise for the
        // whole activity. It then clears focus and finishes.
        if (mLastInFocusEditText != null) {
            KeyboardHelper.hideKeyboardFrom(this, mLastInFocusEditText);
        } else {
            KeyboardHelper.hideKeyboard(this);
        }
        clearAllFieldsFocus();
        finish();
    }

    // Clears the focus of all input fields
    void clearAllFieldsFocus()
    {
        loginEmail.clearFocus();
        loginPassword.clearFocus();
        registerEmail.clearFocus();
        registerPassword.clearFocus();
        registerRepeatPassword.clearFocus();
        mPassResetMail.clearFocus();
    }


    // Clicking other views hides the keyboard ====================================================
    public void setupUI(View view) {
        // Every non-EditText in the tree gets a touch listener that hides the keyboard and returns
        // false, so buttons still receive their clicks. The listener replaces any touch listener
        // already set on those views.
        if (!(view instanceof EditText)) {
            view.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    hideSoftKeyboard(Activity_LoginRegisterOverlay.this);
                    return false;
                }
            });
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View innerView = ((ViewGroup) view).getChildAt(i);
                setupUI(innerView);
            }
        }
    }

    public static void hideSoftKeyboard(Activity activity) {

        // Does nothing when no view has focus, because the window token is taken from the focused
        // view.
        if ((activity == null) || (activity.getCurrentFocus() == null)) {
            return;
        } else {

            InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(
                    Activity.INPUT_METHOD_SERVICE);

            // HIDE_NOT_ALWAYS leaves open a keyboard that was shown with a forced request.
            inputMethodManager.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }


    // PASS RESET CLICK LISTENERS =====================================================================
    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Switches on the clicked view's id, so the login/reset panels and the close button
            // share one listener.
            switch (v.getId()) {
                case R.id.auth_openPassReset:
                    mFirstTitle.setVisibility(View.GONE);
                    mSecondTitle.setVisibility(View.GONE);
                    mPassResetStep1.setVisibility(View.VISIBLE);
                    mLoginLayout.setVisibility(View.GONE);

                    mTracker = App_Seldevel.Instance.getDefaultTracker(PersonM.UserM.isLoggedIn(),String.valueOf(PersonM.UserM.CustomerId));
                    mTracker.send(new HitBuilders.EventBuilder().setCategory("Login Screen").setAction("Forgot Password").setLabel("Forgot Password on a login screen click").build());

                    break;
                case R.id.auth_backToLoginText:
                    mPassResetStep1.setVisibility(View.GONE);
                    mLoginLayout.setVisibility(View.VISIBLE);
                    mFirstTitle.setVisibility(View.VISIBLE);
                    mSecondTitle.setVisibility(View.VISIBLE);
                    break;
                case R.id.auth_resetPassBtn:
                    // Sends the typed reset email as entered. Step 2 appears only on success, and
                    // failure shows msg_wrong_mail with step 1 still visible.
                    wsApi.Instance().Auth_PassReset(mPassResetMail.getText().toString(), new wsApi.iCallbacks() {
                        @Override
                        public void onSuccess() {
                            mFirstTitle.setVisibility(View.GONE);
                            mSecondTitle.setVisibility(View.GONE);
                            mPassResetStep1.setVisibility(View.GONE);
                            mPassResetStep2.setVisibility(View.VISIBLE);
                        }
                        @Override
                        public void onFailure() {
                            showInvalidCredentialsPopup(Activity_LoginRegisterOverlay.this, getString(R.string.msg_wrong_mail),false);
                        }
                    });
                    break;
                case R.id.auth_backToLoginBtn:
                    mPassResetStep2.setVisibility(View.GONE);
                    mLoginLayout.setVisibility(View.VISIBLE);
                    mFirstTitle.setVisibility(View.VISIBLE);
                    mSecondTitle.setVisibility(View.VISIBLE);
                    break;
                case R.id.loginRegister_close:
                    // After closing, control falls into the default case, which does nothing more.
                    fragHide();
                default:
                    break;
            }
        }
    };



    protected void hideSoftKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
        // Uses the decor view's token, so this variant works even when no view has focus.
        if (imm.isActive()) {

            imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }




    private void stopSpinnerDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    private void initSpinnerDialog() {
        // Created on first use and not cancelable, so the spinner stays until a login callback
        // dismisses it.
        if (dialog == null) {
            dialog = new CustomLoadingDialog(this);
            dialog.setCancelable(false);
        }

        if (!dialog.isShowing()  && !isFinishing()) {
            dialog.show();
        }

    }

    private void checkLocalBasketWithBackendBasket(GenericListDto<CartItemM> resp)
    {           //check if shared preference is empty if empty use the backend basket
        // If the local cart has items, they are appended to the backend list and uploaded.
        // notifyLogin then closes the overlay. Otherwise the server list replaces the user's list
        // and the overlay closes at once.
        if(sharedPrefsCart.getCartItems(this) != null && sharedPrefsCart.getCartItems(this).size()>0) {

            resp.Items.addAll(sharedPrefsCart.getCartItems(this));
            syncLocalBasketItems();
        }else{
            PersonM.UserM.shoppingListSyncFromServer(resp.Items);
            continueToApp();
        }
    }

    public boolean checkForFirstTimeLogin(){
        // Starts the local cart upload before the first-login flag is checked.
        syncLocalBasketItems();
        boolean isFirstTime = false;
        SharedPreferences mPrefs = getSharedPreferences("firstLogin", Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = mPrefs.edit();
        // The flag is stored in the "firstLogin" preferences under the customer id as a string.
        // For example, id 42 on its first pass finds no "42" key, stores true and returns true.
        // Any later call with 42 returns false.
        if (mPrefs.getBoolean(String.valueOf(PersonM.UserM.CustomerId), false)) {
            App_Seldevel.isFirstTimeLogIn = false;
        }else{
            editor.putBoolean(String.valueOf(PersonM.UserM.CustomerId), true);
            editor.apply();
            App_Seldevel.isFirstTimeLogIn = true;
            isFirstTime = true;

        }
        return isFirstTime;
    }

    public void syncLocalBasketItems(){


        int itemsToAdd = 0;

        try {
            // A failure reading the local cart, such as a null list, leaves the count at 0, so
            // nothing is scheduled.
            itemsToAdd = sharedPrefsCart.getCartItems(this).size();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if(itemsToAdd > 0)
        {
            Handler handler = new Handler();
            // The work runs after 1 ms on the handler of the calling thread, which is the UI
            // thread in every call site shown here.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {

                    try {
                        final List<ReserveReqDto> mItemsAddToCart = new ArrayList<>();
                        for (int i = 0; i < sharedPrefsCart.getCartItems(Activity_LoginRegisterOverlay.this).size(); i++) {
                            ProductM currentProductMeineListe = sharedPrefsCart.getCartItems(Activity_LoginRegisterOverlay.this).get(i).getProduct();

                            final ReserveReqDto mReserveReqDto = new ReserveReqDto();
                            mReserveReqDto.productId = sharedPrefsCart.getCartItems(Activity_LoginRegisterOverlay.this).get(i).Size.ProductId;
                            mReserveReqDto.groupEan = currentProductMeineListe.GroupEan;
                            // The amount is sent as text with ".0" appended, so an Amount of 3
                            // becomes "3.0". sum is false for every item.
                            mReserveReqDto.amount = sharedPrefsCart.getCartItems(Activity_LoginRegisterOverlay.this).get(i).Amount + ".0";
                            mReserveReqDto.sum = false;
                            mItemsAddToCart.add(mReserveReqDto);
                        }
                        LoginNotifyInterface notifyInterface = Activity_LoginRegisterOverlay.this;
                        // Passes this activity as the notify interface, so notifyLogin runs when
                        // the product add finishes.
                        PersonM.UserM.shoppingListAddProducts( Activity_LoginRegisterOverlay.this,mItemsAddToCart, true,notifyInterface);

                    } catch (Exception e) {
                        e.toString();
                    }

                }
            }, 1);

        }
    }

    @Override
    public void notifyLogin() {
        // Called back once the cart upload completes. It sets result 2 and closes the overlay.
        continueToApp();
    }
}
