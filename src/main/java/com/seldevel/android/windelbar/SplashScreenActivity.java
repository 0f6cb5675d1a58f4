/*
 * Shows the splash layout in German, fetches preload items from the server on every resume, stores
 * them, and one second later routes the user into the app. onCreate starts the Facebook SDK,
 * forces a German locale and inflates the layout. onResume launches the Retrofit call held in
 * mPreloadCall, and its success callback saves the items and posts initHistoryActions on mHandler.
 * initHistoryActions reads stored user flags to pick a target, sometimes logging in again with
 * saved credentials first, and clears the task so the splash is gone.
 */
package com.seldevel.android.windelbar;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;

import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.analytics.HitBuilders;
import com.seldevel.android.R;
import com.seldevel.android.helpers.SharedPreferencePreloadItems;
import com.seldevel.android.helpers.SharedPreferencesHelper;
import com.seldevel.android.models.AuthenticationRespDto;
import com.seldevel.android.models.PersonM;
import com.seldevel.android.models.PreloadItemDTO;
import com.seldevel.android.models.PreloadItemM;
import com.seldevel.android.ws_api.RestUtils;
import com.seldevel.android.ws_api.wsApi;

import java.util.List;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SplashScreenActivity extends Activity {

    //region Variables
    wsApi.RetrofitRequestService networkService;
    /**
     * Items from the latest successful preload response; here they are only handed to
     * SharedPreferencePreloadItems for saving.
     */
    private List<PreloadItemM> mPreloadItems;
    /**
     * The call started by the most recent onResume. A Retrofit call can be enqueued only once, so
     * each resume replaces it. onResume always assigns it before onPause can run, so the cancel
     * there never sees null.
     */
    private Call<PreloadItemDTO> mPreloadCall;
    /**
     * Created while the activity is built on the main thread, so the delayed navigation runs
     * there. It holds only that navigation, which is why onPause can clear it with a null token.
     */
    private final Handler mHandler = new Handler();
    //endregion

    //region AppOverrides
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //region FB SDK Set
        FacebookSdk.sdkInitialize(getApplicationContext());
        // sdkInitialize has to run before any AppEventsLogger use. activateApp marks the launch,
        // and the explicit event below is logged as well.
        AppEventsLogger.activateApp(this);

        AppEventsLogger logger = AppEventsLogger.newLogger(this);
        logger.logEvent("fb_mobile_activate_app");
        //endregion

        //region Locale
        Resources res = getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        Configuration conf = res.getConfiguration();

        Locale deutsch = null;

        // Takes the first available locale whose language is "de". Which German variant wins, with
        // or without a country, depends on the order of the platform's list.
        final Locale[] localesArray = Locale.getAvailableLocales();
        for (Locale locale : localesArray) {
            if (locale.getLanguage().compareTo("de") == 0) {
                deutsch = locale;
                break;
            }
        }

        // If the platform offers no German locale, the device's configuration is applied
        // unchanged.
        if (deutsch != null) {
            conf.locale = deutsch;
        } else {
            Log.e("TAG", "DE locale is null");
        }

        // This has to come before setContentView so the splash layout inflates with German
        // resources. updateConfiguration changes this Resources object in place.
        res.updateConfiguration(conf, dm);
        //endregion

        //region Set Pre-Logo Screen

        setContentView(R.layout.activity_splash);
        //endregion
    }

    //region OnResume
    @Override
    protected void onResume() {
        // Runs on every resume, so coming back to this screen fires a new request and, on success,
        // the delayed navigation that onPause cancelled.
        super.onResume();

        //region Operation
        fetchPreloadItemsFromServer();
        //endregion

    }
    //endregion

    //region OnPause
    @Override
    protected void onPause() {
        // Leaving the screen (Back, or another app in front) cancels the fetch and the delayed
        // navigation, so nothing opens after exit or twice; onResume starts both again.
        super.onPause();
        mPreloadCall.cancel();
        mHandler.removeCallbacksAndMessages(null);
    }
    //endregion
    //endregion

    //region MethodOverrides
    private void startActivity() {
        // Shares its name with Activity.startActivity but takes no Intent. It only schedules
        // initHistoryActions on the main thread after 1000 ms, and onPause can still cancel it
        // during that delay.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                initHistoryActions();
            }
        }, 1000);
    }

    /**
     * Cases are tested in order and the first match navigates. Cases 1 to 4 open MainActivity for
     * a guest whenever the user skipped to the deals or has no stored login, logged out or not.
     */
    void initHistoryActions() {
        //region Child Chooser
        //region CASE 1
        if (!SharedPreferencesHelper.userWasRecently() && !SharedPreferencesHelper.userHasSkippedToDeal() && !SharedPreferencesHelper.userWasLoggedIn()) {

            //Start main activity
            Intent i = new Intent(SplashScreenActivity.this, MainActivity.class);

            // Sends a Home screen view tagged with the current login flag and customer id. The
            // same pair of calls comes before every navigation below.
            App_Seldevel.Instance.getDefaultTracker(PersonM.UserM.isLoggedIn(), String.valueOf(PersonM.UserM.CustomerId)).setScreenName("Home");
            App_Seldevel.Instance.getDefaultTracker(PersonM.UserM.isLoggedIn(), String.valueOf(PersonM.UserM.CustomerId)).send(new HitBuilders.ScreenViewBuilder().build());

            // NEW_TASK with CLEAR_TASK empties the current task, so MainActivity becomes its root
            // and Back cannot return to the splash. NO_ANIMATION skips the transition.
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION);
            // This is Activity.startActivity(Intent), not the no-argument private overload above.
            startActivity(i);
            finish();
            System.gc();
            // Each case returns after navigating, so no later case also starts an activity.
            return;
        }

        //endregion

        //region CASE 2
        if (SharedPreferencesHelper.userWasRecently() && !SharedPreferencesHelper.userHasSkippedToDeal() && !SharedPreferencesHelper.userWasLoggedIn()) {

            Intent i = new Intent(SplashScreenActivity.this, MainActivity.class);
            App_Seldevel.Instance.getDefaultTracker(PersonM.UserM.isLoggedIn(),String.valueOf(PersonM.UserM.CustomerId)).setScreenName("Home");
            App_Seldevel.Instance.getDefaultTracker(PersonM.UserM.isLoggedIn(),String.valueOf(PersonM.UserM.CustomerId)).send(new HitBuilders.ScreenViewBuilder().build());
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivity(i);
            finish();
            System.gc();
            return;
        }
        //endregion

        //region CASE 3
        if (!SharedPreferencesHelper.userWasRecently() && SharedPreferencesHelper.userHasSkippedToDeal()) {
            // Once the skipped flag is set, cases 3 and 4 together match whatever the login or
            // logout state is, split only on the recent flag.
            Intent i = new Intent(SplashScreenActivity.this, MainActivity.class);
            App_Seldevel.Instance.getDefaultTracker(PersonM.UserM.isLoggedIn(),String.valueOf(PersonM.UserM.CustomerId)).setScreenName("Home");
            App_Seldevel.Instance.getDefaultTracker(PersonM.UserM.isLoggedIn(),String.valueOf(PersonM.UserM.CustomerId)).send(new HitBuilders.ScreenViewBuilder().build());
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivity(i);
            finish();
            System.gc();
            return;
        }
        //endregion

        //region CASE 4
        if (SharedPreferencesHelper.userWasRecently() && SharedPreferencesHelper.userHasSkippedToDeal()) {
            Intent i = new Intent(SplashScreenActivity.this, MainActivity.class);
            App_Seldevel.Instance.getDefaultTracker(PersonM.UserM.isLoggedIn(),String.valueOf(PersonM.UserM.CustomerId)).setScreenName("Home");
            App_Seldevel.Instance.getDefaultTracker(PersonM.UserM.isLoggedIn(),String.valueOf(PersonM.UserM.CustomerId)).send(new HitBuilders.ScreenViewBuilder().build());
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivity(i);
            finish();
            System.gc();

            return;
        }
        //endregion
        //endregion

        //region Login

        //region CASE 5
        //Previously logged in and not logged out: restore the stored credentials
        if (!SharedPreferencesHelper.userHasSkippedToDeal() && SharedPreferencesHelper.userWasLoggedIn() && !SharedPreferencesHelper.userHasLoggedOut()) {
            //region Get user credentials
            final SharedPreferencesHelper.UserCredentialsM uCreds = SharedPreferencesHelper.userGetCredentials();

            // The credentials are placed on PersonM.UserM before either branch runs and before
            // Auth_Login is called.
            PersonM.UserM.AuthEmail = uCreds.email;
            PersonM.UserM.AuthPass = uCreds.password;
            //endregion

            if (uCreds.usedFacebook) {


                // Facebook logins skip the re-authentication call and go straight to this target.
                Intent i = new Intent(SplashScreenActivity.this, Fragment_OutletSale.class);
                App_Seldevel.Instance.getDefaultTracker(PersonM.UserM.isLoggedIn(),String.valueOf(PersonM.UserM.CustomerId)).setScreenName("Home");
                App_Seldevel.Instance.getDefaultTracker(PersonM.UserM.isLoggedIn(),String.valueOf(PersonM.UserM.CustomerId)).send(new HitBuilders.ScreenViewBuilder().build());
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivity(i);
                finish();
                System.gc();
                return;
            } else {
                // The call is asynchronous, so control leaves this block at once and falls
                // through. Cases 6 and 7 both require userHasLoggedOut, which this case excluded,
                // so neither matches and navigation waits for a callback.
                wsApi.Instance().Auth_Login(new wsApi.iGeneric<AuthenticationRespDto>() {
                    @Override
                    public void onSuccess(AuthenticationRespDto resp) {
                        // The customer id is set before the tracker calls below, so the Home hit
                        // carries the id from this response. It is also stored through
                        // saveUserCustomerId.
                        PersonM.UserM.login(false);
                        PersonM.UserM.CustomerId = resp.CustomerId;

                        SharedPreferencesHelper.saveUserCustomerId(String.valueOf(PersonM.UserM.CustomerId));


                        Intent i = new Intent(SplashScreenActivity.this, MainActivity.class);
                        App_Seldevel.Instance.getDefaultTracker(PersonM.UserM.isLoggedIn(),String.valueOf(PersonM.UserM.CustomerId)).setScreenName("Home");
                        App_Seldevel.Instance.getDefaultTracker(PersonM.UserM.isLoggedIn(),String.valueOf(PersonM.UserM.CustomerId)).send(new HitBuilders.ScreenViewBuilder().build());
                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION);
                        startActivity(i);
                        finish();
                        System.gc();
                        return;
                    }

                    @Override
                    public void onFailure() {
                        // A failed login still opens MainActivity, without touching login state or
                        // customer id, so the user is not left on the splash.
                        Intent i = new Intent(SplashScreenActivity.this, MainActivity.class);
                        App_Seldevel.Instance.getDefaultTracker(PersonM.UserM.isLoggedIn(),String.valueOf(PersonM.UserM.CustomerId)).setScreenName("Home");
                        App_Seldevel.Instance.getDefaultTracker(PersonM.UserM.isLoggedIn(),String.valueOf(PersonM.UserM.CustomerId)).send(new HitBuilders.ScreenViewBuilder().build());
                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION);
                        startActivity(i);
                        finish();
                        System.gc();
                        return;
                    }
                });
            }
        }
        //endregion

        //region CASE 6
        if (!SharedPreferencesHelper.userWasRecently() && !SharedPreferencesHelper.userHasSkippedToDeal() && SharedPreferencesHelper.userWasLoggedIn() && SharedPreferencesHelper.userHasLoggedOut()) {
            // After cases 1 to 5, only users with a stored login who logged out are left. Cases 6
            // and 7 split them on the recent flag, so every combination of flags reaches some
            // navigation.
            Intent i = new Intent(SplashScreenActivity.this, MainActivity.class);
            App_Seldevel.Instance.getDefaultTracker(PersonM.UserM.isLoggedIn(),String.valueOf(PersonM.UserM.CustomerId)).setScreenName("Home");
            App_Seldevel.Instance.getDefaultTracker(PersonM.UserM.isLoggedIn(),String.valueOf(PersonM.UserM.CustomerId)).send(new HitBuilders.ScreenViewBuilder().build());
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivity(i);
            finish();
            System.gc();
            return;
        }
        //endregion

        //region CASE 7
        if (SharedPreferencesHelper.userWasRecently() && !SharedPreferencesHelper.userHasSkippedToDeal() && SharedPreferencesHelper.userWasLoggedIn() && SharedPreferencesHelper.userHasLoggedOut()) {
            Intent i = new Intent(SplashScreenActivity.this, MainActivity.class);
            App_Seldevel.Instance.getDefaultTracker(PersonM.UserM.isLoggedIn(),String.valueOf(PersonM.UserM.CustomerId)).setScreenName("Home");
            App_Seldevel.Instance.getDefaultTracker(PersonM.UserM.isLoggedIn(),String.valueOf(PersonM.UserM.CustomerId)).send(new HitBuilders.ScreenViewBuilder().build());
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivity(i);
            finish();
            System.gc();
            return;
        }
        //endregion

        //endregion

    }

    //region Fetch Preload
    private void fetchPreloadItemsFromServer() {
        // Created once per activity instance and reused on later resumes; only the call object is
        // new each time.
        if (networkService == null) {
            networkService = RestUtils.createService(wsApi.RetrofitRequestService.class, wsApi.getWa2_base());
        }

        mPreloadCall = networkService.getPreloadItems();
        mPreloadCall.enqueue(new Callback<PreloadItemDTO>() {
            @Override
            public void onResponse(Call<PreloadItemDTO> call, Response<PreloadItemDTO> resp) {

                Log.d("response","resp");
                try {

                    // A non-2xx response has a null body. The resulting exception falls into the
                    // catch below, which logs it and closes the splash just like an unsuccessful
                    // reply.
                    if (!resp.body().IsSuccessful) {

                        // Closes the splash without navigating, since nothing has been posted to
                        // mHandler yet.
                        SplashScreenActivity.this.finish();
                        return;
                    }

                    //region Actual Execution
                    mPreloadItems = resp.body().items;

                    // Runs on the main thread, because Retrofit on Android delivers callbacks
                    // there, and before the items are saved.
                    PersonM.UserM.initHandler();


                    SharedPreferencePreloadItems sharedPreferencePreloadItems = new SharedPreferencePreloadItems();
                    sharedPreferencePreloadItems.savePreloadItems(SplashScreenActivity.this, mPreloadItems);

                    // Reached only after initHandler and the save both succeed. An exception in
                    // either one skips navigation and ends in the catch.
                    startActivity();
                    //endregion
                } catch (Exception ex) {

                    Log.e("SplashScreenActivity", "Preload items not handled", ex);
                    SplashScreenActivity.this.finish();
                }
            }

            @Override
            public void onFailure(Call<PreloadItemDTO> call, Throwable t) {
                // Cancelled by onPause: onResume fetches again.
                if (call.isCanceled()) return;
                // Any other failure, such as no network, closes the splash without navigating or
                // retrying.
                SplashScreenActivity.this.finish();
            }
        });
    }
    //endregion
    //endregion
}
