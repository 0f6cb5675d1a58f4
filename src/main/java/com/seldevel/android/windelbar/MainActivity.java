package com.seldevel.android.windelbar;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.arlib.floatingsearchview.FloatingSearchView;
import com.arlib.floatingsearchview.suggestions.model.SearchSuggestion;
import com.seldevel.android.CustomUI.OpenSansTextView;
import com.seldevel.android.R;
import com.seldevel.android.adapters.SortOptionAdapter;
import com.seldevel.android.fragments.DefaultFragment;
import com.seldevel.android.helpers.AlertHelper;
import com.seldevel.android.helpers.FragmentsTagsConstants;
import com.seldevel.android.helpers.LoginNotifyInterface;
import com.seldevel.android.helpers.SharedPreferencePreloadItems;
import com.seldevel.android.helpers.SharedPreferencesRateSystem;
import com.seldevel.android.models.DealOrOutlet;
import com.seldevel.android.models.PersonM;
import com.seldevel.android.models.PreloadItemM;
import com.seldevel.android.ws_api.wsApi;
import com.weldevex.dyapi.DYApi;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The app's main screen. It hosts the shop (ShopMainFragment with the pages Home, Kategorien and
 * Outlet) and the screens opened above it (product list, product details, landing pages, the More
 * section), the toolbar with the main search, the footer with the cart badge, the cart drawer
 * (Fragment_ShoppingList) and the Meine Liste layer (Fragment_MeinListe).
 */
public class MainActivity extends AppCompatActivity implements LoginNotifyInterface {

    //region Statics
    /**
     * The live main screen. DefaultFragment.getOwner falls back to it before onAttach.
     */
    public static Activity mActivity;
    /**
     * Locale of the main screen; product details and checkout set it again on Android N and later.
     */
    public static Locale mCurrentLocale = Locale.GERMANY;
    /**
     * Set by the product list when its add-to-cart flight had to reveal the hidden footer.
     */
    public static boolean changeBackFooter = false;

    /**
     * Placeholder app secret the personalisation SDK is set up with.
     */
    private static final String WELDEVEX_SECRET = "weldevex-app-secret";
    /**
     * FragmentsTagsConstants has no tag for the More screen.
     */
    private static final String FRAG_MORE_TAG = "Fragment_More";
    /**
     * App starts after which the rate dialog is offered once.
     */
    private static final int RATE_POPUP_STARTS = 10;

    private static final int PAGE_HOME = 0;
    private static final int PAGE_CATEGORIES = 1;
    private static final int PAGE_OUTLET = 2;
    private static final int FOOTER_MORE = 3;
    //endregion

    //region Views (bound by MainActivity_ViewBinding)
    OpenSansTextView mHeader;
    ImageView logo;
    RelativeLayout mFooterMenuWrapper;
    ImageView mimagecategoriesBar;
    ImageView mimageoutletBar;
    ImageView mimagemoreBar;
    ImageView mimageHomeBar;
    ImageView mimageCart;
    RelativeLayout mOptionCategories;
    RelativeLayout mOptionOutlet;
    RelativeLayout mOptionMore;
    RelativeLayout mOptionHome;
    TextView mTextNrOfNotifications;
    TextView mTextCategories;
    TextView mTextOutlet;
    TextView mTextMore;
    TextView mTextHome;
    TextView mTextCart;
    RelativeLayout mOptionHomeSimilar;
    RelativeLayout mOptionCart;
    TextView mBasketAmount;
    DrawerLayout mDrawerLayout;
    LinearLayout mToolbarParent;
    ImageView mBackNavigation;
    Toolbar mToolbar;
    ImageView shareDetails;
    FloatingSearchView mSearchMainShop;
    RelativeLayout mRelativeLayout;
    /**
     * The Meine Liste layer.
     */
    RelativeLayout backmeine;
    LinearLayout mWeightFooterLayout;
    //endregion

    //region Variables
    View mFragmentContainer;
    ShopMainFragment mShopFragment;
    /**
     * Screens opened above the shop, the visible one last. Empty while the shop is shown.
     */
    final List<DefaultFragment> mScreens = new ArrayList<>();
    /**
     * The shop pager the page listener was added to.
     */
    ViewPager mTrackedPager;
    boolean isAnimating = false;
    //endregion

    //region Lifecycle
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set first, so fragments created while the layout is inflated find their owner.
        mActivity = this;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        ButterKnife.bind(this);

        if (getResources().getConfiguration().locale != null) {
            mCurrentLocale = getResources().getConfiguration().locale;
        }

        initUiRefs();
        initSearch();
        initShop();

        // The splash creates the cart timers' handlers; they are created here as well because
        // Android can restore this screen without the splash.
        PersonM.UserM.initHandler();
        PersonM.shoppingListScheduleChecks(mFooterMenuWrapper);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The shop's pager exists once the fragments have their views.
        if (mShopFragment.mPager != null && mShopFragment.mPager != mTrackedPager) {
            mTrackedPager = mShopFragment.mPager;
            mTrackedPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
                @Override
                public void onPageSelected(int position) {
                    onShopPageShown(position);
                }
            });
            if (mScreens.isEmpty()) {
                onShopPageShown(mTrackedPager.getCurrentItem());
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        mActivity = this;
        App_Seldevel.activityResumed(this);
        readNotificationAmount();
    }

    @Override
    protected void onPause() {
        super.onPause();
        App_Seldevel.activityPaused(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mActivity == this) {
            mActivity = null;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // super hands the result to the fragment that asked for it (the cart after the login
        // overlay).
        super.onActivityResult(requestCode, resultCode, data);
        readNotificationAmount();
    }

    /**
     * Back closes the cart, Meine Liste or the search first. Otherwise the visible screen handles
     * it: screens above the shop navigate back themselves, the shop goes to its first page and
     * from there sends the app to the background.
     */
    @Override
    public void onBackPressed() {
        if (mDrawerLayout.isDrawerOpen(GravityCompat.END)) {
            mDrawerLayout.closeDrawer(GravityCompat.END);
        } else if (backmeine.getVisibility() == View.VISIBLE) {
            closeMeineListe();
        } else if (mSearchMainShop.isSearchBarFocused()) {
            mSearchMainShop.clearSearchFocus();
        } else if (!mScreens.isEmpty()) {
            mScreens.get(mScreens.size() - 1).onBackPressed();
        } else {
            mShopFragment.onBackPressed();
        }
    }

    /**
     * Called by PersonM when adding products to the basket failed or its result dialog closed.
     */
    @Override
    public void notifyLogin() {
        Fragment_ShoppingList cart = getShoppingListFragment();
        if (cart != null) {
            cart.fetchBasketAfterLogin();
        }
        readNotificationAmount();
    }
    //endregion

    //region Init
    void initUiRefs() {
        mFragmentContainer = findViewById(R.id.mainactivity_fragmentContainer);

        // Fragments set their own back action; this one is used until they do.
        mBackNavigation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        View.OnClickListener homeListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openHomeScreen();
            }
        };
        mOptionHome.setOnClickListener(homeListener);
        mOptionHomeSimilar.setOnClickListener(homeListener);
        mOptionCategories.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openCategories();
            }
        });
        mOptionOutlet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openOutlet();
            }
        });
        mOptionMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openMore();
            }
        });
        mOptionCart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openShoppingList();
            }
        });

        // The cart fragment gets the drawer it lives in.
        Fragment_ShoppingList cart = getShoppingListFragment();
        if (cart != null) {
            cart.mDrawerRef = mDrawerLayout;
        }
    }

    /**
     * Adds the shop once; screens left from an earlier instance of this activity are dropped.
     */
    void initShop() {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        mShopFragment = (ShopMainFragment) fm.findFragmentByTag(FragmentsTagsConstants.FRAG_SHOP_MAIN_TAG);
        List<Fragment> restored = fm.getFragments();
        if (restored != null) {
            for (Fragment f : restored) {
                if (f != null && f != mShopFragment && f.getId() == R.id.mainactivity_fragmentContainer) {
                    ft.remove(f);
                }
            }
        }
        if (mShopFragment == null) {
            mShopFragment = new ShopMainFragment();
            mShopFragment.setFragmentTag(FragmentsTagsConstants.FRAG_SHOP_MAIN_TAG);
            ft.add(R.id.mainactivity_fragmentContainer, mShopFragment, FragmentsTagsConstants.FRAG_SHOP_MAIN_TAG);
        } else {
            ft.show(mShopFragment);
        }
        ft.commit();

        showShopToolbar();
        setFooterSelection(PAGE_HOME);
    }
    //endregion

    //region Toolbar and footer
    public OpenSansTextView getmHeader() {
        return mHeader;
    }

    public ImageView getLogo() {
        return logo;
    }

    public ImageView getmBackNavigation() {
        return mBackNavigation;
    }

    public Toolbar getmToolbar() {
        return mToolbar;
    }

    public RelativeLayout getmFooterMenuWrapper() {
        return mFooterMenuWrapper;
    }

    public TextView getCartAmount() {
        return mBasketAmount;
    }

    public ImageView getShareIcon() {
        return shareDetails;
    }

    public void showToolbarLogo() {
        logo.setVisibility(View.VISIBLE);
        mHeader.setVisibility(View.GONE);
    }

    public void showShareProduct() {
        shareDetails.setVisibility(View.VISIBLE);
    }

    public void hideShareProduct() {
        shareDetails.setVisibility(View.GONE);
    }

    /**
     * Shows the main search under the toolbar; the screens move down by the search bar's height.
     */
    public void displaySearch() {
        mSearchMainShop.setVisibility(View.VISIBLE);
        mFragmentContainer.setPadding(0, getResources().getDimensionPixelSize(R.dimen.dim_60), 0, 0);
    }

    public void removeSearch() {
        mSearchMainShop.clearSearchFocus();
        mSearchMainShop.setVisibility(View.GONE);
        mFragmentContainer.setPadding(0, 0, 0, 0);
    }

    public void showFooter() {
        mFooterMenuWrapper.setVisibility(View.VISIBLE);
    }

    public void hideFooter() {
        mFooterMenuWrapper.setVisibility(View.GONE);
    }

    /**
     * Refreshes the cart badge from the basket (logged in) or the cart stored on the device.
     */
    public void readNotificationAmount() {
        PersonM.updateMenuItemsCount();
    }

    /**
     * Toolbar of the shop: logo, no back arrow, no share icon, search shown.
     */
    void showShopToolbar() {
        showToolbarLogo();
        mBackNavigation.setVisibility(View.GONE);
        hideShareProduct();
        displaySearch();
        showFooter();
    }

    /**
     * Marks the footer option of the shown section: a shop page (0 to 2) or More (3).
     */
    void setFooterSelection(int option) {
        TextView[] texts = {mTextHome, mTextCategories, mTextOutlet, mTextMore};
        for (int i = 0; i < texts.length; i++) {
            texts[i].setTextColor(ContextCompat.getColor(this, i == option ? R.color.PR_01 : R.color.black_ligth));
        }
    }
    //endregion

    //region Shop
    public ShopMainFragment getShopFragment() {
        return mShopFragment;
    }

    /**
     * The navigation-bar items the splash stored; an empty list if there are none.
     */
    public List<PreloadItemM> getPreloadItems() {
        List<PreloadItemM> items = new SharedPreferencePreloadItems().getPreloadItems(this);
        return items != null ? items : new ArrayList<PreloadItemM>();
    }

    /**
     * Shows the shop: closes the cart and Meine Liste and removes every screen above the shop.
     */
    public void openShop() {
        closeMeineListe();
        mDrawerLayout.closeDrawer(GravityCompat.END);

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        for (DefaultFragment screen : mScreens) {
            ft.remove(screen);
        }
        mScreens.clear();
        ft.show(mShopFragment);
        ft.commitAllowingStateLoss();

        showShopToolbar();
        mShopFragment.onFragmentVisible();
    }

    public void openHomeScreen() {
        openShop();
        showShopPage(PAGE_HOME);
    }

    public void openCategories() {
        openShop();
        showShopPage(PAGE_CATEGORIES);
    }

    public void openOutlet() {
        openShop();
        showShopPage(PAGE_OUTLET);
    }

    /**
     * Selecting another page reaches onShopPageShown through the pager's listener.
     */
    void showShopPage(int page) {
        if (mShopFragment.getPagerPosition() == page || mShopFragment.mPager == null) {
            onShopPageShown(page);
        } else {
            mShopFragment.setPage(page);
        }
    }

    /**
     * A shop page became visible: footer mark, the page's visibility hook and its page tracking.
     */
    void onShopPageShown(int position) {
        setFooterSelection(position);

        Fragment page = mShopFragment.mAdapter != null && position < mShopFragment.mAdapter.getCount()
                ? mShopFragment.mAdapter.getPage(position) : null;
        if (page instanceof DefaultFragment) {
            ((DefaultFragment) page).onFragmentVisible();
        }

        switch (position) {
            case PAGE_HOME:
                Fragment_Home.initWebTrek();
                break;
            case PAGE_CATEGORIES:
                Fragment_Categories.initWebTrek();
                break;
            case PAGE_OUTLET:
                Fragment_OutletSale.initWebTrek();
                break;
        }
    }
    //endregion

    //region Screens above the shop
    /**
     * Adds a screen above the visible one. With clearStack the screens above the shop are removed
     * first, so the new screen is the only one.
     */
    void openScreen(DefaultFragment screen, String tag, boolean clearStack, int enterAnim, int exitAnim) {
        closeMeineListe();
        mDrawerLayout.closeDrawer(GravityCompat.END);

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        if (enterAnim != 0 || exitAnim != 0) {
            ft.setCustomAnimations(enterAnim, exitAnim);
        }
        if (clearStack) {
            for (DefaultFragment s : mScreens) {
                ft.remove(s);
            }
            mScreens.clear();
        } else if (!mScreens.isEmpty()) {
            ft.hide(mScreens.get(mScreens.size() - 1));
        }
        ft.hide(mShopFragment);

        screen.setFragmentTag(tag);
        ft.add(R.id.mainactivity_fragmentContainer, screen, tag);
        ft.commitAllowingStateLoss();
        mScreens.add(screen);

        removeSearch();
        mBackNavigation.setVisibility(screen instanceof Fragment_More ? View.GONE : View.VISIBLE);
    }

    /**
     * The newest screen with this tag, or the visible one for a null tag.
     */
    DefaultFragment findScreen(String tag) {
        for (int i = mScreens.size() - 1; i >= 0; i--) {
            if (tag == null || tag.equals(mScreens.get(i).getFragmentTag())) {
                return mScreens.get(i);
            }
        }
        return null;
    }

    /**
     * Removes the screen and shows the one under it again (or the shop).
     */
    public void removeFragment(String tag) {
        DefaultFragment screen = findScreen(tag);
        if (screen == null) {
            return;
        }
        mScreens.remove(screen);

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.remove(screen);
        if (mScreens.isEmpty()) {
            ft.show(mShopFragment);
            ft.commitAllowingStateLoss();
            showShopToolbar();
            mShopFragment.onFragmentVisible();
            onShopPageShown(mShopFragment.getPagerPosition());
        } else {
            DefaultFragment top = mScreens.get(mScreens.size() - 1);
            ft.show(top);
            ft.commitAllowingStateLoss();
            mBackNavigation.setVisibility(top instanceof Fragment_More ? View.GONE : View.VISIBLE);
            top.onFragmentVisible();
        }
    }

    /**
     * Removes the screen without showing the one under it; the caller opens the next screen. With
     * clearStack the screens under it are removed as well.
     */
    public void removeWithoutCartStack(String tag, boolean clearStack) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        DefaultFragment screen = findScreen(tag);
        if (screen != null) {
            ft.remove(screen);
            mScreens.remove(screen);
        }
        if (clearStack) {
            for (DefaultFragment s : mScreens) {
                ft.remove(s);
            }
            mScreens.clear();
        }
        ft.commitAllowingStateLoss();
    }

    /**
     * Opens the product list. The bundle becomes its arguments. Opened from the shop, it gets the
     * shop page to return to; opened from a landing page, it gets that page's data to return to.
     */
    public void openProductsOverview(Bundle bundle) {
        DefaultFragment top = findScreen(null);
        if (top == null) {
            if (!bundle.containsKey("pagerBackPosition")) {
                bundle.putInt("pagerBackPosition", mShopFragment.getPagerPosition());
            }
        } else if (top instanceof Fragment_LandingPages && !bundle.getBoolean("fromCells") && top.getArguments() != null) {
            Bundle landing = top.getArguments();
            bundle.putBoolean("fromCells", true);
            bundle.putString("landingcells", landing.getString("landingcells"));
            bundle.putString(getString(R.string.title_id), landing.getString(getString(R.string.title_id)));
            bundle.putString(getString(R.string.style_id), landing.getString(getString(R.string.style_id)));
        }

        Fragment_ProductsOverview overview = new Fragment_ProductsOverview();
        overview.setArguments(bundle);
        openScreen(overview, FragmentsTagsConstants.FRAG_PRODUCTS_OVERVIEW_TAG, false, 0, 0);
    }

    /**
     * Opens the product list for a link or a search keyword the way the category and banner
     * screens do: the shared filter state is reset first. A non-empty name becomes the list's
     * header.
     */
    void openProductsOverview(String link, String name, String keyword, Bundle bundle) {
        DealOrOutlet.Instance().FromOutlet = false;
        DealOrOutlet.Instance().prechosenSubcategoryName = "";
        DealOrOutlet.Instance().prechosenCategory = "";
        DealOrOutlet.Instance().prechosenParentCategoryName = "";
        DealOrOutlet.Instance().OutletFilterCategoryImage = "seldevel_background.png";
        DealOrOutlet.Instance().OutletLink = link;
        DealOrOutlet.Instance().searchQuery = keyword;
        if (!TextUtils.isEmpty(name)) {
            DealOrOutlet.Instance().headerName = name;
        }
        SortOptionAdapter.positionFromAlertDialog = 0;
        Fragment_FiltersOverview.selectedFlagCategory = false;
        openProductsOverview(bundle);
    }

    /**
     * Home brand row: the header name is set by the caller.
     */
    public static void navigateToProductsOverview(MainActivity context, String link, String name) {
        context.openProductsOverview(link, name, "", new Bundle());
    }

    /**
     * Landing-page brand row: back from the list returns to the landing page it was opened from,
     * whose cells, style and title openProductsOverview keeps.
     */
    public static void navigateToProductsOverview(MainActivity context, String link, String name, String style, String landingPageCells) {
        context.openProductsOverview(link, name, "", new Bundle());
    }

    /**
     * Landing-page grid cell.
     */
    public void navigateToProductsOverview(String link, String name) {
        openProductsOverview(link, name, "", new Bundle());
    }

    public void openProductDetails(Bundle bundle) {
        // Details opened from details (recommendations) take the place of the visible ones.
        if (findScreen(null) instanceof Fragment_ProductDetails) {
            removeWithoutCartStack(FragmentsTagsConstants.FRAG_PRODUCT_DETAILS_TAG, false);
        }
        Fragment_ProductDetails details = new Fragment_ProductDetails();
        details.setArguments(bundle);
        openScreen(details, FragmentsTagsConstants.FRAG_PRODUCT_DETAILS_TAG, false, 0, 0);
    }

    /**
     * The bundle holds the landing cells, title and style.
     */
    public void openLandingPage(Bundle bundle) {
        Fragment_LandingPages landing = new Fragment_LandingPages();
        landing.setArguments(bundle);
        openScreen(landing, FragmentsTagsConstants.FRAG_MENU_CATEGORIES_TAG, false, 0, 0);
    }
    //endregion

    //region More
    public void openMore() {
        openScreen(new Fragment_More(), FRAG_MORE_TAG, true, 0, 0);
        hideShareProduct();
        showFooter();
        setFooterSelection(FOOTER_MORE);
        Fragment_More.initWebTrek();
    }

    /**
     * Replaces the visible More screen: forward (slides in from the right) or back (the left
     * screen slides out to the right). leftTag names the screen being left.
     */
    public void openPreviousScreenWithAnimation(Fragment_BaseBack screen, boolean back, String leftTag) {
        screen.setHasBackAnimation(back);
        if (back) {
            openScreen(screen, screen.getFragmentTag(), true, R.anim.nothing, R.anim.slide_to_right);
        } else {
            openScreen(screen, screen.getFragmentTag(), true, R.anim.slide_from_right, R.anim.nothing);
        }
    }

    /**
     * Opens a screen one level deeper in the More section.
     */
    public void openMoreLevel1SubScreens(Fragment_BaseBack screen) {
        if (screen.hasCustomAnimation()) {
            openScreen(screen, screen.getFragmentTag(), true, R.anim.slide_from_right, R.anim.nothing);
        } else {
            openScreen(screen, screen.getFragmentTag(), true, 0, 0);
        }
    }

    public void openBrowser(Intent intent) {
        startActivity(intent);
    }
    //endregion

    //region Cart, checkout and Meine Liste
    Fragment_ShoppingList getShoppingListFragment() {
        return (Fragment_ShoppingList) getSupportFragmentManager().findFragmentById(R.id.activity_testmenu_frag_shoppingCart);
    }

    /**
     * Opens the cart drawer with its contents read again.
     */
    void openShoppingList() {
        Fragment_ShoppingList cart = getShoppingListFragment();
        if (cart != null) {
            cart.updateContentsState(100);
            cart.refreshFragmentAfterLogin();
            cart.initWebTrek();
        }
        mDrawerLayout.openDrawer(GravityCompat.END);
    }

    public void openCheckout() {
        mDrawerLayout.closeDrawer(GravityCompat.END);
        startActivity(new Intent(this, Activity_Checkout.class));
    }

    /**
     * Shows Meine Liste and starts loading it.
     */
    public void openMeineListe() {
        mDrawerLayout.closeDrawer(GravityCompat.END);
        mSearchMainShop.clearSearchFocus();
        backmeine.setVisibility(View.VISIBLE);

        Fragment_MeinListe meineListe = (Fragment_MeinListe) getSupportFragmentManager().findFragmentById(R.id.mainactivity_frag_meineListe);
        if (meineListe != null) {
            meineListe.bindPresenter();
            meineListe.initWebTrek();
        }
    }

    /**
     * Hides Meine Liste; nothing happens when it is already hidden.
     */
    public void closeMeineListe() {
        if (backmeine != null) {
            backmeine.setVisibility(View.GONE);
        }
    }

    /**
     * Offers the rate dialog once, after enough app starts, unless the user already rated.
     */
    public void checkForRatePopup() {
        int starts = 0;
        try {
            starts = Integer.parseInt(SharedPreferencesRateSystem.getPreferenceRate(this));
        } catch (NumberFormatException e) {
            starts = 0;
        }
        boolean rated = "yes".equals(getSharedPreferences("USER_RATED", MODE_PRIVATE).getString("rated", ""));
        if (starts >= RATE_POPUP_STARTS && !rated && !SharedPreferencesRateSystem.getPreferenceRateStop(this)) {
            SharedPreferencesRateSystem.setPreferenceRateStop(this, true);
            // The dialog shows itself.
            AlertHelper.buildRatePopUp(this);
        }
    }

    /**
     * Flies the checked Meine Liste row's image to the cart badge, then pulses the badge.
     */
    public void animateProductImage(int position, ListView list) {
        if (isAnimating) {
            return;
        }
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        if (row == null) {
            return;
        }
        ImageView productImage = (ImageView) row.findViewById(R.id.shoppingItem_thumbnail);
        if (productImage == null || productImage.getDrawable() == null) {
            return;
        }

        int[] overlayPos = new int[2];
        int[] imagePos = new int[2];
        mRelativeLayout.getLocationInWindow(overlayPos);
        productImage.getLocationInWindow(imagePos);

        final ImageView flying = new ImageView(this);
        RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(productImage.getWidth(), productImage.getHeight());
        p.setMargins(imagePos[0] - overlayPos[0], imagePos[1] - overlayPos[1], 0, 0);
        flying.setLayoutParams(p);
        flying.setImageDrawable(productImage.getDrawable());
        flying.setBackgroundColor(Color.TRANSPARENT);
        mRelativeLayout.addView(flying);

        Rect badge = new Rect();
        mBasketAmount.getGlobalVisibleRect(badge);
        float targetX = badge.exactCenterX() - overlayPos[0] - p.leftMargin - productImage.getWidth() / 2f;
        float targetY = badge.exactCenterY() - overlayPos[1] - p.topMargin - productImage.getHeight() / 2f;

        isAnimating = true;
        flying.animate().translationX(targetX).translationY(targetY).scaleX(0f).scaleY(0f).setDuration(550)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        mRelativeLayout.removeView(flying);
                        AnimatorSet grow = new AnimatorSet();
                        grow.playTogether(ObjectAnimator.ofFloat(mBasketAmount, "scaleX", 1.5f),
                                ObjectAnimator.ofFloat(mBasketAmount, "scaleY", 1.5f));
                        grow.setDuration(250);
                        grow.addListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                AnimatorSet shrink = new AnimatorSet();
                                shrink.playTogether(ObjectAnimator.ofFloat(mBasketAmount, "scaleX", 1f),
                                        ObjectAnimator.ofFloat(mBasketAmount, "scaleY", 1f));
                                shrink.setDuration(250);
                                shrink.start();
                                isAnimating = false;
                            }
                        });
                        grow.start();
                    }
                });
    }
    //endregion

    //region Search
    /**
     * The main search: suggestions come from the server while typing; a query or a tapped
     * suggestion opens the product list for that keyword.
     */
    void initSearch() {
        mSearchMainShop.setOnQueryChangeListener(new FloatingSearchView.OnQueryChangeListener() {
            @Override
            public void onSearchTextChanged(String oldQuery, final String newQuery) {
                if (TextUtils.isEmpty(newQuery.trim())) {
                    mSearchMainShop.clearSuggestions();
                    return;
                }
                wsApi.Instance().getSearchHints(newQuery.trim(), new wsApi.iCallbackListString() {
                    @Override
                    public void onSuccess(List<String> list) {
                        // Only answers for the text still typed are shown.
                        if (!newQuery.equals(mSearchMainShop.getQuery())) {
                            return;
                        }
                        List<SearchHint> hints = new ArrayList<>();
                        for (String hint : list) {
                            hints.add(new SearchHint(hint));
                        }
                        mSearchMainShop.swapSuggestions(hints);
                    }

                    @Override
                    public void onFailure() {
                    }
                });
            }
        });

        mSearchMainShop.setOnSearchListener(new FloatingSearchView.OnSearchListener() {
            @Override
            public void onSuggestionClicked(SearchSuggestion searchSuggestion) {
                searchProducts(searchSuggestion.getBody());
            }

            @Override
            public void onSearchAction(String currentQuery) {
                searchProducts(currentQuery);
            }
        });
    }

    /**
     * Opens the product list for the keyword.
     */
    void searchProducts(String query) {
        if (query == null || TextUtils.isEmpty(query.trim())) {
            return;
        }
        String keyword = query.trim();
        mSearchMainShop.clearSearchFocus();
        mSearchMainShop.clearQuery();

        // The list reads the keyword from its arguments, its filters from DealOrOutlet.
        Bundle bundle = new Bundle();
        bundle.putString("searchQuery", keyword);
        openProductsOverview("", keyword, keyword, bundle);
    }

    /**
     * One search suggestion.
     */
    static class SearchHint implements SearchSuggestion {

        final String mHint;

        SearchHint(String hint) {
            mHint = hint;
        }

        @Override
        public String getBody() {
            return mHint;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(mHint);
        }

        public static final Parcelable.Creator<SearchHint> CREATOR = new Parcelable.Creator<SearchHint>() {
            @Override
            public SearchHint createFromParcel(Parcel in) {
                return new SearchHint(in.readString());
            }

            @Override
            public SearchHint[] newArray(int size) {
                return new SearchHint[size];
            }
        };
    }
    //endregion

    //region Personalisation SDK
    /**
     * The personalisation SDK, set up on the first call.
     */
    public static DYApi getWeldeVexInstance() {
        return DYApi.setContextAndSecret(App_Seldevel.Instance, WELDEVEX_SECRET);
    }
    //endregion
}
