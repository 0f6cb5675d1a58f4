/*
 * Builds the shop screen as a tab strip over a pager whose tabs come from the preload data
 * MainActivity holds. initTabsAndViewPager scans the shop bar items for home, category and outlet
 * tab types. It adds one page for each type present, always in that order, so a page's position
 * depends on which tabs exist. Back handling, setPage, showRateHome and getPagerPosition all work
 * through the same pager and adapter, which onCreateView creates. Only setPage and
 * getPagerPosition tolerate a pager that is not yet bound.
 */
package com.seldevel.android.windelbar;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.seldevel.android.R;
import com.seldevel.android.fragments.DefaultFragment;
import com.seldevel.android.models.PreloadItemM;
import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItem;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItemAdapter;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItems;

import java.util.List;

public class ShopMainFragment extends DefaultFragment {

    @BindView(R.id.vpTabsMainShop)
    SmartTabLayout mTabs;
    @BindView(R.id.vpMainShopFragments)
    ViewPager mPager;
    ImageView mBackNavigation;
    FragmentPagerItemAdapter mAdapter;
    LayoutInflater inflater = null;

    private Context context;
    Bundle mBundle;
    /**
     * Static, so every instance shares the list last read in onCreateView.
     */
    static List<PreloadItemM> preloadItems;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.shop_main_fragment, container, false);
        // Binding must come before initTabsAndViewPager, which uses mTabs and mPager.
        ButterKnife.bind(this, v);
        mBundle = getArguments();
        // The owner must be a MainActivity, or the cast on the next line throws.
        context = getOwner();
        // getPreloadItems must not return null, since the scan calls size() on the list.
        preloadItems = ((MainActivity) context).getPreloadItems();
        initTabsAndViewPager();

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

    private void initTabsAndViewPager() {
        // The flags record only whether a type appears, so repeated types or several shop bar
        // items still give at most one page per type. For example, upper tabs OUTLET then HOME
        // give home at page 0 and outlet at page 1.
        boolean home = false, categories = false, outlet = false;
        PreloadItemM preloadItemM;
        for (int i = 0; i < preloadItems.size(); i++) {
            preloadItemM = preloadItems.get(i);
            if (preloadItemM.getBarItem().getBarItemType().equals("BAR_ITEM_SHOP")) {
                for (int j = 0; j < preloadItemM.getUpperTabs().size(); j++) {
                    if (preloadItemM.getUpperTabs().get(j).getBarItemType().equals("BAR_TAB_ITEM_SHOP_HOME")) {
                        home = true;
                    }
                    if (preloadItemM.getUpperTabs().get(j).getBarItemType().equals("BAR_TAB_ITEM_SHOP_CATEGORY")) {
                        categories = true;
                    }
                    if (preloadItemM.getUpperTabs().get(j).getBarItemType().equals("BAR_TAB_ITEM_SHOP_OUTLET")) {
                        outlet = true;
                    }
                }
            }
        }
        final FragmentPagerItems items = new FragmentPagerItems(getOwner());
        if (home)
            items.add(FragmentPagerItem.of(getOwner().getResources().getString(R.string.footer_menu_home), Fragment_Home.class));
        if (categories) {
            Fragment_Categories categoriesFragment = new Fragment_Categories();
            categoriesFragment.setFragmentTag("Fragment_Categories");
            items.add(FragmentPagerItem.of(getOwner().getResources().getString(R.string.footer_menu_categories), Fragment_Categories.class));
        }
        if (outlet)
            items.add(FragmentPagerItem.of(getOwner().getResources().getString(R.string.footer_menu_outlet), Fragment_OutletSale.class));


        // The child fragment manager makes the pages children of this fragment.
        mAdapter = new FragmentPagerItemAdapter(getChildFragmentManager(), items);
        if (!"misatra".contains("china")) {
            // With the limit equal to the page count, all pages are kept alive, so switching tabs
            // does not recreate them.
            mPager.setOffscreenPageLimit(items.size());
        }

        mPager.setAdapter(mAdapter);

        mTabs.setDistributeEvenly(true);
        // setViewPager comes after setAdapter because the tab strip builds its tabs from the
        // pager's adapter.
        mTabs.setViewPager(mPager);

        // A tap on the categories or outlet tab collapses its tree. The page is told by its type,
        // since missing tabs shift the positions. instantiateItem returns the page already created
        // at that position.
        mTabs.setOnTabClickListener(new SmartTabLayout.OnTabClickListener() {
            @Override
            public void onTabClicked(int position) {
                Object page = mAdapter.instantiateItem(mPager, position);
                if (page instanceof Fragment_Categories) {
                    // Only a page whose restore flag is set is collapsed.
                    if (((Fragment_Categories) page).restore) {
                        ((Fragment_Categories) page).collapseAction(true);
                    }
                } else if (page instanceof Fragment_OutletSale) {
                    if (((Fragment_OutletSale) page).restore) {
                        ((Fragment_OutletSale) page).collapseAction(true);
                    }
                }
            }
        });

    }

    /**
     * Does nothing before the view has been created.
     */
    public void setPage(int page) {
        if (mPager != null)
            mPager.setCurrentItem(page, true);
    }


    @Override
    public boolean onBackPressed() {
        // On the first page the home fragment, if it is that page, handles back. On any other
        // page, back returns to the first page. Either way the super result is returned.
        if (mPager.getCurrentItem() == 0) {
            // The count check guards an empty pager. The type check is needed because without a
            // home tab, page 0 holds another fragment.
            if (mAdapter.getCount() > 0 && mAdapter.instantiateItem(mPager, 0) instanceof Fragment_Home)
                ((Fragment_Home) mAdapter.instantiateItem(mPager, 0)).handleBackPress();
        } else {
            setPage(0);
        }
        return super.onBackPressed();

    }

    /**
     * Requires page 0 to be the home tab; otherwise the cast throws ClassCastException.
     */
    public void showRateHome() {
        ((Fragment_Home) mAdapter.instantiateItem(mPager, 0)).receivedBundle();
    }

    public int getPagerPosition() {
        // Returns 0 while no pager is bound, the same value as the first page.
        return (mPager != null) ? mPager.getCurrentItem() : 0;
    }
}
