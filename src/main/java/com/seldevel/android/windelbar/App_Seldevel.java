package com.seldevel.android.windelbar;

import android.app.Activity;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Typeface;
import android.support.multidex.MultiDex;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.seldevel.android.R;
import com.seldevel.android.helpers.SharedPreferencesHelper;
import com.seldevel.android.helpers.SharedPreferencesRateSystem;
import com.seldevel.android.models.PersonM;
import com.caldalin.webtrekksdk.Caldalin;

import io.fabric.sdk.android.Fabric;

import java.lang.ref.WeakReference;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Application object holding the global instance, the shared typefaces, activity visibility state
 * and the analytics tracker.
 */
public class App_Seldevel extends Application {


	public static int MainBackgroundPosition = 0;

	public static int fromSplashScreen = 0;

	// Loading dialog
	private ProgressDialog dialog;
	
	// Global Typefaces
	public static Typeface openSansRegular;
	public static Typeface openSansSemiBold;
	
	public static App_Seldevel Instance;


	public static boolean isFirstTimeLogIn;

	// Track last activity user viewed.
    private static boolean activityVisible;
	public static WeakReference<Context> lastActivity;




    //  event tracking implementation
    private Tracker mTracker;
    private Caldalin caldalin;




	@Override
	public void onCreate() 
	{
		super.onCreate();

		MultiDex.install(this);

		// Must be set before anything below that reads App_Seldevel.Instance, such as the Caldalin
		// init and the rate counter.
		Instance = this;

		// Create typefaces
		openSansRegular = Typeface.createFromAsset(getAssets(), "sans/opensans.ttf");
		// Fonts are loaded once and shared. A missing asset makes createFromAsset throw, which
		// stops app start.
		openSansSemiBold = Typeface.createFromAsset(getAssets(), "sans/openemibold.ttf");


		Fabric.with(this, new Crashlytics());
		Log.d("crashlytics", "enabled");

		/*** CaldaLin **/
		if("misatra".equals("misatra")) {

			caldalin = Caldalin.getInstance();
			caldalin.initCaldalin(App_Seldevel.Instance, R.raw.caldalin_config);
		}

		// Counting for rate on play control
		checkSharedPrefsRate();
	}



	/**
	 * Logs and returns the Base64 SHA hash of the app's signing certificate.
	 */
  	public String printKeyHash(Activity context) {
		String keyHash = null;
		try {
			String packageName = context.getApplicationContext().getPackageName();
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_SIGNATURES);

			Log.e("Package Name=", context.getApplicationContext().getPackageName());

			for (Signature signature : packageInfo.signatures) {
				MessageDigest md = MessageDigest.getInstance("SHA");
				md.update(signature.toByteArray());
				keyHash = new String(Base64.encode(md.digest(), 0));

				Log.e("Key Hash=", keyHash);
			}
		} catch (PackageManager.NameNotFoundException e1) {
			Log.e("Name not found", e1.toString());
		} catch (NoSuchAlgorithmException e) {
			Log.e("No such an algorithm", e.toString());
		} catch (Exception e) {
			Log.e("Exception", e.toString());
		}

		return keyHash;
	}




	/**
	 * Get device screen metrics
	 */
	public DisplayMetrics GetDeviceMetrics(Activity ctx)    {
		DisplayMetrics metrics = new DisplayMetrics();
		ctx.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		return metrics;
	}


	/**
	 * Gets the default {@link Tracker} for this {@link Application}.
	 * @return tracker
	 */
	synchronized public Tracker getDefaultTracker(boolean isUserLoggedIn, String customerId) {
		if (mTracker == null) {
			GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
			// To enable debug logging use: adb shell setprop log.tag.GAv4 DEBUG
			mTracker = analytics.newTracker(getResources().getString(R.string.trackingId));

			mTracker.enableAutoActivityTracking(false);
		}
		// cd2 is "1" when logged in and "2" otherwise. cd1 gets the passed id in both cases.
		if (isUserLoggedIn) {
			mTracker.set("&cd1", customerId);
			mTracker.set("&cd2", "1");
		} else {
			mTracker.set("&cd2", "2");
			mTracker.set("&cd1", customerId);
		}

		String uid;
		// A null or empty id falls back to the saved customer id. "0" is not empty, so it is used
		// as it is.
		if (TextUtils.isEmpty(customerId))
			uid = SharedPreferencesHelper.getUserCustomerId();
		else
			uid = customerId;

		mTracker.set("&uid", uid);

		mTracker.send(new HitBuilders.EventBuilder().setCategory("").setAction("").build());

		return mTracker;
	}











    // Activity visibility tracking.
    public static boolean isActivityVisible() {
        return activityVisible;
    }
    /**
     * Resume and pause both refresh the recent-activity mark and the last activity. The
     * WeakReference lets a finished activity be garbage collected.
     */
    public static void activityResumed(Context ctx) {
        activityVisible = true;

		// Mark the user as recently active
		SharedPreferencesHelper.userSetRecently();
		// User was last seen here
        lastActivity = new WeakReference<Context>(ctx);
		// Update application status
		PersonM.applicationPaused = false;
    }
    public static void activityPaused(Context ctx) {
        activityVisible = false;

		// Mark the user as recently active
		SharedPreferencesHelper.userSetRecently();
		// User was last seen here
		lastActivity = new WeakReference<Context>(ctx);
		// Update application status
		PersonM.applicationPaused = true;


		// Anything heavy in memory - clean.
		System.gc();
    }



	@Override
	public void onTerminate() {
        super.onTerminate();
    }


	/**
	 * ctx must be an Activity, or the cast throws. Returns quietly when no view has focus.
	 */
	public static void hideKeyboard(Context ctx) {
		InputMethodManager inputManager = (InputMethodManager)
				ctx.getSystemService(Context.INPUT_METHOD_SERVICE);

		View v = ((Activity) ctx).getCurrentFocus();
		if (v == null)
			return;

		inputManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
	}

	/** Count app starts for the google play rate dialog **/
	public void checkSharedPrefsRate()	{
        SharedPreferencesRateSystem shared_rate = new SharedPreferencesRateSystem();
        if(!TextUtils.isEmpty(shared_rate.getPreferenceRate(App_Seldevel.Instance))) {
            int count_starts = Integer.parseInt(shared_rate.getPreferenceRate(App_Seldevel.Instance));
            count_starts = count_starts + 1;
            shared_rate.setPreferenceRate(App_Seldevel.Instance, String.valueOf(count_starts));
        }
        else
            shared_rate.setPreferenceRate(App_Seldevel.Instance, "1");
	}




}
