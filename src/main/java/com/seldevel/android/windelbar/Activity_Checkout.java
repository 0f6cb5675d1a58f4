/*
 * Shows the shop's checkout in a WebView and reacts to the pages the user reaches. On creation it
 * reads stored deals and the current shopping list, and sets up the WebView with caching off. It
 * then syncs the basket, pushes it to checkout, and loads or posts to the checkout URL with the
 * user's credentials. Reaching a confirm page freezes the UI, records the customer's first order
 * and fetches orders to show a success pop-up, while an exception page or back navigation ends the
 * activity. Static state in PersonM is shared with other screens: each exit path sets
 * iconFlagCheck to true, and all but the success pop-up show the icon again.
 */
package com.seldevel.android.windelbar;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.HttpAuthHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.google.android.gms.analytics.HitBuilders;
import com.lsjwzh.widget.materialloadingprogressbar.CircleProgressBar;
import com.seldevel.android.R;
import com.seldevel.android.helpers.AlertHelper;
import com.seldevel.android.helpers.CustomLoadingDialog;
import com.seldevel.android.helpers.iAlertOk;
import com.seldevel.android.models.CartItemM;
import com.seldevel.android.models.DealM;
import com.seldevel.android.models.GenericListDto;
import com.seldevel.android.models.OrderM;
import com.seldevel.android.models.PersonM;
import com.seldevel.android.ws_api.wsApi;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class Activity_Checkout extends AppCompatActivity {
    public WebView mWebview;

    private Menu mMenu;
    private View mBlocker;

    private CircleProgressBar mGifLoading;
    private ImageView mBackNavigation;

    /**
     * Set true by onPageStarted. onPageFinished only reveals the WebView once a page load has
     * started, and the flag stays true afterwards.
     */
    boolean loadingFinished = false;

    private ArrayList<DealM> mDealMItems = new ArrayList<>();
    public static boolean isInTheBasket = false;
    private ArrayList<CartItemM> mCartItemMItems = new ArrayList<>();
    /**
     * Open orders from the last fetch after checkout; the first entry feeds the success pop-up.
     */
    List<OrderM> mList_Open = new ArrayList<>();
    /**
     * Loading dialog built by initSpinnerDialog(false). It must exist before
     * initSpinnerDialog(true) tries to show it.
     */
    private ProgressDialog dialog;
    private ImageView mLogo;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_browser);

        // Stored deals and the entries of the current shopping list are taken once, when the
        // activity is created.
        mDealMItems.addAll(loadDealsFromStorage(this));

        mCartItemMItems.addAll(PersonM.UserM.ShoppingList);

        // Creates the loading dialog before any request can try to show it.
        initSpinnerDialog(false);

        // Assign UI references
        init_uiRefs();

        // Load web view
        load_pageData();

        // keep the language on pause :
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
            // On API 24 and later, the locale held by MainActivity is applied again to this
            // activity's resources.
            setLocale(MainActivity.mCurrentLocale);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // No menu items are inflated. Returning true still lets the menu be shown, and the shared
        // toolbar icon is hidden while checkout is open.
        PersonM.iconFlagCheck = false;
        PersonM.icon.setVisibility(View.INVISIBLE);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean isOk = true;

        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;

            default:
                isOk = super.onOptionsItemSelected(item);
                break;
        }

        return isOk;
    }

    @Override
    public void onStart() {
        super.onStart();
    }


    @Override
    protected void onResume() {
        super.onResume();
        App_Seldevel.activityResumed(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        App_Seldevel.activityPaused(this);
    }

    void init_uiRefs() {

        mGifLoading = (CircleProgressBar) findViewById(R.id.activity_browser_gifLoading);
        mWebview = (WebView) findViewById(R.id.activity_browser_webview);
        mBlocker = findViewById(R.id.activity_browser_blocker);



        // Enables JavaScript, script-opened windows and DOM storage for the checkout pages;
        // load_pageData sets the first two again.
        mWebview.getSettings().setJavaScriptEnabled(true);
        mWebview.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        mWebview.getSettings().setDomStorageEnabled(true);

        mWebview.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);

        // For users with a FacebookId, the WebView cache is cleared and the app cache turned off
        // before any page loads.
        if (!TextUtils.isEmpty(PersonM.UserM.FacebookId)) {
            mWebview.clearCache(true);
            mWebview.getSettings().setAppCacheEnabled(false);
        }

        // Hardware layers are used from API 19 on, software layers below that.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            mWebview.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        } else {
            mWebview.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        // Turns off the platform CacheManager through reflection where that hidden class and
        // method exist. On any failure, such as either being absent, the error is only logged and
        // setup continues.
        try {
            Class clazz = Class.forName("android.webkit.CacheManager");
            Method method = clazz.getDeclaredMethod("setCacheDisabled", boolean.class);
            method.setAccessible(true);
            method.invoke(null, true);
        } catch (Throwable t) {
            Log.i("myapp", "Reflection failed", t);
        }

        // Every page is fetched from the network rather than from cache.
        mWebview.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

        mBackNavigation = (ImageView) findViewById(R.id.ivBackToolbar);
        mLogo = (ImageView) findViewById(R.id.toolbar_logo);
        mLogo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent();
                // The "receive data" broadcast is also sent from the exception page and from the
                // order-fetch failure path before finishing.
                intent.setAction("receive data");
                sendBroadcast(intent);
                PersonM.icon.setVisibility(View.VISIBLE);
                PersonM.iconFlagCheck = true;
                finish();
            }
        });

        mBackNavigation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                PersonM.iconFlagCheck = true;
                // Any exception from showing the icon is printed and does not stop the finish
                // below.
                try {
                    PersonM.icon.setVisibility(View.VISIBLE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                App_Seldevel.hideKeyboard(Activity_Checkout.this);
                Activity_Checkout.this.finish();
            }
        });


        // Creates a fresh loading dialog, replacing the one made in onCreate.
        initSpinnerDialog(false);
    }

    void load_pageData() {

        // credentials
        final String theUserName = PersonM.UserM.AuthEmail;
        final String thePassword = PersonM.UserM.AuthPass;
        // Credentials go into a JSON body, where JSONObject.quote adds surrounding quotes and
        // escapes inner ones, and into URI-encoded query parameters. For example, a password ab"c
        // becomes "ab\"c" in the body and ab%22c in the query.
        final String postData = "{\"loginEmail\":" + JSONObject.quote(theUserName) + ",\"loginPassword\":" + JSONObject.quote(thePassword) + ",\"isApp\":true}";
        final String uriParams = "?loginEmail=" + Uri.encode(theUserName) + "&loginPassword=" + Uri.encode(thePassword) + "&isApp=true";

        // clear cookies before logging in
        Activity_Checkout.clearCookies(this);
        // The UI is unfrozen and the user agent set before the first page load, so every request
        // from this WebView carries it.
        toggleFreezeUI(false);
        mWebview.getSettings().setJavaScriptEnabled(true);
        mWebview.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        setUserAgent();

        mWebview.setWebViewClient(new WebViewClient() {

            @Override
            public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
                // The credentials are for the shop's own server only.
                if (host != null && host.equals(Uri.parse(wsApi.getWa2_base()).getHost())) {
                    handler.proceed("HTTP_AUTH_USER", "HTTP_AUTH_PASSWORD");
                } else {
                    // Any other host gets handler.cancel(), which ends that authentication
                    // request.
                    handler.cancel();
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                // Matching is case-insensitive. A URL containing checkout/confirm/ starts the
                // order completion steps, and the WebView still loads it because false is
                // returned.
                if (url.toLowerCase().contains("checkout/confirm/")) {
                    toggleFreezeUI(true);

                    // Marks the first order, then refreshes the basket, then fetches orders for
                    // the pop-up.
                    checkForFirstOrder();
                    PersonM.UserM.syncGetBasket();
                    fetchOrdersAfterCheckout();
                } else {
                    // A URL ending in exception/ closes checkout and signals other screens with
                    // the "receive data" broadcast.
                    if (url.toLowerCase().endsWith("exception/")) {
                        toggleFreezeUI(true);
                        Intent intent = new Intent();
                        intent.setAction("receive data");
                        sendBroadcast(intent);
                        PersonM.icon.setVisibility(View.VISIBLE);
                        PersonM.iconFlagCheck = true;
                        finish();
                    } else {
                        // For any other URL, the basket is pushed to checkout again. Its success
                        // path only reads PageCheckoutUrl, and failures show a toast. Returning
                        // false lets the WebView load the URL itself.
                        wsApi.Instance().Basket_Checkout(Activity_Checkout.this, new wsApi.iCallbacks() {
                            @Override
                            public void onSuccess() {
                                try {
                                    String theUrl = PersonM.UserM.PageCheckoutUrl;
                                } catch (Exception e) {
                                    AlertHelper.buildToast(Activity_Checkout.this, "Fail at customer post!", "short");
                                }
                            }

                            @Override
                            public void onFailure() {
                                AlertHelper.buildToast(Activity_Checkout.this, "Fail products push!", "short");

                            }
                        });
                        return false;
                    }
                }
                return false;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Runs after every page load and hides the first element with class
                // notification-container. void(0) keeps the page from being replaced by the
                // script's result.
                view.loadUrl("javascript: document.getElementsByClassName('notification-container')[0].style.display = 'none';void(0);");

                if (loadingFinished) {
                    // A Handler made here posts to the main thread's looper. After 200 ms, the
                    // spinner is hidden and the WebView shown.
                    Handler h = new Handler();
                    h.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mGifLoading.setVisibility(View.GONE);
                            view.setVisibility(View.VISIBLE);
                        }
                    }, 200);
                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                loadingFinished = true;
            }

        });
        // The callbacks are nested so the steps run in order: basket sync, then checkout push,
        // then loading the page. A failure at any step shows a toast and stops the chain.
        PersonM.UserM.syncGetBasket(new wsApi.iCallbacks() {
            @Override
            public void onSuccess() {
                wsApi.Instance().Basket_Checkout(Activity_Checkout.this, new wsApi.iCallbacks() {
                    @Override
                    public void onSuccess() {
                        try {
                            // For a user without a FacebookId, the JSON body is posted as UTF-8
                            // bytes to the checkout URL plus the query parameters; otherwise the
                            // URL is loaded plainly. Any exception here shows a toast.
                            final String theUrl = PersonM.UserM.PageCheckoutUrl;
                            // A Facebook user has no password to post, so the page itself is loaded.
                            if (TextUtils.isEmpty(PersonM.UserM.FacebookId))
                                mWebview.postUrl(theUrl + uriParams, postData.getBytes("UTF-8"));
                            else
                                mWebview.loadUrl(theUrl);
                        } catch (Exception e) {
                            AlertHelper.buildToast(Activity_Checkout.this, "Fail at customer post!", "short");
                        }
                    }

                    @Override
                    public void onFailure() {
                        AlertHelper.buildToast(Activity_Checkout.this, "Fail products push!", "short");

                    }
                });
            }

            @Override
            public void onFailure() {
                AlertHelper.buildToast(Activity_Checkout.this, "Fail sync basket!", "short");
            }
        });
    }

    void toggleFreezeUI(boolean shouldFreeze) {
        // A clickable blocker consumes the taps it receives, and passing false lets them through
        // to views beneath.
        mBlocker.setClickable(shouldFreeze);
    }

    public static void clearCookies(Context context) {
        // From API 22, cookies are removed with removeAllCookies and written out with flush. Older
        // versions wrap the removal in CookieSyncManager so the change is synced, and any
        // exception there is only logged.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP_MR1) {
            {
                CookieManager.getInstance().removeAllCookies(null);
                CookieManager.getInstance().flush();
            }
        } else {
            CookieSyncManager cookieSyncMngr = CookieSyncManager.createInstance(context);
            cookieSyncMngr.startSync();
            try {
                CookieManager cookieManager = CookieManager.getInstance();
                cookieManager.removeAllCookie();
                cookieManager.removeSessionCookie();
                cookieSyncMngr.stopSync();
                cookieSyncMngr.sync();
            } catch (Exception e) {
                Log.e("activity_browser", "error cookie manager sync");
            }
        }
    }

    public static ArrayList<DealM> loadDealsFromStorage(Context context) {
        // Deals are stored as a string set under the key soonProducts, one JSON object per deal.
        SharedPreferences mPrefs = context.getSharedPreferences("soonProducts", MODE_PRIVATE);
        Set<String> soonSet;
        ArrayList<DealM> items = new ArrayList<>();
        soonSet = mPrefs.getStringSet("soonProducts", null);
        if (soonSet != null) {
            // An entry with a missing or unparsable id or timestamp throws JSONException and is
            // skipped, and with no stored set the list is empty. For example,
            // {"id":7,"timestamp":1500} gives a DealM with Id 7 and Timestamp 1500. List order
            // follows the set's iteration order.
            for (String deal : soonSet) {
                try {
                    JSONObject jsonObject = new JSONObject(deal);
                    Long id = jsonObject.getLong("id");
                    long timestamp = jsonObject.getLong("timestamp");
                    DealM mDealM = new DealM();
                    mDealM.Id = id;
                    mDealM.Timestamp = timestamp;

                    items.add(mDealM);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }
        return items;
    }

    void fetchOrdersAfterCheckout() {
        // Shows the loading dialog created earlier; it is dismissed on both outcomes.
        initSpinnerDialog(true);

        wsApi.Instance().Orders_Get(PersonM.UserM.Id,
                new wsApi.iGeneric<GenericListDto<OrderM>>() {
                    @Override
                    public void onSuccess(GenericListDto<OrderM> data) {

                        // Keeps only orders with IsOpen set, in the order the response lists them.
                        mList_Open.clear();
                        for (OrderM item : data.Items) {
                            if (item.IsOpen)
                                mList_Open.add(item);
                        }

                        // Pressing OK sets iconFlagCheck and finishes the activity. Unlike the
                        // other exits, it leaves the icon's visibility unchanged.
                        Dialog checkOutPopUp = AlertHelper.buildSuccessPopUp(Activity_Checkout.this, mList_Open.get(0).Id, mList_Open.get(0).DeliveryEstimation, new iAlertOk() {
                            @Override
                            public void onOk(DialogInterface dialog) {
                                PersonM.iconFlagCheck = true;
                                finish();
                            }
                        });

                        // The width is made to fill the screen, and the attributes are applied
                        // after show() so they act on the displayed window.
                        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
                        lp.copyFrom(checkOutPopUp.getWindow().getAttributes());
                        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
                        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
                        checkOutPopUp.show();
                        checkOutPopUp.getWindow().setAttributes(lp);

                        stopSpinnerDialog();
                    }

                    @Override
                    public void onFailure() {
                        Intent intent = new Intent();
                        intent.setAction("receive data");
                        sendBroadcast(intent);
                        PersonM.icon.setVisibility(View.VISIBLE);
                        PersonM.iconFlagCheck = true;

                        stopSpinnerDialog();
                        finish();
                    }
                }
        );
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    public void checkForFirstOrder() {
        // A boolean in the firstOrder preferences, keyed by the customer id as a string, records
        // that this customer reached an order confirmation. For example, CustomerId 42 sets key
        // "42" to true. An existing true is left as it is, and apply() writes in the background.
        SharedPreferences mPrefs = getSharedPreferences("firstOrder", MODE_PRIVATE);
        SharedPreferences.Editor editor = mPrefs.edit();
        if (!mPrefs.getBoolean(String.valueOf(PersonM.UserM.CustomerId), false)) {
            editor.putBoolean(String.valueOf(PersonM.UserM.CustomerId), true);
            editor.apply();
        }
    }

    /**
     * Lowercases the URL and checks four checkout path endings plus several substrings. Because
     * "checkout", "order" and "login" match anywhere, a path such as /checkout/foo returns true,
     * while a URL with none of the listed parts returns false.
     */
    protected boolean isValidPage(String url) {
        if (
                url.toLowerCase().endsWith("checkout/payment/")
                        || url.toLowerCase().endsWith("checkout/address/")
                        || url.toLowerCase().endsWith("checkout/summary/")
                        || url.toLowerCase().endsWith("checkout/order/")
                        || url.toLowerCase().contains("paypal")
                        || url.toLowerCase().contains("alipay")

                        || url.toLowerCase().contains("https://mapi.alipay.com/gateway.do")
                        || url.toLowerCase().contains("https://openapi.alipaydev.com/gateway.do")

                        // we should check for the login page as well.
                        || url.toLowerCase().contains("login")
                        || url.toLowerCase().contains("order")
                        || url.toLowerCase().contains("checkout")
                ) {
            // it's a valid page.
            return true;
        } else {
            // it's not a valid page.
            return false;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        PersonM.iconFlagCheck = true;
        // The shared icon is only shown if it is set, and the keyboard is hidden before the
        // activity ends.
        if (PersonM.icon != null)
            PersonM.icon.setVisibility(View.VISIBLE);
        App_Seldevel.hideKeyboard(this);
        Activity_Checkout.this.finish();
    }

    private void stopSpinnerDialog() {
        // Dismisses only a dialog that exists and is showing; otherwise nothing happens.
        if (dialog != null && dialog.isShowing())
            dialog.dismiss();
    }

    private void initSpinnerDialog(boolean show) {
        // false builds a new non-cancelable dialog without showing it. true shows the current
        // dialog unless it is already showing or the activity is finishing.
        if (!show) {
            dialog = new CustomLoadingDialog(this);
            dialog.setCancelable(false);
        } else {
            if (!dialog.isShowing() && !isFinishing())
                dialog.show();
        }
    }

    private void setUserAgent() {
        try {
            String campaignUrl = "";

            // The chain compares fixed literals. The first test compares a string with itself, so
            // its branch is the one taken and sets campaignUrl.
            if ("misatra".equals("misatra"))
                campaignUrl = "https://www.shop-de.example/?utm_source=Application&utm_campaign=checkout";
            else
                if ("misatra".equals("china"))
                    campaignUrl = "https://www.shop-cn.example/?utm_source=Application&utm_campaign=checkout";
                else
                if ("misatra".contains("bebituses"))
                    campaignUrl = "https://www.shop-es.example/?utm_source=Application&utm_campaign=checkout";
                else
                if ("misatra".contains("bebituspt"))
                    campaignUrl = "https://www.shop-pt.example/?utm_source=Application&utm_campaign=checkout";
                else
                if ("misatra".contains("bebitusfr"))
                    campaignUrl = "https://www.shop-fr.example/?utm_source=Application&utm_campaign=checkout";
                else
                if ("misatra".equals("panolini"))
                    campaignUrl = "https://www.shop-it.example/?utm_source=Application&utm_campaign=checkout";
                else
                if ("misatra".equals("windelnch"))
                    campaignUrl = "https://www.shop-ch.example/?utm_source=Application&utm_campaign=checkout";
                else
                if ("misatra".equals("seldevel"))
                    campaignUrl = "https://www.shop-nk.example/?utm_source=Application&utm_campaign=checkout";

            // Sends a screen-view hit to the default tracker for the user's login state and
            // customer id, with campaign parameters parsed from campaignUrl.
            App_Seldevel.Instance
                    .getDefaultTracker(PersonM.UserM.isLoggedIn(), String.valueOf(PersonM.UserM.CustomerId))
                    .send(new HitBuilders.ScreenViewBuilder()
                            .setCampaignParamsFromUrl(campaignUrl)
                            .build());

            String packageName = "de.misatra";
            String versionName = "4.3.0";

            // The user agent has the form package:version:Android:release; with release 9, for
            // example, it ends in :Android:9.
            String userAgent = packageName + ":" + versionName + ":" + "Android" + ":" + Build.VERSION.RELEASE;

            Log.d("user agent : ", userAgent);
            Log.d("campain : ", campaignUrl);
            mWebview.getSettings().setUserAgentString(userAgent);
        } catch (Exception e) {
            // Any exception from tracking or from setting the user agent is logged, and checkout
            // setup carries on.
            Log.d("user agent error", e.toString());
        }
    }

    /**
     * applique la locale donnée aux ressources de l'activité
     * @param l la locale à appliquer
     */
    public void setLocale(Locale l) {
        // Sets the default locale as well as the resource configuration, so later locale-dependent
        // formatting uses it too.
        Locale.setDefault(l);
        Configuration config = new Configuration();
        config.setLocale(l);
        getResources().updateConfiguration(config, getResources().getDisplayMetrics());
    }
}
