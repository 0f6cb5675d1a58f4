/*
 * Robolectric tests of the product details screen and of the quick-shop dialog on list tiles, run
 * against the local shop server. They cover the gallery and zoom, size and quantity choice, guest
 * carts kept on the device by SharedPreferenceCart, logged-in baskets on the server, sold-out
 * variants and how the description's web pages answer HTTP auth requests. Several tests change the
 * server's catalog before or after the list loads to reach cases the stock data lacks. openList
 * goes from the categories footer to Baby and Schlafen and waits for the first tile, and
 * openDetails builds on it. Dialogs are taken as Robolectric's latest dialog, so each test reads
 * one right after opening it.
 */
package com.seldevel.android.windelbar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.HttpAuthHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.NumberPicker;
import android.widget.Spinner;
import android.widget.TextView;

import com.facebook.FacebookActivity;
import com.seldevel.android.R;
import com.seldevel.android.adapters.AdapterProducts;
import com.seldevel.android.helpers.AlertHelper;
import com.seldevel.android.helpers.SharedPreferenceCart;
import com.seldevel.android.helpers.iAlertYesNo_AddToCart;
import com.seldevel.android.models.CartItemM;
import com.seldevel.android.models.ProductM;
import com.seldevel.android.models.SizeM;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import shopserver.Catalog;
import shopserver.Shop;

/**
 * Product details and adding to the cart from the details and from a tile's quick shop.
 */
public class ProductDetailsTest extends AppTestBase {

    @Test
    public void detailsShowGalleryZoomSizesQuantityDescriptionAndShare() throws Exception {
        // Tile 0 is Sommerschlafsack Sternenhimmel, with three sizes and a price of 29,95 €.
        MainActivity main = openDetails(startApp(MainActivity.class), 0);
        View root = main.getWindow().getDecorView();
        assertTrue(visibleTexts(root).containsAll(Arrays.asList("Sternchen", "Sommerschlafsack Sternenhimmel", "29,95 €", "62/68", "74/80", "86/92")));
        WebView description = (WebView) main.findViewById(R.id.productDetails_descriptionWebView);
        // The description is loaded as HTML through loadDataWithBaseURL, so its text is checked in
        // the last loaded data.
        assertTrue(shadowOf(description).getLastLoadDataWithBaseURL().data.contains("Leichter Schlafsack aus Bio-Baumwolle"));

        ViewPager gallery = (ViewPager) main.findViewById(R.id.productDetails_viewPager);
        // With two gallery images the page indicator must show.
        assertTrue(((View) gallery.getParent()).findViewById(R.id.indicator).isShown());
        assertEquals(2, gallery.getAdapter().getCount());
        // The right arrow moves the gallery from page 0 to page 1.
        click(main.findViewById(R.id.productDetails_rightArrow));
        assertEquals(1, gallery.getCurrentItem());
        // Tapping a gallery image opens the zoom fragment, which has its own pager and arrows;
        // tapping its imageView closes it.
        click(gallery.findViewById(R.id.itemPage_image1));
        View zoom = main.findViewById(R.id.zoom_fragment);
        assertTrue(zoom.isShown());
        ViewPager zoomPager = (ViewPager) zoom.findViewById(R.id.zoom_viewPager);
        click(zoom.findViewById(R.id._rightArrow));
        assertEquals(1, zoomPager.getCurrentItem());
        click(zoom.findViewById(R.id.imageView));
        assertFalse(zoom.isShown());

        // Choosing 86/92 switches the price from 29,95 € to that size's 32,95 €.
        tap(root, "86/92");
        assertTrue(visibleTexts(root).contains("32,95 €"));
        // chooseQuantity sets the picker to 2 and confirms, and the chosen value shows on the
        // button.
        chooseQuantity(main, 2);
        assertEquals("2", ((TextView) main.findViewById(R.id.productDetails_chooseQuantity)).getText().toString());

        // Android grants the manifest's INTERNET permission on install; the Facebook SDK checks it.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET);
        // The share dialog's Facebook option must start the Facebook SDK's activity.
        click(main.findViewById(R.id.productDetails_share));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.share_facebook));
        assertEquals(FacebookActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void guestAddsTheChosenSizeAndQuantityToTheCartOnTheDevice() throws Exception {
        MainActivity main = openDetails(startApp(MainActivity.class), 0);
        // 74/80 is the size with ean 4012345001012.
        tap(main.getWindow().getDecorView(), "74/80");
        chooseQuantity(main, 2);
        click(main.findViewById(R.id.productDetails_addToCart));

        // As a guest, the line is stored on the device with the chosen amount, and the badge
        // counts that amount.
        List<CartItemM> cart = new SharedPreferenceCart().getCartItems(main);
        assertEquals(1, cart.size());
        assertEquals("4012345001012", cart.get(0).Size.ProductId);
        assertEquals(2, cart.get(0).getAmount());
        assertEquals("2", main.getCartAmount().getText().toString());
    }

    @Test
    public void loggedInQuickShopPutsTheSizeIntoTheBasketOnTheServer() throws Exception {
        // Logged in, a quick-shop order goes to the server basket instead of the device.
        MainActivity main = openList(startAppLoggedIn());
        click(tile(main, 0).findViewById(R.id.productItem_quickShop));
        waitUntil("the quick-shop dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((Spinner) dialog.findViewById(R.id.spVarianteQS)).setSelection(1);
        idle();
        // bLogoutSignOut confirms the quick-shop dialog.
        click(dialog.findViewById(R.id.bLogoutSignOut));

        Shop.User anna = server.shop().user(USER);
        // The basket line arrives asynchronously; without a quantity choice it holds 1.
        waitUntil("the basket line", () -> !anna.basket.isEmpty());
        assertEquals("4012345001012", anna.basket.get(0).ean);
        assertEquals(1, anna.basket.get(0).quantity);
        waitUntil("the badge", () -> main.getCartAmount().getText().toString().equals("1"));
    }

    @Test
    public void quickShopShowsThePriceOfASizeWithoutLabel() throws Exception {
        MainActivity main = openList(startApp(MainActivity.class));
        // Meanwhile the shop lists the product's sizes without a size label.
        for (Catalog.Size s : server.shop().catalog.product("P1001").sizes) {
            s.size = "";
        }
        click(tile(main, 0).findViewById(R.id.productItem_quickShop));
        waitUntil("the quick-shop dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The quick-shop price is formatted with the euro sign in front.
        assertEquals("€29,95", ((TextView) dialog.findViewById(R.id.addToCart_PriceTitle)).getText().toString());
        assertFalse(dialog.findViewById(R.id.spSizeQS).isShown());
        // OK adds the size whose price shows.
        click(dialog.findViewById(R.id.bLogoutSignOut));
        // Confirming adds the first size, ean 4012345001011, whose price was shown.
        assertEquals("4012345001011", new SharedPreferenceCart().getCartItems(main).get(0).Size.ProductId);
    }

    @Test
    public void quickShopOfASoldOutProductOpensWithNothingToAdd() throws Exception {
        MainActivity main = openList(startApp(MainActivity.class));
        // Meanwhile the product sells out.
        for (Catalog.Size s : server.shop().catalog.product("P1001").sizes) {
            s.stock = 0;
        }
        click(tile(main, 0).findViewById(R.id.productItem_quickShop));
        waitUntil("the quick-shop dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        click(dialog.findViewById(R.id.bLogoutSignOut));
        // Confirming closes the dialog, and getCartItems gives null because nothing was ever
        // stored on the device.
        assertFalse(dialog.isShowing());
        assertNull(new SharedPreferenceCart().getCartItems(main));
    }

    @Test
    public void quickShopOfAProductWithoutSizesAddsIt() throws Exception {
        MainActivity main = openList(startApp(MainActivity.class));
        // A product the shop sells without sizes, in stock.
        ProductM product = ((AdapterProducts) ((RecyclerView) main.findViewById(R.id.productsOverview_obsGridView)).getAdapter()).getItems().get(0);
        product.SizeProductList.clear();
        product.StockUnits = 3;
        List<SizeM> added = new ArrayList<>();
        // The callback collects the SizeM that onYes receives.
        AlertDialog dialog = AlertHelper.buildAddToCartSpinner(main, "", product, new iAlertYesNo_AddToCart() {
            public void onYes(DialogInterface dialog, SizeM size, int quantity) {
                added.add(size);
            }

            public void onNo(DialogInterface dialog) {
            }
        });
        dialog.show();
        idle();
        assertEquals("€29,95", ((TextView) dialog.findViewById(R.id.addToCart_PriceTitle)).getText().toString());
        click(dialog.findViewById(R.id.bLogoutSignOut));
        // A product without sizes is added with a size whose Size is "n/a".
        assertEquals("n/a", added.get(0).Size);
    }

    @Test
    public void eachOpenQuickShopDialogAddsItsOwnProduct() throws Exception {
        MainActivity main = openList(startApp(MainActivity.class));
        click(tile(main, 0).findViewById(R.id.productItem_quickShop));
        waitUntil("the first dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog first = ShadowDialog.getLatestDialog();
        click(tile(main, 1).findViewById(R.id.productItem_quickShop));
        // Waits until the latest dialog is a different one from the first, as both stay open.
        waitUntil("the second dialog", () -> ShadowDialog.getLatestDialog() != first && ShadowDialog.getLatestDialog().isShowing());
        Dialog second = ShadowDialog.getLatestDialog();

        ((Spinner) first.findViewById(R.id.spVarianteQS)).setSelection(1);
        idle();
        click(first.findViewById(R.id.bLogoutSignOut));
        List<CartItemM> cart = new SharedPreferenceCart().getCartItems(main);
        assertEquals("sommerschlafsack-sternenhimmel", cart.get(0).Product.GroupEan);
        assertEquals("4012345001012", cart.get(0).Size.ProductId);

        // The second dialog, left as it opened, adds the size it shows.
        click(second.findViewById(R.id.bLogoutSignOut));
        cart = new SharedPreferenceCart().getCartItems(main);
        assertEquals("winterschlafsack-wolke", cart.get(1).Product.GroupEan);
        assertEquals("4012345002011", cart.get(1).Size.ProductId);
    }

    @Test
    public void soldOutVariantCannotBeAddedButTheOtherCan() throws Exception {
        // Tile 1 is Winterschlafsack Wolke; size 90 in Rosa is sold out.
        MainActivity main = openDetails(startApp(MainActivity.class), 1);
        View root = main.getWindow().getDecorView();
        View addToCart = main.findViewById(R.id.productDetails_addToCart);
        tap(root, "90");
        tap(root, "Rosa");
        assertTrue(visibleTexts(root).containsAll(Arrays.asList("Ausverkauft", "Nicht verfügbar")));
        // performClick returns false when no click listener ran, so adding is off for the sold-out
        // variant and the cart stays unset.
        assertFalse(addToCart.performClick());
        assertNull(new SharedPreferenceCart().getCartItems(main));

        // Grau of size 90 is in stock and adds ean 4012345002012.
        tap(root, "Grau");
        click(addToCart);
        assertEquals("4012345002012", new SharedPreferenceCart().getCartItems(main).get(0).Size.ProductId);
    }

    @Test
    public void pagesGetTheHttpCredentialsOnlyFromTheShopsOwnServer() throws Exception {
        MainActivity main = openDetails(startApp(MainActivity.class), 0);
        WebView description = (WebView) main.findViewById(R.id.productDetails_descriptionWebView);
        WebViewClient client = shadowOf(description).getWebViewClient();
        assertEquals("proceed", answerAuth(client, description, "127.0.0.1"));
        assertEquals("cancel", answerAuth(client, description, "cdn.example.org"));

        // A pdf link in the description opens the reader, which answers the same way.
        client.shouldOverrideUrlLoading(description, "https://127.0.0.1/pflegehinweise.pdf");
        WebView reader = (WebView) main.findViewById(R.id.productDetails_pdfReader);
        assertEquals("proceed", answerAuth(shadowOf(reader).getWebViewClient(), reader, "127.0.0.1"));
        assertEquals("cancel", answerAuth(shadowOf(reader).getWebViewClient(), reader, "docs.google.com"));
    }

    @Test
    public void shareWaitsForTheProduct() throws Exception {
        MainActivity main = openList(startApp(MainActivity.class));
        // Meanwhile the shop took the product off, so its details fail to load.
        server.shop().catalog.products.remove(server.shop().catalog.product("P1001"));
        click(tile(main, 0).findViewById(R.id.productItem_thumbnail));
        // The latest dialog here is the loading dialog the thumbnail opened, which hides once
        // loading fails.
        Dialog spinner = ShadowDialog.getLatestDialog();
        waitUntil("the failed details", () -> !spinner.isShowing());

        click(main.getShareIcon());
        // With no product loaded, the share icon opens no dialog, so the latest dialog is still
        // the loading one.
        assertEquals(spinner, ShadowDialog.getLatestDialog());
    }

    @Test
    public void productWithoutVariantCellsGoesToTheCart() throws Exception {
        // The shop lists the sizes of Winterschlafsack Wolke without pictures: no variant cells.
        for (Catalog.Size s : server.shop().catalog.product("P1002").sizes) {
            s.images = new ArrayList<>();
        }
        MainActivity main = openList(startApp(MainActivity.class));
        click(tile(main, 1).findViewById(R.id.productItem_thumbnail));
        waitUntil("the details", () -> findText(main.getWindow().getDecorView(), "Winterschlafsack Wolke") != null);
        click(main.findViewById(R.id.productDetails_addToCart));

        List<CartItemM> cart = new SharedPreferenceCart().getCartItems(main);
        assertEquals("n/a", cart.get(0).Size.Size);
        assertEquals("1", main.getCartAmount().getText().toString());
    }

    @Test
    public void variantsShowTheirOwnOldPriceAndStock() throws Exception {
        // The third size entry gets an old price, shown next to its current price once size 70 is
        // chosen.
        server.shop().catalog.product("P1002").sizes.get(2).priceOld = 59.95;
        MainActivity main = openDetails(startApp(MainActivity.class), 1);
        View root = main.getWindow().getDecorView();
        // Size 70 comes as Grau (6 in stock, at most 5 a time) and Rosa (3 in stock).
        assertEquals(5, quantityLimit(main));
        tap(root, "Rosa");
        assertEquals(3, quantityLimit(main));
        tap(root, "Grau");
        assertEquals(5, quantityLimit(main));

        tap(root, "70");
        assertTrue(visibleTexts(root).containsAll(Arrays.asList("49,95 €", "59,95 €")));
    }

    //region helpers
    /**
     * Kategorien, Baby, Schlafen: the list of Sommerschlafsack, Winterschlafsack and Bettwäsche.
     */
    MainActivity openList(MainActivity main) throws Exception {
        // The footer's categories button is only clicked after the home rows loaded.
        waitForHomeRows(main);
        click(main.findViewById(R.id.fragFooter_rl_categories));
        View root = main.getWindow().getDecorView();
        waitUntil("the categories", () -> findText(root, "Baby") != null);
        tap(root, "Baby");
        tap(root, "Schlafen");
        // Each tap triggers loading, so the test polls until the grid holds a first child.
        waitUntil("the product list", () -> tile(main, 0) != null);
        return main;
    }

    /**
     * Opens the product of a tile of the Schlafen list.
     */
    MainActivity openDetails(MainActivity main, int tile) throws Exception {
        openList(main);
        click(tile(main, tile).findViewById(R.id.productItem_thumbnail));
        // "Lieferbar" only appears once the product's details have loaded.
        waitUntil("the details", () -> findText(main.getWindow().getDecorView(), "Lieferbar") != null);
        return main;
    }

    static View tile(MainActivity main, int index) {
        RecyclerView grid = (RecyclerView) main.findViewById(R.id.productsOverview_obsGridView);
        // Null while the grid is not on screen or has no child at that index, so waitUntil can
        // poll before the list exists.
        return grid == null ? null : grid.getChildAt(index);
    }

    /**
     * The most the quantity picker offers; the picker is closed again.
     */
    int quantityLimit(MainActivity main) {
        // Opens the quantity picker, reads its maximum and cancels, leaving the chosen quantity as
        // it was.
        click(main.findViewById(R.id.productDetails_chooseQuantity));
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        int max = ((NumberPicker) picker.findViewById(R.id.npSpinnerDialog)).getMaxValue();
        click(picker.getButton(DialogInterface.BUTTON_NEGATIVE));
        return max;
    }

    /**
     * How a page's client answers a server at host asking for HTTP credentials.
     */
    static String answerAuth(WebViewClient client, WebView view, String host) {
        // Stays "" if the client neither proceeds nor cancels.
        String[] answer = {""};
        // The handler records which of proceed or cancel the client calls for the given host;
        // realm "Shop".
        client.onReceivedHttpAuthRequest(view, new HttpAuthHandler() {
            @Override
            public void proceed(String username, String password) {
                answer[0] = "proceed";
            }

            @Override
            public void cancel() {
                answer[0] = "cancel";
            }
        }, host, "Shop");
        return answer[0];
    }

    /**
     * Opens the picker, sets the value and confirms with the positive button so the details take
     * the new quantity.
     */
    void chooseQuantity(MainActivity main, int quantity) {
        click(main.findViewById(R.id.productDetails_chooseQuantity));
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        ((NumberPicker) picker.findViewById(R.id.npSpinnerDialog)).setValue(quantity);
        click(picker.getButton(DialogInterface.BUTTON_POSITIVE));
    }

    //endregion
}
