/*
 * Shows a startup screen, forces German resources, fetches preload items from the server, then
 * routes the user onward. onCreate sets up the Facebook SDK and the locale before it inflates the
 * layout. Each onResume creates and enqueues a Retrofit call. Every outcome except cancellation
 * calls the private no-argument startActivity, which runs initHistoryActions one second later on
 * mHandler. onPause cancels both the pending call and that delayed run. initHistoryActions reads
 * four stored flags, may re-run the stored login, and opens MainActivity or Fragment_OutletSale
 * with a cleared task.
 */
package com.misatra.android.windelbar;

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
import com.seldevel.android.helpers.SharedPreferencePreloadItems;
import com.seldevel.android.helpers.SharedPreferencesHelper;
import com.seldevel.android.models.AuthenticationRespDto;
import com.seldevel.android.models.PersonM;
import com.seldevel.android.models.PreloadItemDTO;
import com.seldevel.android.models.PreloadItemM;
import com.seldevel.android.windelbar.App_Seldevel;
import com.seldevel.android.windelbar.Fragment_OutletSale;
import com.seldevel.android.windelbar.MainActivity;
import com.seldevel.android.ws_api.RestUtils;
import com.seldevel.android.ws_api.wsApi;

import de.misatra.R;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SplashScreenActivity extends Activity {
    /**
     * Created on the first fetch and reused by later resumes.
     */
    wsApi.RetrofitRequestService networkService;
    /**
     * Items from the latest successful response, which are also written to preferences there.
     */
    private List<PreloadItemM> mPreloadItems;
    /**
     * The call in flight. Each onResume replaces it, and onPause cancels whichever is current.
     */
    private Call<PreloadItemDTO> mPreloadCall;
    /**
     * Created on the main thread, so the delayed routing runs there. onPause removes all of its
     * pending messages.
     */
    private final Handler mHandler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Initialize the SDK before executing any other operations,
        FacebookSdk.sdkInitialize(getApplicationContext());
        AppEventsLogger.activateApp(this);
        AppEventsLogger.newLogger(this).logEvent("fb_mobile_activate_app");

        Resources res=getResources();
        DisplayMetrics dm=res.getDisplayMetrics();
        Configuration conf=res.getConfiguration();
        // Scans the device's available locales and takes the first whose language code is "de"
        // (compareTo returns 0 only for equal strings). If none matches, an error is logged and
        // the configuration keeps its current locale.
        List<Locale> locales=Arrays.asList(Locale.getAvailableLocales());
        Locale deutsch=null;
            for (int i = 0; i < locales.size(); i++)
            {
                if (locales.get(i).getLanguage().compareTo("de")==0) {
                    deutsch=locales.get(i);
                    break;
                }
            }

        if (deutsch!=null) conf.locale=deutsch;
        else Log.e("TAG", "DE locale is null");
        // updateConfiguration runs before setContentView so the layout and its strings inflate
        // with the chosen locale; views inflated earlier would keep their old text.
        res.updateConfiguration(conf,dm);
        setContentView(R.layout.activity_splash);

    }

    @Override
    protected void onResume() {
        // The fetch runs on every resume, not only at first launch. Coming back to this activity
        // sends another request and schedules the routing that onPause cancelled.
        super.onResume();
        fetchPreloadItemsFromServer();
    }

    @Override
    protected void onPause() {
        // Leaving (Back, or another app in front) cancels the fetch and the delayed routing, so
        // the main screen doesn't open after exit or twice; onResume starts both again.
        super.onPause();
        // mPreloadCall is set by this point, because onResume, which fetches, runs before every
        // onPause.
        mPreloadCall.cancel();
        // Passing null removes every callback and message on mHandler, including the delayed
        // routing Runnable.
        mHandler.removeCallbacksAndMessages(null);
    }

    /**
     * This overload differs from Activity.startActivity(Intent): it takes no argument and only
     * schedules the routing.
     */
    private void startActivity() {

        // initHistoryActions runs 1000 ms after the fetch result, unless onPause removes it first.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                initHistoryActions();
            }
        }, 1000);
    }

    /**
     * Same routing as the server picker. The difference is that a stored Facebook login skips
     * Auth_Login and opens Fragment_OutletSale directly. The first four branches open MainActivity
     * for a guest whenever the user skipped to the deals or has no stored login.
     */
    void initHistoryActions() {

        // Every combination of the four flags reaches exactly one branch. The first four cover all
        // states where userHasSkippedToDeal is true or userWasLoggedIn is false. The last three
        // split the remaining logged-in states on userHasLoggedOut and userWasRecently. For
        // example, skipped true and recent false always lands in the third branch, whatever the
        // login flags say.
        if (!SharedPreferencesHelper.userWasRecently() && !SharedPreferencesHelper.userHasSkippedToDeal() && !SharedPreferencesHelper.userWasLoggedIn()) {
            Intent i = new Intent(this, MainActivity.class);
            // The tracker gets the login state and CustomerId as they are at this moment. The
            // screen name "Home" is set first, then a screen-view hit is sent.
            App_Seldevel.Instance.getDefaultTracker(PersonM.UserM.isLoggedIn(),String.valueOf(PersonM.UserM.CustomerId)).setScreenName("Home");
            App_Seldevel.Instance.getDefaultTracker(PersonM.UserM.isLoggedIn(),String.valueOf(PersonM.UserM.CustomerId)).send(new HitBuilders.ScreenViewBuilder().build());
            // NEW_TASK plus CLEAR_TASK replaces the task, so Back cannot return to the splash, and
            // finish closes it as well.
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(i);
            finish();
            System.gc();
        } else if (SharedPreferencesHelper.userWasRecently() && !SharedPreferencesHelper.userHasSkippedToDeal() && !SharedPreferencesHelper.userWasLoggedIn()) {
            Intent i = new Intent(this, MainActivity.class);
            App_Seldevel.Instance.getDefaultTracker(PersonM.UserM.isLoggedIn(),String.valueOf(PersonM.UserM.CustomerId)).setScreenName("Home");
            App_Seldevel.Instance.getDefaultTracker(PersonM.UserM.isLoggedIn(),String.valueOf(PersonM.UserM.CustomerId)).send(new HitBuilders.ScreenViewBuilder().build());
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(i);
            finish();
            System.gc();
        } else if (!SharedPreferencesHelper.userWasRecently() && SharedPreferencesHelper.userHasSkippedToDeal()) {
            Intent i = new Intent(this, MainActivity.class);
            App_Seldevel.Instance.getDefaultTracker(PersonM.UserM.isLoggedIn(),String.valueOf(PersonM.UserM.CustomerId)).setScreenName("Home");
            App_Seldevel.Instance.getDefaultTracker(PersonM.UserM.isLoggedIn(),String.valueOf(PersonM.UserM.CustomerId)).send(new HitBuilders.ScreenViewBuilder().build());
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(i);
            finish();
            System.gc();
        } else if (SharedPreferencesHelper.userWasRecently() && SharedPreferencesHelper.userHasSkippedToDeal()) {
            Intent i = new Intent(this, MainActivity.class);
            App_Seldevel.Instance.getDefaultTracker(PersonM.UserM.isLoggedIn(),String.valueOf(PersonM.UserM.CustomerId)).setScreenName("Home");
            App_Seldevel.Instance.getDefaultTracker(PersonM.UserM.isLoggedIn(),String.valueOf(PersonM.UserM.CustomerId)).send(new HitBuilders.ScreenViewBuilder().build());
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(i);
            finish();
            System.gc();
        } else if (!SharedPreferencesHelper.userHasSkippedToDeal() && SharedPreferencesHelper.userWasLoggedIn() && !SharedPreferencesHelper.userHasLoggedOut()) {
            // The stored credentials are copied into PersonM.UserM before the code chooses between
            // the Facebook path and a fresh Auth_Login.
            SharedPreferencesHelper.UserCredentialsM creds = SharedPreferencesHelper.userGetCredentials();
            PersonM.UserM.AuthEmail = creds.email;
            PersonM.UserM.AuthPass = creds.password;
            // A login marked as Facebook skips the server request, so PersonM.UserM.login is not
            // called here, and the Home hit reports whatever login state was already set.
            if (creds.usedFacebook) {
                // In this path the Intent targets Fragment_OutletSale rather than MainActivity.
                Intent i = new Intent(this, Fragment_OutletSale.class);
                App_Seldevel.Instance.getDefaultTracker(PersonM.UserM.isLoggedIn(),String.valueOf(PersonM.UserM.CustomerId)).setScreenName("Home");
                App_Seldevel.Instance.getDefaultTracker(PersonM.UserM.isLoggedIn(),String.valueOf(PersonM.UserM.CustomerId)).send(new HitBuilders.ScreenViewBuilder().build());
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(i);
                finish();
                System.gc();
            } else {
                // Both callbacks open MainActivity, so the user proceeds whether or not the login
                // succeeds.
                wsApi.Instance().Auth_Login(new wsApi.iGeneric<AuthenticationRespDto>() {
                    @Override
                    public void onSuccess(AuthenticationRespDto resp) {
                        // The login state and the returned CustomerId are set before the tracker
                        // calls, so the hit carries them; the id is also saved as a string.
                        PersonM.UserM.login(false);
                        PersonM.UserM.CustomerId = resp.CustomerId;
                        SharedPreferencesHelper.saveUserCustomerId(String.valueOf(PersonM.UserM.CustomerId));
                        Intent i = new Intent(SplashScreenActivity.this, MainActivity.class);
                        App_Seldevel.Instance.getDefaultTracker(PersonM.UserM.isLoggedIn(),String.valueOf(PersonM.UserM.CustomerId)).setScreenName("Home");
                        App_Seldevel.Instance.getDefaultTracker(PersonM.UserM.isLoggedIn(),String.valueOf(PersonM.UserM.CustomerId)).send(new HitBuilders.ScreenViewBuilder().build());
                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(i);
                        finish();
                        System.gc();
                    }

                    @Override
                    public void onFailure() {
                        // SplashScreenActivity.this is needed because this, inside the callback,
                        // is the anonymous iGeneric.
                        Intent i = new Intent(SplashScreenActivity.this, MainActivity.class);
                        App_Seldevel.Instance.getDefaultTracker(PersonM.UserM.isLoggedIn(),String.valueOf(PersonM.UserM.CustomerId)).setScreenName("Home");
                        App_Seldevel.Instance.getDefaultTracker(PersonM.UserM.isLoggedIn(),String.valueOf(PersonM.UserM.CustomerId)).send(new HitBuilders.ScreenViewBuilder().build());
                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(i);
                        finish();
                        System.gc();
                    }
                });
            }
        } else if (!SharedPreferencesHelper.userWasRecently() && !SharedPreferencesHelper.userHasSkippedToDeal() && SharedPreferencesHelper.userWasLoggedIn() && SharedPreferencesHelper.userHasLoggedOut()) {
            // These are logged-out states; they route like a guest, and userWasRecently only
            // splits them into two identical branches.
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

    private void fetchPreloadItemsFromServer() {
        // Built with RestUtils on the base URL from wsApi.getWa2_base(); later resumes reuse it.
        if (networkService == null)
            networkService = RestUtils.createService(wsApi.RetrofitRequestService.class, wsApi.getWa2_base());

        // A Retrofit Call can be executed only once, so each fetch creates a new one.
        mPreloadCall = networkService.getPreloadItems();

        // enqueue runs the request off the main thread, and on Android Retrofit delivers
        // onResponse and onFailure on the main thread, so the handler post happens there.
        mPreloadCall.enqueue(new Callback<PreloadItemDTO>() {
            @Override
            public void onResponse(Call<PreloadItemDTO> call, Response<PreloadItemDTO> resp) {
                Log.d("response", "resp");
                try {
                    // Retrofit gives a null body for non-2xx responses. The resulting
                    // NullPointerException is caught below, which still routes. A body reporting
                    // failure routes as well.
                    if (!resp.body().IsSuccessful) {
                        SplashScreenActivity.this.startActivity();
                    } else {
                        mPreloadItems = resp.body().items;

                        // initHandler runs only for a successful body, before the items are saved.
                        PersonM.UserM.initHandler();

                        SharedPreferencePreloadItems sharedPreferencePreloadItems = new SharedPreferencePreloadItems();
                        // The items are saved with this activity as context before routing is
                        // scheduled. An exception while saving is caught below, and routing still
                        // happens.
                        sharedPreferencePreloadItems.savePreloadItems(SplashScreenActivity.this, mPreloadItems);
                        SplashScreenActivity.this.startActivity();
                    }
                } catch (Exception e) {
                    e.toString();
                    // Any exception in the response path, including one from a null body, ends
                    // here and still schedules routing.
                    SplashScreenActivity.this.startActivity();
                }
            }

            @Override
            public void onFailure(Call<PreloadItemDTO> call, Throwable t) {
                // Cancelled by onPause: onResume fetches again.
                if (call.isCanceled()) return;
                // After a network or conversion failure the preload items stay unsaved, and
                // routing proceeds anyway.
                SplashScreenActivity.this.startActivity();
            }
        });
    }
}
