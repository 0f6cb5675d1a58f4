/*
 * Shows one general-info page, chosen by the "pageUrl" argument, with the imprint path as the
 * default. onCreateView binds the views, creates the loading dialog, sets up the shared toolbar
 * and then calls loadData. loadData either hands a built URL to an external browser with a Basic
 * auth header, or fetches the page's HTML through wsApi and renders it in the text view.
 * redirectToWebPage is a separate path that loads the imprint page into the embedded WebView
 * instead. Both the toolbar back button and onBackPressed open a new options list screen.
 */
package com.seldevel.android.windelbar;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Browser;
import android.text.Html;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.HttpAuthHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.seldevel.android.CustomUI.OpenSansTextView;
import com.seldevel.android.R;
import com.seldevel.android.helpers.AlertHelper;
import com.seldevel.android.helpers.CustomLoadingDialog;
import com.seldevel.android.ws_api.wsApi;

public class Fragment_GeneralInfoBrowser extends Fragment_BaseBack {

    /**
     * onCreateView replaces this with the "pageUrl" argument whenever one is given, so the imprint
     * path applies only when there is no argument or it is null.
     */
    public String pageUrl="setting/information/imprint";
    /**
     * Empty until redirectToWebPage sets it. The WebViewClient then uses it to decide which
     * navigation to allow and which host may receive credentials.
     */
    public String currenturl = "";
    @BindView(R.id.genInfo_webview)
    WebView fallbackWebView;
    ImageView logo;
    @BindView(R.id.genInfoTextView)
    TextView mTextview;
    @BindView(R.id.genInfoContent)
    ScrollView mGenInfoContent;
    OpenSansTextView mHeader;
    private ImageView mBackNavigation;
    /**
     * initSpinnerDialog(false) creates this dialog without showing it. The success, failure and
     * page-finished paths all call stopSpinnerDialog on it.
     */
    private ProgressDialog dialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.activity_general_info_browser, container, false);
        ButterKnife.bind(this, v);
        // The dialog must exist before loadData runs, because loadData's callbacks dismiss it.
        initSpinnerDialog(false);
        initUiRefs();

        Bundle b = getArguments();
        if (b != null && b.getString("pageUrl") != null) {
            pageUrl = b.getString("pageUrl");
        }
        loadData();
        return v;
    }

    @Override
    public boolean onBackPressed() {
        Fragment_GeneralInfoOptions fragment_generalInfo = new Fragment_GeneralInfoOptions();
        fragment_generalInfo.setFragmentTag("Fragment_GeneralInfoOptions");
        getOwner().openPreviousScreenWithAnimation(fragment_generalInfo, true, "Fragment_GeneralInfoBrowser");
        return super.onBackPressed();
    }

    void initUiRefs() {

        mHeader = getOwner().getmHeader();
        logo = getOwner().getLogo();
        // This is the reverse of the options screen: on the views shared through the owner, the
        // logo is shown and the text header is hidden.
        logo.setVisibility(View.VISIBLE);
        mHeader.setVisibility(View.GONE);
        mBackNavigation = getOwner().getmBackNavigation();
        mBackNavigation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }

    void loadData() {
        boolean isIntent = true;
        String browserUrl = "";

        // The flavour checks compare constant literals: "misatra" equals only itself and contains
        // none of the other names. So the first branch runs only for the imprint path, and every
        // other page falls through to the API fetch.
        if (pageUrl.equals("setting/information/imprint") && "misatra".equals("misatra")) {
            browserUrl = wsApi.getWa2_base().replace("appapi/", "") + "impressum/";
        }
        else if("misatra".equals("china")){
            browserUrl = wsApi.getWa2_base().replace("appapi/", "") + pageUrl;
        }
        else if ("misatra".contains("bebituses")) {
            browserUrl = "https://www.shop-es.example/" + pageUrl;
        }
        else if ("misatra".contains("bebituspt")) {
            browserUrl = "https://www.shop-pt.example/" + pageUrl;
        }
        else if ("misatra".contains("bebitusfr")) {
            browserUrl = "https://www.shop-fr.example/" + pageUrl;
        }
        else if ("misatra".equals("panolini")) {
            browserUrl = "https://www.shop-it.example/impressum/";
        }else if ("misatra".equals("windelnch")) {
            browserUrl = "https://www.shop-ch.example/" + pageUrl;
        }
        else {
            // No external browser is used on this path; the page text arrives asynchronously and
            // is rendered as HTML in the text view.
            isIntent = false;

            wsApi.Instance().GeneralInfo_Get(pageUrl, new wsApi.iGeneric<String>() {
                @Override
                public void onSuccess(String data) {
                    mTextview.setText(Html.fromHtml(data));
                    // The text view is made visible only once content has arrived.
                    mTextview.setVisibility(View.VISIBLE);
                    stopSpinnerDialog();
                }

                @Override
                public void onFailure() {
                    // On failure only a short toast appears, and the text view is left as it was.
                    AlertHelper.buildToast(getOwner(), "Fail at general info get !", "short");
                    stopSpinnerDialog();
                }
            });
        }

        if (isIntent) {
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(browserUrl));
            String authorization = "BASIC_AUTH_USER:BASIC_AUTH_PASSWORD";
            // NO_WRAP keeps the Base64 value on one line with no trailing newline, which a header
            // value must not contain; the header is passed to the browser through
            // Browser.EXTRA_HEADERS.
            String authorizationBase64 = Base64.encodeToString(authorization.getBytes(), Base64.NO_WRAP);
            // Basic auth header handed to the external browser
            Bundle bundle = new Bundle();
            bundle.putString("Authorization", "Basic " + authorizationBase64);
            browserIntent.putExtra(Browser.EXTRA_HEADERS, bundle);
            getOwner().openBrowser(browserIntent);
        }
    }
    /**
     * Hides the text content, shows the WebView and loads the imprint page. HTTP auth challenges
     * from the imprint's host are answered with fixed credentials.
     */
    public void redirectToWebPage() {
        mGenInfoContent.setVisibility(View.GONE);
        fallbackWebView.setVisibility(View.VISIBLE);
        try {
            fallbackWebView.getSettings().setJavaScriptEnabled(true);
        } catch (Exception e) {
            Log.d("javascript error ", e.toString());
        }
        fallbackWebView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true stops the WebView from navigating on its own. Only a URL equal to
                // currenturl is reloaded, so any other link tap is ignored.
                if (url.equals(currenturl))
                    view.loadUrl(url);
                return true;
            }

            @Override
            public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
                // The credentials are for the imprint page's own host only.
                if (host != null && host.equals(Uri.parse(currenturl).getHost())) {
                    handler.proceed("BASIC_AUTH_USER", "BASIC_AUTH_PASSWORD");
                } else {
                    handler.cancel();
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Dismisses the dialog when any page finishes, whatever its URL.
                stopSpinnerDialog();
            }
        });

        currenturl = "https://www.shop-de.example/appapi/".replace("appapi/", "") + "impressum/";
        fallbackWebView.loadUrl(currenturl);

    }
    /**
     * Dismisses the dialog only if it is showing, so a call after it was never shown, or was
     * already closed, does nothing.
     */
    private void stopSpinnerDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * With false, creates a non-cancelable dialog without showing it. With true, shows the
     * existing dialog unless it is already up or the activity is finishing, so the false call must
     * come first or dialog is null.
     */
    private void initSpinnerDialog(boolean show) {
        if (!show) {
            dialog = new CustomLoadingDialog(getOwner());
            dialog.setCancelable(false);
        } else {
            if (!dialog.isShowing() && !getOwner().isFinishing()) {
                dialog.show();
            }
        }
    }
}
