/*
 * Shows the FAQ categories as a grid. onCreateView creates a loading dialog, wires the owner's
 * shared header and back arrow, and starts an asynchronous Retrofit request. A valid, successful
 * response fills mMainList and the grid. An invalid token, an unsuccessful flag, an exception or a
 * network failure closes the dialog and opens the help page in a browser instead. A grid click
 * reads mMainList by position and opens either the contact answer screen or a child list screen;
 * the pending call is cancelled in onDestroyView, and the remaining handlers edit the global user
 * settings.
 */
package com.seldevel.android.windelbar;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.Switch;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.seldevel.android.CustomUI.OpenSansTextView;
import com.seldevel.android.R;
import com.seldevel.android.adapters.Adapter_Faq;
import com.seldevel.android.helpers.AlertHelper;
import com.seldevel.android.helpers.CustomLoadingDialog;
import com.seldevel.android.helpers.JWTGenerator;
import com.seldevel.android.models.PersonM;
import com.seldevel.android.models.faqmodels.FaqItemM;
import com.seldevel.android.models.faqmodels.FaqM;
import com.seldevel.android.ws_api.RestUtils;
import com.seldevel.android.ws_api.wsApi;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class Fragment_FAQService extends Fragment_BaseBack {

    @BindView(R.id.faqGrid)
    GridView mFaqGrid;

    @BindView(R.id.fallback)
    WebView fallbackWebView;

    OpenSansTextView mHeader;
    ImageView logo;
    private RelativeLayout mPaymentLayout, mShipmentLayout, mReturnLayout, mDeliveryLayout, mAccountLayout, mContactLayout;

    private ImageView mBackNavigation;

    /**
     * Built on the first fetch and reused for later fetches by this instance.
     */
    wsApi.RetrofitRequestService networkService;
    private ProgressDialog dialog;
    /**
     * Kept so onDestroyView can cancel a request that is still in flight.
     */
    private Call<FaqM> mFaqCall;
    /**
     * Filled from the server response and read by position in the click listener, so grid
     * positions match indexes in this list.
     */
    private ArrayList<FaqItemM> mMainList = new ArrayList<>();



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.activity_faq, container, false);
        ButterKnife.bind(this, v);
        // Creates the dialog without showing it; fetchDataFromServer calls the showing branch,
        // which uses dialog, so this must run first.
        initSpinnerDialog(false);
        // initUiRefs must come before initPageData, which writes into the mHeader fetched here.
        initUiRefs();
        initPageData();
        fetchDataFromServer();
        return v;
    }

    // Leaving the screen cancels a pending fetch, whose answer would open the browser from a
    // detached fragment; the next onCreateView fetches again.
    @Override
    public void onDestroyView() {
        if (mFaqCall != null) mFaqCall.cancel();
        stopSpinnerDialog();
        super.onDestroyView();
    }

    //Back button overriding click and its action
    @Override
    public boolean onBackPressed() {
        getOwner().openMore();
        return super.onBackPressed();
    }




    // On fragment visible override method.
    @Override
    public void onFragmentVisible() {
        // Runs each time the screen becomes visible again and takes the owner's shared header,
        // logo and back arrow anew, because another screen may have changed them in the meantime.
        mBackNavigation = getOwner().getmBackNavigation();
        mHeader = getOwner().getmHeader();
        logo = getOwner().getLogo();
        logo.setVisibility(View.GONE);
        mHeader.setVisibility(View.VISIBLE);
        mHeader.setText(getOwner().getResources().getString(R.string.item_settings));
        mBackNavigation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        super.onFragmentVisible();
    }

    //server fetch for faq content; falls back to the help web page on any failure.
    private void  fetchDataFromServer(){
        if (networkService == null) {
            networkService = RestUtils.createService(wsApi.RetrofitRequestService.class, wsApi.getWa2_base());
        }
        initSpinnerDialog(true);
        // Retrofit delivers these callbacks on the main thread, so the dialog and the grid can be
        // touched directly inside them.
        Call<FaqM> resp = networkService.getFaqInfo();
        mFaqCall = resp;
        resp.enqueue(new Callback<FaqM>() {
            @Override
            public void onResponse(Call<FaqM> call, final Response<FaqM> resp) {
                Log.d("response", "resp");
                try {
                    // A null body throws here and lands in the catch below, which falls back like
                    // the other failures.
                    if (!resp.body().IsTokenValid) {  //check token is valid
                        // Requests a fresh JWT (argument true) but does not repeat the FAQ call;
                        // the user is sent to the web page instead.
                        JWTGenerator.getUserJWTToken(true);
                        stopSpinnerDialog();
                        redirectToWebPage();
                    } else {                           // token is valid
                        if (!resp.body().IsSuccessful) {     // check server is responding.
                            stopSpinnerDialog();
                            redirectToWebPage();
                        } else {
                            // Replaces the list rather than appending, so the grid shows exactly
                            // the latest response.
                            mMainList = resp.body().faqItems;
                            stopSpinnerDialog();
                            generateFaqCells();        // generate grid view.

                        }
                    }
                } catch (Exception e) {
                    stopSpinnerDialog();
                    redirectToWebPage();
                }
            }

            @Override
            public void onFailure(Call<FaqM> call, Throwable t) {
                // Cancelled in onDestroyView: the screen is gone.
                if (call.isCanceled()) return;
                stopSpinnerDialog();
                redirectToWebPage();
            }
        });
   }

    //Fallback method:
   public void redirectToWebPage(){

       String url = wsApi.getWa2_base();
       url = url.replace("/appapi", "")+"hilfe/";
       if (url.contains("misatra")){
           url = "https://www.shop-a.example/hilfe/";
       }
       else if(url.contains("seldevel")){
           url = "https://www.shop-b.example/hilfe/";
       }
       // Opens the help page in an external browser through ACTION_VIEW.
       Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
       startActivity(browserIntent);
   }


    /* initalize ui references*/
    void initUiRefs() {
        mHeader = getOwner().getmHeader();
        logo = getOwner().getLogo();
        logo.setVisibility(View.GONE);
        mHeader.setVisibility(View.VISIBLE);
        mBackNavigation = getOwner().getmBackNavigation();
        mBackNavigation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        // The listener field is set when the fragment is constructed, so it already exists when
        // this runs.
        mFaqGrid.setOnItemClickListener(onClickListener);
    }

    /*initialize page data*/
    void initPageData() {
        mHeader.setText(getResources().getString(R.string.item_settings));
    }

    /*generate faq grid view onResponse*/
    void generateFaqCells() {
        // Each successful response gets a new adapter over the current mMainList.
        Adapter_Faq adapter_faq = new Adapter_Faq(getOwner(), mMainList);
        mFaqGrid.setAdapter(adapter_faq);
    }

    /*onClick listener for grid item clicks*/
    private AdapterView.OnItemClickListener onClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?>parent, View view, int position, long id) {
            // Both candidate screens are built up front; each click opens only one of them.
            Fragment_FAQContact fragment_faqcontact = new Fragment_FAQContact();
            fragment_faqcontact.setFragmentTag("Fragment_FAQContact");
            fragment_faqcontact.setHasCustomAnimation(true);
            final Bundle bundleFaqcontact = new Bundle();
            bundleFaqcontact.putString("title",mMainList.get(position).getName());

            Fragment_FAQChild fragment_faqchild = new Fragment_FAQChild();
            fragment_faqchild.setFragmentTag("Fragment_FAQChild");
            fragment_faqchild.setHasCustomAnimation(true);

            // Cell 0 is the contact cell, and the text of its first item becomes the HTML of
            // Fragment_FAQContact. The bundle, title included, is attached only when that cell has
            // at least one item.
            if(position==0){       //When contact cell is clicked.
                if(mMainList.get(position).getItems().size()>0){
                    bundleFaqcontact.putString("webViewdata",mMainList.get(position).getItems().get(0).getText());
                    fragment_faqcontact.setArguments(bundleFaqcontact);
                }
                getOwner().openMoreLevel1SubScreens(fragment_faqcontact);
            }
            else if ("misatra".equals("china")){  /*the china flavor shows the fourth cell as a web page*/
                if(position ==3){
                    if(mMainList.get(position).getItems().size()>0){
                        bundleFaqcontact.putString("webViewdata",mMainList.get(position).getItems().get(0).getText());
                        fragment_faqcontact.setArguments(bundleFaqcontact);
                    }
                    getOwner().openMoreLevel1SubScreens(fragment_faqcontact);
                }
                else {   // When any cell other than contact cell clicked.
                    Bundle b = new Bundle();
                    b.putParcelableArrayList("expandableListChooser", mMainList.get(position).getItems());
                    b.putString("title",mMainList.get(position).getName());
                    fragment_faqchild.setArguments(b); //Passing data to Fragment_FAQChild
                    getOwner().openMoreLevel1SubScreens(fragment_faqchild);
                }
            }
            else{        // When any cell other than contact cell clicked.
                // Every other cell opens Fragment_FAQChild with the cell's whole item list under
                // expandableListChooser and its name as the title.
                Bundle b = new Bundle();
                b.putParcelableArrayList("expandableListChooser", mMainList.get(position).getItems());
                b.putString("title",mMainList.get(position).getName());
                fragment_faqchild.setArguments(b); //Passing data to Fragment_FAQChild
                getOwner().openMoreLevel1SubScreens(fragment_faqchild);
            }
        }

        public void onItemClick(View v) {
            Intent intent = null;
            startActivity(intent);
        }
    };

    public void togglePush(View view) {
        // Only changes the in-memory setting; unlike radioClicked, nothing is sent to the server.
        PersonM.UserM.Settings.pushNotifications = ((Switch) view).isChecked();
    }

    public void toggleEmails(View view) {
        PersonM.UserM.Settings.newsletter = ((Switch) view).isChecked();
    }

    public void radioClicked(View view) {

        RadioButton rb = (RadioButton) view;
        // Maps the three radio ids to frequency codes 1, 2 and 3; any other id keeps the current
        // value but still sends the update.
        if (rb.getId() == R.id.settings_radioAll)
            PersonM.UserM.Settings.newsletterFrequency = 1;
        else if (rb.getId() == R.id.settings_radio3Week)
            PersonM.UserM.Settings.newsletterFrequency = 2;
        else if (rb.getId() == R.id.settings_radio1Week)
            PersonM.UserM.Settings.newsletterFrequency = 3;

        wsApi.Instance().Settings_Update(getOwner(), PersonM.UserM.Id, PersonM.UserM.Settings);
        return;
    }

    public void infoPush(View view) {
        //show tooltip depending on button
        String msg = "Something about push notifications";
        // Any view other than the email icon gets the push-notification text.
        if (view.getId() == R.id.settings_iconEmail)
            msg = "Something about emails";

        AlertHelper.alertDialogPopop(getOwner(), true, msg);
    }
    private void stopSpinnerDialog() {
        // Works on a null dialog and dismisses only a dialog that is showing, so the several
        // callback branches and onDestroyView can all call it.
        if (dialog == null) {
            return;
        }
        if (dialog.isShowing())
            dialog.dismiss();
    }

    private void initSpinnerDialog(boolean enable) {
        // false creates the dialog, which cannot be cancelled, without showing it. true shows the
        // existing dialog unless it is already visible or the activity is finishing.
        if (enable == false) {
            dialog = new CustomLoadingDialog(getOwner());
            dialog.setCancelable(false);
        } else {
            if (!dialog.isShowing()  && !getOwner().isFinishing())
                dialog.show();
        }

    }
}
