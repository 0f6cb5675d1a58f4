/*
 * Lets the user choose which backend base URL the app talks to, stores that choice in shared
 * preferences and then opens the splash screen. onCreate inflates the layout and calls
 * loadPageData. loadPageData fills the spinner and wires the button to h_serverPicked, so nothing
 * moves on until the button is pressed. initHistoryActions reads four stored flags through
 * SharedPreferencesHelper and picks the next screen, restoring a saved login when one exists.
 */
package com.seldevel.android.windelbar;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;

import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.analytics.HitBuilders;
import com.seldevel.android.R;
import com.seldevel.android.helpers.SharedPreferencesHelper;
import com.seldevel.android.models.AuthenticationRespDto;
import com.seldevel.android.models.PersonM;
import com.seldevel.android.ws_api.wsApi;

import java.util.ArrayList;
import java.util.List;

public class Activity_PickServer extends ActionBarActivity {

    /**
     * Holds this activity so the anonymous login callback in initHistoryActions can build Intents
     * with it, because inside that callback "this" refers to the callback object.
     */
    Activity mActivity;


    /**
     * Both views are assigned in loadPageData and h_serverPicked reads spinner, so loadPageData
     * has to run before the button can be pressed.
     */
    Spinner spinner;
    Button mSelected;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pick_server);

        mActivity = this;

        // Must follow setContentView, because loadPageData looks its views up with findViewById,
        // which finds nothing before the layout is set.
        loadPageData();
    }



    void loadPageData()   {

        spinner = (Spinner) findViewById(R.id.server_spinner);
        mSelected = (Button) findViewById(R.id.buttonSelected);

        // The spinner shows the entries in this order, and with no choice made it stays on
        // position 0. If the user presses the button straight away, the first URL is the one
        // saved. Each string is stored exactly as listed, trailing slash included.
        List<String> servers = new ArrayList<String>();
        servers.add("https://prelive.shop.example/appapi/");
        servers.add("https://www.shop.example/appapi/");
        servers.add("https://qa.shop.example/appapi/");
        servers.add("https://dev-yellow.shop.example/appapi/");
        servers.add("https://stage.shop.example/appapi/");

        // No setDropDownViewResource is called, so item_simple_list is used both for the closed
        // spinner and for the drop-down rows.
        ArrayAdapter<String> adp = new ArrayAdapter<String>(this, R.layout.item_simple_list, servers);
        spinner.setAdapter(adp);

        // The click is passed on with the tapped view; h_serverPicked is public and takes a View,
        // so it also fits the android:onClick layout convention.
        mSelected.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                h_serverPicked(v);
            }
        });

    }

    public void h_serverPicked(View view)   {

        // The list always holds five entries, so a selection exists, and toString gives back the
        // URL string as it was added.
        String pickedServer = spinner.getSelectedItem().toString();

        // Uses the application instance rather than this activity, with file "app_sharedPrefs" and
        // key "server_domain". Any code that reads the chosen server must use the same file and
        // key.
        SharedPreferences prefs = App_Seldevel.Instance.getSharedPreferences("app_sharedPrefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();

        editor.putString("server_domain", pickedServer);
        // commit writes synchronously before it returns, so the value is already stored when
        // SplashScreenActivity is started on the next lines.
        editor.commit();

        Intent loadingIntent = new Intent(this, SplashScreenActivity.class);
        // No flags are set and finish is not called, so this picker stays on the back stack under
        // the splash screen.
        startActivity(loadingIntent);

        // Reports the app activation to the Facebook SDK twice, through activateApp and as a named
        // event, after the splash screen has been started.
        AppEventsLogger.activateApp(this);
        AppEventsLogger logger = AppEventsLogger.newLogger(this);
        logger.logEvent("fb_mobile_activate_app");

        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
            }

        }, 500L);
    }

    /**
     * The branches are tested in order and the first match wins, each one reading the recently,
     * skipped-to-deal, logged-in and logged-out flags. For example, recently=true with the other
     * three false fails the first test and matches the second. A combination no branch covers,
     * such as skipped=true with loggedIn=true, starts nothing and leaves this activity open.
     */
    void initHistoryActions()
    {
        /////////////////////////////////////////////////
        //  Actions based on shared prefs history  //
        /////////////////////////////////////////////////

        if (!SharedPreferencesHelper.userWasRecently() && !SharedPreferencesHelper.userHasSkippedToDeal() && !SharedPreferencesHelper.userWasLoggedIn() && !SharedPreferencesHelper.userHasLoggedOut())
        {
            // Each routing branch does the same steps: send a Home screen view, start MainActivity
            // as the root of a fresh task, finish this activity and request a garbage collection.
            // getDefaultTracker runs twice here, and each call sets the customer dimensions and
            // uid and sends an event hit.
            Intent loadingIntent = new Intent(this, MainActivity.class);
            App_Seldevel.Instance.getDefaultTracker(PersonM.UserM.isLoggedIn(), String.valueOf(PersonM.UserM.CustomerId)).setScreenName("Home");
            App_Seldevel.Instance.getDefaultTracker(PersonM.UserM.isLoggedIn(), String.valueOf(PersonM.UserM.CustomerId)).send(new HitBuilders.ScreenViewBuilder().build());
            // NEW_TASK combined with CLEAR_TASK removes every activity already in the task before
            // MainActivity starts, so Back from MainActivity cannot return here. NO_ANIMATION
            // skips the transition.
            loadingIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivity(loadingIntent);
            finish();
            System.gc();
        }
        else if (SharedPreferencesHelper.userWasRecently() && !SharedPreferencesHelper.userHasSkippedToDeal() && !SharedPreferencesHelper.userWasLoggedIn() && !SharedPreferencesHelper.userHasLoggedOut())
        {
            Intent loadingIntent = new Intent(this, MainActivity.class);
            App_Seldevel.Instance.getDefaultTracker(PersonM.UserM.isLoggedIn(), String.valueOf(PersonM.UserM.CustomerId)).setScreenName("Home");
            App_Seldevel.Instance.getDefaultTracker(PersonM.UserM.isLoggedIn(), String.valueOf(PersonM.UserM.CustomerId)).send(new HitBuilders.ScreenViewBuilder().build());
            loadingIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivity(loadingIntent);
            finish();
            System.gc();
        }
        else if (!SharedPreferencesHelper.userWasRecently() && SharedPreferencesHelper.userHasSkippedToDeal() && !SharedPreferencesHelper.userWasLoggedIn() && !SharedPreferencesHelper.userHasLoggedOut())
        {
            Intent loadingIntent = new Intent(this, MainActivity.class);
            App_Seldevel.Instance.getDefaultTracker(PersonM.UserM.isLoggedIn(), String.valueOf(PersonM.UserM.CustomerId)).setScreenName("Home");
            App_Seldevel.Instance.getDefaultTracker(PersonM.UserM.isLoggedIn(), String.valueOf(PersonM.UserM.CustomerId)).send(new HitBuilders.ScreenViewBuilder().build());
            loadingIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivity(loadingIntent);
            finish();
            System.gc();
        }
        else if (SharedPreferencesHelper.userWasRecently() && SharedPreferencesHelper.userHasSkippedToDeal() && !SharedPreferencesHelper.userWasLoggedIn() && !SharedPreferencesHelper.userHasLoggedOut())
        {
            Intent loadingIntent = new Intent(this, MainActivity.class);
            App_Seldevel.Instance.getDefaultTracker(PersonM.UserM.isLoggedIn(), String.valueOf(PersonM.UserM.CustomerId)).setScreenName("Home");
            App_Seldevel.Instance.getDefaultTracker(PersonM.UserM.isLoggedIn(), String.valueOf(PersonM.UserM.CustomerId)).send(new HitBuilders.ScreenViewBuilder().build());
            loadingIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivity(loadingIntent);
            finish();
            System.gc();
        }

        // User was logged in and has not logged out: restore the session
        else if (!SharedPreferencesHelper.userHasSkippedToDeal() && SharedPreferencesHelper.userWasLoggedIn() && !SharedPreferencesHelper.userHasLoggedOut())
        {
            // userWasRecently is not tested in this branch, so both of its values reach it. The
            // stored credentials are copied into the shared PersonM.UserM state before either
            // login path runs.
            SharedPreferencesHelper.UserCredentialsM credentials = SharedPreferencesHelper.userGetCredentials();

            // User login data setup
            PersonM.UserM.AuthEmail = credentials.email;
            PersonM.UserM.AuthPass = credentials.password;

            // If facebook login
            if (credentials.usedFacebook)
            {
                // No login call is made on this path, so PersonM.UserM.CustomerId keeps whatever
                // value it already had when the tracker is called.
                Intent loadingIntent = new Intent(mActivity, Fragment_OutletSale.class);
                App_Seldevel.Instance.getDefaultTracker(PersonM.UserM.isLoggedIn(), String.valueOf(PersonM.UserM.CustomerId)).setScreenName("Home");
                App_Seldevel.Instance.getDefaultTracker(PersonM.UserM.isLoggedIn(), String.valueOf(PersonM.UserM.CustomerId)).send(new HitBuilders.ScreenViewBuilder().build());
                loadingIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivity(loadingIntent);
                finish();
                System.gc();
            }

            else
            {
                // Auth_Login reports back through the iGeneric callback, and both outcomes end on
                // MainActivity. The user reaches the main screen whether or not the stored
                // credentials are accepted.
                wsApi.Instance().Auth_Login(new wsApi.iGeneric<AuthenticationRespDto>() {
                    @Override
                    public void onSuccess(AuthenticationRespDto authenticationRespDto) {
                        // The login state and the new CustomerId are set before the tracker calls
                        // below, so the Home screen view carries this customer's id. The id is
                        // also saved through SharedPreferencesHelper, where getDefaultTracker
                        // looks when a caller passes an empty id.
                        PersonM.UserM.login(false);
                        PersonM.UserM.CustomerId = authenticationRespDto.CustomerId;
                        SharedPreferencesHelper.saveUserCustomerId(String.valueOf(PersonM.UserM.CustomerId));

                        Intent loadingIntent = new Intent(mActivity, MainActivity.class);
                        App_Seldevel.Instance.getDefaultTracker(PersonM.UserM.isLoggedIn(), String.valueOf(PersonM.UserM.CustomerId)).setScreenName("Home");
                        App_Seldevel.Instance.getDefaultTracker(PersonM.UserM.isLoggedIn(), String.valueOf(PersonM.UserM.CustomerId)).send(new HitBuilders.ScreenViewBuilder().build());
                        loadingIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION);
                        startActivity(loadingIntent);
                        finish();
                        System.gc();
                    }

                    @Override
                    public void onFailure() {

                        // On failure PersonM.UserM is not marked logged in, so the screen view
                        // goes out with the earlier login state and CustomerId.
                        Intent loadingIntent = new Intent(mActivity, MainActivity.class);
                        App_Seldevel.Instance.getDefaultTracker(PersonM.UserM.isLoggedIn(), String.valueOf(PersonM.UserM.CustomerId)).setScreenName("Home");
                        App_Seldevel.Instance.getDefaultTracker(PersonM.UserM.isLoggedIn(), String.valueOf(PersonM.UserM.CustomerId)).send(new HitBuilders.ScreenViewBuilder().build());
                        loadingIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION);
                        startActivity(loadingIntent);
                        finish();
                        System.gc();
                    }
                });
            }
        }

        // User was logged in and has logged out
        else if (!SharedPreferencesHelper.userWasRecently() && !SharedPreferencesHelper.userHasSkippedToDeal() && SharedPreferencesHelper.userWasLoggedIn() && SharedPreferencesHelper.userHasLoggedOut())
        {
            // This branch and the next are reached only with skipped-to-deal false. They differ
            // only in userWasRecently and route the same way as the first branches.
            Intent loadingIntent = new Intent(this, MainActivity.class);
            App_Seldevel.Instance.getDefaultTracker(PersonM.UserM.isLoggedIn(), String.valueOf(PersonM.UserM.CustomerId)).setScreenName("Home");
            App_Seldevel.Instance.getDefaultTracker(PersonM.UserM.isLoggedIn(), String.valueOf(PersonM.UserM.CustomerId)).send(new HitBuilders.ScreenViewBuilder().build());
            loadingIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivity(loadingIntent);
            finish();
            System.gc();
        }

        else if (SharedPreferencesHelper.userWasRecently() && !SharedPreferencesHelper.userHasSkippedToDeal() && SharedPreferencesHelper.userWasLoggedIn() && SharedPreferencesHelper.userHasLoggedOut())
        {
            Intent loadingIntent = new Intent(this, MainActivity.class);
            App_Seldevel.Instance.getDefaultTracker(PersonM.UserM.isLoggedIn(), String.valueOf(PersonM.UserM.CustomerId)).setScreenName("Home");
            App_Seldevel.Instance.getDefaultTracker(PersonM.UserM.isLoggedIn(), String.valueOf(PersonM.UserM.CustomerId)).send(new HitBuilders.ScreenViewBuilder().build());
            loadingIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivity(loadingIntent);
            finish();
            System.gc();
        }


    }

}
