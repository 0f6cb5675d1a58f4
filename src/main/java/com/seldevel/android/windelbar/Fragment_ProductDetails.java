/*
 * Shows one product: it fetches the product group by EAN from the web service, fills in price,
 * brand, title, delivery and an HTML description, builds a grid of size toggles and a list of
 * variant cells, and lets the user add the chosen variant to the cart, with an image that flies to
 * the basket counter. Control runs onCreateView → initUiRefs → fetchServerData, whose asynchronous
 * success callback calls loadPageData, which calls renderSizeList and then applies size and colour
 * preselections taken from the products overview. The selected variant lives in the shared field
 * sizeToBasket, and the size toggles, variant cells, initAddToCart, the quantity pickers and the
 * share button all read or replace it. Add-to-cart writes to the account's shopping list when the
 * user is logged in and to a SharedPreferenceCart otherwise. Two pager adapters show the variant's
 * pictures inline and in a zoom overlay, and description links containing "pdf" open in a second
 * WebView through a document viewer.
 */
package com.seldevel.android.windelbar;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.DragEvent;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.HttpAuthHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.facebook.appevents.AppEventsConstants;
import com.facebook.appevents.AppEventsLogger;
import com.github.ksoichiro.android.observablescrollview.ObservableScrollViewCallbacks;
import com.github.ksoichiro.android.observablescrollview.ScrollState;
import com.google.android.gms.analytics.HitBuilders;
import com.seldevel.android.CustomUI.InteractiveScrollView;
import com.seldevel.android.CustomUI.OpenSansTextView;
import com.seldevel.android.CustomUI.OpenSemiBoldButton;
import com.seldevel.android.CustomUI.OpenSemiBoldTextView;
import com.seldevel.android.CustomUI.TouchImageView;
import com.seldevel.android.CustomUI.ViewPagerScroller;
import com.seldevel.android.R;
import com.seldevel.android.helpers.AlertHelper;
import com.seldevel.android.helpers.AnimHelper;
import com.seldevel.android.helpers.BitmapHelper;
import com.seldevel.android.helpers.CustomLoadingDialog;
import com.seldevel.android.helpers.DYEvents;
import com.seldevel.android.helpers.SharedPreferenceCart;
import com.seldevel.android.helpers.iAlertNumberPicker;
import com.seldevel.android.models.CartItemM;
import com.seldevel.android.models.GenericListDto;
import com.seldevel.android.models.PersonM;
import com.seldevel.android.models.ProductM;
import com.seldevel.android.models.SizeM;
import com.seldevel.android.ws_api.RestUtils;
import com.seldevel.android.ws_api.wsApi;
import com.squareup.picasso.Picasso;
import com.viewpagerindicator.CirclePageIndicator;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

/**
 * The three ObservableScrollViewCallbacks methods are implemented empty. The footer is shown and
 * hidden by the InteractiveScrollView listener that initUiRefs registers instead.
 */
public class Fragment_ProductDetails extends Fragment_BaseBack implements ObservableScrollViewCallbacks {
    // IDE OBJs
    View pageWrapper;
    View blurWrapper;
    ImageView blurLayer;
    TextView mRebateText;
    LinearLayout mRebateParent;
    InteractiveScrollView mScrollView;
    OpenSansTextView mBrandInfo;

    private ImageView mAnimatedImage;
    ViewPager mViewPager;
    CirclePageIndicator mCircleIndicator;
    OpenSemiBoldTextView mPrice;
    OpenSansTextView mOldPrice;
    OpenSemiBoldTextView mTitle;
    OpenSansTextView mDelivery;
    TextView mDescription;
    OpenSemiBoldButton mAddToCart;
    Button mChooseQuantity;
    public TouchImageView mCurrentZoomedImage;
    WebView mDescriptionWebView;
    public OpenSansTextView mLevel1Tag;
    public OpenSemiBoldTextView mLevel2Tag;
    public OpenSansTextView mLevel3Tag;
    public ImageView mPinchToZoom;
    private ImageView mDirectDelivery;
    public RelativeLayout mPromotionTagsCircle;
    /**
     * Gates the footer slide animations on scroll. It stays false until the first fly-to-basket
     * animation finishes, and initUiRefs sets it back to false whenever the views are rebuilt.
     */
    boolean readyforBottomAnimation = false;
    ImageView mLeftArrow;
    ImageView mRightArrow;
    LinearLayout mBigWrapper;
    LinearLayout mVariants;
    ImageView logo, mBackNavigation;
    View parentScreenView;
    OpenSansTextView mHeader;
    LinearLayout mAddTocartWrapper;
    RelativeLayout mFooterMenuWrapper;
    TextView mBasketAmount;
    ImageView share;
    View fragmentView;
    ViewPager mZoomViewPager;
    OpenSansTextView mTitleDescription;
    WebView mPdfReaderWebView;
    /**
     * The owner activity, stored once the view is created and used by the select-a-size alert in
     * initAddToCart.
     */
    Context mContext;
    CirclePageIndicator mZoomPagerCircleIndicator;
    /**
     * Holds the last non-description link tapped in the description WebView. setupPdfReader
     * prefixes it with the viewer address in place before loading it.
     */
    String pdfUrl;
    /**
     * Set the first time renderSizeList pre-checks a size toggle and not cleared anywhere in this
     * class.
     */
    boolean sizeChecked;
    boolean firstListVariantSelected;
    boolean listVariantSelected;
    /**
     * x, y, w and h hold the center point, width and height of the basket counter in window
     * coordinates. They are captured after each fetch, and animateProductImage moves the image
     * toward that point.
     */
    float x;
    float y;
    float w;
    Rect myViewRect;
    float h;
    /**
     * True while the PDF reader WebView replaces the add-to-cart bar. The back arrow checks it to
     * decide between closing the reader and leaving the screen.
     */
    boolean pdfOpened = false;
    /**
     * Replaced with the response's Items list when a fetch succeeds.
     */
    List<ProductM> mItems = new ArrayList<ProductM>(); // All of the items.
    /**
     * Blocks a second fly-to-basket animation while one is running. It is set when the move starts
     * and cleared once the basket counter has pulsed back to normal size.
     */
    Boolean isAnimating = false;
    /**
     * The loading spinner. initSpinnerDialog(false) creates it and later calls show or dismiss
     * this same instance.
     */
    private ProgressDialog dialog;
    private SizeM sizeToPicker;
    // Data
    private SizeM sizeToBasket = new SizeM();
    /**
     * Size toggles in display order. foundPositionFromFilters indexes into this list.
     */
    List<ToggleButton> mSizeBtnsList = new ArrayList<ToggleButton>();
    /**
     * Variant cells in the order they were added. initAddToCart uses its size to tell a product
     * with variants from one without. Only renderSizeList clears it; size-toggle taps append to
     * it.
     */
    List<RelativeLayout> mVariantsBtnsList = new ArrayList<RelativeLayout>();
    /**
     * The SizeProductList entries that share the Size of the toggle tapped last, rebuilt on each
     * tap.
     */
    List<SizeM> mList = new ArrayList<SizeM>();
    /**
     * The entries shown for the initially checked size plus every empty-size entry. It is rebuilt
     * for each size in renderSizeList and appended to by taps on first-list cells.
     */
    List<SizeM> mFirstList = new ArrayList<SizeM>();
    /**
     * -1 means no filter preselection is running. Otherwise it holds the index of the toggle being
     * clicked, which makes that toggle's handler also update the header from non-first cells.
     */
    int foundPositionFromFilters = -1;
    /**
     * The Size of the first SizeProductList entry matching an overview size or colour filter. It
     * is compared with each toggle's off-text.
     */
    String foundSize = "";
    /**
     * Null until the first successful fetch. The share button and every render path read it.
     */
    ProductM mProductFound;
    /**
     * id and groupEan come from the intent, may be overwritten by fragment arguments, and then by
     * deep-link extras. Only groupEan is sent with the details request.
     */
    String id = "";
    String groupEan = "";
    Bundle bundle;
    /**
     * Keys looked up in both the owner's intent and the fragment arguments. An argument value wins
     * whenever it is non-null.
     */
    public static final String ARG_PRODUCT_ID = "arg_product_id";
    public static final String ARG_GROUP_EAN = "arg_groupEan";
    SharedPreferenceCart sharedPreferenceCart;

    /**
     * Only defers to the superclass. All setup happens in onCreateView, because it needs the
     * inflated view.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    /**
     * Builds the screen in a fixed order: argument lookup, spinner creation, view references, the
     * asynchronous fetch, then the pager scroller swap and the locale. The view is returned before
     * the data arrives.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // attachToRoot is false, so the fragment manager attaches the view to the container.
        View v = inflater.inflate(R.layout.activity_product_details, container, false);

        // Binding is what connects the @OnClick handler goToDescription to its view.
        ButterKnife.bind(this, v);

        // Kept so animateProductImage can find the page wrapper to overlay the flying image on.
        parentScreenView = v;

        sharedPreferenceCart = new SharedPreferenceCart();
        // getArguments() is dereferenced below without a null check, so the fragment must be
        // created with an arguments bundle.
        bundle = getArguments();
        // Intent values are read first. The bundle checks below replace them only when the
        // argument is non-null, so an intent value survives a missing argument.
        id = getOwner().getIntent().getStringExtra(ARG_PRODUCT_ID);
        groupEan = getOwner().getIntent().getStringExtra(ARG_GROUP_EAN);

        if (bundle.getString(ARG_PRODUCT_ID) != null) {
            id = bundle.getString(ARG_PRODUCT_ID);
        }

        if (bundle.getString(ARG_GROUP_EAN) != null) {
            groupEan = bundle.getString(ARG_GROUP_EAN);
        }

        // Instead of using a custom Toolbar
        getOwner().removeSearch();
        getOwner().showShareProduct();

        // The owner activity doubles as the Context for alerts and inflation.
        mContext = getOwner();

        // Only creates the non-cancelable spinner. It must run before fetchServerData, whose
        // initSpinnerDialog(true) call dereferences the dialog to show it.
        initSpinnerDialog(false);
        // init ui components
        initUiRefs(v);

        // fetch data from server
        fetchServerData(v);

        // Must run after initUiRefs, because it reads the pager's context and writes into the
        // pager assigned there.
        changePagerScroller();


        // On Android N and later the resources are switched to MainActivity.mCurrentLocale. This
        // also sets the default locale that the price formatting's String.format uses.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
            setLocale(MainActivity.mCurrentLocale);
        }
        return v;
    }



    /**
     * This and the next two callbacks are no-ops. Scroll reactions are handled by the
     * InteractiveScrollView listener instead.
     */
    @Override
    public void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging) {

    }

    @Override
    public void onDownMotionEvent() {

    }

    @Override
    public void onUpOrCancelMotionEvent(ScrollState scrollState) {

    }

    /**
     * Restores the owner's chrome by hiding the share icon and showing the footer, removes this
     * fragment, then lets the base class report whether the press was consumed.
     */
    @Override
    public boolean onBackPressed() {
        getOwner().hideShareProduct();
        getOwner().showFooter();
        removeFragment();
        return super.onBackPressed();
    }

    /**
     * Pulls the shared toolbar and footer views from the owner activity, wires the share, back and
     * zoom-close buttons and the scroll listener, and caches this layout's views. loadPageData and
     * renderSizeList depend on these references, so this must run before any data is shown.
     */
    void initUiRefs(final View view) {
        mHeader = getOwner().getmHeader();
        logo = getOwner().getLogo();
        mBackNavigation = getOwner().getmBackNavigation();
        mFooterMenuWrapper = getOwner().getmFooterMenuWrapper();
        // The footer is hidden on this screen. onBackPressed brings it back, and so does the first
        // add-to-cart animation, which makes it visible again.
        mFooterMenuWrapper.setVisibility(View.GONE);
        mBasketAmount = getOwner().getCartAmount();
        share = getOwner().getShareIcon();

        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Nothing to share while the product is loading or after loading failed.
                if (mProductFound == null) {
                    return;
                }
                // This copies the reference, not the product, so the next line also replaces
                // mProductFound's own ImageList with the selected variant's pictures.
                ProductM shareProduct = mProductFound;
                shareProduct.ImageList = sizeToBasket.ImagesList;

                // On Android M and later a storage permission request is started, but the share
                // dialog below is shown straight away without waiting for the result.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    checkPerms();
                }

                AlertDialog dialog = AlertHelper.buildShare(getOwner(), getResources().getString(R.string.lbl_share), shareProduct);

                dialog.show();
            }
        });

        mBackNavigation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // While the PDF reader is open, back closes only the reader and restores the
                // add-to-cart bar. Otherwise it leaves the screen through onBackPressed.
                if (pdfOpened) {
                    mAddTocartWrapper.setVisibility(View.VISIBLE);
                    mPdfReaderWebView.setVisibility(View.GONE);

                    pdfOpened = false;
                } else {
                    getOwner().hideShareProduct();
                    onBackPressed();
                }
            }
        });

        pageWrapper = view.findViewById(R.id.prodDetails_pageWrapper);
        blurWrapper = view.findViewById(R.id.prodDetails_blurWrapper);

        blurLayer = (ImageView) view.findViewById(R.id.prodDetails_blurLayer);
        mRebateText = (TextView) view.findViewById(R.id.prodDetails_rebate);
        mRebateParent = (LinearLayout) view.findViewById(R.id.llRebateParent);
        mBrandInfo = (OpenSansTextView) view.findViewById(R.id.productDetails_brand);
        mScrollView = (InteractiveScrollView) view.findViewById(R.id.productDetails_scrollView);
        mViewPager = (ViewPager) view.findViewById(R.id.productDetails_viewPager);
        mCircleIndicator = (CirclePageIndicator) view.findViewById(R.id.indicator);
        mPrice = (OpenSemiBoldTextView) view.findViewById(R.id.productDetails_price);
        mOldPrice = (OpenSansTextView) view.findViewById(R.id.productDetails_oldPrice);
        mTitle = (OpenSemiBoldTextView) view.findViewById(R.id.productDetails_title);
        mDelivery = (OpenSansTextView) view.findViewById(R.id.productDetails_delivery);
        mDescription = (TextView) view.findViewById(R.id.productDetails_description);
        mDescriptionWebView = (WebView) view.findViewById(R.id.productDetails_descriptionWebView);
        mTitleDescription = (OpenSansTextView) view.findViewById(R.id.tvProductDescriptionTitle);
        mPdfReaderWebView = (WebView) view.findViewById(R.id.productDetails_pdfReader);
        mChooseQuantity = (Button) view.findViewById(R.id.productDetails_chooseQuantity);
        mAddToCart = (OpenSemiBoldButton) view.findViewById(R.id.productDetails_addToCart);
        mAddTocartWrapper = (LinearLayout) view.findViewById(R.id.addtocartWrapper);
        mLeftArrow = (ImageView) view.findViewById(R.id.productDetails_leftArrow);
        mRightArrow = (ImageView) view.findViewById(R.id.productDetails_rightArrow);
        mPromotionTagsCircle = (RelativeLayout) view.findViewById(R.id.rlPromotionTags);
        mLevel1Tag = (OpenSansTextView) view.findViewById(R.id.tvLine1);
        mLevel2Tag = (OpenSemiBoldTextView) view.findViewById(R.id.tvLine2);
        mLevel3Tag = (OpenSansTextView) view.findViewById(R.id.tvLine3);

        mBigWrapper = (LinearLayout) view.findViewById(R.id.productDetails_sizesBigWrapper);
        mVariants = (LinearLayout) view.findViewById(R.id.productDetails_variants);

        mDirectDelivery = (ImageView) view.findViewById(R.id.direct_delivery);

        // The zoom overlay starts hidden. A tap on an inline pager image shows it, and the close
        // icon hides it again.
        fragmentView = view.findViewById(R.id.zoom_fragment);
        fragmentView.setVisibility(View.GONE);
        mZoomViewPager = (ViewPager) fragmentView.findViewById(R.id.zoom_viewPager);
        mZoomPagerCircleIndicator = (CirclePageIndicator) view.findViewById(R.id.zoom_pager_indicator);
        ImageView zoomClose = (ImageView) fragmentView.findViewById(R.id.imageView);
        mPinchToZoom = (ImageView) fragmentView.findViewById(R.id.pinchToZoom);
        // The pinch hint starts visible. The zoom adapter's touch listeners hide it on the first
        // interaction, and closing the overlay shows it again.
        mPinchToZoom.setVisibility(View.VISIBLE);

        zoomClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                view.findViewById(R.id.zoom_fragment).setVisibility(View.GONE);
                // The hint is looked up again from the overlay before being shown, so the field
                // keeps pointing at the overlay's own view.
                mPinchToZoom = (ImageView) fragmentView.findViewById(R.id.pinchToZoom);
                mPinchToZoom.setVisibility(View.VISIBLE);

            }
        });

        // Slides the footer out when the page is scrolled down or reaches the bottom, and slides
        // it back in when scrolled up or at the top. Each branch checks the current visibility so
        // an animation is not repeated, and nothing runs until readyforBottomAnimation is true.
        mScrollView.setOnBottomReachedListener(new InteractiveScrollView.OnBottomReachedListener() {
            @Override
            public void onBottomReached() {
                if (readyforBottomAnimation) {
                    if (mFooterMenuWrapper.getVisibility() == View.VISIBLE) {
                        AnimHelper.disappearSlideDown(mFooterMenuWrapper, getOwner());
                    }
                }
            }

            @Override
            public void onTopReached() {
                if (readyforBottomAnimation) {
                    if (mFooterMenuWrapper.getVisibility() == View.GONE) {
                        AnimHelper.appearSlideUp(mFooterMenuWrapper, getOwner());
                    }
                }
            }

            @Override
            public void scrollingUp() {
                if (readyforBottomAnimation) {
                    if (mFooterMenuWrapper.getVisibility() == View.GONE) {
                        AnimHelper.appearSlideUp(mFooterMenuWrapper, getOwner());
                    }
                }
            }

            @Override
            public void scrollingDown() {
                if (readyforBottomAnimation) {
                    if (mFooterMenuWrapper.getVisibility() == View.VISIBLE) {
                        AnimHelper.disappearSlideDown(mFooterMenuWrapper, getOwner());
                    }
                }
            }
        });

        // Every rebuild of the references starts with the footer animations disabled until the
        // next add-to-cart animation completes.
        readyforBottomAnimation = false;
    }

    /**
     * Loads the product group asynchronously and fills the page in the success callback. Both
     * callbacks record the basket counter's geometry for the add-to-cart animation and close the
     * spinner.
     */
    void fetchServerData(final View view) {
        Intent intent = getOwner().getIntent();

        // Deep-link extras are applied last, so they override both the intent values and the
        // fragment arguments read in onCreateView.
        if (intent != null && intent.hasExtra("deeplink_groupEan")) {
            groupEan = getOwner().getIntent().getStringExtra("deeplink_groupEan");
        }

        if (intent != null && intent.hasExtra("deeplink_productId")) {
            id = getOwner().getIntent().getStringExtra("deeplink_productId");
        }

        // Shows the spinner created in onCreateView. It is skipped if the spinner is already
        // showing or the activity is finishing.
        initSpinnerDialog(true);
        // The request is keyed by groupEan alone. The response carries the product in productM and
        // the group's items in Items.
        wsApi.Instance().Product_GetDetails(groupEan, new wsApi.iGeneric<GenericListDto<ProductM>>() {
            @Override
            public void onSuccess(GenericListDto<ProductM> data) throws IOException {
                // The scroll view is made visible before any field is filled, so the page appears
                // as soon as data is back.
                mScrollView.setVisibility(View.VISIBLE);

                mItems = data.Items;

                mProductFound = data.productM;

                // Writes every size entry to the error log, one line each.
                for (int i = 0; i < mProductFound.SizeProductList.size(); i++) {
                    Log.e("prod", mProductFound.SizeProductList.get(i).toString());
                }

                //send analytics for app

                App_Seldevel.Instance.getDefaultTracker(PersonM.UserM.isLoggedIn(), String.valueOf(PersonM.UserM.CustomerId)).setScreenName("/product/" + data.Items.get(0).Id);
                App_Seldevel.Instance.getDefaultTracker(PersonM.UserM.isLoggedIn(), String.valueOf(PersonM.UserM.CustomerId)).send(new HitBuilders.ScreenViewBuilder().build());

                // Fills every view and builds the size and variant controls. Because mProductFound
                // is set above, loadPageData can dereference it.
                loadPageData(view);

                mScrollView.smoothScrollTo(0, 0);

                // The counter's visible rect is measured in window coordinates. For a counter
                // spanning 1000..1060 horizontally, x becomes 1030 and w becomes 60.
                myViewRect = new Rect();

                mBasketAmount.getGlobalVisibleRect(myViewRect);

                x = myViewRect.exactCenterX();
                y = myViewRect.exactCenterY();
                w = myViewRect.width();
                h = myViewRect.height();

                stopSpinnerDialog();
            }

            @Override
            public void onFailure() {
                // On failure the page stays as it was. The spinner is closed, and the counter
                // geometry is still recorded.
                stopSpinnerDialog();

                myViewRect = new Rect();

                mBasketAmount.getGlobalVisibleRect(myViewRect);

                x = myViewRect.exactCenterX();
                y = myViewRect.exactCenterY();
                w = myViewRect.width();
                h = myViewRect.height();
            }
        });
    }

    /**
     * Binds the product's base data to the views, then renders sizes and variants, which overwrite
     * price, description and images with those of the first variant. It finally installs the arrow
     * and quantity listeners that depend on the rendered state.
     */
    void loadPageData(final View view) {

        // The arrows step the pager by one page. ViewPager clamps the target to the adapter's
        // range, so pressing at either end stays on that page.
        mRightArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mViewPager.setCurrentItem(getItem(+1), true);
            }
        });

        mLeftArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mViewPager.setCurrentItem(getItem(-1), true);
            }
        });

        // The PDF reader starts hidden for each load. setupPdfReader shows it when a PDF link is
        // tapped.
        mPdfReaderWebView.setVisibility(View.GONE);
        // Add an event to Add To Cart

        initAddToCart();

        // The base price is formatted with two decimals and the dot turned into a comma. In a
        // locale that uses a dot, 12.5 becomes "12.50", then "12,50" plus the currency label.
        String decimalPriceString = String.format("%.2f",  mProductFound.Price);

        mPrice.setText(decimalPriceString.replace(".", ",") +
                getString(R.string.eur_title));

        checkPromotionTags(mProductFound.ProductTags);

        mBrandInfo.setText(mProductFound.Brand);
        mTitle.setText(mProductFound.Title);
        // The owner's header also shows the product title.
        mHeader.setText(mProductFound.Title);
        mDelivery.setText(mProductFound.AvailableTime);

        // With an empty or null description, the description title and the jump-to-description
        // link are hidden.
        if (TextUtils.isEmpty(mProductFound.Description)) {
            OpenSemiBoldTextView mProductDescriptionLink = (OpenSemiBoldTextView) view.findViewById(R.id.tvProductDescriptionLink);
            mTitleDescription.setVisibility(View.GONE);
            mProductDescriptionLink.setVisibility(View.GONE);
        }

        // The pager opens on page 0, so there is no previous picture to step to.
        mLeftArrow.setVisibility(View.INVISIBLE);

        if ("misatra".equals("seldevel")) {
            mDescriptionWebView.setVisibility(View.GONE);
            mDescription.setVisibility(View.VISIBLE);
            mDescription.setText(Html.fromHtml(mProductFound.Description));
        } else {
            // The description is shown as HTML in a WebView with JavaScript enabled. The client
            // below keeps link taps inside this screen.
            mDescription.setVisibility(View.GONE);
            mDescriptionWebView.setVisibility(View.VISIBLE);

            try {
                mDescriptionWebView.getSettings().setJavaScriptEnabled(true);
            } catch (Exception e) {
                Log.d("javascript error ", e.toString());
            }

            // Link taps never leave the WebView. The description's own URL reloads in place, and
            // any other link is stored in pdfUrl and opened in the PDF reader only when it
            // contains "pdf".
            mDescriptionWebView.setWebViewClient(new WebViewClient() {

                @Override
                public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
                    // The credentials are for the shop's own server only.
                    if (host != null && host.equals(Uri.parse(wsApi.getWa2_base()).getHost())) {
                        handler.proceed("HTTP_AUTH_USER", "HTTP_AUTH_PASSWORD");
                    } else {
                        handler.cancel();
                    }
                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {

                    if (url.equals(mProductFound.Description)) {
                        view.loadUrl(url);
                    } else {
                        // Other links: open pdf documents in the pdf reader
                        pdfUrl = url;

                        if (pdfUrl.contains("pdf")) {
                            setupPdfReader();
                        }

                    }
                    // Returning true tells the WebView the URL was handled, so links that contain
                    // no "pdf" are not followed at all.
                    return true;
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    // After each page load the body font is set to Open Sans through a JavaScript
                    // URL, so the description matches the app's text style.
                    view.loadUrl("javascript: document.getElementsByTagName('body')[0].style.fontFamily = 'Open Sans';void(0);");
                }

                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    super.onPageStarted(view, url, favicon);

                }
            });
            // The description HTML is loaded with an empty base URL, so relative links have no
            // host to resolve against.
            mDescriptionWebView.loadDataWithBaseURL("", mProductFound.Description, "text/html", "UTF-8", "");
        }

        // Builds the size toggles and variant cells and picks the initial variant. The listeners
        // below are installed only after this, so they see the rendered state.
        renderSizeList(true, view);

        // sizeToPicker ends up as the tag of the last clickable variant cell, because setting a
        // click listener makes every cell clickable. With no cells it stays an empty SizeM. The
        // quantity pickers take their maximum from the selected variant, sizeToBasket.
        sizeToPicker = new SizeM();

        for (int i = 0; i < mVariantsBtnsList.size(); i++) {
            RelativeLayout sizeCell = mVariantsBtnsList.get(i);
            if (sizeCell.isClickable()) {
                sizeToPicker = (SizeM) sizeCell.getTag();
            }
        }

        // Shows or hides the arrows by page position. With 4 pictures, page 0 hides the left
        // arrow, page 3 hides the right one, and pages 1 and 2 show both.
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i2) {
            }

            @Override
            public void onPageSelected(int i) {
                // implement code for arrow hide / show

                int size = mViewPager.getAdapter().getCount();

                if (i == 0) {
                    mLeftArrow.setVisibility(View.INVISIBLE);
                    mRightArrow.setVisibility(View.VISIBLE);
                } else if (i == size - 1) {
                    mLeftArrow.setVisibility(View.VISIBLE);
                    mRightArrow.setVisibility(View.INVISIBLE);
                } else {
                    mLeftArrow.setVisibility(View.VISIBLE);
                    mRightArrow.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }

        });

        // This replaces any quantity listener that renderSizeList installed or removed, because it
        // is set afterwards.
        mChooseQuantity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // A quantity of "0" is what the out-of-stock state writes, so the picker stays
                // closed then.
                if (!mChooseQuantity.getText().toString().equals("0")) {

                    // The picker is limited by the selected variant's getMaxStock() and starts at
                    // the number currently shown. The chosen number is written back to the button
                    // text, which add-to-cart parses.
                    AlertDialog dialog = AlertHelper.buildNumberPicker(getOwner(), sizeToBasket.getMaxStock(), Integer.parseInt(mChooseQuantity.getText().toString()), getString(R.string.lbl_choose_amount), new iAlertNumberPicker() {
                        @Override
                        public void OnNumberChoosed(DialogInterface dialog, int number) {
                            mChooseQuantity.setText("" + number);
                            dialog.dismiss();
                        }
                    });
                    String uicart = mAddToCart.getText().toString();

                    // The picker is not shown while the add-to-cart button displays either stock
                    // message.
                    if(!uicart.equals(getString(R.string.stock_prod_overview_message_one))
                            && !uicart.equals(getString(R.string.stock_prod_overview_message_two))){
                        dialog.show();
                    }



                }
            }
        });

        List<ProductM> prods_related = new ArrayList<ProductM>();

        for (ProductM item : mItems) {
            if (!item.Id.equals(mProductFound.Id)) {
                prods_related.add(item);
            }
        }
    }

    /**
     * Sends an add-to-cart tracking event and, unless an animation is already running, moves a
     * copy of the variant's first picture onto the basket counter while shrinking it, then pulses
     * the counter. The target point comes from the x, y and w fields measured after the fetch.
     */
    public void animateProductImage(SizeM size, View view, int quantity) {
        // The event is sent before the isAnimating check, so it goes out on every call, even when
        // the animation is skipped.
        JSONObject addToCartEvent = DYEvents.addToCartEvent(size, quantity);
        MainActivity.getWeldeVexInstance().trackEvent("Add to Cart", addToCartEvent);

        if (!isAnimating) {
            final RelativeLayout myLayout = (RelativeLayout) parentScreenView.findViewById(R.id.prodDetails_pageWrapper);

            // The footer must be visible for the counter to be on screen as the target.
            mFooterMenuWrapper.setVisibility(View.VISIBLE);

            // A fresh ImageView is used for each animation. It is filled blank first so nothing
            // stale shows before Picasso delivers the picture.
            mAnimatedImage = new ImageView(getOwner());
            BitmapHelper.fillWithBlank(mAnimatedImage);
            Picasso.with(getOwner()).load(RestUtils.replaceImagesURLChina(size.ImagesList.get(0))).into(mAnimatedImage);

            // The copy is 260 dp tall with a 10 dp top margin. At density 2.0 that is 520 px tall
            // with a 20 px margin.
            float density = getResources().getDisplayMetrics().density;
            mAnimatedImage.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ((int) (260 * density))));
            RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) mAnimatedImage.getLayoutParams();

            // Aligning to the scroll view's top and left edges places the copy over the pager
            // picture it imitates.
            p.addRule(RelativeLayout.ALIGN_TOP, R.id.productDetails_scrollView);
            p.setMargins(0, (int) (10 * density), 0, 0);
            p.addRule(RelativeLayout.ALIGN_LEFT, R.id.productDetails_scrollView);
            p.addRule(RelativeLayout.CENTER_HORIZONTAL);

            mAnimatedImage.setBackgroundColor(Color.TRANSPARENT);

            mAnimatedImage.setLayoutParams(p);
            myLayout.addView(mAnimatedImage);

            // The move is started only after the next layout pass, when getX, getY, getWidth and
            // getHeight of the added view are known. The listener removes itself at the end of its
            // callback, so the move is started only once.
            myLayout.getViewTreeObserver().addOnGlobalLayoutListener(
                    new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            // The translation brings the copy's center to the counter's center,
                            // lifted by half the counter's width. With x=900, getX()=0 and width
                            // 1080, translationX is 900-0-540 = 360 px.
                            mAnimatedImage.animate().translationX(x - mAnimatedImage.getX() - mAnimatedImage.getWidth() / 2).translationY(y - mAnimatedImage.getY() - mAnimatedImage.getHeight() / 2 - w / 2).setDuration(550).setListener(
                                    new AnimatorListenerAdapter() {
                                        @Override
                                        public void onAnimationStart(Animator animation) {
                                            // The shrink to scale 0 is started as soon as the move
                                            // starts, so it runs over the same 550 ms.
                                            isAnimating = true;
                                            mAnimatedImage.animate().scaleX(0).scaleY(0).setDuration(550).setListener(new AnimatorListenerAdapter() {
                                                @Override
                                                public void onAnimationEnd(Animator animation) {
                                                    // Once the shrink ends, the copy is hidden and
                                                    // removed from the wrapper, so repeated adds do not
                                                    // pile up views.
                                                    mAnimatedImage.setVisibility(View.GONE);
                                                    myLayout.removeView(mAnimatedImage);

                                                    // The counter scales up to 1.5 over 250 ms and, once
                                                    // that ends, back to 1 over another 250 ms.
                                                    ObjectAnimator animX = ObjectAnimator.ofFloat(mBasketAmount, "scaleX", 1.5f);
                                                    ObjectAnimator animY = ObjectAnimator.ofFloat(mBasketAmount, "scaleY", 1.5f);

                                                    AnimatorSet animSetXY = new AnimatorSet();
                                                    animSetXY.setDuration(250);
                                                    animSetXY.playTogether(animX, animY);
                                                    animSetXY.start();

                                                    animSetXY.addListener(new AnimatorListenerAdapter() {
                                                        @Override
                                                        public void onAnimationEnd(Animator animation) {
                                                            ObjectAnimator animX = ObjectAnimator.ofFloat(mBasketAmount, "scaleX", 1f);
                                                            ObjectAnimator animY = ObjectAnimator.ofFloat(mBasketAmount, "scaleY", 1f);

                                                            AnimatorSet animSetXY = new AnimatorSet();
                                                            animSetXY.setDuration(250);
                                                            animSetXY.playTogether(animX, animY);

                                                            animSetXY.start();

                                                            // Only after the pulse-back starts are new
                                                            // animations allowed and the scroll-driven footer
                                                            // animations enabled.
                                                            isAnimating = false;
                                                            readyforBottomAnimation = true;
                                                        }
                                                    });
                                                }
                                            });

                                        }
                                    });
                            myLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        }
                    });

        }

    }

    /**
     * Resets the button label and installs the add-to-cart listener. It is called again whenever a
     * selection turns the button back to its orderable state, because the out-of-stock state sets
     * the listener to null.
     */
    void initAddToCart() {
        mAddToCart.setText(getString(R.string.btn_add_to_cart));
        mAddToCart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // The quantity is parsed from the quantity button's text, which the pickers and
                // stock checks keep numeric.
                int quantity = Integer.parseInt("" + mChooseQuantity.getText());
                boolean addedToCart = false;

                // The cells only confirm that a clickable variant exists. The item itself is not
                // inspected, and whether to add depends on sizeToBasket, so at most one add
                // happens per tap thanks to the break.
                for (final RelativeLayout item : mVariantsBtnsList) {
                    if (item.isClickable() && sizeToBasket != null) {
                        if (sizeToBasket.IsAvailable) {
                            // Logged-in users add to their account's shopping list with the
                            // quantity as shown.
                            if (PersonM.UserM.isLoggedIn()) {
                                PersonM.UserM.shoppingListAddProduct(getOwner(), mProductFound, sizeToBasket, quantity);
                            } else {
                                // Guest carts are capped at 5 per add. A picked quantity of 8 is
                                // stored as 5.
                                if (quantity > 5) {
                                    quantity = 5;
                                }

                                final CartItemM cartProduct = new CartItemM();
                                cartProduct.setProduct(mProductFound);
                                cartProduct.setSize(sizeToBasket);
                                cartProduct.setAmount(quantity);

                                // The guest item goes into the SharedPreferenceCart, then the menu
                                // badge counts are refreshed.
                                sharedPreferenceCart.addProduct(getOwner(), cartProduct);
                                PersonM.updateMenuItemsCount();

                            }
                            // Marks the add so the fallback branches below are skipped.
                            addedToCart = true;
                            //facebook event add to cart

                            Bundle parameters = new Bundle();

                            // The app-events entry carries the currency "EUR", the title as
                            // content type, the product id as content id, and the product price as
                            // the value.
                            parameters.putString(AppEventsConstants.EVENT_PARAM_CURRENCY, "EUR");
                            parameters.putString(AppEventsConstants.EVENT_PARAM_CONTENT_TYPE, mProductFound.Title);
                            parameters.putString(AppEventsConstants.EVENT_PARAM_CONTENT_ID, mProductFound.Id);

                            AppEventsLogger logger = AppEventsLogger.newLogger(getOwner());
                            logger.logEvent(AppEventsConstants.EVENT_NAME_ADDED_TO_CART, mProductFound.Price, parameters);
                            // The analytics label is the variant's ProductId followed by "Added to
                            // cart".
                            App_Seldevel.Instance.getDefaultTracker(PersonM.UserM.isLoggedIn(), String.valueOf(PersonM.UserM.CustomerId)).send(new HitBuilders.EventBuilder()
                                    .setCategory("Behaviour")
                                    .setAction("Add-in cart")
                                    .setLabel(sizeToBasket.ProductId + "Added to cart")
                                    .build());

                            // The animation uses the variant's first picture and runs only if no
                            // other animation is active.
                            animateProductImage(sizeToBasket, view, quantity);

                            break;
                        }
                    }
                }

                // A product with no variant cells at all is added with a placeholder size "n/a"
                // carrying the product's stock, id and pictures. If cells exist but nothing was
                // added, the user is asked to pick a size instead.
                if (!addedToCart && mVariantsBtnsList.size() == 0) {

                    // The placeholder size is marked unavailable and carries the product's stock,
                    // id and pictures. It is built only for this add and is not stored in
                    // sizeToBasket.
                    SizeM size = new SizeM();
                    size.Size = "n/a";
                    size.IsAvailable = false;
                    size.Stock = mProductFound.StockUnits;
                    size.ProductId = mProductFound.Id;
                    size.ImagesList = mProductFound.ImageList;

                    if (PersonM.UserM.isLoggedIn()) {
                        PersonM.UserM.shoppingListAddProduct(getOwner(), mProductFound, size, quantity);
                    } else {
                        if (quantity > 5) {
                            quantity = 5;
                        }

                        final CartItemM cartProduct = new CartItemM();

                        cartProduct.setProduct(mProductFound);
                        cartProduct.setSize(size);
                        cartProduct.setAmount(quantity);

                        sharedPreferenceCart.addProduct(getOwner(), cartProduct);
                        PersonM.updateMenuItemsCount();

                    }

                    // The analytics label here is the bare product id, unlike the variant path.
                    App_Seldevel.Instance.getDefaultTracker(PersonM.UserM.isLoggedIn(), String.valueOf(PersonM.UserM.CustomerId)).send(new HitBuilders.EventBuilder()
                            .setCategory("Behaviour")
                            .setAction("Add-in cart")
                            .setLabel(mProductFound.Id)
                            .build());

                    animateProductImage(size, view, quantity);

                } else if (!addedToCart && mVariantsBtnsList.size() > 0) {
                    AlertHelper.alertDialogPopop(mContext, false, mContext.getResources().getString(R.string.msg_select_a_size));
                }
            }
        });
    }

    /**
     * Rebuilds the size toggle grid and the variant list from mProductFound, shows the first
     * size's data in the header and pagers, and sets sizeToBasket. It then replays the overview's
     * size and colour filters by clicking the matching toggle and cells. The europeanSizes flag is
     * not read, and errors are printed rather than thrown.
     */
    void renderSizeList(boolean europeanSizes, final View view) {

        try {
            boolean isEmptySize = false;
            // The button lists and the toggle grid are emptied first, so a second call does not
            // keep old controls.
            mSizeBtnsList.clear();
            mVariantsBtnsList.clear();
            mBigWrapper.removeAllViews();

            // Keeps the first entry of each distinct Size, in original order. For sizes S, M, S, L
            // the list becomes S, M, L.
            List<SizeM> filteredList = new ArrayList<>();
            for (SizeM value : mProductFound.SizeProductList) {
                if (filteredList.isEmpty())
                    filteredList.add(value);
                else {
                    int j = 0;
                    for (int i = 0; i < filteredList.size(); i++) {
                        if (!value.Size.equals(filteredList.get(i).Size))
                            j++;
                    }
                    // j counts the kept entries whose Size differs. It equals the list size only
                    // when no kept entry has this Size.
                    if (j == filteredList.size()) //So, it looped through all and found no equal values
                        filteredList.add(value);
                }
            }

            // An exception here stops building the remaining sizes, but the filter preselection
            // below still runs on whatever was built.
            try {

                // One toggle per distinct size. Each pass also builds the variant cells of the
                // checked size and adds the toggle to the grid.
                for (int n = 0; n < filteredList.size(); n++) {
                    boolean hasPricePerUnit = false;
                    final SizeM sizeModel = filteredList.get(n);
                    // mFirstList is a shared field rebuilt on each pass, so after the loop it
                    // holds the last pass's entries.
                    mFirstList.clear();
                    // The toggle is inflated without a parent. It is attached to a grid row
                    // further down, or left out when any size is empty.
                    RelativeLayout sizeWrapper = (RelativeLayout) getOwner().getLayoutInflater().inflate(R.layout.product_details_sizetoggle, null);
                    final ToggleButton sizeCell = (ToggleButton) sizeWrapper.findViewById(R.id.sizeCell);

                    String text = sizeModel.Size;

                    // The same text is used for on, off and current state, so the label does not
                    // change when toggled. getTextOff is later compared with foundSize.
                    sizeCell.setTextOn(text);
                    sizeCell.setTextOff(text);

                    sizeCell.setText(text);

                    if (sizeCell.isEnabled()) {
                        sizeCell.setEnabled(true);
                    } else {
                        sizeCell.setEnabled(true);
                    }

                    if (!sizeCell.isEnabled()) {
                        sizeCell.setPaintFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                    }

                    // The tag carries the size entry, so click handlers and the preselection can
                    // read the model from the view.
                    sizeCell.setTag(sizeModel);

                    // sizeChecked is never reset, and the lines above always leave the toggle
                    // enabled. So only the first toggle rendered in this fragment's life starts
                    // checked, which is the n == 0 one. mFirstList below depends on that check.
                    if (sizeCell.isEnabled()) {
                        if (!sizeChecked) {
                            sizeChecked = true;
                            sizeCell.setChecked(true);
                        }
                    }

                    // Scans every entry of the product. Entries with an empty Size are always
                    // collected and make isEmptySize true. Entries of this pass's Size are
                    // collected only if its toggle is checked.
                    for (int sizeIndex = 0; sizeIndex < mProductFound.SizeProductList.size(); sizeIndex++) {
                        SizeM item = mProductFound.SizeProductList.get(sizeIndex);

                        if (item.Size.isEmpty()) {
                            isEmptySize = true;
                            mFirstList.add(item);
                        } else if ((item.Size.equals(sizeModel.Size)) && (sizeCell.isChecked())) {
                            mFirstList.add(item);
                        }

                        // hasPricePerUnit becomes true if any entry of the product has a base
                        // price unit. It then picks the per-unit cell layout for every cell of
                        // this pass.
                        if (!TextUtils.isEmpty(item.basePriceUnit)) {
                            hasPricePerUnit = true;
                        }
                    }

                    // The header, pagers and sizeToBasket are filled from the first size.
                    // mFirstList has at least one entry here because the first toggle was just
                    // checked and its own entry matches.
                    if (n == 0) {
                        // The old price is shown with two decimals by appending a "0" when the
                        // third-to-last character is not a dot. "19.99" stays "19,99" and "19.9"
                        // becomes "19,90", each followed by the currency label.
                        String priceOld = String.valueOf(mFirstList.get(0).PriceOld);

                        char charS = priceOld.charAt(priceOld.length()-3);

                        if(String.valueOf(charS).equals(".")){
                            mOldPrice.setText(priceOld.replace(".", ",") + getString(R.string.eur_title));
                        }else{
                            mOldPrice.setText(priceOld.replace(".", ",") +"0"+ getString(R.string.eur_title));
                        }
                        mOldPrice.setPaintFlags(mOldPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

                        // "0.0" means there is no old price, so both the crossed-out price and the
                        // rebate badge are hidden. A Rebate of 25 shows as "-25%".
                        if (priceOld.equals("0.0")) {
                            mOldPrice.setVisibility(View.GONE);
                            mRebateText.setVisibility(View.GONE);
                        } else {
                            mOldPrice.setVisibility(View.VISIBLE);
                            mRebateText.setVisibility(View.VISIBLE);
                            mRebateText.setText("-" + mFirstList.get(0).Rebate
                                    + "%");
                        }

                        // Price is a text value here, parsed and re-formatted with two decimals
                        // like the base price.
                        double firstPrice = Double.parseDouble(mFirstList.get(0).Price);

                        String decimalPriceString = String.format("%.2f", firstPrice);

                        mPrice.setText(decimalPriceString.replace(".", ",") +
                                getString(R.string.eur_title));
                        // A variant description replaces the one loaded from the product only when
                        // it is non-null and non-empty.
                        String description = mFirstList.get(0).getDescription();

                        checkPromotionTags(mFirstList.get(0).promotionTags);

                        if (description != null) {
                            if (!description.equals("")) {
                                if ("misatra".equals("seldevel")) {
                                    mDescription.setText(Html.fromHtml(description));
                                } else {
                                    mDescriptionWebView.loadDataWithBaseURL("", description, "text/html", "UTF-8", "");
                                }
                            }
                        }
                        mDelivery.setText(mFirstList.get(0).DeliveryDate);
                        // Both pagers show the first variant's pictures. Creating new adapters is
                        // how the pictures are changed throughout this class.
                        mViewPager.setAdapter(new ViewPager_Adapter(getOwner(), mFirstList.get(0), view));
                        mCircleIndicator.setViewPager(mViewPager);
                        mZoomViewPager.setAdapter(new ZoomViewPager_Adapter(getOwner(), mFirstList.get(0), view));
                        mZoomPagerCircleIndicator.setViewPager(mZoomViewPager);
                        // Shows the right arrow only when there is more than one picture.
                        refreshArrows(mFirstList.get(0).ImagesList.size());

                        // The initial variant is the first entry of the first distinct size, not
                        // necessarily an available one.
                        sizeToBasket = sizeModel;

                        // The direct-delivery icon is shown when isDirectDelivery() returns false
                        // and hidden when it returns true. The same rule appears in every header
                        // update.
                        if (!mFirstList.get(0).isDirectDelivery()) {
                            mDirectDelivery.setVisibility(View.VISIBLE);
                        } else {
                            mDirectDelivery.setVisibility(View.GONE);
                        }

                    }

                    // A size tap rebuilds the variant list for that size from scratch, moves the
                    // pictures and header to its first variant, and sets the add-to-cart and
                    // quantity state from the first cell.
                    sizeCell.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            // By the time onClick runs, the ToggleButton has already toggled
                            // itself, so checked is the new state. Tapping a checked toggle leaves it
                            // unchecked, but its variants are still rebuilt.
                            boolean checked = ((ToggleButton) v).isChecked();
                            boolean hasPricePerUnit = false;

                            // Clears the variant rows and the size's variant list.
                            // mVariantsBtnsList is not cleared, so new cells are appended after
                            // the existing ones.
                            mVariants.removeAllViews();
                            mList.clear();

                            // Every toggle and its model are deselected first, then only the
                            // tapped one gets the state that the tap produced.
                            for (ToggleButton btn : mSizeBtnsList) {
                                btn.setChecked(false);
                                SizeM model = (SizeM) btn.getTag();
                                model.IsSelected = false;
                            }

                            SizeM sizeM = (SizeM) v.getTag();

                            ((ToggleButton) v).setChecked(checked);
                            sizeM.IsSelected = checked;

                            // Collects every entry of the tapped size. The list is never empty,
                            // because the toggle's own entry matches.
                            for (int sizeIndex = 0; sizeIndex < mProductFound.SizeProductList.size(); sizeIndex++) {
                                SizeM item = mProductFound.SizeProductList.get(sizeIndex);

                                if (item.Size.equals(sizeModel.Size)) {
                                    mList.add(item);
                                    if (!TextUtils.isEmpty(item.basePriceUnit)) {
                                        hasPricePerUnit = true;
                                    }
                                }
                            }

                            // Pictures switch to the size's first variant before any cell is
                            // built.
                            mViewPager.setAdapter(new ViewPager_Adapter(getOwner(), mList.get(0), view));
                            mCircleIndicator.setViewPager(mViewPager);
                            mZoomViewPager.setAdapter(new ZoomViewPager_Adapter(getOwner(), mList.get(0), view));
                            mZoomPagerCircleIndicator.setViewPager(mZoomViewPager);


                            for (int i = 0; i < mList.size(); i++) {
                                RelativeLayout variantCell;
                                // sizeToBasket is reset to the first variant on every pass of this
                                // loop.
                                sizeToBasket = mList.get(0);
                                // The per-unit layout is used when any variant of this size has a
                                // base price unit. Such a cell shows basePrice, the currency label
                                // and the unit with dots turned into commas, so "2.49" becomes
                                // "2,49".
                                if (hasPricePerUnit) {
                                    variantCell = (RelativeLayout) getActivity().getLayoutInflater().inflate(R.layout.product_details_variant_priceunit, null);

                                    TextView singlePriceUnit = (TextView) variantCell.findViewById(R.id.priceperunit);

                                    if (!TextUtils.isEmpty(mList.get(i).basePriceUnit)) {
                                        singlePriceUnit.setText((mList.get(i).basePrice + " " + getResources().getString(R.string.eur_title) + " " + mList.get(i).basePriceUnit).replace(".", ","));
                                    }
                                } else {
                                    variantCell = (RelativeLayout) getActivity().getLayoutInflater().inflate(R.layout.product_details_variant, null);
                                }

                                final int l = i;

                                // The first cell drives the header price, promotion tags,
                                // description and delivery icon.
                                if (i == 0) {

                                    double firstPrice = Double.parseDouble(mList.get(i).Price);

                                    String decimalPriceString = String.format("%.2f", firstPrice);

                                    mPrice.setText(decimalPriceString.replace(".", ",") +
                                            getString(R.string.eur_title));

                                    checkPromotionTags(mList.get(i).promotionTags);

                                    String description = mList.get(i).getDescription();

                                    if (description != null) {
                                        if (!description.equals("")) {
                                            if ("misatra".equals("seldevel")) {
                                                mDescription.setText(Html.fromHtml(description));
                                            } else {
                                                mDescriptionWebView.loadDataWithBaseURL("", description, "text/html", "UTF-8", "");
                                            }
                                        }
                                    }

                                    if (!mList.get(0).isDirectDelivery()) {
                                        mDirectDelivery.setVisibility(View.VISIBLE);
                                    } else {
                                        mDirectDelivery.setVisibility(View.GONE);
                                    }
                                }

                                variantCell.setTag(mList.get(i));

                                if (variantCell.isSelected()) {
                                    if (!listVariantSelected) {
                                        listVariantSelected = true;

                                    }
                                }

                                // The first cell starts selected only when its variant is
                                // available. It also sets the header price, the rebate badge and
                                // the delivery date.
                                if (i == 0) {
                                    variantCell.setSelected(mList.get(0).IsAvailable);

                                    double firstPrice = Double.parseDouble(mList.get(l).Price);

                                    String decimalPriceString = String.format("%.2f", firstPrice);

                                    mPrice.setText(decimalPriceString.replace(".", ",") +
                                            getString(R.string.eur_title));

                                    checkPromotionTags(mList.get(0).promotionTags);

                                    String description = mList.get(0).getDescription();

                                    if (description != null) {
                                        if (!description.equals("")) {
                                            if ("misatra".equals("seldevel")) {
                                                mDescription.setText(Html.fromHtml(description));
                                            } else {
                                                mDescriptionWebView.loadDataWithBaseURL("", description, "text/html", "UTF-8", "");
                                            }
                                        }
                                    }

                                    if (!mList.get(0).isDirectDelivery()) {
                                        mDirectDelivery.setVisibility(View.VISIBLE);
                                    } else {
                                        mDirectDelivery.setVisibility(View.GONE);
                                    }

                                    if (mList.get(l).PriceOld.equals("0.0")) {
                                        mRebateText.setVisibility(View.GONE);
                                    } else {
                                        mRebateText.setVisibility(View.VISIBLE);
                                        mRebateText.setText("-" + mList.get(l).Rebate
                                                + "%");
                                    }

                                    mDelivery.setText(mList.get(0).DeliveryDate);
                                } else if (foundPositionFromFilters != -1) {

                                    variantCell.setSelected(mList.get(0).IsAvailable);

                                    double firstPrice = Double.parseDouble(mList.get(l).Price);

                                    String decimalPriceString = String.format("%.2f", firstPrice);

                                    mPrice.setText(decimalPriceString.replace(".", ",") +
                                            getString(R.string.eur_title));

                                    checkPromotionTags(mList.get(l).promotionTags);

                                    String description = mList.get(l).getDescription();

                                    if (description != null) {
                                        if (!description.equals("")) {
                                            if ("misatra".equals("seldevel")) {
                                                mDescription.setText(Html.fromHtml(description));
                                            } else {
                                                mDescriptionWebView.loadDataWithBaseURL("", description, "text/html", "UTF-8", "");
                                            }
                                        }
                                    }

                                    if (!mList.get(0).isDirectDelivery()) {
                                        mDirectDelivery.setVisibility(View.VISIBLE);
                                    } else {
                                        mDirectDelivery.setVisibility(View.GONE);
                                    }

                                    if (mList.get(l).PriceOld.equals("0.0")) {
                                        mRebateText.setVisibility(View.GONE);
                                    } else {
                                        mRebateText.setVisibility(View.VISIBLE);
                                        mRebateText.setText("-" + mList.get(l).Rebate
                                                + "%");
                                    }

                                    mDelivery.setText(mList.get(0).DeliveryDate);
                                } else {
                                    // Outside a preselection, every cell after the first starts
                                    // unselected.
                                    variantCell.setSelected(false);
                                }

                                final TextView price = (TextView) variantCell.findViewById(R.id.price);
                                final TextView oldPrice = (TextView) variantCell.findViewById(R.id.tvProductDetailsOldPrice);

                                // A cell's crossed-out price is shown only when PriceOld is not
                                // "0.0".
                                if (!mList.get(l).PriceOld.equals("0.0")) {

                                    double initPrice = Double.parseDouble(mList.get(l).PriceOld);

                                    String decimalOldPriceString = String.format("%.2f", initPrice);

                                    oldPrice.setText(decimalOldPriceString.replace(".", ",") + getString(R.string.eur_title));

                                    oldPrice.setPaintFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                                } else {
                                    oldPrice.setVisibility(View.GONE);
                                }

                                final TextView variant = (TextView) variantCell.findViewById(R.id.variant);

                                double initPrice = Double.parseDouble(mList.get(l).Price);

                                String decimalPriceString = String.format("%.2f", initPrice);
                                price.setText(decimalPriceString.replace(".", ",") +
                                        getString(R.string.eur_title));
                                // The variant's name is shown, and the cell's click handler
                                // compares it with Variante2 to find the model.
                                variant.setText(mList.get(l).Variante2);

                                final TextView isAvaible = (TextView) variantCell.findViewById(R.id.isAvaible);
                                // The availability text starts as the variant's DeliveryTime. If
                                // it equals stock message one or three, or the variant has no
                                // stock or is unavailable, it stays and is greyed. Otherwise it is
                                // replaced by the stock_not_available string, which checkStock and
                                // the button logic treat as the orderable state.
                                isAvaible.setText(mList.get(i).DeliveryTime);

                                // checks if the text is Available at market
                                if (isAvaible.getText().toString().equals(getString(R.string.stock_prod_overview_message_one))
                                        || isAvaible.getText().toString().equals(getString(R.string.stock_prod_overview_message_three))
                                        || mList.get(i).Stock == 0 || !mList.get(i).IsAvailable) {
                                    isAvaible.setTextColor(getResources().getColor(R.color.gray_medium));
                                } else {
                                    isAvaible.setText(getString(R.string.stock_not_available));
                                }

                                //Set the delivery date
                                mDelivery.setText(mList.get(l).DeliveryDate);

                                // Same two-decimal padding as the header: "12.5" becomes "12,50"
                                // plus the currency label. It is applied even when the old price
                                // view is hidden.
                                String priceOld = String.valueOf(mList.get(l).PriceOld);

                                char charS = priceOld.charAt(priceOld.length()-3);

                                if(String.valueOf(charS).equals(".")){
                                    oldPrice.setText(priceOld.replace(".", ",") + getString(R.string.eur_title));
                                }else{
                                    oldPrice.setText(priceOld.replace(".", ",") +"0"+ getString(R.string.eur_title));
                                }

                                // With a single variant, the only cell's model is the one to buy.
                                if (mList.size() == 1) {
                                    sizeToBasket = mList.get(0);
                                }
                                oldPrice.setPaintFlags(oldPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                                final ImageView imageView = (ImageView) variantCell.findViewById(R.id.image);
                                final String url = mList.get(i).ImagesList.get(0);

                                // The thumbnail is downloaded on a background thread and set on
                                // the main thread. A failed download is logged and leaves the cell
                                // without a picture.
                                AsyncTask<Void, Void, Void> bitmapTask = new AsyncTask<Void, Void, Void>() {
                                    Bitmap bmp;

                                    @Override
                                    protected Void doInBackground(Void... params) {
                                        try {
                                            InputStream in = new java.net.URL(RestUtils.replaceImagesURLChina(url)).openStream();

                                            BitmapFactory.Options options = new BitmapFactory.Options();

                                            options.inPreferredConfig = Bitmap.Config.RGB_565;
                                            // A sample size of 2 halves both dimensions, so an
                                            // 800×800 picture decodes as 400×400. RGB_565 uses 2
                                            // bytes per pixel.
                                            options.inSampleSize = 2;

                                            bmp = BitmapFactory.decodeStream(in, null, options);
                                            in.close();
                                        } catch (Exception e) {
                                            Log.e("bitmap error", e.toString());
                                        }
                                        return null;
                                    }

                                    @Override
                                    protected void onPostExecute(Void result) {
                                        if (bmp != null) {
                                            imageView.setImageBitmap(bmp);
                                        }
                                    }
                                };

                                // execute() runs these tasks one after another on AsyncTask's
                                // default serial executor.
                                bitmapTask.execute();

                                final RelativeLayout layout = variantCell;

                                // A cell tap makes that variant current. It deselects the other
                                // cells, picks the model whose Variante2 matches the cell's text,
                                // and refreshes the header, pagers and the buy controls from this
                                // cell's stock label.
                                variantCell.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {

                                        // Cells are deselected by their index in
                                        // mVariantsBtnsList, compared with this cell's loop index
                                        // l.
                                        for (int j = 0; j < mVariantsBtnsList.size(); j++) {
                                            if (l != j) {
                                                mVariantsBtnsList.get(j).setSelected(false);
                                            }
                                        }
                                        // The model is found by name. If two variants share a
                                        // name, the last one in mList wins.
                                        for (SizeM model : mList) {
                                            if (model.Variante2.equals(variant.getText().toString())) {
                                                sizeToBasket = model;
                                            }
                                        }

                                        layout.setSelected(true);

                                        double firstPrice = Double.parseDouble(mList.get(l).Price);

                                        String decimalPriceString = String.format("%.2f", firstPrice);
                                        price.setText(decimalPriceString.replace(".", ",") +
                                                getString(R.string.eur_title));

                                        // The header price copies the cell's freshly formatted
                                        // price text.
                                        mPrice.setText(price.getText());

                                        checkPromotionTags(mList.get(l).promotionTags);

                                        String description = mList.get(l).getDescription();

                                        if (description != null) {
                                            if (!description.equals("")) {
                                                if ("misatra".equals("seldevel")) {
                                                    mDescription.setText(Html.fromHtml(description));
                                                } else {
                                                    mDescriptionWebView.loadDataWithBaseURL("", description, "text/html", "UTF-8", "");
                                                }
                                            }
                                        }

                                        // The delivery icon follows the size's first variant, not
                                        // the tapped one.
                                        if (!mList.get(0).isDirectDelivery()) {
                                            mDirectDelivery.setVisibility(View.VISIBLE);
                                        } else {
                                            mDirectDelivery.setVisibility(View.GONE);
                                        }

                                        mDelivery.setText(mList.get(l).DeliveryDate);

                                        String priceOld = String.valueOf(mList.get(l).PriceOld);

                                        // The crossed-out price and rebate badge follow the tapped
                                        // variant's PriceOld, hidden for "0.0".
                                        if (priceOld.equals("0.0")) {
                                            oldPrice.setVisibility(View.GONE);
                                            mRebateText.setVisibility(View.GONE);
                                        } else {
                                            oldPrice.setVisibility(View.VISIBLE);
                                            mRebateText.setVisibility(View.VISIBLE);
                                            mRebateText.setText("-"
                                                    + mList.get(l).Rebate + "%");
                                        }

                                        char charS = priceOld.charAt(priceOld.length()-3);

                                        if(String.valueOf(charS).equals(".")){
                                            oldPrice.setText(priceOld.replace(".", ",") + getString(R.string.eur_title));
                                        }else{
                                            oldPrice.setText(priceOld.replace(".", ",") +"0"+ getString(R.string.eur_title));
                                        }

                                        oldPrice.setPaintFlags(oldPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

                                        // The pagers switch to the tapped variant's pictures, and
                                        // the arrows are reset for their count.
                                        mViewPager.setAdapter(new ViewPager_Adapter(getOwner(), mList.get(l), view));
                                        mCircleIndicator.setViewPager(mViewPager);
                                        mZoomViewPager.setAdapter(new ZoomViewPager_Adapter(getOwner(), mList.get(l), view));
                                        mZoomPagerCircleIndicator.setViewPager(mZoomViewPager);
                                        refreshArrows(mList.get(l).ImagesList.size());
                                        // checkStock sets the quantity and its picker from the
                                        // cell's label. The branch below then sets the button to
                                        // match.
                                        checkStock(isAvaible);

                                        // The orderable state gives the highlighted button colour,
                                        // quantity 1, the add-to-cart label, and fresh listeners
                                        // from initAddToCart and initChooseQuantity.
                                        if (isAvaible.getText().toString().equals(getResources().getString(R.string.stock_not_available))) {
                                            mAddToCart.setBackgroundColor(getResources().getColor(R.color.PR_01));
                                            mChooseQuantity.setText("1");
                                            mAddToCart.setText(getString(R.string.btn_add_to_cart));
                                            initAddToCart();
                                            initChooseQuantity();
                                            mAddToCart.setTextColor(getResources().getColor(R.color.cc_white));

                                        } else {
                                            // The non-orderable state shows the stock message on a
                                            // grey button and removes both listeners, so taps do
                                            // nothing.
                                            mAddToCart.setBackgroundColor(getResources().getColor(R.color.gray_dark_a80));
                                            mChooseQuantity.setText("0");
                                            mAddToCart.setText(getString(R.string.stock_prod_overview_message_two));
                                            mAddToCart.setTextColor(getResources().getColor(R.color.cc_black));
                                            mAddToCart.setOnClickListener(null);
                                            mChooseQuantity.setOnClickListener(null);
                                        }
                                    }
                                });

                                // Reset after each cell, so once the loop ends sizeToBasket is the
                                // size's first variant until a cell is tapped.
                                sizeToBasket = mList.get(0);

                                // The first cell of an empty container gets a new vertical row
                                // with dividers. Its availability selects it, and its stock label
                                // decides the initial button state.
                                if (mVariants.getChildCount() == 0) {
                                    LinearLayout row = new LinearLayout(getOwner());
                                    LinearLayout.LayoutParams row_params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                                    row.setLayoutParams(row_params);
                                    row.setOrientation(LinearLayout.VERTICAL);
                                    row.setDividerDrawable(getResources().getDrawable(R.drawable.vertical_divider_ll));
                                    row.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
                                    mVariants.addView(row);
                                    row.addView(variantCell);

                                    if (mList.get(l).IsAvailable) {
                                        variantCell.setSelected(true);
                                    }

                                    checkStock(isAvaible);
                                    if (isAvaible.getText().toString().equals(getResources().getString(R.string.stock_not_available))) {
                                        mAddToCart.setBackgroundColor(getResources().getColor(R.color.PR_01));
                                        mChooseQuantity.setText("1");
                                        initAddToCart();
                                        mAddToCart.setText(getString(R.string.btn_add_to_cart));
                                        mAddToCart.setTextColor(getResources().getColor(R.color.cc_white));
                                        initChooseQuantity();

                                    } else {
                                        mAddToCart.setBackgroundColor(getResources().getColor(R.color.gray_dark_a80));
                                        mAddToCart.setText(getString(R.string.stock_prod_overview_message_two));
                                        mChooseQuantity.setText("0");
                                        mAddToCart.setTextColor(getResources().getColor(R.color.cc_black));
                                        mAddToCart.setOnClickListener(null);
                                        mChooseQuantity.setOnClickListener(null);
                                    }

                                } else if (mVariants.getChildCount() > 0) {
                                    // A new row is added only when rows × variants is below i+1.
                                    // With one row and i below mList.size() this is false, so the
                                    // cell joins the last row.
                                    if ((mVariants.getChildCount() * mList.size()) < i + 1) {
                                        LinearLayout row = new LinearLayout(getOwner());
                                        LinearLayout.LayoutParams row_params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                                        row.setLayoutParams(row_params);
                                        row.setOrientation(LinearLayout.VERTICAL);
                                        row.setDividerDrawable(getResources().getDrawable(R.drawable.vertical_divider_ll));
                                        row.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);

                                        mVariants.addView(row);
                                    }
                                    ((LinearLayout) mVariants.getChildAt(mVariants.getChildCount() - 1)).addView(variantCell);
                                }
                                // Registers the cell for deselection on tap and for the
                                // add-to-cart check.
                                mVariantsBtnsList.add(variantCell);

                            }

                            // This picker's maximum comes from the tapped size's own model sizeM
                            // rather than sizeToBasket. Like the others, it is not shown while the
                            // button shows a stock message.
                            mChooseQuantity.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {

                                    AlertDialog dialog = AlertHelper.buildNumberPicker(getOwner(), sizeM.getMaxStock(), Integer.parseInt(mChooseQuantity.getText().toString()), getString(R.string.lbl_choose_amount), new iAlertNumberPicker() {
                                        @Override
                                        public void OnNumberChoosed(DialogInterface dialog, int number) {
                                            mChooseQuantity.setText("" + number);
                                            dialog.dismiss();
                                        }
                                    });

                                    String uicart = mAddToCart.getText().toString();

                                    if(!uicart.equals(getString(R.string.stock_prod_overview_message_one))
                                            && !uicart.equals(getString(R.string.stock_prod_overview_message_two))){
                                        dialog.show();
                                    }



                                }
                            });
                            // An available size sets the quantity to 1 after the cells were built,
                            // overriding a "0" written by the stock check.
                            if(sizeM.IsAvailable) {
                                mChooseQuantity.setText("1");
                            }

                        }
                    });

                    // Builds the variant cells of the checked size during rendering. On the first
                    // pass these are the first size's variants plus any empty-size entries.
                    if (mFirstList.size() > 0) {
                        for (int l = 0; l < mFirstList.size(); l++) {
                            RelativeLayout variantCell;
                            // The per-unit layout depends on hasPricePerUnit, which for this path
                            // reflects every entry of the product.
                            if (hasPricePerUnit) {
                                variantCell = (RelativeLayout) getActivity().getLayoutInflater().inflate(R.layout.product_details_variant_priceunit, null);
                                TextView singlePriceUnit = (TextView) variantCell.findViewById(R.id.priceperunit);

                                if (!TextUtils.isEmpty(mFirstList.get(l).basePriceUnit)) {
                                    singlePriceUnit.setText((mFirstList.get(l).basePrice + " " + getResources().getString(R.string.eur_title) + " " + mFirstList.get(l).basePriceUnit).replace(".", ","));
                                }

                            } else {
                                variantCell = (RelativeLayout) getActivity().getLayoutInflater().inflate(R.layout.product_details_variant, null);
                            }

                            final TextView price = (TextView) variantCell.findViewById(R.id.price);
                            final TextView oldPrice = (TextView) variantCell.findViewById(R.id.tvProductDetailsOldPrice);
                            // The crossed-out price shows only when PriceOld is not "0.0",
                            // formatted with two decimals.
                            if (!mFirstList.get(l).PriceOld.equals("0.0")) {
                                double initPrice = Double.parseDouble(mFirstList.get(l).PriceOld);

                                String decimalOldPriceString = String.format("%.2f", initPrice);

                                oldPrice.setText(decimalOldPriceString.replace(".", ",")
                                        + getString(R.string.eur_title));
                                oldPrice.setPaintFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                            } else {
                                oldPrice.setVisibility(View.GONE);
                            }
                            final TextView variant = (TextView) variantCell.findViewById(R.id.variant);
                            final ImageView imageView = (ImageView) variantCell.findViewById(R.id.image);

                            double initPrice = Double.parseDouble(mFirstList.get(l).Price);

                            String decimalPriceString = String.format("%.2f", initPrice);

                            price.setText(decimalPriceString.replace(".", ",") +
                                    getString(R.string.eur_title));
                            variant.setText(mFirstList.get(l).Variante2);
                            final TextView isAvaible = (TextView) variantCell
                                    .findViewById(R.id.isAvaible);
                            // Same availability labelling as for tapped sizes: a greyed
                            // DeliveryTime for the listed messages, no stock or unavailable,
                            // otherwise the stock_not_available string that marks the cell as
                            // orderable.
                            isAvaible.setText(mFirstList.get(l).DeliveryTime);

                            // checks if the text is Available at market
                            if (isAvaible.getText().toString().equals(getString(R.string.stock_prod_overview_message_one))
                                    || isAvaible.getText().toString().equals(getString(R.string.stock_prod_overview_message_three))
                                    || mFirstList.get(l).Stock == 0 || !mFirstList.get(l).IsAvailable) {
                                isAvaible.setTextColor(getResources().getColor(R.color.gray_medium));
                            } else {
                                isAvaible.setText(getString(R.string.stock_not_available));
                            }

                            // The thumbnail is the variant's first picture, fetched in the same
                            // background task pattern.
                            final String url = mFirstList.get(l).ImagesList.get(0);
                            AsyncTask<Void, Void, Void> bitmapTask = new AsyncTask<Void, Void, Void>() {
                                Bitmap bmp;

                                @Override
                                protected Void doInBackground(Void... params) {
                                    try {
                                        InputStream in = new java.net.URL(RestUtils.replaceImagesURLChina(url)).openStream();

                                        BitmapFactory.Options options = new BitmapFactory.Options();
                                        options.inPreferredConfig = Bitmap.Config.RGB_565;
                                        options.inSampleSize = 2;

                                        bmp = BitmapFactory.decodeStream(in, null, options);
                                        in.close();
                                    } catch (Exception e) {
                                        Log.e("bitmap error", e.toString());
                                    }
                                    return null;
                                }

                                @Override
                                protected void onPostExecute(Void result) {
                                    if (bmp != null) {
                                        imageView.setImageBitmap(bmp);
                                    }
                                }
                            };

                            bitmapTask.execute();

                            // The first cell starts selected, and its stock label sets the initial
                            // button and quantity state.
                            if (l == 0) {
                                variantCell.setSelected(true);

                                checkStock(isAvaible);

                                if (isAvaible.getText().toString().equals(getResources().getString(R.string.stock_not_available))) {
                                    mAddToCart.setBackgroundColor(getResources().getColor(R.color.PR_01));
                                    mChooseQuantity.setText("1");
                                    initAddToCart();
                                    mAddToCart.setTextColor(getResources().getColor(R.color.cc_white));
                                    mAddToCart.setText(getString(R.string.btn_add_to_cart));

                                    initChooseQuantity();

                                } else {
                                    mAddToCart.setBackgroundColor(getResources().getColor(R.color.gray_dark_a80));
                                    mAddToCart.setText(getString(R.string.stock_prod_overview_message_two));
                                    mChooseQuantity.setText("0");
                                    mAddToCart.setOnClickListener(null);
                                    mAddToCart.setTextColor(getResources().getColor(R.color.cc_black));
                                    mChooseQuantity.setOnClickListener(null);
                                }
                            } else {
                                variantCell.setSelected(false);
                            }

                            // The tag lets the add-to-cart check and the colour preselection read
                            // the model from the cell.
                            variantCell.setTag(mFirstList.get(l));

                            if (variantCell.isSelected()) {
                                if (!firstListVariantSelected) {
                                    firstListVariantSelected = true;
                                }
                            }

                            final int c = l;
                            // A first-list cell tap selects the cell, unchecks every size toggle
                            // and refreshes the header, pagers and buy controls from entry c.
                            // mFirstList is a shared field, so at tap time it holds the last
                            // render pass's entries plus items appended by earlier taps.
                            variantCell.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                    // Every other cell in mVariantsBtnsList is deselected, and the
                                    // cell at index c is selected.
                                    for (int j = 0; j < mVariantsBtnsList.size(); j++) {
                                        if (c != j) {
                                            mVariantsBtnsList.get(j).setSelected(false);
                                        }
                                    }

                                    mVariantsBtnsList.get(c).setSelected(true);

                                    // Tapping a variant unchecks all size toggles and clears their
                                    // models' IsSelected.
                                    if (mSizeBtnsList.size() > 0) {
                                        for (ToggleButton btn : mSizeBtnsList) {
                                            btn.setChecked(false);
                                            SizeM model = (SizeM) btn.getTag();
                                            model.IsSelected = false;
                                        }
                                    }

                                    // Every entry of this cell's size is appended to mFirstList,
                                    // so the list grows with each tap while the lower indexes keep
                                    // their entries.
                                    for (int sizeIndex = 0; sizeIndex < mProductFound.SizeProductList.size(); sizeIndex++) {

                                        SizeM item = mProductFound.SizeProductList.get(sizeIndex);

                                        if (item.Size.equals(sizeModel.Size)) {
                                            mFirstList.add(item);
                                        }
                                    }
                                    if(mFirstList.size() != 0) {
                                        double firstPrice = Double.parseDouble(mFirstList.get(c).Price);

                                        String decimalPriceString = String.format("%.2f", firstPrice);

                                        price.setText(decimalPriceString.replace(".", ",") +
                                                getString(R.string.eur_title));
                                    }

                                    // The header price copies the cell's price text, which was
                                    // just reformatted when the list is non-empty.
                                    mPrice.setText(price.getText());

                                    checkPromotionTags(mFirstList.get(c).promotionTags);

                                    String description = mFirstList.get(c).getDescription();

                                    if (description != null) {
                                        if (!description.equals("")) {
                                            if ("misatra".equals("seldevel")) {
                                                mDescription.setText(Html.fromHtml(description));
                                            } else {
                                                mDescriptionWebView.loadDataWithBaseURL("", description, "text/html", "UTF-8", "");
                                            }
                                        }
                                    }

                                    // The delivery icon follows mFirstList's first entry, not
                                    // entry c.
                                    if (!mFirstList.get(0).isDirectDelivery()) {
                                        mDirectDelivery.setVisibility(View.VISIBLE);
                                    } else {
                                        mDirectDelivery.setVisibility(View.GONE);
                                    }

                                    mDelivery.setText(mFirstList.get(c).DeliveryDate);

                                    String priceOld = String.valueOf(mFirstList.get(c).PriceOld);

                                    // The crossed-out price and rebate badge are hidden when
                                    // PriceOld is "0.0". Otherwise the rebate shows as "-" +
                                    // Rebate + "%".
                                    if (priceOld.equals("0.0")) {
                                        oldPrice.setVisibility(View.GONE);
                                        mRebateText.setVisibility(View.GONE);
                                    } else {
                                        oldPrice.setVisibility(View.VISIBLE);
                                        mRebateText.setVisibility(View.VISIBLE);

                                        mRebateText.setText("-"
                                                + mFirstList.get(c).Rebate + "%");
                                    }

                                    char charS = priceOld.charAt(priceOld.length()-3);

                                    if(String.valueOf(charS).equals(".")){
                                        oldPrice.setText(priceOld.replace(".", ",") + getString(R.string.eur_title));
                                    }else{
                                        oldPrice.setText(priceOld.replace(".", ",") +"0"+ getString(R.string.eur_title));
                                    }
                                    oldPrice.setPaintFlags(oldPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

                                    // Both pagers switch to entry c's pictures.
                                    mViewPager.setAdapter(new ViewPager_Adapter(getOwner(), mFirstList.get(c), view));
                                    mCircleIndicator.setViewPager(mViewPager);
                                    mZoomViewPager.setAdapter(new ZoomViewPager_Adapter(getOwner(), mFirstList.get(c), view));
                                    mZoomPagerCircleIndicator.setViewPager(mZoomViewPager);
                                    refreshArrows(mFirstList.get(c).ImagesList.size());

                                    if (mFirstList.size() == 0) {
                                        sizeToBasket = mFirstList.get(0);
                                    } else {
                                        sizeToBasket = mFirstList.get(c);
                                    }

                                    // The buy controls follow this cell's stock label, as in the
                                    // size-tap handler.
                                    checkStock(isAvaible);

                                    if (isAvaible.getText().toString().equals(getResources().getString(R.string.stock_not_available))) {
                                        mAddToCart.setBackgroundColor(getResources().getColor(R.color.PR_01));
                                        mChooseQuantity.setText("1");
                                        initAddToCart();

                                        mAddToCart.setTextColor(getResources().getColor(R.color.cc_white));
                                        mAddToCart.setText(getString(R.string.btn_add_to_cart));

                                        initChooseQuantity();

                                    } else {
                                        mAddToCart.setBackgroundColor(getResources().getColor(R.color.gray_dark_a80));
                                        mAddToCart.setText(getString(R.string.stock_prod_overview_message_two));
                                        mChooseQuantity.setText("0");
                                        mAddToCart.setTextColor(getResources().getColor(R.color.cc_black));
                                        mAddToCart.setOnClickListener(null);
                                        mChooseQuantity.setOnClickListener(null);
                                    }

                                }
                            });

                            // The first cell creates the vertical row with dividers. If its
                            // variant is available it is selected, and its stock label sets the
                            // buttons again.
                            if (mVariants.getChildCount() == 0) {
                                LinearLayout row = new LinearLayout(getOwner());
                                LinearLayout.LayoutParams row_params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                                row.setLayoutParams(row_params);
                                row.setOrientation(LinearLayout.VERTICAL);
                                row.setDividerDrawable(getResources().getDrawable(R.drawable.vertical_divider_ll));

                                row.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);

                                mVariants.addView(row);
                                row.addView(variantCell);

                                if (mFirstList.get(l).IsAvailable) {
                                    variantCell.setSelected(true);
                                }

                                checkStock(isAvaible);
                                if (isAvaible.getText().toString().equals(getResources().getString(R.string.stock_not_available))) {
                                    mAddToCart.setBackgroundColor(getResources().getColor(R.color.PR_01));
                                    mChooseQuantity.setText("1");
                                    initAddToCart();

                                    mAddToCart.setText(getString(R.string.btn_add_to_cart));
                                    mAddToCart.setTextColor(getResources().getColor(R.color.cc_white));

                                    initChooseQuantity();

                                } else {
                                    mAddToCart.setBackgroundColor(getResources().getColor(R.color.gray_dark_a80));
                                    mAddToCart.setText(getString(R.string.stock_prod_overview_message_two));
                                    mChooseQuantity.setText("0");
                                    mAddToCart.setOnClickListener(null);
                                    mAddToCart.setTextColor(getResources().getColor(R.color.cc_black));
                                    mChooseQuantity.setOnClickListener(null);
                                }
                            } else if (mVariants.getChildCount() > 0) {
                                // As in the size-tap path, a new row is added only when rows ×
                                // entries is below l+1. With one row that does not happen, so
                                // later cells join it.
                                if ((mVariants.getChildCount() * mFirstList.size()) < l + 1) {
                                    LinearLayout row = new LinearLayout(getOwner());
                                    LinearLayout.LayoutParams row_params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                                    row.setLayoutParams(row_params);
                                    row.setOrientation(LinearLayout.VERTICAL);
                                    row.setDividerDrawable(getResources().getDrawable(R.drawable.vertical_divider_ll));
                                    row.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);

                                    mVariants.addView(row);
                                }
                                ((LinearLayout) mVariants.getChildAt(mVariants.getChildCount() - 1)).addView(variantCell);

                            }

                            mVariantsBtnsList.add(variantCell);
                        }
                    }

                    // isEmptySize turns true as soon as any entry of the product has an empty
                    // Size, already on the first pass. In that case no toggle is shown or listed.
                    if (!isEmptySize) {
                        // Toggles are laid out three per horizontal row of fixed height.
                        if (mBigWrapper.getChildCount() == 0) {
                            LinearLayout row = new LinearLayout(getOwner());
                            LinearLayout.LayoutParams row_params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) getResources().getDimension(R.dimen.dim_60));
                            row.setLayoutParams(row_params);
                            row.setOrientation(LinearLayout.HORIZONTAL);
                            row.setGravity(Gravity.CENTER_VERTICAL);

                            mBigWrapper.addView(row);
                            row.addView(sizeWrapper);
                        } else if (mBigWrapper.getChildCount() > 0) {
                            // A new row starts when rows × 3 is below n+1. For n=3 that is 1×3 <
                            // 4, giving a second row; for n=4, 2×3 < 5 is false, so it joins that
                            // row.
                            if (((mBigWrapper.getChildCount()) * 3) < (n + 1)) {
                                LinearLayout row = new LinearLayout(getOwner());
                                LinearLayout.LayoutParams row_params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) getResources().getDimension(R.dimen.dim_60));
                                row.setLayoutParams(row_params);
                                row.setOrientation(LinearLayout.HORIZONTAL);
                                row.setGravity(Gravity.CENTER_VERTICAL);

                                mBigWrapper.addView(row);
                            }
                            ((LinearLayout) mBigWrapper.getChildAt(mBigWrapper.getChildCount() - 1)).addView(sizeWrapper);
                        }
                        // Only toggles that are shown are listed, so list indexes match the
                        // on-screen order.
                        mSizeBtnsList.add(sizeCell);
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            // Preselect the size / colour chosen in the product overview filters

            if (Fragment_ProductsOverview.mSizesForPDP.size() > 0) {
                searchSizes:
                for (int z = 0; z < mProductFound.SizeProductList.size(); z++) {
                    for (int p = 0; p < Fragment_ProductsOverview.mSizesForPDP.size(); p++) {
                        if (mProductFound.SizeProductList.get(z).Size.equals(Fragment_ProductsOverview.mSizesForPDP.get(p))) {

                            foundSize = mProductFound.SizeProductList.get(z).Size;

                            break searchSizes;
                        }
                    }
                }
            } else {
                searchColors:
                for (int z = 0; z < mProductFound.SizeProductList.size(); z++) {
                    for (int p = 0; p < Fragment_ProductsOverview.mColorsForPDP.size(); p++) {
                        if (mProductFound.SizeProductList.get(z).Color.equals(Fragment_ProductsOverview.mColorsForPDP.get(p))) {
                            foundSize = mProductFound.SizeProductList.get(z).Size;
                            break searchColors;
                        }
                    }
                }
            }

            // The toggle whose off-text equals foundSize is checked, recorded in
            // foundPositionFromFilters and clicked, which rebuilds that size's variants.
            if (mSizeBtnsList.size() > 0) {
                for (int y = 0; y < mSizeBtnsList.size(); y++) {

                    if (mSizeBtnsList.get(y).getTextOff().equals(foundSize)) {
                        mSizeBtnsList.get(y).setChecked(true);
                        mSizeBtnsList.get(y).setSelected(true);
                        foundPositionFromFilters = y;
                        // performClick on a ToggleButton flips it before calling the listener, so
                        // the handler sees the toggle as unchecked. The block further down
                        // re-checks it.
                        mSizeBtnsList.get(y).performClick();
                        break;
                    }
                }
            }

            // Every variant cell whose model Color is in the overview's colour list is clicked and
            // selected. When several match, the last click decides sizeToBasket and the header.
            for (int y = 0; y < mVariantsBtnsList.size(); y++) {
                for (int p = 0; p < Fragment_ProductsOverview.mColorsForPDP.size(); p++) {
                    if (((SizeM) mVariantsBtnsList.get(y).getTag()).Color.equals(Fragment_ProductsOverview.mColorsForPDP.get(p))) {
                        mVariantsBtnsList.get(y).performClick();
                        mVariantsBtnsList.get(y).setSelected(true);
                    }
                }
            }

            // Restores the checked look that performClick undid, then ends the preselection so
            // later taps behave normally.
            if (mSizeBtnsList.size() > 0) {
                if (foundPositionFromFilters != -1) {
                    mSizeBtnsList.get(foundPositionFromFilters).setChecked(true);
                    mSizeBtnsList.get(foundPositionFromFilters).setSelected(true);
                    foundPositionFromFilters = -1;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    /**
     * Bound by ButterKnife in onCreateView. The scroll is posted so it runs after pending layout,
     * when the description's top position is final.
     */
    @OnClick(R.id.tvProductDescriptionLink)
    public void goToDescription(View view) {
        mScrollView.post(new Runnable() {
            @Override
            public void run() {
                // Scrolls to whichever description view is visible: the plain text view or the
                // WebView.
                mScrollView.scrollTo(0, mDescription.getVisibility() == View.VISIBLE ? mDescription.getTop() : mDescriptionWebView.getTop());
            }
        });
    }

    /**
     * Returns the target page for an arrow tap. The offset is +1 or -1, and the pager clamps the
     * result.
     */
    private int getItem(int i) {
        return mViewPager.getCurrentItem() + i;
    }

    /**
     * The picker's maximum comes from the selected variant, sizeToBasket. The dialog is not shown
     * while the add-to-cart button shows a stock message.
     */
    private void initChooseQuantity() {
        mChooseQuantity.setOnClickListener(new View.OnClickListener() {
            @Override

            public void onClick(View view) {

                // The picker starts at the number shown on the quantity button, which must be
                // numeric for parseInt to succeed.
                AlertDialog dialog = AlertHelper.buildNumberPicker(getOwner(), sizeToBasket.getMaxStock(), Integer.parseInt(mChooseQuantity.getText().toString()), getString(R.string.lbl_choose_amount), new iAlertNumberPicker() {
                    @Override
                    public void OnNumberChoosed(DialogInterface dialog, int number) {
                        mChooseQuantity.setText("" + number);
                        dialog.dismiss();
                    }
                });

                String uicart = mAddToCart.getText().toString();

                if(!uicart.equals(getResources().getString(R.string.stock_prod_overview_message_one))
                        && !uicart.equals(getResources().getString(R.string.stock_prod_overview_message_two)))
                    dialog.show();



            }
        });

    }

    /**
     * Asks for storage permissions with request code 101, but only when both read and write are
     * denied. If either one is granted, no request is made.
     */
    private void checkPerms() {

        int permissionCheck = ContextCompat.checkSelfPermission(getOwner(),
                Manifest.permission.READ_EXTERNAL_STORAGE);

        int permissionCheck1 = ContextCompat.checkSelfPermission(getOwner(),
                Manifest.permission.WRITE_EXTERNAL_STORAGE);

        if (permissionCheck != PackageManager.PERMISSION_GRANTED && permissionCheck1 != PackageManager.PERMISSION_GRANTED) {

            ActivityCompat.requestPermissions(getOwner(),
                    new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission_group.STORAGE},
                    101);
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            // 101 matches the request code used by checkPerms.
            case 101: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                }
                return;
            }
        }
    }

    /**
     * Swaps the ViewPager's private mScroller field for a ViewPagerScroller through reflection, so
     * page changes use that scroller's motion. If the field cannot be found or set, the error is
     * logged and the default scroller stays.
     */
    private void changePagerScroller() {
        try {
            Field mScroller = ViewPager.class.getDeclaredField("mScroller");
            mScroller.setAccessible(true);
            ViewPagerScroller scroller = new ViewPagerScroller(mViewPager.getContext());
            mScroller.set(mViewPager, scroller);

        } catch (Exception e) {
            Log.e("changing scroller", "error of change scroller ", e);
        }
    }

    /**
     * Safe to call when the dialog was never created or is already closed. Both fetch callbacks
     * call it.
     */
    private void stopSpinnerDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * false creates the non-cancelable spinner without showing it. true shows the existing one, so
     * the false call must come first. The finishing check avoids showing a dialog over an activity
     * that is closing.
     */
    private void initSpinnerDialog(boolean awake) {

        if (!awake) {
            dialog = new CustomLoadingDialog(getOwner());
            dialog.setCancelable(false);
        } else {
            if (!dialog.isShowing() && !getOwner().isFinishing())
                dialog.show();
        }
    }

    /**
     * Opens pdfUrl in the reader WebView in place of the add-to-cart bar and marks pdfOpened, so
     * the back arrow closes the reader first. Links tapped inside the reader are routed through
     * the same viewer.
     */
    void setupPdfReader(){
        pdfOpened = true;

        // The footer slides away only if it is currently visible.
        if (mFooterMenuWrapper.getVisibility() == View.VISIBLE) {
            AnimHelper.disappearSlideDown(mFooterMenuWrapper, getOwner());
        }

        mAddTocartWrapper.setVisibility(View.GONE);
        mPdfReaderWebView.setVisibility(View.VISIBLE);

        try {
            mPdfReaderWebView.getSettings().setJavaScriptEnabled(true);
        } catch (Exception e) {
            Log.d("javascript error ", e.toString());
        }

        mPdfReaderWebView.setWebViewClient(new WebViewClient() {


            @Override
            public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
                // The credentials are for the shop's own server only.
                if (host != null && host.equals(Uri.parse(wsApi.getWa2_base()).getHost())) {
                    handler.proceed("HTTP_AUTH_USER", "HTTP_AUTH_PASSWORD");
                } else {
                    handler.cancel();
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                if (!url.contains("https")) {
                    if (url.contains("http")) {
                        url = url.replace("http", "https");
                    }
                    if (url.contains("docs.google.com")) {
                        view.loadUrl(url);
                    } else {
                        view.loadUrl("http://docs.google.com/gview?embedded=true&url=" + url);
                    }
                } else {
                    if (url.contains("docs.google.com")) {
                        view.loadUrl(url);
                    } else {
                        view.loadUrl("http://docs.google.com/gview?embedded=true&url=" + url);
                    }
                }

                // Returning true keeps every navigation inside this WebView under the rewriting
                // rules above.
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
            }

            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                super.onReceivedHttpError(view, request, errorResponse);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
            }
        });

        // The stored link is wrapped in the viewer's embed address before loading, so a PDF is
        // rendered by the viewer rather than downloaded.
        pdfUrl = "http://docs.google.com/gview?embedded=true&url=" + pdfUrl;
        mPdfReaderWebView.loadUrl(pdfUrl);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Feeds the inline pager with one page per picture of a single variant. Tapping a page opens
     * the zoom overlay, and a new adapter is created whenever the variant changes.
     */
    public class ViewPager_Adapter extends PagerAdapter {

        // Declare Variables
        WeakReference<Context> wref_ctx;
        SizeM mProduct;
        ImageView image;
        LayoutInflater mLayoutInflater;
        private MainActivity activity;
        private View view;

        // Constructor
        public ViewPager_Adapter(Context context, SizeM product, View view) {
            // The context must be a MainActivity, because it is cast here and used as Picasso's
            // context. The inflater comes from the application instance.
            mProduct = product;
            wref_ctx = new WeakReference<Context>(context);

            mLayoutInflater = (LayoutInflater) App_Seldevel.Instance.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            activity = (MainActivity) context;

            this.view = view;
        }

        @Override
        public int getCount() {
            // One page per picture URL of the variant.
            return mProduct.ImagesList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // The cast requires each page's root view to be an ImageView. destroyItem relies on
            // the same cast.
            return view == ((ImageView) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {

            // Each page is inflated from item_page_1 without attaching, then added to the
            // container below.
            View itemView = mLayoutInflater.inflate(R.layout.item_page_1, container, false);

            // The zoom overlay is looked up in the fragment's root view passed to the constructor,
            // so a tap on a page can show it.
            final View fragmentCView = view.findViewById(R.id.zoom_fragment);

            // Locate the ImageView in item_page_1.xml
            image = (ImageView) itemView.findViewById(R.id.itemPage_image1);
            BitmapHelper.fillWithBlank(image);

            // Picasso loads the picture asynchronously into the blank-filled image.
            Picasso.with(activity)
                    .load(RestUtils.replaceImagesURLChina(mProduct.ImagesList.get(position))).into(image);

            image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    fragmentCView.setVisibility(View.VISIBLE);

                }
            });

            // Add item_page_1.xml to ViewPager
            container.addView(itemView);

            // The page view itself is the key object, which isViewFromObject compares against.
            return itemView;
        }

        /**
         * Removes the page view that instantiateItem returned.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Remove the page from ViewPager
            container.removeView((ImageView) object);

        }
    }

    /**
     * Feeds the zoom overlay's pager with a TouchImageView per picture. Every touch, tap or drag
     * while zoomed records the touched view in mCurrentZoomedImage and hides the pinch hint.
     */
    public class ZoomViewPager_Adapter extends PagerAdapter {

        static final int NONE = 0;
        private static final float MAX_ZOOM = 1.0f;
        private static final float MIN_ZOOM = 2.0f;
        Context context;
        SizeM mProduct;

        WeakReference<Context> wref_ctx;
        LayoutInflater mLayoutInflater;
        private View view;

        public ZoomViewPager_Adapter(Context context, SizeM product, View view) {
            mProduct = product;
            wref_ctx = new WeakReference<Context>(context);
            mLayoutInflater = (LayoutInflater) App_Seldevel.Instance.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            this.view = view;
        }

        @Override
        public int getCount() {
            // Same page count as the inline pager, because both adapters are built from the same
            // variant.
            return mProduct.ImagesList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == ((ImageView) object);
        }

        @Override
        public View instantiateItem(ViewGroup container, final int position) {

            // Each page is a TouchImageView built in code, and the pinch zooming is left to it.
            final TouchImageView img = new TouchImageView(container.getContext());

            // The tap listeners only record the image and hide the hint. Each returns false, so
            // the event is not consumed.
            img.setOnDoubleTapListener(new GestureDetector.OnDoubleTapListener() {
                @Override
                public boolean onSingleTapConfirmed(MotionEvent motionEvent) {
                    mCurrentZoomedImage = img;
                    mPinchToZoom.setVisibility(View.GONE);
                    return false;
                }

                @Override
                public boolean onDoubleTap(MotionEvent motionEvent) {
                    mCurrentZoomedImage = img;
                    mPinchToZoom.setVisibility(View.GONE);
                    return false;
                }

                @Override
                public boolean onDoubleTapEvent(MotionEvent motionEvent) {
                    mCurrentZoomedImage = img;
                    mPinchToZoom.setVisibility(View.GONE);
                    return false;
                }
            });

            // A drag counts as interaction only while the image is zoomed.
            img.setOnDragListener(new View.OnDragListener() {
                @Override
                public boolean onDrag(View view, DragEvent dragEvent) {
                    if (img.isZoomed()) {
                        mCurrentZoomedImage = img;
                        mPinchToZoom.setVisibility(View.GONE);
                    }
                    return false;
                }
            });

            // Any touch records the image and hides the hint. Returning false leaves the touch to
            // TouchImageView for zooming.
            img.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    mCurrentZoomedImage = img;
                    mPinchToZoom.setVisibility(View.GONE);
                    return false;
                }
            });

            // The large picture is downloaded on a background thread and set on the main thread. A
            // failure is logged and leaves the page empty.
            AsyncTask<Void, Void, Void> bitmapTask = new AsyncTask<Void, Void, Void>() {
                Bitmap bmp;

                @Override
                protected Void doInBackground(Void... params) {
                    try {

                        // The URL is switched to the larger picture by replacing "_m_" with "_l_",
                        // so ".../x_m_1.jpg" becomes ".../x_l_1.jpg". It is decoded at full size,
                        // without sampling.
                        InputStream in = new java.net.URL(RestUtils.replaceImagesURLChina(mProduct.ImagesList.get(position).replace("_m_", "_l_"))).openStream();
                        bmp = BitmapFactory.decodeStream(in);
                    } catch (Exception e) {
                        Log.e("bitmap error", e.toString());
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(Void result) {
                    if (bmp != null) {
                        img.setImageBitmap(bmp);
                    }
                }
            };

            bitmapTask.execute();

            // The page fills the pager in both directions so the image can be zoomed across the
            // full overlay.
            container.addView(img, ViewPager.LayoutParams.MATCH_PARENT, ViewPager.LayoutParams.MATCH_PARENT);

            return img;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((ImageView) object);
        }

    }

    /**
     * With more than one picture only the right arrow is shown, and the left arrow is left to the
     * page listener. With zero or one picture both arrows are hidden.
     */
    private void refreshArrows(int size) {
        if (size > 1) {
            mRightArrow.setVisibility(View.VISIBLE);
        } else {
            mLeftArrow.setVisibility(View.INVISIBLE);
            mRightArrow.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * The stock_not_available label marks a variant as orderable: the quantity becomes 1 and the
     * picker is installed. Any other label sets 0 and removes the picker listener.
     */
    private void checkStock(TextView isAvaible) {

        if (isAvaible.getText().toString().equals(getResources().getString(R.string.stock_not_available))) {
            mChooseQuantity.setText("1");
            initChooseQuantity();
        } else {
            mChooseQuantity.setText("0");
            mChooseQuantity.setOnClickListener(null);
        }

    }

    /**
     * Goes through the tags in order and, for each known tag, shows the promotion circle with that
     * tag's three text resources and its own line visibility. Later matches overwrite earlier
     * ones, unknown tags are ignored, and the circle is only ever made visible here.
     */
    private void checkAndDisplayPromotionTags(ArrayList<String> tags, RelativeLayout mPromotionTagsCircle, TextView mLevel1Tag, TextView mLevel2Tag, TextView mLevel3Tag) {

        for (int i = 0; i < tags.size(); i++) {
            switch (tags.get(i)) {
                // The brand tags with percentages from 10 to 70 show all three lines.
                case "promotion-brand-2-10":
                    showOrHideTagLines(mPromotionTagsCircle, true, true, true, mLevel1Tag, mLevel2Tag, mLevel3Tag, getOwner().getResources().getString(R.string.promotion_brand_2_10_level_1),
                            getOwner().getResources().getString(R.string.promotion_brand_2_10_level_2), getOwner().getResources().getString(R.string.promotion_brand_2_10_level_3));
                    break;
                case "promotion-brand-2-100":
                    showOrHideTagLines(mPromotionTagsCircle, "misatra".contains(".pt"), true, true, mLevel1Tag, mLevel2Tag, mLevel3Tag, getOwner().getResources().getString(R.string.promotion_brand_2_100_level_1),
                            getOwner().getResources().getString(R.string.promotion_brand_2_100_level_2), getOwner().getResources().getString(R.string.promotion_brand_2_100_level_3));
                    break;
                case "promotion-brand-2-20":
                    showOrHideTagLines(mPromotionTagsCircle, true, true, true, mLevel1Tag, mLevel2Tag, mLevel3Tag, getOwner().getResources().getString(R.string.promotion_brand_2_20_level_1),
                            getOwner().getResources().getString(R.string.promotion_brand_2_20_level_2), getOwner().getResources().getString(R.string.promotion_brand_2_20_level_3));
                    break;
                case "promotion-brand-2-30":
                    showOrHideTagLines(mPromotionTagsCircle, true, true, true, mLevel1Tag, mLevel2Tag, mLevel3Tag, getOwner().getResources().getString(R.string.promotion_brand_2_30_level_1),
                            getOwner().getResources().getString(R.string.promotion_brand_2_30_level_2), getOwner().getResources().getString(R.string.promotion_brand_2_30_level_3));
                    break;
                case "promotion-brand-2-40":
                    showOrHideTagLines(mPromotionTagsCircle, true, true, true, mLevel1Tag, mLevel2Tag, mLevel3Tag, getOwner().getResources().getString(R.string.promotion_brand_2_40_level_1),
                            getOwner().getResources().getString(R.string.promotion_brand_2_40_level_2), getOwner().getResources().getString(R.string.promotion_brand_2_40_level_3));
                    break;
                case "promotion-brand-2-50":
                    showOrHideTagLines(mPromotionTagsCircle, true, true, true, mLevel1Tag, mLevel2Tag, mLevel3Tag, getOwner().getResources().getString(R.string.promotion_brand_2_50_level_1),
                            getOwner().getResources().getString(R.string.promotion_brand_2_50_level_2), getOwner().getResources().getString(R.string.promotion_brand_2_50_level_3));
                    break;
                case "promotion-brand-2-60":
                    showOrHideTagLines(mPromotionTagsCircle, true, true, true, mLevel1Tag, mLevel2Tag, mLevel3Tag, getOwner().getResources().getString(R.string.promotion_brand_2_60_level_1),
                            getOwner().getResources().getString(R.string.promotion_brand_2_60_level_2), getOwner().getResources().getString(R.string.promotion_brand_2_60_level_3));
                    break;
                case "promotion-brand-2-70":
                    showOrHideTagLines(mPromotionTagsCircle, true, true, true, mLevel1Tag, mLevel2Tag, mLevel3Tag, getOwner().getResources().getString(R.string.promotion_brand_2_70_level_1),
                            getOwner().getResources().getString(R.string.promotion_brand_2_70_level_2), getOwner().getResources().getString(R.string.promotion_brand_2_70_level_3));
                    break;
                case "promotion-brand-3-100":
                    showOrHideTagLines(mPromotionTagsCircle, "misatra".contains(".pt"), true, true, mLevel1Tag, mLevel2Tag, mLevel3Tag, getOwner().getResources().getString(R.string.promotion_brand_3_100_level_1),
                            getOwner().getResources().getString(R.string.promotion_brand_3_100_level_2), getOwner().getResources().getString(R.string.promotion_brand_3_100_level_3));
                    break;
                case "promotion-brand-4-100":
                    showOrHideTagLines(mPromotionTagsCircle, "misatra".contains(".pt"), true, true, mLevel1Tag, mLevel2Tag, mLevel3Tag, getOwner().getResources().getString(R.string.promotion_brand_4_100_level_1),
                            getOwner().getResources().getString(R.string.promotion_brand_4_100_level_2), getOwner().getResources().getString(R.string.promotion_brand_4_100_level_3));
                    break;
                case "promotion-brand-5-100":
                    showOrHideTagLines(mPromotionTagsCircle, true, true, true, mLevel1Tag, mLevel2Tag, mLevel3Tag, getOwner().getResources().getString(R.string.promotion_brand_5_100_level_1),
                            getOwner().getResources().getString(R.string.promotion_brand_5_100_level_2), getOwner().getResources().getString(R.string.promotion_brand_5_100_level_3));
                    break;
                case "promotion-brand-6-100":
                    showOrHideTagLines(mPromotionTagsCircle, true, true, true, mLevel1Tag, mLevel2Tag, mLevel3Tag, getOwner().getResources().getString(R.string.promotion_brand_6_100_level_1),
                            getOwner().getResources().getString(R.string.promotion_brand_6_100_level_2), getOwner().getResources().getString(R.string.promotion_brand_6_100_level_3));
                    break;
                // The EAN tags with percentages from 10 to 70 show the first two lines and hide
                // the third.
                case "promotion-EAN-2-10":
                    showOrHideTagLines(mPromotionTagsCircle, true, true, false, mLevel1Tag, mLevel2Tag, mLevel3Tag, getOwner().getResources().getString(R.string.promotion_EAN_2_10_level_1),
                            getOwner().getResources().getString(R.string.promotion_EAN_2_10_level_2), getOwner().getResources().getString(R.string.promotion_EAN_2_10_level_3));
                    break;
                case "promotion-EAN-2-100":
                    showOrHideTagLines(mPromotionTagsCircle, false, true, "misatra".contains(".pt"), mLevel1Tag, mLevel2Tag, mLevel3Tag, getOwner().getResources().getString(R.string.promotion_EAN_2_100_level_1),
                            getOwner().getResources().getString(R.string.promotion_EAN_2_100_level_2), getOwner().getResources().getString(R.string.promotion_EAN_2_100_level_3));
                    break;
                case "promotion-EAN-2-20":
                    showOrHideTagLines(mPromotionTagsCircle, true, true, false, mLevel1Tag, mLevel2Tag, mLevel3Tag, getOwner().getResources().getString(R.string.promotion_EAN_2_20_level_1),
                            getOwner().getResources().getString(R.string.promotion_EAN_2_20_level_2), getOwner().getResources().getString(R.string.promotion_EAN_2_20_level_3));
                    break;
                case "promotion-EAN-2-30":
                    showOrHideTagLines(mPromotionTagsCircle, true, true, false, mLevel1Tag, mLevel2Tag, mLevel3Tag, getOwner().getResources().getString(R.string.promotion_EAN_2_30_level_1),
                            getOwner().getResources().getString(R.string.promotion_EAN_2_30_level_2), getOwner().getResources().getString(R.string.promotion_EAN_2_30_level_3));
                    break;
                case "promotion-EAN-2-40":
                    showOrHideTagLines(mPromotionTagsCircle, true, true, false, mLevel1Tag, mLevel2Tag, mLevel3Tag, getOwner().getResources().getString(R.string.promotion_EAN_2_40_level_1),
                            getOwner().getResources().getString(R.string.promotion_EAN_2_40_level_2), getOwner().getResources().getString(R.string.promotion_EAN_2_40_level_3));
                    break;
                case "promotion-EAN-2-50":
                    showOrHideTagLines(mPromotionTagsCircle, true, true, false, mLevel1Tag, mLevel2Tag, mLevel3Tag, getOwner().getResources().getString(R.string.promotion_EAN_2_50_level_1),
                            getOwner().getResources().getString(R.string.promotion_EAN_2_50_level_2), getOwner().getResources().getString(R.string.promotion_EAN_2_50_level_3));
                    break;
                case "promotion-EAN-2-60":
                    showOrHideTagLines(mPromotionTagsCircle, true, true, false, mLevel1Tag, mLevel2Tag, mLevel3Tag, getOwner().getResources().getString(R.string.promotion_EAN_2_60_level_1),
                            getOwner().getResources().getString(R.string.promotion_EAN_2_60_level_2), getOwner().getResources().getString(R.string.promotion_EAN_2_60_level_3));
                    break;
                case "promotion-EAN-2-70":
                    showOrHideTagLines(mPromotionTagsCircle, true, true, false, mLevel1Tag, mLevel2Tag, mLevel3Tag, getOwner().getResources().getString(R.string.promotion_EAN_2_70_level_1),
                            getOwner().getResources().getString(R.string.promotion_EAN_2_70_level_2), getOwner().getResources().getString(R.string.promotion_EAN_2_70_level_3));
                    break;
                case "promotion-EAN-3-100":
                    showOrHideTagLines(mPromotionTagsCircle, false, true, "misatra".contains(".pt"), mLevel1Tag, mLevel2Tag, mLevel3Tag, getOwner().getResources().getString(R.string.promotion_EAN_3_100_level_1),
                            getOwner().getResources().getString(R.string.promotion_EAN_3_100_level_2), getOwner().getResources().getString(R.string.promotion_EAN_3_100_level_3));
                    break;
                case "promotion-EAN-4-100":
                    showOrHideTagLines(mPromotionTagsCircle, false, true, "misatra".contains(".pt"), mLevel1Tag, mLevel2Tag, mLevel3Tag, getOwner().getResources().getString(R.string.promotion_EAN_4_100_level_1),
                            getOwner().getResources().getString(R.string.promotion_EAN_4_100_level_2), getOwner().getResources().getString(R.string.promotion_EAN_4_100_level_3));
                    break;
                case "promotion-EAN-6-100":
                    showOrHideTagLines(mPromotionTagsCircle, false, true, true, mLevel1Tag, mLevel2Tag, mLevel3Tag, getOwner().getResources().getString(R.string.promotion_EAN_6_100_level_1),
                            getOwner().getResources().getString(R.string.promotion_EAN_6_100_level_2), getOwner().getResources().getString(R.string.promotion_EAN_6_100_level_3));
                    break;
                case "promotion-EAN-5-100":
                    showOrHideTagLines(mPromotionTagsCircle, false, true, true, mLevel1Tag, mLevel2Tag, mLevel3Tag, getOwner().getResources().getString(R.string.promotion_EAN_5_100_level_1),
                            getOwner().getResources().getString(R.string.promotion_EAN_5_100_level_2), getOwner().getResources().getString(R.string.promotion_EAN_5_100_level_3));
                    break;
            }
        }
    }

    /**
     * Makes the circle visible and sets each of the three lines. A hidden line is also emptied, so
     * stale text cannot return when it is shown again.
     */
    private void showOrHideTagLines(RelativeLayout mPromotionTagsCircle, boolean showLevel1, boolean showLevel2, boolean showLevel3, TextView mLevel1Tag, TextView mLevel2Tag, TextView mLevel3Tag, String level1, String level2, String level3) {

        mPromotionTagsCircle.setVisibility(View.VISIBLE);
        if (showLevel1) {
            mLevel1Tag.setVisibility(View.VISIBLE);
            mLevel1Tag.setText(level1);
        } else {
            mLevel1Tag.setText("");
            mLevel1Tag.setVisibility(View.GONE);
        }

        if (showLevel2) {
            mLevel2Tag.setVisibility(View.VISIBLE);
            mLevel2Tag.setText(level2);
        } else {
            mLevel2Tag.setText("");
            mLevel2Tag.setVisibility(View.GONE);
        }

        if (showLevel3) {
            mLevel3Tag.setVisibility(View.VISIBLE);
            mLevel3Tag.setText(level3);
        } else {
            mLevel3Tag.setText("");
            mLevel3Tag.setVisibility(View.GONE);
        }
    }

    /**
     * Delegates to checkAndDisplayPromotionTags only when the literal check passes and the list
     * has at least one tag. A null or empty list leaves the circle as it is.
     */
    private void checkPromotionTags(ArrayList<String> tags) {

        if ("misatra".contains("bebitus")) {
            if (tags != null && tags.size() > 0) {
                checkAndDisplayPromotionTags(tags, mPromotionTagsCircle, mLevel1Tag, mLevel2Tag, mLevel3Tag);
            }
        }
    }

    /**
     * Sets the default locale and rebuilds the owner's resource configuration with it, so strings
     * fetched afterwards use that language. It also affects String.format in the price formatting.
     */
    public void setLocale(Locale localeToSwitchTo) {
        Locale.setDefault(localeToSwitchTo);

        Configuration config = new Configuration();
        config.setLocale(localeToSwitchTo);

        Context context = getOwner();
        context.getResources().updateConfiguration(config, context.getResources().getDisplayMetrics());
    }
}
