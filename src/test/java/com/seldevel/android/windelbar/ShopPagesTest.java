/*
 * Robolectric tests that change the test shop server's data (home rows, widgets, navigation tabs,
 * required version) and then start MainActivity. They drive the home page, the category and outlet
 * trees and the landing pages with clicks and taps, and check visible texts, pager positions and
 * which screen is on top. Rows, trees and brand strips fill in asynchronously, so the tests wait
 * for them with waitUntil before reading views. The helpers at the end find the top product list,
 * the force-update dialog and an opening panel, count Picasso dispatcher threads, and read or
 * write private fields by reflection. tap is overridden to idle the main looper for 500 ms, so
 * cell animations finish before navigation is checked.
 */
package com.seldevel.android.windelbar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.google.gson.JsonElement;
import com.seldevel.android.R;
import com.seldevel.android.fragments.DefaultFragment;
import com.seldevel.android.models.CategoryM;
import com.seldevel.android.ws_api.wsApi;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

/**
 * The home page, the category tree, the outlet tree and the landing pages.
 */
public class ShopPagesTest extends AppTestBase {

    @Test
    public void homeShowsTheServersRowsWithItsRecommendations() throws Exception {
        // Seeds the recommendation widget with two product ids before the app starts, so the
        // adapter count of 2 and the two titles asserted below follow from this list.
        server.shop().widgets.put("startseite-empfehlungen", Arrays.asList("P1007", "P1004"));
        MainActivity main = startApp(MainActivity.class);
        waitForHomeRows(main);
        View home = main.findViewById(R.id.activity_categoriesScreen_rootLL);
        RecyclerView recommendations = (RecyclerView) home.findViewById(R.id.rvProductsRecomandations);
        // The recommendation adapter is attached asynchronously; polling for it first keeps
        // getAdapter from returning null at the count check.
        waitUntil("the recommendations", () -> recommendations.getAdapter() != null);
        // The cell names are bound after the rows appear, and the text snapshot taken next would
        // miss them without this wait.
        waitUntil("the cell names", () -> findText(home, "Meine Liste") != null);

        // The visible texts are collected once, after both waits, and all the text assertions
        // below check this one snapshot.
        List<String> texts = visibleTexts(home);
        assertTrue(texts.containsAll(Arrays.asList("Schön, dass du da bist!", "Alle Kategorien", "Schlafen & Träumen", "Bestseller", "% Outlet %")));
        assertEquals(2, recommendations.getAdapter().getItemCount());
        assertTrue(texts.contains(server.shop().catalog.product("P1007").title));
        assertTrue(texts.contains(server.shop().catalog.product("P1004").title));
        ViewPager banners = (ViewPager) home.findViewById(R.id.pager);
        assertEquals(3, banners.getAdapter().getCount());
        assertTrue(home.findViewById(R.id.indicator).isShown());
        ViewGroup brands = (ViewGroup) home.findViewById(R.id.topBrandsLL);
        // Brand views are added as children one by one, so the test waits for exactly four before
        // it finishes.
        waitUntil("the top brands", () -> brands.getChildCount() == 4);
        // The shop requires the app's own version: no update prompt.
        assertNull(updatePrompt());
    }

    @Test
    public void homeShowsTheRowsAfterADynamicYieldBannerRow() throws Exception {
        // The shop puts a Dynamic Yield banner row, which the app doesn't show, before the others.
        JsonArray home = server.shop().home;
        // The rows are copied because the loop below empties the same array object the server
        // answers with; without the copy they could not be added back.
        JsonArray rows = home.deepCopy();
        // The array is emptied in place rather than replaced, so the server keeps serving this
        // object with the new order.
        while (home.size() > 0) {
            home.remove(0);
        }
        // The banner row is parsed from a literal with an empty link and no landing cells, and the
        // saved rows are appended after it, so it comes first.
        home.add(new JsonParser().parse("{\"row\": [{\"name\": \"APPS_DY_BANNER\", \"link\": \"\", \"landingPageCells\": []}]}"));
        home.addAll(rows);
        MainActivity main = startApp(MainActivity.class);
        waitForHomeRows(main);
        View page = main.findViewById(R.id.activity_categoriesScreen_rootLL);
        waitUntil("the cell names", () -> findText(page, "Meine Liste") != null);
        // Texts from rows after the skipped banner row show that the rest of the page still
        // renders.
        assertTrue(visibleTexts(page).containsAll(Arrays.asList("Schön, dass du da bist!", "Schlafen & Träumen", "Alle Kategorien")));
    }

    @Test
    public void recommendationArrowWaitsForTheRecommendations() throws Exception {
        // The recommendation server can't be reached.
        RuntimeEnvironment.getApplication().getSharedPreferences("dy_settings", Context.MODE_PRIVATE).edit()
                .putString("rcom_url", "http://127.0.0.1:" + server.getPort() + "/gibtsnicht").commit();
        MainActivity main = startApp(MainActivity.class);
        waitForHomeRows(main);
        View right = main.findViewById(R.id.ivRightRecomandationSlide);
        click(right);
        // With no recommendations loaded, clicking the right arrow must leave it on screen instead
        // of hiding it or failing.
        assertTrue(right.isShown());
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void treeRowsOpenToTheirFullHeightOnADenseScreen() throws Exception {
        MainActivity main = startApp(MainActivity.class);
        waitForHomeRows(main);
        click(main.mOptionCategories);
        // Page 1 of the shop pager holds the category tree once the categories footer item is
        // clicked.
        View tree = page(main, 1);
        waitUntil("the tree", () -> findText(tree, "Baby") != null);
        // A main category opens with expandAndChildFocus, a subcategory with expand.
        assertHalfOpenAtHalfTime(findText(tree, "Baby"), R.id.linear_scroll);
        assertHalfOpenAtHalfTime(findText(tree, "Pflege & Wickeln"), R.id.linear_scroll_third);
    }

    @Test
    public void homeCellWithoutAPictureStillShowsItsName() throws Exception {
        // The shop sends the Outlet cell without a picture.
        for (JsonElement row : server.shop().home) {
            // Each home row is an object whose "row" array holds the cells, and the Outlet cell is
            // matched by its name.
            for (JsonElement cell : row.getAsJsonObject().getAsJsonArray("row")) {
                if (cell.getAsJsonObject().get("name").getAsString().equals("Outlet")) {
                    // The images key is kept but holds an empty array, which is the case the cell
                    // must survive.
                    cell.getAsJsonObject().add("images", new JsonArray());
                }
            }
        }
        MainActivity main = startApp(MainActivity.class);
        waitForHomeRows(main);
        View home = main.findViewById(R.id.activity_categoriesScreen_rootLL);
        waitUntil("the cell names", () -> findText(home, "Meine Liste") != null);
        assertNotNull(findText(home, "% Outlet %"));
    }

    @Test
    public void homeTapsOpenTheListOrPageTheyLinkTo() throws Exception {
        MainActivity main = startApp(MainActivity.class);
        waitForHomeRows(main);
        View home = main.findViewById(R.id.activity_categoriesScreen_rootLL);

        ViewPager banners = (ViewPager) home.findViewById(R.id.pager);
        // Clicks the pager child at the current item index, which on a fresh pager is the first
        // banner.
        click(banners.getChildAt(banners.getCurrentItem()));
        assertListShows(main, "outlet/");
        // Back returns to the home page, so the home view references taken above stay in use for
        // the next taps.
        back(main);

        ViewGroup brands = (ViewGroup) home.findViewById(R.id.topBrandsLL);
        waitUntil("the top brands", () -> brands.getChildCount() == 4);
        click(brands.getChildAt(1));
        assertListShows(main, "marke/lindenkind/");
        back(main);

        click(home.findViewById(R.id.categoryImageBanner));
        // The category banner switches the shop pager to page 1 instead of opening a product list.
        assertEquals(1, main.getShopFragment().mPager.getCurrentItem());
    }

    @Test
    public void updatePromptOnlyWhenTheShopRequiresANewerVersion() throws Exception {
        // The app is 4.3.0.
        server.shop().setRequiredVersion("5.0");
        MainActivity main = startApp(MainActivity.class);
        waitForHomeRows(main);
        Dialog prompt = updatePrompt();
        assertNotNull(prompt);
        // The prompt's message names the installed version.
        assertTrue(((TextView) prompt.findViewById(R.id.tvForceUpdateMessage)).getText().toString().contains("4.3.0"));
        // The dialog must be dismissed because updatePrompt scans every shown dialog; a dialog
        // still showing would fail the null check after the second start.
        prompt.dismiss();

        // 4.2.10 is older than 4.3.0 when compared part by part (2 < 3 in the second part), so no
        // prompt is expected.
        server.shop().setRequiredVersion("4.2.10");
        main = startApp(MainActivity.class);
        waitForHomeRows(main);
        assertNull(updatePrompt());
    }

    @Test
    public void categoryTreeOpensTheProductListOfAChosenCategory() throws Exception {
        MainActivity main = startApp(MainActivity.class);
        waitForHomeRows(main);
        click(main.mOptionCategories);
        View tree = page(main, 1);
        waitUntil("the tree", () -> findText(tree, "Baby") != null);

        tap(findText(tree, "Baby"));
        // Tapping a main category expands it in place, so its subcategory shows in the same tree
        // view.
        assertNotNull(findText(tree, "Pflege & Wickeln"));
        ViewGroup brands = (ViewGroup) tree.findViewById(R.id.topBrandsLL);
        waitUntil("the top brands", () -> brands.getChildCount() == 3);

        // A subcategory with an icon opens its list at once; back shows it opened in the tree.
        tap(findText(tree, "Schlafen"));
        assertListShows(main, "kategorie/baby/schlafen/");
        back(main);
        // Back from the list returns to the categories page of the pager, not to home.
        assertEquals(1, main.getShopFragment().mPager.getCurrentItem());
        // The tree is fetched again through the adapter, so the tap hits whatever view page 1
        // holds after returning.
        tap(findText(page(main, 1), "Bettwäsche"));
        // The header takes the name of the tapped subcategory.
        assertEquals("Bettwäsche", main.getmHeader().getText().toString());
        assertListShows(main, "kategorie/baby/schlafen/bettwaesche/");
    }

    @Test
    public void outletTreeOpensTheSaleProductList() throws Exception {
        MainActivity main = startApp(MainActivity.class);
        waitForHomeRows(main);
        click(main.mOptionOutlet);
        View tree = page(main, 2);
        waitUntil("the tree", () -> findText(tree, "Mode & Schuhe") != null);

        tap(findText(tree, "Mode & Schuhe"));
        tap(findText(tree, "Babykleidung"));
        assertListShows(main, "outlet/mode/babykleidung/");
        back(main);
        // Back from a sale list returns to the outlet page, index 2.
        assertEquals(2, main.getShopFragment().mPager.getCurrentItem());
        tap(findText(page(main, 2), "Bodys"));
        assertEquals("Bodys", main.getmHeader().getText().toString());
        assertListShows(main, "outlet/mode/babykleidung/bodys/");
    }

    @Test
    public void categoryTreeTakesCategoriesWithoutImageIconOrName() throws Exception {
        MainActivity main = startApp(MainActivity.class);
        waitForHomeRows(main);
        click(main.mOptionCategories);
        // The fragment itself is needed, not only its view, to reach its category list and to make
        // it build the tree again.
        Fragment_Categories categories = (Fragment_Categories) main.getShopFragment().mAdapter.getPage(1);
        View tree = categories.getView();
        waitUntil("the tree", () -> findText(tree, "Baby") != null);

        // The shop sends no image for Baby, no icon for Schlafen and no name for Bausteine.
        List<CategoryM> list = field(categories, "mMainList");
        setField(list.get(0), "Image", null);
        setField(list.get(0).Children.get(0), "Icon", null);
        list.get(2).Children.get(1).Children.get(0).Name = null;
        // newHeight is reset to 0 before measureBannerHeight, which makes the fragment measure
        // again and rebuild its rows from the changed list.
        categories.newHeight = 0;
        categories.measureBannerHeight();
        ViewGroup rows = (ViewGroup) tree.findViewById(R.id.activity_categoriesScreen_rootLL);
        // Six rows mean the rebuild finished with every main category, including the ones with a
        // missing image or name.
        waitUntil("the tree built again", () -> rows.getChildCount() == 6);
        // The last row's image view still gets a positive height after the rebuild.
        assertTrue(rows.getChildAt(5).findViewById(R.id.ivCategory).getLayoutParams().height > 0);

        tap(findText(tree, "Baby"));
        tap(findText(tree, "Schlafen"));
        assertNotNull(findText(tree, "Bettwäsche"));
        // No screen is pushed over the shop: Schlafen without an icon expands in the tree, while
        // with an icon it opens its list.
        assertNull(main.findScreen(null));
    }

    @Test
    public void outletTreeTakesCategoriesWithoutSaleImageIconOrName() throws Exception {
        MainActivity main = startApp(MainActivity.class);
        waitForHomeRows(main);
        click(main.mOptionOutlet);
        Fragment_OutletSale outlet = (Fragment_OutletSale) main.getShopFragment().mAdapter.getPage(2);
        View tree = outlet.getView();
        waitUntil("the tree", () -> findText(tree, "Mode & Schuhe") != null);

        // The shop sends no sale image for Baby, no icon for Babykleidung and no name for Strampler.
        List<CategoryM> list = field(outlet, "mMainList");
        // The outlet tree reads SaleImage rather than Image, so that is the field cleared here.
        setField(list.get(0), "SaleImage", null);
        setField(list.get(1).Children.get(0), "Icon", null);
        list.get(1).Children.get(0).Children.get(1).Name = null;
        outlet.newHeight = 0;
        outlet.measureBannerHeight();
        ViewGroup rows = (ViewGroup) tree.findViewById(R.id.activity_categoriesScreen_rootLL);
        waitUntil("the tree built again", () -> rows.getChildCount() == 6);
        assertTrue(rows.getChildAt(5).findViewById(R.id.ivCategory).getLayoutParams().height > 0);

        tap(findText(tree, "Mode & Schuhe"));
        tap(findText(tree, "Babykleidung"));
        assertNotNull(findText(tree, "Bodys"));
        assertNull(main.findScreen(null));
    }

    @Test
    public void treesAndListsLoadTheirImagesWithTheSharedLoader() throws Exception {
        MainActivity main = startApp(MainActivity.class);
        waitForHomeRows(main);
        click(main.mOptionOutlet);
        View tree = page(main, 2);
        // Both trees must have loaded before counting, so that any loaders they start are part of
        // the baseline.
        waitUntil("both trees", () -> findText(tree, "Mode & Schuhe") != null && findText(page(main, 1), "Baby") != null);
        // Baseline of live Picasso dispatcher threads before the list opens and the tree is
        // rebuilt.
        int loaders = imageLoaders();

        // A sale list, back, and the outlet tab, which builds the tree again.
        tap(findText(tree, "Mode & Schuhe"));
        tap(findText(tree, "Babykleidung"));
        assertListShows(main, "outlet/mode/babykleidung/");
        back(main);
        click(main.getShopFragment().mTabs.getTabAt(2));
        waitUntil("the new tree", () -> findText(page(main, 2), "Mode & Schuhe") != null);
        // An equal count means neither the sale list nor the rebuilt tree started another Picasso
        // instance.
        assertEquals(loaders, imageLoaders());
    }

    @Test
    public void shopWithoutTheHomeTabSwitchesTabsAndGoesBack() throws Exception {
        // The shop's navigation has no home tab, so the pager holds categories and outlet.
        server.shop().navigation.get(0).getAsJsonObject().getAsJsonArray("upperTabs").remove(0);
        MainActivity main = startApp(MainActivity.class);
        // With no home tab there are no home rows to wait for, so the test waits for the shop
        // fragment and its adapter instead.
        waitUntil("the shop tabs", () -> main.getShopFragment() != null && main.getShopFragment().mAdapter != null);
        ShopMainFragment shop = main.getShopFragment();

        click(shop.mTabs.getTabAt(1));
        assertTrue(shop.mAdapter.getPage(1) instanceof Fragment_OutletSale);
        assertEquals(1, shop.mPager.getCurrentItem());
        back(main);
        assertEquals(0, shop.mPager.getCurrentItem());
        back(main);
        // A second back on the first page leaves the pager where it is.
        assertEquals(0, shop.mPager.getCurrentItem());
    }

    @Test
    public void landingPageCellsOpenTheirProductLists() throws Exception {
        MainActivity main = startApp(MainActivity.class);
        waitForHomeRows(main);
        View home = main.findViewById(R.id.activity_categoriesScreen_rootLL);
        waitUntil("the cell names", () -> findText(home, "Schlafen & Träumen") != null);

        tap(findText(home, "Schlafen & Träumen"));
        // The landing page is pushed as a screen on top, which happens asynchronously and is
        // therefore polled.
        waitUntil("the landing page", () -> main.findScreen(null) instanceof Fragment_LandingPages);
        View landing = main.findScreen(null).getView();
        assertNotNull(findText(landing, "Schlafen & Träumen"));
        // The second grid cell, index 1, is the one linked to the bettwaesche list asserted next.
        View cell = ((ViewGroup) landing.findViewById(R.id.activity_testmenu_gv_cells)).getChildAt(1);
        tap(cell);
        assertListShows(main, "kategorie/baby/schlafen/bettwaesche/");

        // Back from the list returns to the landing page, and from there home.
        back(main);
        assertTrue(main.findScreen(null) instanceof Fragment_LandingPages);
        // So does back from a brand's list, to the page with its own title.
        ViewGroup brands = (ViewGroup) main.findScreen(null).getView().findViewById(R.id.topBrandsLL);
        // The landing page fills its own brand strip, with two entries, after it opens.
        waitUntil("the landing page's brands", () -> brands.getChildCount() == 2);
        click(brands.getChildAt(0));
        assertListShows(main, "marke/sternchen/");
        back(main);
        assertNotNull(findText(main.findScreen(null).getView(), "Schlafen & Träumen"));
        back(main);
        // The last back pops the landing page, so no screen is left on top and the shop shows page
        // 0.
        assertNull(main.findScreen(null));
        assertEquals(0, main.getShopFragment().mPager.getCurrentItem());
    }

    @Test
    public void aHomeAnswerTheAppCannotReadIsReported() throws Exception {
        // The image folder answers with a picture, not the home page's JSON.
        RuntimeEnvironment.getApplication().getSharedPreferences("app_sharedPrefs", 0).edit()
                .putString("server_domain", "http://127.0.0.1:" + server.getPort() + "/img/").commit();
        // A one-element array lets the anonymous callback set the flag, because a captured local
        // must be effectively final.
        boolean[] failed = {false};
        wsApi.Instance().Home_GetCellTypes(RuntimeEnvironment.getApplication(), new wsApi.iCallbackString() {
            public void onSuccess(String name) {
            }

            public void onFailure() {
                failed[0] = true;
            }
        });
        // Checked right after the call, so the assertion holds only if onFailure has run before
        // Home_GetCellTypes returns.
        assertTrue(failed[0]);
    }

    //region helpers
    /**
     * Waits until the product list on top shows the first product the shop has behind link.
     */
    private void assertListShows(MainActivity main, String link) throws InterruptedException {
        // The expected title is the first product the test catalog lists for the link; get(0)
        // throws if the link has no products.
        String first = server.shop().catalog.byLink(link).get(0).title;
        waitUntil("the list of " + link, () -> {
            // findScreen(null) gives the fragment on top; the list counts only once its view
            // exists and shows the title.
            DefaultFragment top = main.findScreen(null);
            return top instanceof Fragment_ProductsOverview && top.getView() != null && findText(top.getView(), first) != null;
        });
    }

    /**
     * The showing force-update prompt, if any.
     */
    private static Dialog updatePrompt() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // Dialogs that were shown and later dismissed are skipped by isShowing; the message
            // view picks out the force-update layout.
            if (dialog.isShowing() && dialog.findViewById(R.id.tvForceUpdateMessage) != null) {
                return dialog;
            }
        }
        return null;
    }

    /**
     * Taps the row that holds the text; half way through the opening its panel shows half of
     * its full height.
     */
    private static void assertHalfOpenAtHalfTime(View text, int panelId) {
        View header = text;
        // Climbs from the text to the nearest ancestor with a click listener, which is the row
        // header that opens the panel.
        while (!header.hasOnClickListeners()) {
            header = (View) header.getParent();
        }
        View row = header;
        // Climbs further until the ancestor contains the panel, so the panel found is the one this
        // header opens.
        while (row.findViewById(panelId) == null) {
            row = (View) row.getParent();
        }
        View panel = row.findViewById(panelId);
        assertTrue(header.performClick());
        Animation opening = panel.getAnimation();
        opening.setStartTime(0);
        // Evaluating the animation 100 ms after a start time of 0 applies its transformation for
        // that moment, which sets the panel's layout height; the assertion below holds only if 100
        // ms is the midpoint.
        opening.getTransformation(100, new Transformation());
        int halfWay = panel.getLayoutParams().height;
        // Measuring at the row's exact width with an unspecified height gives the panel's full
        // height; for example, 300 px full means 150 is expected halfway.
        panel.measure(View.MeasureSpec.makeMeasureSpec(row.getWidth(), View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        // A tolerance of 1 px absorbs integer rounding in the animated height.
        assertEquals(panel.getMeasuredHeight() / 2, halfWay, 1);
    }

    /**
     * Image loaders running in the app: each Picasso instance has one dispatcher thread.
     */
    private static int imageLoaders() {
        int count = 0;
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            // Each Picasso instance has one dispatcher thread with this name, so live threads with
            // it count the instances.
            if (t.isAlive() && t.getName().equals("Picasso-Dispatcher")) {
                count++;
            }
        }
        return count;
    }

    @SuppressWarnings("unchecked")
    private static <T> T field(Object owner, String name) throws Exception {
        // getDeclaredField looks only at the runtime class, so the field must be declared on that
        // class, not on a superclass.
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        // The cast is unchecked; a wrong type surfaces only where the caller assigns the result.
        return (T) f.get(owner);
    }

    private static void setField(Object owner, String name, Object value) throws Exception {
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        f.set(owner, value);
    }

    private static View page(MainActivity main, int position) {
        // Returns null if the page's fragment has not created its view yet.
        return main.getShopFragment().mAdapter.getPage(position).getView();
    }

    /**
     * Taps the row or cell that holds the view and lets its animation run: cells pulse before
     * they navigate.
     */
    @Override
    protected void tap(View view) {
        super.tap(view);
        // Idles the main looper clock for 500 ms after the base tap, so the cell's pulse and the
        // navigation it delays both run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }
    //endregion
}
