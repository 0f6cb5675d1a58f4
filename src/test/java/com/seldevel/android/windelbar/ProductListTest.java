/*
 * Robolectric tests that drive the product list screen against a local shop server: paging by
 * scroll, sorting, the filters and category panels, search with suggestions, the slider card
 * adapter, and the list presenter on its own. Most tests reach the list through openCategory,
 * which taps through the footer's category screen. They then read results back through titles,
 * which takes them from the grid's AdapterProducts items rather than from views. Several tests
 * change the server's catalog or an adapter's items first, and the catalog must change before the
 * list is opened, because the first page is fetched while the list opens.
 */
package com.seldevel.android.windelbar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.seldevel.android.R;
import com.seldevel.android.adapters.AdapterProducts;
import com.seldevel.android.adapters.AdapterProductsSlider;
import com.seldevel.android.helpers.AlertHelper;
import com.seldevel.android.models.ProductM;
import com.seldevel.android.models.productsoverviewmodels.ListResultPO;
import com.seldevel.android.mvp.ProductsOverViewMVP;
import com.seldevel.android.mvp.presenters.ProductsOverviewPresenter;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import shopserver.Catalog;
import shopserver.ShopServer;

/**
 * The product list with paging and sorting, the filters panel and the search.
 */
public class ProductListTest extends AppTestBase {

    @Test
    public void categoryListLoadsPagesWhileScrollingAndSorts() throws Exception {
        // Every product also sits under Schlafsäcke, so Schlafen has 16 products: two pages.
        for (Catalog.Product p : server.shop().catalog.products) {
            // Done before openCategory, so that the first page request already sees the widened
            // category.
            p.categories.add("schlafsaecke");
        }
        MainActivity main = openCategory("Baby", "Schlafen");
        // Of the sixteen products, the first page holds ten and the second holds the other six.
        assertEquals(10, titles(main).size());
        assertEquals("Sommerschlafsack Sternenhimmel", titles(main).get(0));

        // While pages remain the server sorts and the list starts again from its first page.
        sortBy(main, "Preis aufsteigend");
        // Sorting is asynchronous here, so the test polls until the new first title shows.
        waitUntil("the cheapest first", () -> first(main).equals("Feuchttücher sensitiv 4er-Pack"));
        // Still ten because the sort restarted paging from page one instead of keeping what was
        // loaded.
        assertEquals(10, titles(main).size());

        RecyclerView grid = (RecyclerView) main.findViewById(R.id.productsOverview_obsGridView);
        // The scroll runs inside the condition, so each poll scrolls again until the load at the
        // end of the grid has added the remaining six.
        waitUntil("the second page", () -> {
            grid.scrollBy(0, 5000);
            return titles(main).size() == 16;
        });
        // Index 15 is the last of sixteen; in ascending price order it holds the dearest product.
        assertEquals("Winterschlafsack Wolke", titles(main).get(15));

        // With every page loaded the list sorts what it holds.
        sortBy(main, "Preis absteigend");
        waitUntil("the dearest first", () -> first(main).equals("Winterschlafsack Wolke"));
        // Sixteen again: this sort reordered the loaded items without asking the server for a new
        // first page.
        assertEquals(16, titles(main).size());
    }

    @Test
    public void pageThatFailedToLoadIsAskedForAgainOnTheNextScroll() throws Exception {
        for (Catalog.Product p : server.shop().catalog.products) {
            p.categories.add("schlafsaecke");
        }
        MainActivity main = openCategory("Baby", "Schlafen");
        RecyclerView grid = (RecyclerView) main.findViewById(R.id.productsOverview_obsGridView);
        // Taken before the failing scroll; the test uses this dialog closing as the sign that the
        // failed request has finished.
        Dialog spinner = ShadowDialog.getLatestDialog();

        // The shop is briefly unreachable while the second page is asked for.
        int port = server.getPort();
        // Stopped before the scroll, so the request for the second page fails.
        server.stop();
        grid.scrollBy(0, 5000);
        waitUntil("the failed page", () -> !spinner.isShowing());
        // The failed page added nothing; the list keeps its first ten.
        assertEquals(10, titles(main).size());

        // Restarted on the same port the app already talks to; its catalog is then widened again
        // in the same way.
        server = ShopServer.start(port);
        for (Catalog.Product p : server.shop().catalog.products) {
            p.categories.add("schlafsaecke");
        }
        waitUntil("the second page", () -> {
            // A short scroll up followed by the long scroll down brings the grid's end back into
            // view, so the next page is asked for again.
            grid.scrollBy(0, -300);
            grid.scrollBy(0, 5000);
            return titles(main).size() == 16;
        });
    }

    @Test
    public void filtersNarrowTheListByBrandGenderSizeAndPrice() throws Exception {
        MainActivity main = openCategory("Mode & Schuhe", "Babykleidung");
        // The four Babykleidung products, in the order the server returns them.
        assertEquals(Arrays.asList("Body Kurzarm 3er-Pack", "Wickelbody Langarm Bio", "Strampler Ringel", "Strampler Blümchen"), titles(main));
        View panel = main.findViewById(R.id.activityProductsOverview_FilterRL);

        click(main.findViewById(R.id.btnOpenFilters));
        tap(panel, "Marke");
        tap(panel, "Lindenkind");
        tap(panel, "Geschlecht");
        tap(panel, "Mädchen");
        tap(panel, "Anwenden");
        waitUntil("the girls' Lindenkind products", () -> titles(main).equals(Arrays.asList("Strampler Blümchen")));

        click(main.findViewById(R.id.btnOpenFilters));
        // Clears the brand and gender choices so that only the size and price filters below apply.
        tap(panel, "Zurücksetzen");
        tap(panel, "Größe");
        tap(panel, "50/56");
        // The price bar runs from 14 to 25 €; its upper thumb is pulled to about 17 €.
        View bar = ((ViewGroup) main.findViewById(R.id.llpriceRangeContainer)).getChildAt(0);
        // The drag starts at the upper thumb's centre, half the bar's height in from its right
        // end, and stops at 30% of the width. 30% of the 11 € span is 3.3, so the thumb lands near
        // 17.3 €, which the label shows as 17.
        drag(bar, bar.getWidth() - bar.getHeight() / 2f, bar.getWidth() * 0.3f);
        assertEquals("17", ((TextView) main.findViewById(R.id.tvfiltersmaxPrice)).getText().toString());
        tap(panel, "Anwenden");
        // Only this product is both in 50/56 and priced within the narrowed range.
        waitUntil("the cheap products in 50/56", () -> titles(main).equals(Arrays.asList("Wickelbody Langarm Bio")));
    }

    @Test
    public void categoryChosenInTheFiltersPanelReloadsTheListAndStaysMarked() throws Exception {
        MainActivity main = openCategory("Mode & Schuhe", "Babykleidung");
        View panel = main.findViewById(R.id.activityProductsOverview_FilterRL);

        // The category panel opens inside the same filter container as the filters.
        click(main.findViewById(R.id.btnOpenCategories));
        tap(panel, "Mode & Schuhe");
        tap(panel, "Babykleidung");
        tap(panel, "Strampler");
        waitUntil("the Strampler list", () -> titles(main).equals(Arrays.asList("Strampler Ringel", "Strampler Blümchen")));
        assertEquals("Strampler", main.getmHeader().getText().toString());

        // The panel is built again for the new category (Bodys drops out) and marks the chosen path.
        waitUntil("the rebuilt panel", () -> panelRow(panel, "Bodys") == null);
        click(main.findViewById(R.id.btnOpenCategories));
        assertEquals(Typeface.BOLD, panelRow(panel, "Strampler").getTypeface().getStyle());
        // The first getParent reaches the title's row layout and the second reaches the
        // main-category row that holds the arrow.
        View mainRow = (View) panelRow(panel, "Mode & Schuhe").getParent().getParent();
        assertTrue(mainRow.findViewById(R.id.ivFirstArrow).isSelected());
    }

    @Test
    public void searchSuggestsOpensTheMatchesAndFiltersThem() throws Exception {
        MainActivity main = startApp(MainActivity.class);
        waitForHomeRows(main);
        EditText query = (EditText) main.findViewById(R.id.search_bar_text);
        query.requestFocus();
        query.setText("Stram");
        RecyclerView suggestions = (RecyclerView) main.findViewById(R.id.suggestions_list);
        // Three suggestions: the two matching products and the Strampler category.
        waitUntil("the suggestions", () -> visibleTexts(suggestions).size() == 3);
        assertTrue(visibleTexts(suggestions).containsAll(Arrays.asList("Strampler Ringel", "Strampler Blümchen", "Strampler")));

        tap(suggestions, "Strampler");
        // titles is null until the list screen has opened, hence the null check.
        waitUntil("the matching products", () -> titles(main) != null && titles(main).equals(Arrays.asList("Strampler Ringel", "Strampler Blümchen")));
        assertEquals("Strampler", main.getmHeader().getText().toString());

        // The filters offer what the keyword finds, not the whole shop.
        View panel = main.findViewById(R.id.activityProductsOverview_FilterRL);
        click(main.findViewById(R.id.btnOpenFilters));
        tap(panel, "Marke");
        // The brands here come from the keyword's matches only.
        assertEquals(Arrays.asList("Kleiner Bär", "Lindenkind"), visibleTexts(main.findViewById(R.id.gvBrands)));
        tap(panel, "Farbe");
        GridView colours = (GridView) main.findViewById(R.id.gvFilterColor);
        // Looks up each cell's colour through the adapter item at the same index. This holds
        // because the grid shows its cells from position 0, so child i is position i.
        for (int i = 0; i < colours.getChildCount(); i++) {
            if (((Fragment_FiltersOverview.FilterColorM) colours.getItemAtPosition(i)).ColorHex.equals("#c0392b")) {
                click(colours.getChildAt(i));
            }
        }
        tap(panel, "Anwenden");
        // Only Strampler Ringel carries the picked colour.
        waitUntil("the red Strampler", () -> titles(main).equals(Arrays.asList("Strampler Ringel")));
    }

    @Test
    public void blankSearchOpensNothingAndUnknownWordsShowAnEmptyList() throws Exception {
        MainActivity main = startApp(MainActivity.class);
        waitForHomeRows(main);
        EditText query = (EditText) main.findViewById(R.id.search_bar_text);
        query.requestFocus();
        query.setText("   ");
        // A whitespace-only query submitted with Enter.
        query.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        idle();
        // An empty mScreens shows that no screen was opened for the blank query.
        assertTrue(main.mScreens.isEmpty());

        query.requestFocus();
        query.setText("Kinderwagen");
        query.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        waitUntil("the message", () -> findText(main.getWindow().getDecorView(), "In dieser Kategorie gibt es derzeit keine Produkte.") != null);
        // Unknown words still open a list, but an empty one.
        assertEquals(0, titles(main).size());
    }

    @Test
    public void searchInTheListWithoutMatchesEndsWithTheMessage() throws Exception {
        MainActivity main = openCategory("Baby", "Schlafen");
        // The list's search field, which its options menu holds.
        Fragment_ProductsOverview.sSearchView = new SearchView(main);
        RecyclerView grid = (RecyclerView) main.findViewById(R.id.productsOverview_obsGridView);
        ((AdapterProducts) grid.getAdapter()).filterBySearchText("Kinderwagen");
        idle();
        Fragment_ProductsOverview.sSearchView = null;
        assertEquals(0, titles(main).size());
        // The no-result message appears in the latest dialog rather than in the list.
        assertNotNull(findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Zu Ihrer Suche wurde kein Produkt gefunden."));
    }

    @Test
    public void tileOfAProductWithoutSizesOrPictures() throws Exception {
        MainActivity main = openCategory("Baby", "Schlafen");
        RecyclerView grid = (RecyclerView) main.findViewById(R.id.productsOverview_obsGridView);
        // The shop sells the first product without sizes and has no pictures of it.
        ProductM product = ((AdapterProducts) grid.getAdapter()).getItems().get(0);
        product.SizeProductList.clear();
        // A stock count above zero keeps the product sellable even without sizes.
        product.StockUnits = 3;
        product.ImageList.clear();
        grid.getAdapter().notifyDataSetChanged();
        idle();
        // With sizes gone and stock left, the tile offers quick shop directly.
        assertEquals(View.VISIBLE, grid.getChildAt(0).findViewById(R.id.productItem_quickShop).getVisibility());

        // A long drag on the picture opens no preview and does not crash.
        View thumbnail = grid.getChildAt(0).findViewById(R.id.productItem_thumbnail);
        // A press followed by six one-pixel moves and a release, 7 ms in all, on a product that
        // has no pictures.
        thumbnail.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        for (int i = 1; i <= 6; i++) {
            thumbnail.dispatchTouchEvent(MotionEvent.obtain(0, i, MotionEvent.ACTION_MOVE, 10 + i, 10, 0));
        }
        thumbnail.dispatchTouchEvent(MotionEvent.obtain(0, 7, MotionEvent.ACTION_UP, 16, 10, 0));
        idle();
        // The list still holds the three Schlafen products, so the gesture left the screen
        // unchanged.
        assertEquals(3, titles(main).size());
    }

    @Test
    public void sliderCardsSortSwipeSearchAndOfferQuickShopWithoutSizes() throws Exception {
        MainActivity main = openCategory("Baby", "Schlafen");
        RecyclerView grid = (RecyclerView) main.findViewById(R.id.productsOverview_obsGridView);
        // The same products as cards with picture pagers; the first is sold without sizes.
        List<ProductM> items = new ArrayList<>(((AdapterProducts) grid.getAdapter()).getItems());
        items.get(0).SizeProductList.clear();
        items.get(0).StockUnits = 3;
        AdapterProductsSlider slider = new AdapterProductsSlider((Fragment_ProductsOverview) main.findScreen(null), main, items,
                AdapterProductsSlider.ViewingModeEnum.tile, null);
        grid.setAdapter(slider);
        // The cards appear only after a layout pass, so the test waits for them.
        waitUntil("the cards", () -> grid.getChildCount() > 0);
        AdapterProductsSlider.ViewHolder card = (AdapterProductsSlider.ViewHolder) grid.getChildViewHolder(grid.getChildAt(0));
        assertEquals(View.VISIBLE, card.addToCart.getVisibility());

        // Swiping through the pictures raises no toast per scroll step.
        int toasts = ShadowToast.shownToastCount();
        // A swipe from x 140 to x 20 in six 20-pixel steps, 10 ms apart.
        card.thumbnail.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 140, 50, 0));
        for (int i = 1; i <= 6; i++) {
            card.thumbnail.dispatchTouchEvent(MotionEvent.obtain(0, 10 * i, MotionEvent.ACTION_MOVE, 140 - 20 * i, 50, 0));
        }
        card.thumbnail.dispatchTouchEvent(MotionEvent.obtain(0, 70, MotionEvent.ACTION_UP, 20, 50, 0));
        idle();
        // At most one toast is allowed for the whole swipe.
        assertTrue(ShadowToast.shownToastCount() - toasts <= 1);

        // A product without a price sorts as 0.
        items.get(0).MinPrice = "5";
        items.get(1).MinPrice = "";
        items.get(2).MinPrice = "1";
        List<ProductM> expected = Arrays.asList(items.get(1), items.get(2), items.get(0));
        slider.sortItems(AlertHelper.SortingEnum.price_asc);
        // The expected order is compared against items itself, since the sort reorders the list it
        // was given.
        assertEquals(expected, items);

        // A search that matches nothing empties the cards and ends there.
        Fragment_ProductsOverview.sSearchView = new SearchView(main);
        slider.filterBySearchText("Kinderwagen");
        Fragment_ProductsOverview.sSearchView = null;
        assertTrue(items.isEmpty());
    }

    @Test
    public void listPresenterStillLoadsAfterTheScreenStoppedAndResumed() throws Exception {
        // Filled by the view callback below, on whatever thread delivers the page.
        List<ListResultPO> pages = new ArrayList<>();
        ProductsOverviewPresenter presenter = new ProductsOverviewPresenter(new ProductsOverViewMVP.viewOperations() {
            public void onCompleted() {
            }

            public void onFailure(String msg) {
            }

            public void showWait() {
            }

            public void removeWait() {
            }

            public void onSuccessNextRequest(ListResultPO listResult) {
                pages.add(listResult);
            }
        });
        // Stopped and resumed before any request, so the request below must still go through after
        // a resume.
        presenter.onActivityStopped();
        presenter.onActivityResume();
        presenter.newRequest(0, "kategorie/mode/babykleidung", "", true, "", new ArrayList<>(), new ArrayList<>(),
                new ArrayList<>(), new ArrayList<>(), 0, 0, "");
        waitUntil("the page", () -> !pages.isEmpty());
        // Four products, matching the Babykleidung list seen in the filter test.
        assertEquals(4, pages.get(0).getResults().size());
    }

    //region helpers
    /**
     * Kategorien, a main category, then one of its subcategories, which opens its product list.
     */
    MainActivity openCategory(String category, String subcategory) throws Exception {
        MainActivity main = startApp(MainActivity.class);
        waitForHomeRows(main);
        // Opens the categories screen from the footer.
        click(main.findViewById(R.id.fragFooter_rl_categories));
        View root = main.getWindow().getDecorView();
        waitUntil("the categories", () -> findText(root, category) != null);
        tap(root, category);
        tap(root, subcategory);
        // Waits until the list screen exists and has items.
        waitUntil("the product list", () -> titles(main) != null && !titles(main).isEmpty());
        return main;
    }

    /**
     * The titles of the products in the list's grid, in its order; null while there is no list.
     */
    static List<String> titles(MainActivity main) {
        // The grid is absent until the list screen is open, and then titles returns null.
        RecyclerView grid = (RecyclerView) main.findViewById(R.id.productsOverview_obsGridView);
        if (grid == null || grid.getAdapter() == null) {
            return null;
        }
        List<String> titles = new ArrayList<>();
        for (ProductM p : ((AdapterProducts) grid.getAdapter()).getItems()) {
            titles.add(p.Title);
        }
        return titles;
    }

    static String first(MainActivity main) {
        // Assumes the list is already open. An empty list gives "" so that polling conditions can
        // compare it safely.
        return titles(main).isEmpty() ? "" : titles(main).get(0);
    }


    /**
     * Clicks each visible sort row whose view tree holds the option's text, passing the row index
     * as both position and id.
     */
    void sortBy(MainActivity main, String option) {
        click(main.findViewById(R.id.btnOpenSort));
        ListView list = (ListView) main.findViewById(R.id.lvSort);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (findText(list.getChildAt(i), option) != null) {
                list.performItemClick(list.getChildAt(i), i, i);
            }
        }
    }

    /**
     * Press, move and release at the view's vertical middle, at 0, 10 and 20 ms, so the whole drag
     * arrives as one move.
     */
    void drag(View view, float fromX, float toX) {
        float y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, fromX, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, toX, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, toX, y, 0));
    }

    /**
     * The title of a row of the filters' category panel, shown or not.
     */
    static TextView panelRow(View view, String name) {
        // A depth-first search in child order that returns the first matching TextView, visible or
        // not.
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(name)) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = panelRow(((ViewGroup) view).getChildAt(i), name);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
    //endregion
}
