/*
 * Shows the logged-in user's shopping list in a ListView and lets the user send checked products
 * to the cart or go on to checkout. init creates a MeineListePresenter for this view.
 * bindPresenter resets the screen and, only when the user is logged in, starts a request. Each
 * loaded page is appended to results in onSuccessNextRequest, and onCompleted then builds a
 * ListAdapterMeineListe over the collected products. updateSummeSection and shoppingCheckout read
 * the adapter's checked products, so they depend on onCompleted having run. shoppingCheckout waits
 * one second before it sends the products and shows the overlay.
 */
package com.seldevel.android.windelbar;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.facebook.appevents.AppEventsConstants;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.seldevel.android.CustomUI.OpenSansTextView;
import com.seldevel.android.CustomUI.OpenSemiBoldButton;
import com.seldevel.android.R;
import com.seldevel.android.adapters.ListAdapterMeineListe;
import com.seldevel.android.fragments.DefaultFragment;
import com.seldevel.android.helpers.LoginNotifyInterface;
import com.seldevel.android.models.PersonM;
import com.seldevel.android.models.ReserveReqDto;
import com.seldevel.android.models.meinelistemodels.ListResult;
import com.seldevel.android.models.meinelistemodels.ProductM;
import com.seldevel.android.mvp.MeineListeMVP;
import com.seldevel.android.mvp.presenters.MeineListePresenter;
import com.caldalin.webtrekksdk.Caldalin;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class Fragment_MeinListe extends DefaultFragment implements MeineListeMVP.viewOperations {

    @BindView(R.id.meine_liste_header_text)
    OpenSansTextView mHeaderML;
    @BindView(R.id.meineList)
    ListView mShoppingList;
    @BindView(R.id.shopping_checkout)
    OpenSemiBoldButton mShoppingCheckout;
    @BindView(R.id.overlaymeineliste)
    RelativeLayout overlay;
    @BindView(R.id.closemeinelisteoverlay)
    ImageView closemeinelisteoverlay;
    @BindView(R.id.directZurKasseMeineList)
    Button zurKasse;
    @BindView(R.id.layoutSumme)
    RelativeLayout mSummeSection;
    @BindView(R.id.shopping_totalCost)
    TextView mTotalCost;
    @BindView(R.id.shoppingList_emptyImage)
    TextView mShoppinglist_Message;


    /**
     * Stays null until onCompleted, and it is replaced on each completion.
     */
    ListAdapterMeineListe mListAdapter;
    /**
     * bindPresenter replaces this list with a new one, onSuccessNextRequest appends each page to
     * it, and onCompleted hands it to a new adapter.
     */
    List<ProductM> results = new ArrayList<ProductM>();
    private Tracker mTracker;
    // analytics
    private Caldalin caldalin;

    MeineListeMVP.presenterViewOperations mPresenter;
    /**
     * Updated by the scroll listener in init to the index of the first visible row.
     */
    int range = 1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.frag_meine_liste, container, false);
        ButterKnife.bind(this, v);
        init();
        return v;
    }

    void init () {
        App_Seldevel application = (App_Seldevel) getActivity().getApplication();

        // Starts in the same colour that hideOrShowCheckoutButton(true) sets.
        mShoppingCheckout.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.gray_dark_a80));

        // The tracker is requested with the login state and the customer id turned into a string.
        mTracker = application.getDefaultTracker(PersonM.UserM.isLoggedIn(), String.valueOf(PersonM.UserM.CustomerId));
        mHeaderML.setText(Html.fromHtml(getResources().getString(R.string.meine_liste_header)));
        mShoppingList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                range = firstVisibleItem;
            }
        });
        // If creating the presenter throws, the exception is only printed and mPresenter stays
        // null.
        try {
            initializePresenter(this);
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    //bind presenter
    public void bindPresenter() {
        // A new list is used so that products from an earlier load are not counted again when the
        // pages of the new request arrive.
        results = new ArrayList<>();
        mSummeSection.setVisibility(View.INVISIBLE);
        mShoppingCheckout.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.gray_dark_a80));
        overlay.setVisibility(View.GONE);
        if (PersonM.UserM.isLoggedIn()) {
            mShoppingList.setVisibility(View.VISIBLE);
            mShoppinglist_Message.setVisibility(View.GONE);
            // Loaded pages arrive through onSuccessNextRequest, and onCompleted follows them.
            mPresenter.newRequest();
        }
        else{
            mShoppingList.setVisibility(View.GONE);
            mShoppinglist_Message.setVisibility(View.VISIBLE);
            mShoppinglist_Message.setText(getResources().getString(R.string.not_logged_in));
        }
        // Only the ListView's adapter is removed, so no old rows show while loading; mListAdapter
        // keeps its earlier value until onCompleted replaces it.
        mShoppingList.setAdapter(null);

    }

    public void deleteFromMylist(String productId) {
        mPresenter.deleteFromMyList(productId);
    }

    /**
     * Called when loading starts; nothing is shown here.
     */
    @Override
    public void showWait() {

    }

    /**
     * Called when loading ends; nothing is hidden here.
     */
    @Override
    public void removeWait() {

    }

    /**
     * Called when a page request fails; the error is ignored.
     * @param appErrorMessage message with error
     */
    @Override
    public void onFailure(String appErrorMessage) {

    }

    /**
     * Adds the results of a successfully loaded page.
     * @param listResult loaded page
     */
    @Override
    public void onSuccessNextRequest(ListResult listResult) {
        // Pages are appended in arrival order and no duplicates are filtered out.
        results.addAll(listResult.getResults());


    }

    /**
     * Handle the state when load of all data done.
     */
    @Override
    public void onCompleted() {
        mListAdapter = new ListAdapterMeineListe(getActivity(), this, results);
        mShoppingList.setAdapter(mListAdapter);
    }

    /**
     * Shows the empty message if no products were loaded.
     */
    @Override
    public void noProducts() {
        // Checks every page collected so far, so the empty message appears only when no product
        // was loaded.
        if (results.size() == 0) {
            mShoppingList.setVisibility(View.GONE);
            mShoppinglist_Message.setVisibility(View.VISIBLE);
            mShoppinglist_Message.setText(getResources().getString(R.string.no_products));
        } else {
            mShoppingList.setVisibility(View.VISIBLE);
            mShoppinglist_Message.setVisibility(View.GONE);
        }
    }

    /**
     * Creates the presenter for this view.
     * @param view the view the presenter works with
     * @throws InstantiationException exception
     * @throws IllegalAccessException illegal exception
     */
    private void initializePresenter(MeineListeMVP.viewOperations view)throws InstantiationException,  IllegalAccessException  {
        mPresenter  =  new MeineListePresenter( view );
    }

    @OnClick({R.id.backBtn, R.id.weiterShoppenMeineList})
    public void onClick(){
        ((MainActivity)getActivity()).closeMeineListe();
    }

    @OnClick(R.id.shopping_checkout)
    public void shoppingCheckout() {
        // If mListAdapter is still null, the exception is caught and checkedItems stays 0, so the
        // click does nothing.
        int checkedItems = 0;
        try {
            if (mListAdapter.getCheckedItems().size() > 0) {
                checkedItems = mListAdapter.getCheckedItems().size();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (checkedItems > 0) {
            HashMap<String,String> map = new HashMap<>();
            map.putAll(mListAdapter.getCheckedItems());
            // The map is a HashMap with no defined order, so with keys "3" and "7" either one may
            // come first; its key is read as a list position.
            Iterator<Map.Entry<String, String>> mapit = map.entrySet().iterator();
            Map.Entry<String, String> pairmap = mapit.next();
            final int checkedPosition = Integer.valueOf(pairmap.getKey());
            // Scrolls that row into view before the delayed animation uses checkedPosition.
            mShoppingList.setSelection(checkedPosition);
            Handler handlerScroll = new Handler();
            // Both delayed runnables use the same 1000 ms delay.
            handlerScroll.postDelayed(new Runnable() {
                public void run() {
                    try {
                        List<ReserveReqDto> mItemsAddToCart = new ArrayList<ReserveReqDto>();
                        for (int i = 0; i < mListAdapter.getCheckedProducts().size(); i++) {
                            // Products with a quantity of "0" get no request and no event.
                            if (!mListAdapter.getCheckedProducts().get(i).Quantity.equals("0")) {
                                if (TextUtils.isEmpty(mListAdapter.getCheckedProducts().get(i).Size.Size)) {
                                    // This writes into the adapter's product, so the "n/a" size
                                    // stays in the list data.
                                    mListAdapter.getCheckedProducts().get(i).Size.Size = "n/a";
                                }

                                // currentProductMeineListe is the adapter's object, so cutting
                                // Quantity below also changes the adapter data.
                                ProductM currentProductMeineListe = mListAdapter.getCheckedProducts().get(i);
                                // Quantity "2.0" becomes "2", and the amount below becomes "2.0";
                                // "3" stays "3" and becomes "3.0".
                                if (currentProductMeineListe.Quantity.contains(".")) {
                                    currentProductMeineListe.Quantity = currentProductMeineListe.Quantity.split("\\.")[0];
                                }
                                ReserveReqDto reqDto = new ReserveReqDto();

                                reqDto.productId = currentProductMeineListe.Size.ProductId;
                                reqDto.groupEan = currentProductMeineListe.GroupEan;
                                reqDto.amount = currentProductMeineListe.Quantity + ".0";
                                reqDto.sum = false;

                                mItemsAddToCart.add(reqDto);

                                // Facebook add-to-cart event
                                Bundle parameters = new Bundle();
                                parameters.putString(AppEventsConstants.EVENT_PARAM_CURRENCY, getActivity().getString(R.string.eur_title));
                                parameters.putString(AppEventsConstants.EVENT_PARAM_CONTENT_TYPE, currentProductMeineListe.Title);
                                parameters.putString(AppEventsConstants.EVENT_PARAM_CONTENT_ID, currentProductMeineListe.Size.ProductId);

                                AppEventsLogger logger = AppEventsLogger.newLogger(getContext());
                                // Logs one added-to-cart event for each product sent, with the
                                // product's Price as the value.
                                logger.logEvent(AppEventsConstants.EVENT_NAME_ADDED_TO_CART,
                                        currentProductMeineListe.Price,
                                        parameters);

                            }
                        }
                        LoginNotifyInterface notifyInterface = getOwner();
                        // All products go out in a single call, even when the list is empty
                        // because every checked quantity was "0".
                        PersonM.UserM.shoppingListAddProducts(getActivity(), mItemsAddToCart, false, notifyInterface);



                    } catch (Exception e) {
                        // Any exception ends the runnable before the request is sent; it is only
                        // logged.
                        e.printStackTrace();
                    }

                }
            }, 1000);
            Handler handlerOverlay = new Handler();
            // Errors from the animation are swallowed, so the overlay is still shown.
            handlerOverlay.postDelayed(new Runnable() {
                public void run() {
                    try {
                        ((MainActivity)getActivity()).animateProductImage(checkedPosition, mShoppingList);
                    }catch(Exception e){
                        e.toString();
                    }
                    overlay.setVisibility(View.VISIBLE);
                }
            }, 1000);
        }
    }

    //Checkout start
    @OnClick (R.id.directZurKasseMeineList)
    public void checkout(){

        // Chooses the branch from PersonM.UserM.ShoppingList, not from the items checked in this
        // list.
        if (PersonM.UserM.ShoppingList.size() > 0) {
            mTracker.send(new HitBuilders.EventBuilder().setCategory("Checkout behaviour").setAction("Funnel").setLabel("Zur Kasse (check out) click").build());
            getOwner().openCheckout();
        }else{
            getOwner().openCategories();
        }
    }

    @OnClick (R.id.closemeinelisteoverlay)
    public void closeoverlay(){
        overlay.setVisibility(View.GONE);
    }

    @Override
    public void onStop() {
        // The presenter is stopped before the activity closes the list, and super.onStop runs
        // last.
        mPresenter.onActivityStopped();
        ((MainActivity)getActivity()).closeMeineListe();
        super.onStop();
    }

    /**
     * true sets gray_dark_a80 and false sets PR_01. Only the colour changes.
     */
    public void hideOrShowCheckoutButton(boolean setEnabled) {
        if (setEnabled) {
            mShoppingCheckout.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.gray_dark_a80));
        } else {
            mShoppingCheckout.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.PR_01));
        }
    }

    public void showSummeSection(boolean show) {
        if (show) {
            mSummeSection.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE, so the section keeps its space in the layout.
            mSummeSection.setVisibility(View.INVISIBLE);
        }
    }

    public void updateSummeSection() {
        // Needs mListAdapter, so this can only be called after onCompleted.
        List<ProductM> localCheckedItems = mListAdapter.getCheckedProducts();
        double total = 0;
        for (int i = 0; i < localCheckedItems.size(); i++) {
            ProductM currentProduct = localCheckedItems.get(i);
            if (!currentProduct.Quantity.equals("0")) {
                // For example, price "4.99" and quantity "2" add 9.98 to the total. Products with
                // quantity "0" are skipped.
                double currentProductSumme = Double.parseDouble(currentProduct.Size.Price) * Double.parseDouble(currentProduct.Quantity);
                total += currentProductSumme;
            }
        }
        NumberFormat formatter = new DecimalFormat("#0.00");
        // The pattern always gives two decimals, and the dot is turned into a comma: 9.98 is shown
        // as "9,98" and an empty selection as "0,00".
        mTotalCost.setText(formatter.format(total).replace(".", ","));
    }

    public void initWebTrek() {
        caldalin = Caldalin.getInstance();
        // The page name is set to the full class name before track is called.
        caldalin.setCustomPageName("com.seldevel.android.windelbar.Fragment_MeinListe");
        caldalin.track();
    }
}
