/*
 * Builds the home screen: on creation it prepares a non-cancelable loading dialog, then runs a
 * Load background task that asks the web API for cell types and, once the response field holds
 * non-empty text, hands it to a helper that fills the main linear layout with rows. After rows are
 * built, a requiredVersion field from the JSON is compared with the installed version name. A
 * lower installed version shows a blocking update dialog that links to the store; otherwise a
 * rating dialog appears three seconds later if the arguments carry RATE true. The response field
 * is shared by the API callback, the background task and onPostExecute, and an API failure
 * triggers at most one reload.
 */
package com.seldevel.android.windelbar;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.facebook.FacebookSdk;
import com.google.android.gms.analytics.Tracker;
import com.seldevel.android.CustomUI.OpenSansTextView;
import com.seldevel.android.R;
import com.seldevel.android.fragments.DefaultFragment;
import com.seldevel.android.helpers.AlertHelper;
import com.seldevel.android.helpers.CustomLoadingDialog;
import com.seldevel.android.helpers.DynamicRowsHelper;
import com.seldevel.android.helpers.JWTGenerator;
import com.seldevel.android.models.PersonM;
import com.seldevel.android.ws_api.wsApi;
import com.caldalin.webtrekksdk.Caldalin;

import java.io.IOException;
import java.io.InputStream;

import org.json.JSONObject;

public class Fragment_Home extends DefaultFragment {

    LayoutInflater inflater = null;
    String backendAppVersion = "";
    @BindView(R.id.activity_categoriesScreen_rootLL)
    LinearLayout mMainCells;
    Tracker mTracker;
    @BindView(R.id.treeScrollView)
    ScrollView mScrollView;
    Bundle mBundle;

    /**
     * Counts API failures. onFailure reloads only while this is below 1, so each fragment instance
     * retries at most once.
     */
    int failureCheck = 0;

    ImageView mLogo;
    ImageView mBackNavigation;
    OpenSansTextView mHeader;

    /**
     * Static, so it is shared by all instances; only initWebTrek assigns it.
     */
    static Caldalin caldalin;
    private ProgressDialog mDialog;

    private Context context;

    /**
     * Written by the API success callback and read in onPostExecute. An empty string means there
     * is no data, so no rows are generated.
     */
    String response = "";
    /**
     * Full display width in pixels from the system resources, passed to the row helper.
     */
    int screenWidth;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.activity_testmenu, container, false);
        ButterKnife.bind(this, v);
        mBundle = getArguments();

        // Must be set before initSpinnerDialog(false), which builds the dialog with this context.
        context = getOwner();
        FacebookSdk.sdkInitialize(FacebookSdk.getApplicationContext());
        screenWidth = Resources.getSystem().getDisplayMetrics().widthPixels;

        App_Seldevel application = (App_Seldevel) getOwner().getApplication();
        mTracker = application.getDefaultTracker(PersonM.UserM.isLoggedIn(), String.valueOf(PersonM.UserM.CustomerId));

        // Creates the dialog without showing it. Load's onPreExecute later calls
        // initSpinnerDialog(true), which needs mDialog to be non-null already.
        initSpinnerDialog(false);
        initUiRefs();

        try {
            // An exception while starting the task is only printed, and the screen then stays
            // empty.
            new Load(context).execute();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return v;
    }


    @Override
    public void onFragmentVisible() {
        getOwner().displaySearch();
        super.onFragmentVisible();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        System.gc();
    }

    /**
     * Back on the home screen sends the whole task to the background instead of popping a
     * fragment; any exception is ignored.
     */
    public void handleBackPress() {
        try {
            getOwner().moveTaskToBack(true);
        } catch (Exception e) {
        }
    }


    void initUiRefs() {
        mLogo = getOwner().getLogo();
        mBackNavigation = getOwner().getmBackNavigation();
        mHeader = getOwner().getmHeader();

        getOwner().displaySearch();
    }

    /**
     * Runs on the Load background thread and returns whatever response holds when the call
     * returns; onPostExecute reads the response field rather than this return value. On the first
     * failure only, it clears JWTGenerator.userLogging, starts a fresh Load, resets response to
     * empty and dismisses the spinner. Later failures do nothing.
     */
    public String initPageData() {
        try {
            wsApi.Instance().

                    Home_GetCellTypes(context, new wsApi.iCallbackString() {
                        @Override
                        public void onSuccess(String result) {
                            response = result;
                        }

                        @Override
                        public void onFailure() {
                            if (failureCheck < 1) {
                                failureCheck++;
                                JWTGenerator.userLogging = false;
                                try {
                                    new Load(context).execute();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                response = "";
                                stopSpinnerDialog();
                            }
                        }
                    });

        } catch (Exception e) {
            Log.d("malformed url", e.toString());
        }

        return response;
    }

    /**
     * Reads the data.json asset whole, using a buffer sized by available(). If reading fails, json
     * stays null, and generateHomeCells catches the resulting exception and only stops the
     * spinner.
     */
    void initPageDataLocalTest() {
        String json = null;
        try {
            InputStream is = context.getAssets().open("data.json");
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            json = new String(buffer, "UTF-8");
        } catch (IOException ex) {
            ex.printStackTrace();
        }


        generateHomeCells(json);
    }

    /**
     * Parses data before anything else, so malformed JSON skips row building and any exception
     * only dismisses the spinner. On success it keeps a non-null requiredVersion in
     * backendAppVersion so that receivedBundle can run the same check later.
     */
    @SuppressLint("StaticFieldLeak")
    public void generateHomeCells(String data) {
        try {
            inflater = (LayoutInflater) FacebookSdk.getApplicationContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            JSONObject mainObject = new JSONObject(data);

            DynamicRowsHelper.generateCells(getOwner(), inflater, mMainCells, data, screenWidth, mScrollView);
            stopSpinnerDialog();

            // isNull is true both for a missing key and for a JSON null, and either case keeps the
            // previous backendAppVersion.
            if (!mainObject.isNull("requiredVersion")) {
                backendAppVersion = mainObject.getString("requiredVersion");
            }

            // Example: requiredVersion "2.5" leads to the version comparison, while a missing one
            // goes straight to the rating check.
            if (!TextUtils.isEmpty(backendAppVersion)) {
                initForceUpdateDialog(backendAppVersion);
            } else {
                showRatePopUp();
            }

        } catch (Exception e) {
            stopSpinnerDialog();
        }
    }

    void initPageDataBottom() {

    }

    /**
     * Shows the rating dialog only when the arguments carry RATE true. The Handler binds to the
     * calling thread's looper, so this must run on a thread that has one, such as the main thread
     * reached from onPostExecute.
     */
    public void showRatePopUp() {
        Boolean rate = false;
        if (mBundle != null)
            rate = mBundle.getBoolean("RATE");
        if (rate) {
            final Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Dialog ratingPopUp = AlertHelper.buildRatePopUp(context);
                    ratingPopUp.show();
                }
            }, 3000);
        }
    }

    /**
     * Shows the spinner before the request and calls initPageData off the main thread. Back on the
     * main thread, it builds rows from the response field and then hides the spinner.
     */
    class Load extends AsyncTask<String, String, String> {
        Context context;

        public Load(Context context) {
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            initSpinnerDialog(true);
        }

        @Override
        protected String doInBackground(String... aurl) {
            return initPageData();
        }

        @Override
        protected void onPostExecute(final String unused) {
            super.onPostExecute(unused);
            // Checks the shared field, not the returned value. An empty string means the callback
            // has stored no data, so nothing is built.
            if (!response.equals("")) {
                generateHomeCells(response);
            }
            stopSpinnerDialog();
        }
    }

    /**
     * Dismisses only a dialog that exists and is showing, so repeated calls have no further
     * effect.
     */
    private void stopSpinnerDialog() {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }

    /**
     * false creates the dialog without showing it. true shows the existing dialog unless it is
     * already showing or the activity is finishing, so it requires an earlier call with false.
     */
    private void initSpinnerDialog(boolean show) {
        if (!show) {
            mDialog = new CustomLoadingDialog(context);
            mDialog.setCancelable(false);
        } else if (!mDialog.isShowing() && !getOwner().isFinishing()) {
            mDialog.show();
        }
    }

    /**
     * Reports a page view named app.home through the Caldalin instance and stores that instance in
     * the static field.
     */
    public static void initWebTrek() {
        String pageViewName = "app.home";
        caldalin = Caldalin.getInstance();
        caldalin.setCustomPageName(pageViewName);
        caldalin.track();
    }


    /**
     * Removes spaces and quotes, then compares the versions part by part (dots or commas): "2.5"
     * is above "2.4.1", and "2.4.10" above "2.4.9". Update is forced only when the installed
     * version is lower. A version that is not numeric throws NumberFormatException. If the
     * package lookup fails, appVersion stays empty, no update is forced, and the rating check runs
     * instead.
     */
    private void initForceUpdateDialog(String backendAppVersion) {
        String packageName = "";
        String appVersion = "";
        try {
            PackageInfo pInfo = getOwner().getPackageManager().getPackageInfo(getOwner().getPackageName(), 0);
            appVersion = pInfo.versionName;
            packageName = pInfo.packageName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        boolean forceUpdate = false;

        if (!TextUtils.isEmpty(appVersion) && !TextUtils.isEmpty(backendAppVersion)) {
            String[] appParts = appVersion.replace(" ", "").replace("\"", "").split("[.,]");
            String[] backendParts = backendAppVersion.replace(" ", "").replace("\"", "").split("[.,]");

            // Missing parts count as 0, so "2.4" equals "2.4.0" and no update is forced. The first
            // part that differs decides the result.
            for (int i = 0; i < Math.max(appParts.length, backendParts.length); i++) {
                int appPart = i < appParts.length ? Integer.parseInt(appParts[i]) : 0;
                int backendPart = i < backendParts.length ? Integer.parseInt(backendParts[i]) : 0;
                if (appPart != backendPart) {
                    forceUpdate = appPart < backendPart;
                    break;
                }
            }
        }

        if (forceUpdate) {
            showForceUpdateDialog(packageName, appVersion);
        } else {
            showRatePopUp();
        }
    }

    /**
     * Builds an untitled dialog that neither back nor an outside touch can dismiss. Its button
     * opens the store page and does not close the dialog.
     */
    private void showForceUpdateDialog(String packageName, String appVersion) {
        Dialog dialog = new Dialog(getOwner());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(R.layout.force_update_popup);

        TextView message = dialog.findViewById(R.id.tvForceUpdateMessage);
        TextView updateAction = dialog.findViewById(R.id.bForceUpdateAction);

        // The message resource receives packageName and then appVersion as its format arguments.
        message.setText(getResources().getString(R.string.force_update_message, packageName, appVersion));

        updateAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // Tries the market scheme first and falls back to the web store URL when no
                    // activity handles it.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
                } catch (ActivityNotFoundException e) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
                }
            }
        });

        dialog.show();
        // The window layout is set after show(), so the dialog spans the full width and wraps its
        // height.
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Reruns the check using the version stored by the last generateHomeCells call. Before any
     * rows are built the stored version is empty, so only the rating check runs.
     */
    public void receivedBundle() {
        if (!TextUtils.isEmpty(backendAppVersion)) {
            initForceUpdateDialog(backendAppVersion);
        } else {
            showRatePopUp();
        }
    }

}
