/*
 * Shows the shopping basket screen: a list of cart items, an empty-state image, a footer with item
 * count and total price, and buttons for checkout, phone and email. It reads from one of two
 * sources. For a logged-in PersonM.UserM it uses the server basket, fetched by
 * PersonM.syncGetBasket into UserM.ShoppingList; for anyone else it uses the local cart read
 * through SharedPreferenceCart. onCreateView binds the views, then loadPageData fills the list and
 * wires the click handlers, and updateContentsState sets the empty or filled header and button
 * state. onResume, onActivityResult and fetchBasketAfterLogin reload the source and rebuild the
 * adapter, and setPageFooterData recomputes the totals after most of these steps.
 */
package com.seldevel.android.windelbar;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.seldevel.android.CustomUI.OpenSansTextView;
import com.seldevel.android.CustomUI.OpenSemiBoldButton;
import com.seldevel.android.CustomUI.OpenSemiBoldTextView;
import com.seldevel.android.R;
import com.seldevel.android.adapters.ListAdapter;
import com.seldevel.android.fragments.DefaultFragment;
import com.seldevel.android.helpers.BitmapHelper;
import com.seldevel.android.helpers.DYEvents;
import com.seldevel.android.helpers.SharedPreferenceCart;
import com.seldevel.android.models.CartItemM;
import com.seldevel.android.models.PersonM;
import com.seldevel.android.ws_api.wsApi;
import com.caldalin.webtrekksdk.Caldalin;

import java.util.List;

import org.json.JSONObject;

public class Fragment_ShoppingList extends DefaultFragment
{
    @BindView(R.id.shopping_header)
    OpenSansTextView mHeader;
    @BindView(R.id.shopping_itemsCount)
    OpenSemiBoldTextView mItemsNrCount;
    @BindView(R.id.shopping_totalCost)
    OpenSemiBoldTextView mTotalCost;
    /**
     * Looked up by hand in initUiRefs, not bound by ButterKnife, like the other unannotated view
     * fields below.
     */
    private OpenSemiBoldButton mCheckout;
    LinearLayout mTotalsWrapper;
    LinearLayout mExtraInfo;

    TextView mTransportCost;
    @BindView(R.id.basketDePhoneButton)
    Button mPhone;
    @BindView(R.id.basketEmailButton)
    Button mEmail;

    ListView mShoppingList;
    ImageView mEmptyImage;

    public DrawerLayout mDrawerRef;
    private ListAdapter mListAdapter;
    /**
     * Static, so every instance shares one flag and it outlives a single fragment. It is set to
     * true when checkout opens and is read through cancelCheckout().
     */
    static boolean cancelCheckout = false;
    /**
     * Guest cart snapshot, read again from SharedPreferenceCart each time a guest path runs. The
     * checkout click also uses it to decide whether to show the login overlay.
     */
    List<CartItemM> cartitems;
    SharedPreferenceCart mCartItems;
    @BindView(R.id.wrapperPhone)
    LinearLayout mWrapperPhone;
    @BindView(R.id.tvTitleWrapperPhoneEmail)
    OpenSansTextView mParentWrapperEmailPhone;
    @BindView(R.id.llwrapperEmail)
    LinearLayout mWrapperEmail;

    private Tracker mTracker;
    private Caldalin caldalin;

    @Override
    public void onFragmentVisible()
    {
        super.onFragmentVisible();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // ButterKnife binding and initUiRefs must both finish before loadPageData, which uses
        // bound views (mPhone, mEmail) and looked-up views (mTotalsWrapper, mCheckout).
        View v = inflater.inflate(R.layout.frag_shopping_list, container, false);
        ButterKnife.bind(this, v);
        initUiRefs(v);
        loadPageData();
        // For a logged-in user this schedules the header and button update 100 ms later; for a
        // guest it runs at once.
        updateContentsState(100);

        getOwner().checkForRatePopup();

        return v;
    }

    @Override
    public boolean onBackPressed() { return super.onBackPressed(); }

    @Override
    public void onResume()
    {
        super.onResume();

        // Skips the reload if the view has not been built yet.
        if (mShoppingList != null)
        {
            if (PersonM.UserM != null && PersonM.UserM.isLoggedIn())
            {
                PersonM.syncGetBasket(new wsApi.iCallbacks()
                {
                    @Override
                    public void onSuccess()
                    {
                        // The scheduled update runs 100 ms later, so it sees the adapter built on
                        // the lines below.
                        updateContentsState(100);
                        // Detaches the old adapter before the new one, built on the refreshed
                        // ShoppingList, is attached.
                        mShoppingList.setAdapter(null);
                        mListAdapter = new ListAdapter(getActivity(), Fragment_ShoppingList.this, PersonM.UserM.ShoppingList);
                        mShoppingList.setAdapter(mListAdapter);
                        // Only hides the empty image here; showing it for an empty list is left to
                        // the scheduled updateContentsState run.
                        if(PersonM.UserM.ShoppingList.size()>0)
                        {
                            mEmptyImage.setVisibility(View.GONE);
                        }
                        mListAdapter.notifyDataSetChanged();
                        setPageFooterData();
                    }

                    // On failure the previously shown list stays as it was.
                    @Override
                    public void onFailure()
                    {

                    }
                });
            } else
            {
                mCartItems = new SharedPreferenceCart();
                cartitems = mCartItems.getCartItems(getContext());

                // A null cart and an empty cart are handled the same way: the empty image is shown
                // and the totals section is hidden.
                if(cartitems==null)
                {
                    mEmptyImage.setVisibility(View.VISIBLE);
                    mTotalsWrapper.setVisibility(View.GONE);
                }
                else if(cartitems.size()==0){
                    mEmptyImage.setVisibility(View.VISIBLE);
                    mTotalsWrapper.setVisibility(View.GONE);
                }
                else
                {
                    mEmptyImage.setVisibility(View.GONE);
                    mTotalsWrapper.setVisibility(View.VISIBLE);
                    mShoppingList.setAdapter(null);
                    mListAdapter = new ListAdapter(getActivity(), Fragment_ShoppingList.this, cartitems);
                    mShoppingList.setAdapter(mListAdapter);
                    setPageFooterData();
                }
            }
        }
    }

    /**
     * Created with no looper argument, so posts run on the thread that built the fragment.
     */
    Handler mHandler = new Handler();
    /**
     * Holds the last scheduled update so the next updateContentsState call can cancel it.
     */
    Runnable mRunnable = null;

    void initUiRefs(View v)
    {
        mShoppingList = (ListView) v.findViewById(R.id.shopping_list);
        mTransportCost = (TextView) v.findViewById(R.id.shopping_transportCost);
        mCheckout = (OpenSemiBoldButton) v.findViewById(R.id.shopping_checkout);
        mEmptyImage = (ImageView) v.findViewById(R.id.shoppingList_emptyImage);
        mTotalsWrapper = (LinearLayout) v.findViewById(R.id.shopping_totalCostSection);
        mExtraInfo = (LinearLayout) v.findViewById(R.id.shopping_extraInfoWrapper);

        App_Seldevel application = (App_Seldevel) getActivity().getApplication();
        // The tracker is requested with the user's login state and customer id.
        mTracker = application.getDefaultTracker(PersonM.UserM.isLoggedIn(), String.valueOf(PersonM.UserM.CustomerId));
    }

    public void loadPageData()
    {
        if("misatra".equals("china"))
        {
            mWrapperPhone.setVisibility(View.GONE);
        }

        if (mShoppingList != null)
        {
            if (PersonM.UserM != null && PersonM.UserM.isLoggedIn())
            {
                // This path attaches a new adapter without storing it in mListAdapter.
                mShoppingList.setAdapter(new ListAdapter(getActivity(), Fragment_ShoppingList.this, PersonM.UserM.ShoppingList));
                if(PersonM.UserM.ShoppingList.size()>0)
                {
                    mEmptyImage.setVisibility(View.GONE);
                }
            }
            else
            {
                mCartItems = new SharedPreferenceCart();
                cartitems = mCartItems.getCartItems(getContext());

                if(cartitems==null)
                {
                    mEmptyImage.setVisibility(View.VISIBLE);
                    mTotalsWrapper.setVisibility(View.GONE);
                }
                else if(cartitems.size()==0){
                    mEmptyImage.setVisibility(View.VISIBLE);
                    mTotalsWrapper.setVisibility(View.GONE);
                }
                else
                {
                    mEmptyImage.setVisibility(View.GONE);
                    mTotalsWrapper.setVisibility(View.VISIBLE);
                    mListAdapter = new ListAdapter(getActivity(), Fragment_ShoppingList.this, cartitems);
                    mShoppingList.setAdapter(mListAdapter);
                    setPageFooterData();
                }
            }
        }

        // Tapping the totals section toggles the extra-info panel between shown and gone.
        mTotalsWrapper.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                if (mExtraInfo.getVisibility() == View.GONE)
                {
                    mExtraInfo.setVisibility(View.VISIBLE);
                } else
                {
                    mExtraInfo.setVisibility(View.GONE);
                }
            }
        });

        mCheckout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(final View v, MotionEvent event) {
                if(event.getAction() == MotionEvent.ACTION_UP)
                {
                    mCheckout.setBackgroundColor(getResources().getColor(R.color.PR_01));
                }
                else if(event.getAction() == MotionEvent.ACTION_DOWN)
                {
                    mCheckout.setBackgroundColor(getResources().getColor(R.color.PR_01));
                }
                // Returning false leaves the event unconsumed, so the click listener below still
                // fires.
                return false;
            }
        });
        mCheckout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Three cases: a logged-in user with items goes to checkout, a guest with local
                // items gets the login overlay, and otherwise the categories screen opens.
                if (PersonM.UserM.ShoppingList.size() > 0 && PersonM.UserM.isLoggedIn())
                {
                    // analytics: funnel Zur kasse
                    mTracker.send(new HitBuilders.EventBuilder().setCategory("Checkout behaviour").setAction("Funnel").setLabel("Zur Kasse (check out) click").build());

                    // Sends the total exactly as shown, in the comma format set by
                    // setPageFooterData, e.g. "12,50".
                    JSONObject products = DYEvents.purchaseEvent(PersonM.UserM.ShoppingList, mTotalCost.getText().toString());
                    getOwner().getWeldeVexInstance().trackEvent("Purchase", products);

                    getOwner().openCheckout();
                    setCancelCheckout(true);
                }
                else if (cartitems != null && cartitems.size() != 0)
                {
                    Intent loginAndRegister = new Intent(getOwner(),Activity_LoginRegisterOverlay.class);
                    // A blurred screenshot of the current window is handed to the overlay through
                    // its static field and serves as its background.
                    Bitmap bm = BitmapHelper.takeScreenShot(getOwner().getWindow().getDecorView());
                    bm = BitmapHelper.blur(bm, getOwner());
                    loginAndRegister.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    Activity_LoginRegisterOverlay.fadeoutBackground = bm;
                    // Request code 2; onActivityResult reloads the basket whatever the code or
                    // result.
                    Fragment_ShoppingList.this.startActivityForResult(loginAndRegister, 2);
                } else
                {
                    getOwner().openCategories();
                }
            }
        });

        mPhone.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // On API levels above LOLLIPOP_MR1 the CALL_PHONE permission is checked first. If
                // it is missing, a request is made and dialing resumes in
                // onRequestPermissionsResult.
                if(Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1)
                {
                    if(!checkIfAlreadyhavePermission())
                        requestForSpecificPermission();
                    else
                    {
                        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + getPhoneNumber()));
                        startActivity(intent);
                    }
                }
                else
                {
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + getPhoneNumber()));
                    startActivity(intent);
                }

            }
        });

        mEmail.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Recipient comes from resources; subject and body are empty, and the user picks
                // the app from a chooser.
                Intent emailIntent = new Intent(Intent.ACTION_SEND);
                emailIntent.setType("plain/text");
                emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{getString(R.string.email_shopping_list)});
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, "");
                emailIntent.putExtra(Intent.EXTRA_TEXT, "");

                getActivity().startActivity(Intent.createChooser(emailIntent, "Email"));
            }
        });
    }

    /**
     * Sums getTotalPrice and getTotalNoOfProducts over the active source and writes them to the
     * footer.
     */
    public void setPageFooterData()
    {
        int totalNoOfItems = 0;
        double totalPrice = 0.0;

        if (PersonM.UserM != null && PersonM.UserM.isLoggedIn())
        {
            for (CartItemM i : PersonM.UserM.ShoppingList)
            {
                totalPrice += i.getTotalPrice();
                totalNoOfItems += i.getTotalNoOfProducts();
            }

            // Formats to two decimals in the default locale, then swaps '.' for ','. Example: 3.5
            // + 9.0 = 12.5 gives "12.50", then "12,50".
            mTotalCost.setText(String.format("%.2f", totalPrice).replace(".", ","));
            if("misatra".equals("china"))
            {
                mItemsNrCount.setText("(共" + totalNoOfItems + "件商品)");
            }
            else
            {
                mItemsNrCount.setText("(" + totalNoOfItems + ")");
            }
        } else
        {
            mCartItems = new SharedPreferenceCart();
            cartitems = mCartItems.getCartItems(getContext());
            // A null guest cart leaves the footer texts unchanged.
            if(cartitems != null)
            {
                if (cartitems.size() > 0)
                {
                    for (CartItemM i : cartitems)
                    {
                        totalPrice += i.getTotalPrice();
                        totalNoOfItems += i.getTotalNoOfProducts();
                    }
                }

                mTotalCost.setText(String.format("%.2f", totalPrice).replace(".", ","));
                if("misatra".equals("china"))
                    mItemsNrCount.setText("(共" + totalNoOfItems + "件商品)");
                else
                    mItemsNrCount.setText("(" + totalNoOfItems + ")");
            }
            // Passes false so checkForLocalItems does not call back into this method, which would
            // otherwise recurse endlessly.
            checkForLocalItems(false);
        }
        // The notification amount is refreshed after every footer update.
        getOwner().readNotificationAmount();
    }

    /**
     * Any pending runnable is removed first, so only the latest request updates the UI.
     */
    public void updateContentsState(int delayMillis)
    {
        if (mRunnable != null)
        {
            mHandler.removeCallbacks(mRunnable);
        }

        // Only the logged-in path is delayed and cancellable; the guest path updates
        // synchronously.
        if (PersonM.UserM != null && PersonM.UserM.isLoggedIn())
        {
            mRunnable = new Runnable()
            {
                public void run()
                {
                    // getResources() throws if the fragment is no longer attached when the delayed
                    // run fires. Any such exception is logged and the update is dropped.
                    try
                    {
                        if(PersonM.UserM.ShoppingList.size() > 0)
                        {
                            mEmptyImage.setVisibility(View.GONE);
                            mTotalsWrapper.setVisibility(View.VISIBLE);

                            mCheckout.setBackgroundColor(App_Seldevel.Instance.getResources().getColor(R.color.PR_01));

                            mHeader.setText(App_Seldevel.Instance.getResources().getString(R.string.lbl_shoppingList_header));

                            // Footer totals are recomputed only when the list has items.
                            setPageFooterData();
                        }
                        if (PersonM.UserM.ShoppingList.size() == 0)
                        {
                            mEmptyImage.setVisibility(View.VISIBLE);
                            mTotalsWrapper.setVisibility(View.GONE);

                            mCheckout.setText(getResources().getString(R.string.btn_shopping_empty));

                            mCheckout.setBackgroundColor(App_Seldevel.Instance.getResources().getColor(R.color.PR_01));

                            mHeader.setText(App_Seldevel.Instance.getResources().getString(R.string.lbl_shoppingList_header_empty));
                        } else
                        {
                            // Login state is checked again because it may have changed during the
                            // delay.
                            if (PersonM.UserM.isLoggedIn())
                            {
                                mCheckout.setText(getResources().getString(R.string.btn_shopping_checkout));
                            } else
                            {
                                mCheckout.setText(getResources().getString(R.string.btn_login_and_shop));
                            }
                            mEmptyImage.setVisibility(View.GONE);
                        }

                        mHeader.setVisibility(View.VISIBLE);
                        mCheckout.setVisibility(View.VISIBLE);
                    }
                    catch(Exception e)
                    {
                        Log.e("Shopping Empty State",""+e.getMessage());
                    }
                }
            };
            mHandler.postDelayed(mRunnable, delayMillis);
        } else
        {
            // user guest...
            checkForLocalItems(true);
        }
    }

    /**
     * Refreshes the empty or filled state for the local cart. The flag is true only from
     * updateContentsState, and only then are the footer totals recomputed.
     */
    void checkForLocalItems(boolean calledFromUpdateContentsState)
    {
        mCartItems = new SharedPreferenceCart();
        cartitems = mCartItems.getCartItems(getContext());

        if(cartitems==null)
        {
            mEmptyImage.setVisibility(View.VISIBLE);
            mTotalsWrapper.setVisibility(View.GONE);

            mCheckout.setText(getResources().getString(R.string.btn_shopping_empty));

            mCheckout.setBackgroundColor(App_Seldevel.Instance.getResources().getColor(R.color.PR_01));

            mHeader.setText(App_Seldevel.Instance.getResources().getString(R.string.lbl_shoppingList_header_empty));
        }
        else if(cartitems.size()==0){
            mEmptyImage.setVisibility(View.VISIBLE);
            mTotalsWrapper.setVisibility(View.GONE);

            mCheckout.setText(getResources().getString(R.string.btn_shopping_empty));

            mCheckout.setBackgroundColor(App_Seldevel.Instance.getResources().getColor(R.color.PR_01));

            mHeader.setText(App_Seldevel.Instance.getResources().getString(R.string.lbl_shoppingList_header_empty));
        }
        else
        {
            mEmptyImage.setVisibility(View.GONE);
            mTotalsWrapper.setVisibility(View.VISIBLE);

            // The old adapter is detached first. If building the new one fails, the error is
            // printed and the list stays empty.
            mShoppingList.setAdapter(null);
            try
            {
                mListAdapter = new ListAdapter(getActivity(), Fragment_ShoppingList.this, cartitems);
                mShoppingList.setAdapter(mListAdapter);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }

            mCheckout.setBackgroundColor(App_Seldevel.Instance.getResources().getColor(R.color.PR_01));

            mHeader.setText(App_Seldevel.Instance.getResources().getString(R.string.lbl_shoppingList_header));

            mCheckout.setBackgroundColor(App_Seldevel.Instance.getResources().getColor(R.color.PR_01));

            mCheckout.setText(getResources().getString(R.string.btn_login_and_shop));

            // setPageFooterData calls this method with false; recomputing the footer only on true
            // keeps the two methods from calling each other without end.
            if(calledFromUpdateContentsState == true)
            {
                setPageFooterData();
            }
        }

        mHeader.setVisibility(View.VISIBLE);
        mCheckout.setVisibility(View.VISIBLE);
    }

    public void hideimage()
    {
        mEmptyImage.setVisibility(View.GONE);
    }
    /**
     * Fetches the server basket and, on success, rebuilds the adapter and footer. The empty image,
     * header and button text are not touched here.
     */
    public void fetchBasketAfterLogin()
    {
        if (mShoppingList != null && PersonM.UserM != null)
        {
            PersonM.syncGetBasket(new wsApi.iCallbacks()
            {
                @Override
                public void onSuccess()
                {
                    mShoppingList.setAdapter(null);
                    mListAdapter = new ListAdapter(getActivity(), Fragment_ShoppingList.this, PersonM.UserM.ShoppingList);
                    mShoppingList.setAdapter(mListAdapter);

                    setPageFooterData();
                }

                @Override
                public void onFailure()
                {
                }
            });
        }
    }
    /**
     * Returns true only if CALL_PHONE is currently granted.
     */
    private boolean checkIfAlreadyhavePermission() {
        int result = ContextCompat.checkSelfPermission(getContext(), Manifest.permission.CALL_PHONE);
        if (result == PackageManager.PERMISSION_GRANTED) {
            return true;
        } else {
            return false;
        }
    }
    private void requestForSpecificPermission() {
        String [] permissions = new String[1];
        permissions[0] = Manifest.permission.CALL_PHONE;
        // Request code 1001 is the one matched in onRequestPermissionsResult.
        requestPermissions(permissions, 1001);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Dials only if the first result for request 1001 is a grant; a denial does nothing. Other
        // request codes go to the superclass.
        switch (requestCode) {
            case 1001:
                //if user grants permission
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + getPhoneNumber()));
                    startActivity(intent);
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    public boolean cancelCheckout()
    {
        return cancelCheckout;
    }
    public void setCancelCheckout(boolean cancel)
    {
        cancelCheckout = cancel;
    }

    /**
     * Sets the page name "app.basket" on the page-tracking SDK instance and sends one page view.
     */
    public void initWebTrek()
    {
        caldalin = Caldalin.getInstance();
        caldalin.setCustomPageName("app.basket");
        caldalin.track();
    }

    public void refreshFragmentAfterLogin()
    {
        // Reuses onResume's reload logic: the server basket when logged in, otherwise the local
        // cart.
        onResume();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // The reload runs for every request and result code, before the superclass handling.
        refreshFragmentAfterLogin();
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Returns a fixed dial string picked by a chain of literal comparisons, where the first match
     * wins. Callers prefix it with "tel:".
     */
    private String getPhoneNumber()
    {
        String phoneNr = "";
        if("misatra".equals("misatra"))
            phoneNr = "000-0000-00001";
        else if("misatra".contains("bebituses"))
            phoneNr = "00 000 00 02 / 00 000 00 03";
        else if("misatra".contains("bebituspt"))
            phoneNr = "000 000 004";
        else if("misatra".contains("bebitusfr"))
            phoneNr = "00 00 00 00 05";
        else if("misatra".equals("panolini"))
           phoneNr = "00-00000006";
        else if("misatra".equals("windelnch"))
            phoneNr = "00 000 00 07";
        else
            phoneNr = "000-0000-00001";

        return  phoneNr;
    }
}
