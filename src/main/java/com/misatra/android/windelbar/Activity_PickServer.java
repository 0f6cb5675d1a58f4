/*
 * Lets the user choose one entry from a fixed list of API base URLs before the app starts.
 * onCreate inflates the layout and calls loadPageData, which fills the spinner and wires the
 * button to h_serverPicked. That handler writes the choice to the app's private preferences and,
 * after a short delay, starts the SplashScreenActivity of the com.seldevel.android.windelbar
 * package. initHistoryActions is a separate routing step. It reads four stored flags through
 * SharedPreferencesHelper, updates the static user state in PersonM.UserM, and opens MainActivity,
 * first re-running the stored login when one is active.
 */
package com.misatra.android.windelbar;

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
import com.seldevel.android.helpers.SharedPreferencesHelper;
import com.seldevel.android.models.AuthenticationRespDto;
import com.seldevel.android.models.PersonM;
import com.seldevel.android.windelbar.App_Seldevel;
import com.seldevel.android.windelbar.MainActivity;
import com.seldevel.android.ws_api.wsApi;

import de.misatra.R;

import java.util.ArrayList;
import java.util.List;

public class Activity_PickServer extends ActionBarActivity {


    /**
     * Confirms the choice; its click listener is attached in loadPageData.
     */
    Button mSelected;
    /**
     * Holds this activity for the anonymous login callbacks in initHistoryActions, where this
     * refers to the callback object rather than the activity.
     */
    Activity mActivity;
    /**
     * Assigned in loadPageData and read in h_serverPicked, so loadPageData must run before any
     * click.
     */
    Spinner spinner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pick_server);
        mActivity = this;
        // Runs after setContentView because it looks up its views by id in that layout.
        loadPageData();
    }

    void loadPageData() {
        spinner = (Spinner) findViewById(R.id.server_spinner);
        mSelected = (Button) findViewById(R.id.buttonSelected);
        // The list order is the order shown. The spinner starts on the first entry, so a selection
        // exists even if the user never opens it.
        List<String> servers = new ArrayList<>();
        servers.add("https://prelive.babyshop.example/appapi/");
        servers.add("https://www.babyshop.example/appapi/");
        servers.add("https://qa.babyshop.example/appapi/");
        servers.add("https://dev-yellow.babyshop.example/appapi/");
        servers.add("https://stage.babyshop.example/appapi/");
        // item_simple_list serves as the row layout for both the closed spinner and its drop-down,
        // since no separate drop-down resource is set on the adapter.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.item_simple_list, servers);
        spinner.setAdapter(adapter);
        mSelected.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                h_serverPicked(v);
            }
        });
    }

    public void h_serverPicked(View view) {
        // getSelectedItem returns the String from the list, so toString yields the URL unchanged,
        // for example the second entry when that one is picked.
        String pickedServer = spinner.getSelectedItem().toString();
        SharedPreferences prefs =App_Seldevel.Instance.getSharedPreferences("app_sharedPrefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        // The chosen URL is stored under the key "server_domain" in the private "app_sharedPrefs"
        // file and overwrites any earlier choice.
        editor.putString("server_domain", pickedServer);
        // commit writes synchronously, so the value is stored before the next screen is started
        // 100 ms later; its boolean result is not checked.
        editor.commit();
        // Reports an app activation to the Facebook app-events SDK, then logs an event with the
        // same name through a new logger.
        AppEventsLogger.activateApp(this);
        AppEventsLogger.newLogger(this).logEvent("fb_mobile_activate_app");
        // The Handler is created on the main thread in a click callback, so the Runnable also runs
        // there, about 100 ms after the click.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The target is the SplashScreenActivity in the com.seldevel.android.windelbar
                // package, named in full because this package has its own class of that name.
                Intent i = new Intent(Activity_PickServer.this, com.seldevel.android.windelbar.SplashScreenActivity.class);
                startActivity(i);
            }
        }, 100);
    }

    void initHistoryActions() {

        // Each branch re-reads the four flags userWasRecently, userHasSkippedToDeal,
        // userWasLoggedIn and userHasLoggedOut. Every branch except the one that logs in opens
        // MainActivity the same way. Combinations matched by none of the seven conditions start
        // nothing and leave this screen open; one example is userHasSkippedToDeal together with
        // userWasLoggedIn.
        if (!SharedPreferencesHelper.userWasRecently() && !SharedPreferencesHelper.userHasSkippedToDeal() && !SharedPreferencesHelper.userWasLoggedIn() && !SharedPreferencesHelper.userHasLoggedOut()) {
            Intent i = new Intent(this, MainActivity.class);
            // The tracker receives the current login state and the CustomerId as text. The screen
            // name "Home" is set first, and the next line sends a screen-view hit.
            App_Seldevel.Instance.getDefaultTracker(PersonM.UserM.isLoggedIn(),String.valueOf(PersonM.UserM.CustomerId)).setScreenName("Home");
            App_Seldevel.Instance.getDefaultTracker(PersonM.UserM.isLoggedIn(),String.valueOf(PersonM.UserM.CustomerId)).send(new HitBuilders.ScreenViewBuilder().build());
            // NEW_TASK with CLEAR_TASK starts MainActivity in a fresh task with earlier activities
            // removed, so Back does not return here. finish then closes this activity as well.
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(i);
            finish();
            // System.gc only asks the runtime to collect; nothing after it waits on the result.
            System.gc();
        } else if (SharedPreferencesHelper.userWasRecently() && !SharedPreferencesHelper.userHasSkippedToDeal() && !SharedPreferencesHelper.userWasLoggedIn() && !SharedPreferencesHelper.userHasLoggedOut()) {
            Intent i = new Intent(this, MainActivity.class);
            App_Seldevel.Instance.getDefaultTracker(PersonM.UserM.isLoggedIn(),String.valueOf(PersonM.UserM.CustomerId)).setScreenName("Home");
            App_Seldevel.Instance.getDefaultTracker(PersonM.UserM.isLoggedIn(),String.valueOf(PersonM.UserM.CustomerId)).send(new HitBuilders.ScreenViewBuilder().build());
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(i);
            finish();
            System.gc();
        } else if (!SharedPreferencesHelper.userWasRecently() && SharedPreferencesHelper.userHasSkippedToDeal() && !SharedPreferencesHelper.userWasLoggedIn() && !SharedPreferencesHelper.userHasLoggedOut()) {
            Intent i = new Intent(this, MainActivity.class);
            App_Seldevel.Instance.getDefaultTracker(PersonM.UserM.isLoggedIn(),String.valueOf(PersonM.UserM.CustomerId)).setScreenName("Home");
            App_Seldevel.Instance.getDefaultTracker(PersonM.UserM.isLoggedIn(),String.valueOf(PersonM.UserM.CustomerId)).send(new HitBuilders.ScreenViewBuilder().build());
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(i);
            finish();
            System.gc();
        } else if (SharedPreferencesHelper.userWasRecently() && SharedPreferencesHelper.userHasSkippedToDeal() && !SharedPreferencesHelper.userWasLoggedIn() && !SharedPreferencesHelper.userHasLoggedOut()) {
            Intent i = new Intent(this, MainActivity.class);
            App_Seldevel.Instance.getDefaultTracker(PersonM.UserM.isLoggedIn(),String.valueOf(PersonM.UserM.CustomerId)).setScreenName("Home");
            App_Seldevel.Instance.getDefaultTracker(PersonM.UserM.isLoggedIn(),String.valueOf(PersonM.UserM.CustomerId)).send(new HitBuilders.ScreenViewBuilder().build());
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(i);
            finish();
            System.gc();
        } else if (!SharedPreferencesHelper.userHasSkippedToDeal() && SharedPreferencesHelper.userWasLoggedIn() && !SharedPreferencesHelper.userHasLoggedOut()) {
            // The stored email and password are copied into the static PersonM.UserM fields before
            // the login request is sent.
            SharedPreferencesHelper.UserCredentialsM creds = SharedPreferencesHelper.userGetCredentials();
            PersonM.UserM.AuthEmail = creds.email;
            PersonM.UserM.AuthPass = creds.password;
            // The result arrives in a callback, and this screen stays open until it does. Both
            // onSuccess and onFailure open MainActivity, so a failed login still continues, only
            // without a new login state.
            wsApi.Instance().Auth_Login(new wsApi.iGeneric<AuthenticationRespDto>() {
                @Override
                public void onSuccess(AuthenticationRespDto resp) {
                    // The user is marked logged in and the returned CustomerId is stored before
                    // the tracker calls, so the Home hit carries both; the id is also saved to
                    // preferences as a string.
                    PersonM.UserM.login(false);
                    PersonM.UserM.CustomerId = resp.CustomerId;
                    SharedPreferencesHelper.saveUserCustomerId(String.valueOf(PersonM.UserM.CustomerId));
                    // mActivity is used because this, inside the callback, is the anonymous
                    // iGeneric.
                    Intent i = new Intent(mActivity, MainActivity.class);
                    App_Seldevel.Instance.getDefaultTracker(PersonM.UserM.isLoggedIn(),String.valueOf(PersonM.UserM.CustomerId)).setScreenName("Home");
                    App_Seldevel.Instance.getDefaultTracker(PersonM.UserM.isLoggedIn(),String.valueOf(PersonM.UserM.CustomerId)).send(new HitBuilders.ScreenViewBuilder().build());
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(i);
                    finish();
                    System.gc();
                }

                @Override
                public void onFailure() {
                    // On failure PersonM.UserM is left unchanged, so the hit reports whatever
                    // login state and CustomerId were set before.
                    Intent i = new Intent(mActivity, MainActivity.class);
                    App_Seldevel.Instance.getDefaultTracker(PersonM.UserM.isLoggedIn(),String.valueOf(PersonM.UserM.CustomerId)).setScreenName("Home");
                    App_Seldevel.Instance.getDefaultTracker(PersonM.UserM.isLoggedIn(),String.valueOf(PersonM.UserM.CustomerId)).send(new HitBuilders.ScreenViewBuilder().build());
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(i);
                    finish();
                    System.gc();
                }
            });
        } else if (!SharedPreferencesHelper.userWasRecently() && !SharedPreferencesHelper.userHasSkippedToDeal() && SharedPreferencesHelper.userWasLoggedIn() && SharedPreferencesHelper.userHasLoggedOut()) {
            // A stored login marked as logged out routes like the guest branches; userWasRecently
            // only splits it into two identical branches.
            Intent i = new Intent(this, MainActivity.class);
            App_Seldevel.Instance.getDefaultTracker(PersonM.UserM.isLoggedIn(),String.valueOf(PersonM.UserM.CustomerId)).setScreenName("Home");
            App_Seldevel.Instance.getDefaultTracker(PersonM.UserM.isLoggedIn(),String.valueOf(PersonM.UserM.CustomerId)).send(new HitBuilders.ScreenViewBuilder().build());
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(i);
            finish();
            System.gc();
        } else if (SharedPreferencesHelper.userWasRecently() && !SharedPreferencesHelper.userHasSkippedToDeal() && SharedPreferencesHelper.userWasLoggedIn() && SharedPreferencesHelper.userHasLoggedOut()) {
            Intent i = new Intent(this, MainActivity.class);
            App_Seldevel.Instance.getDefaultTracker(PersonM.UserM.isLoggedIn(),String.valueOf(PersonM.UserM.CustomerId)).setScreenName("Home");
            App_Seldevel.Instance.getDefaultTracker(PersonM.UserM.isLoggedIn(),String.valueOf(PersonM.UserM.CustomerId)).send(new HitBuilders.ScreenViewBuilder().build());
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(i);
            finish();
            System.gc();
        }
    }
}
