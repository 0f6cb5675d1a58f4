/*
 * Drives the cart drawer, the WebView checkout and Meine Liste against the local shop server, as a
 * guest or as the signed-in customer. Guest carts are filled by addToGuestCart, which fetches a
 * product through wsApi and writes sizes into SharedPreferenceCart, while signed-in tests set the
 * basket on the shop beforehand. Robolectric's WebView loads nothing, so the PostRecordingWebView
 * shadow keeps what the app posts. postAsThePage then sends that post to the server and returns
 * the redirect, which the test passes to the page's WebViewClient. Prices and counts in the
 * asserts follow from the shop's data, for example 12,99 per pack of Gr. 3 and 13,49 per pack of
 * Gr. 4.
 */
package com.seldevel.android.windelbar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.view.GravityCompat;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.seldevel.android.R;
import com.seldevel.android.adapters.ListAdapterMeineListe;
import com.seldevel.android.helpers.SharedPreferenceCart;
import com.seldevel.android.models.CartItemM;
import com.seldevel.android.models.GenericListDto;
import com.seldevel.android.models.PersonM;
import com.seldevel.android.models.ProductM;
import com.seldevel.android.models.meinelistemodels.ListResult;
import com.seldevel.android.mvp.MeineListeMVP;
import com.seldevel.android.mvp.presenters.MeineListePresenter;
import com.seldevel.android.ws_api.wsApi;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWebView;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import shopserver.Shop;

/**
 * The cart drawer, the checkout and Meine Liste. A phone tall enough for the rows the tests look
 * at.
 */
@Config(qualifiers = "w360dp-h800dp")
public class CartCheckoutTest extends AppTestBase {

    /**
     * Group product whose sizes the guest tests add by index.
     */
    static final String WINDELN = "windeln-sanft-und-trocken";
    /**
     * Row labels of the Gr. 3 and Gr. 4 sizes, used to find each row in the cart or the list.
     */
    static final String GR3 = "Größe: Gr. 3 (4-9 kg)";
    static final String GR4 = "Größe: Gr. 4 (7-18 kg)";

    /**
     * Adds size 0 once and size 1 twice, so the cart counts 3 items: 12,99 + 2 x 13,49 = 39,97.
     */
    @Test
    public void guestChangesAQuantityAndRemovesOneOfTwoSizes() throws Exception {
        MainActivity main = startApp(MainActivity.class);
        waitForHomeRows(main);
        addToGuestCart(this, WINDELN, 0, 1, 1, 2);
        View cart = openCart(this, main);
        assertTrue(visibleTexts(cart).containsAll(List.of(GR3, GR4, "(3)", "39,97", "Anmelden und bestellen")));
        assertEquals("3", badge(main));

        pickAmount(rowWith(cart, GR3).findViewById(R.id.shoppingItem_amount_dialog), 3);
        assertTrue(visibleTexts(cart).containsAll(List.of("(5)", "38,97", "65,95")));
        assertEquals("5", badge(main));

        // The second size of the same product goes, the first stays.
        click(rowWith(cart, GR4).findViewById(R.id.shoppingItem_remove));
        confirm();
        // Removing the Gr. 4 line of 2 leaves 3 items, and the stored guest cart keeps only the
        // Gr. 3 size.
        assertNull(findText(cart, GR4));
        assertTrue(visibleTexts(cart).containsAll(List.of(GR3, "(3)", "38,97")));
        assertEquals("3", badge(main));
        List<CartItemM> stored = new SharedPreferenceCart().getCartItems(main);
        assertEquals(1, stored.size());
        assertEquals("4012345004031", stored.get(0).Size.ProductId);
    }

    /**
     * Six rows: one body, three nappy sizes, wipes and a care set, enough to push rows out of the
     * 800dp screen so that the list reuses them.
     */
    @Test
    public void cartRowsScrolledIntoViewShowNoColourOfAnotherRow() throws Exception {
        MainActivity main = startApp(MainActivity.class);
        waitForHomeRows(main);
        addToGuestCart(this, "body-kurzarm-3er-pack", 0, 1);
        addToGuestCart(this, WINDELN, 0, 1, 1, 1, 2, 1);
        addToGuestCart(this, "feuchttuecher-sensitiv", 0, 1);
        addToGuestCart(this, "pflegeset-calendula", 0, 1);
        View cart = openCart(this, main);
        assertNotNull(findText(cart, "Farbe: Weiß"));

        // Scrolling reuses the body's row for a size without colour.
        ListView rows = (ListView) cart.findViewById(R.id.shopping_list);
        // Scrolling by one list height is meant to bring up rows that reuse the body's view;
        // Farbe: Weiß must not stay on them.
        rows.scrollListBy(rows.getHeight());
        idle();
        assertNull(findText(cart, "Farbe: Weiß"));
    }

    @Test
    public void loggedInCartChangesTheBasketOnTheServer() throws Exception {
        // The basket starts with 1 x Gr. 3 at 12,99 and 2 x the 60-piece size at 7,49: 3 items,
        // 27,97.
        Shop.User anna = server.shop().user(USER);
        server.shop().setBasket(anna, "4012345004031", 1, false);
        server.shop().setBasket(anna, "4012345005011", 2, false);
        MainActivity main = startAppLoggedIn();
        View cart = openCart(this, main);
        waitUntil("the basket's rows", () -> findText(cart, "Größe: 4 x 60 Stück") != null);
        assertTrue(visibleTexts(cart).containsAll(List.of(GR3, "(3)", "27,97", "Zur Kasse")));

        // Gr. 3 goes to 4: the shop's line becomes 4, the total 4 x 12,99 + 14,98 = 66,94 and the
        // badge 6.
        pickAmount(rowWith(cart, GR3).findViewById(R.id.shoppingItem_amount_dialog), 4);
        waitUntil("the new quantity on the server", () -> anna.basket.get(0).quantity == 4);
        waitUntil("the new totals", () -> findText(cart, "66,94") != null && "6".equals(badge(main)));

        // Without the 60-piece line, 4 x 12,99 = 51,96 and 4 items remain.
        click(rowWith(cart, "Größe: 4 x 60 Stück").findViewById(R.id.shoppingItem_remove));
        confirm();
        waitUntil("the line gone on the server", () -> anna.basket.size() == 1);
        waitUntil("the new totals", () -> findText(cart, "51,96") != null && "4".equals(badge(main)));
        assertNull(findText(cart, "Größe: 4 x 60 Stück"));
    }

    /**
     * A guest's Meine Liste shows only a sign-in message; an empty cart sends the user back to the
     * shop pager at position 1 without starting an activity, and a filled cart sends checkout to
     * the login overlay.
     */
    @Test
    public void guestGoesToLoginForCheckoutAndSeesNoList() throws Exception {
        MainActivity main = startApp(MainActivity.class);
        waitForHomeRows(main);
        tapCell(main, "Meine Liste");
        assertNotNull(findText(main.findViewById(R.id.backBtn), "Bitte melden Sie sich an, um Ihre Liste zu sehen."));

        View cart = openCart(this, main);
        assertNotNull(findText(cart, "Ihr Warenkorb ist leer"));
        click(findText(cart, "Weiter einkaufen"));
        assertEquals(1, main.getShopFragment().getPagerPosition());
        assertNull(shadowOf(main).getNextStartedActivity());

        addToGuestCart(this, WINDELN, 0, 1);
        click(findText(openCart(this, main), "Anmelden und bestellen"));
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(Activity_LoginRegisterOverlay.class.getName(), next.getComponent().getClassName());
    }

    @Test
    @Config(shadows = PostRecordingWebView.class)
    public void checkoutPlacesTheOrderAndShowsItsNumber() throws Exception {
        // Two packs in the shop basket must end as one order line of quantity 2, and the basket is
        // empty afterwards.
        Shop.User anna = server.shop().user(USER);
        server.shop().setBasket(anna, "4012345004031", 2, false);
        Activity_Checkout checkout = startCheckout();
        PostRecordingWebView web = Shadow.extract(checkout.mWebview);
        String page = "http://127.0.0.1:" + server.getPort() + "/checkout/";
        // The app posts to the checkout page with the email's @ escaped in the query, and it sends
        // the same credentials as a JSON body.
        assertEquals(page + "?loginEmail=anna.muster%40example.org&loginPassword=Sonnenschein8&isApp=true", web.postedUrl);
        assertEquals("{\"loginEmail\":\"anna.muster@example.org\",\"loginPassword\":\"Sonnenschein8\",\"isApp\":true}",
                new String(web.postedData, "UTF-8"));
        // The page's HTTP credentials go to the shop's own server only.
        assertEquals("proceed", ProductDetailsTest.answerAuth(web.getWebViewClient(), checkout.mWebview, "127.0.0.1"));
        assertEquals("cancel", ProductDetailsTest.answerAuth(web.getWebViewClient(), checkout.mWebview, "cdn.example.org"));

        String confirm = postAsThePage(web);
        assertTrue(confirm, confirm.startsWith(page + "confirm/"));
        web.getWebViewClient().shouldOverrideUrlLoading(checkout.mWebview, confirm);
        // The success dialog shows the id of Anna's newest order, the last one in her list.
        waitUntil("the success dialog", () -> LoginLogoutTest.shown(R.id.success_order_number) != null);
        Dialog success = LoginLogoutTest.shown(R.id.success_order_number);
        Shop.Order order = anna.orders.get(anna.orders.size() - 1);
        assertEquals(order.id, ((TextView) success.findViewById(R.id.success_order_number)).getText().toString());
        assertEquals("4012345004031", order.lines.get(0).ean);
        assertEquals(2, order.lines.get(0).quantity);
        assertTrue(anna.basket.isEmpty());

        click(success.findViewById(R.id.backtopromotions));
        // Going back to the promotions closes the checkout activity.
        assertTrue(checkout.isFinishing());
    }

    @Test
    @Config(shadows = PostRecordingWebView.class)
    public void checkoutTheShopRefusesClosesWithoutAnOrder() throws Exception {
        Shop.User anna = server.shop().user(USER);
        server.shop().setBasket(anna, "4012345004031", 2, false);
        Activity_Checkout checkout = startCheckout();
        // Meanwhile the basket was emptied elsewhere: the page has nothing to order.
        server.shop().setBasket(anna, "4012345004031", 0, false);
        String next = postAsThePage(Shadow.extract(checkout.mWebview));
        assertTrue(next, next.endsWith("/checkout/exception/"));
        ((ShadowWebView) Shadow.extract(checkout.mWebview)).getWebViewClient().shouldOverrideUrlLoading(checkout.mWebview, next);
        // The exception address closes checkout, and Anna still has 2 orders.
        assertTrue(checkout.isFinishing());
        assertEquals(2, anna.orders.size());
    }

    @Test
    @Config(shadows = PostRecordingWebView.class)
    public void checkoutForAFacebookUserLoadsTheCheckoutPage() throws Exception {
        server.shop().setBasket(server.shop().user(USER), "4012345004031", 2, false);
        MainActivity main = startAppLoggedIn();
        PersonM.UserM.FacebookId = "100200300";
        View cart = openCart(this, main);
        waitUntil("the basket's rows", () -> findText(cart, GR3) != null);
        click(findText(cart, "Zur Kasse"));
        Activity_Checkout checkout = open(Activity_Checkout.class, shadowOf(main).getNextStartedActivity());
        PostRecordingWebView web = Shadow.extract(checkout.mWebview);
        waitUntil("the checkout page", () -> web.getLastLoadedUrl() != null);
        assertEquals("http://127.0.0.1:" + server.getPort() + "/checkout/", web.getLastLoadedUrl());
        assertNull(web.postedUrl);
    }

    /**
     * The guest cart starts empty because AppTestBase clears the shared state, so after the add
     * the badge counts only the list's quantities: 5 + 2 + 1 + 1 = 9 across 4 basket lines.
     */
    @Test
    public void meineListeLoadsRemovesAndAddsTheChosenQuantitiesToTheCart() throws Exception {
        Shop.User anna = server.shop().user(USER);
        MainActivity main = startAppLoggedIn();
        waitForHomeRows(main);
        tapCell(main, "Meine Liste");
        View list = main.findViewById(R.id.backBtn);
        waitUntil("the list's rows", () -> findText(list, "Kuscheltier Hase Lotte") != null);

        // Hase Lotte's row is found by its size label, and the shop records its removal by its
        // product number.
        click(rowWith(list, "Größe: 30 cm").findViewById(R.id.removeFromMeineListe));
        confirm();
        waitUntil("the product off the list on the server", () -> anna.myListRemoved.contains("4012345013011"));
        assertNull(findText(list, "Kuscheltier Hase Lotte"));

        // Picking 5 for Gr. 4 sets the quantity that goes into the cart; the new Gr. 4 line is the
        // basket's first.
        pickAmount(rowWith(list, GR4).findViewById(R.id.shoppingItem_amount_dialog), 5);
        // 5 x 13,49 + the quantities bought last time: 2 x 12,99 + 7,49 + 19,95
        assertNotNull(findText(list, "120,87"));
        click(findText(list, "In den Warenkorb"));
        waitUntil("the confirmation", () -> findText(list, "Die Produkte liegen jetzt im Warenkorb.") != null);
        waitUntil("the badge", () -> "9".equals(badge(main)));
        assertEquals(4, anna.basket.size());
        assertEquals("4012345004041", anna.basket.get(0).ean);
        assertEquals(5, anna.basket.get(0).quantity);
    }

    /**
     * Removing a row shifts the rows below it up, so the reused views must not keep Hase Lotte's
     * colour or picture, and the checked quantity must follow its row.
     */
    @Test
    public void meineListeRowsKeepTheirOwnDataAndPickerAfterARemoval() throws Exception {
        // The shop no longer has pictures of the Gr. 4 nappies, listed below Hase Lotte.
        server.shop().catalog.size("4012345004041").images = new ArrayList<>();
        MainActivity main = startAppLoggedIn();
        waitForHomeRows(main);
        tapCell(main, "Meine Liste");
        View list = main.findViewById(R.id.backBtn);
        waitUntil("the list's rows", () -> findText(list, "Kuscheltier Hase Lotte") != null);
        ListAdapterMeineListe adapter = (ListAdapterMeineListe) ((ListView) rowWith(list, GR4).getParent()).getAdapter();

        // The picker goes no higher than the stock allows, at most 5.
        click(rowWith(list, GR4).findViewById(R.id.shoppingItem_amount_dialog));
        NumberPicker picker = (NumberPicker) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.npSpinnerDialog);
        assertEquals(5, picker.getMaxValue());
        picker.setValue(4);
        confirm();

        ImageView hasePicture = (ImageView) rowWith(list, "Größe: 30 cm").findViewById(R.id.shoppingItem_thumbnail);
        // Waits for Hase Lotte's picture to load, so a reused row would still show it if the
        // removal left it behind.
        waitUntil("Hase Lotte's picture", () -> hasePicture.getDrawable() != null);
        click(rowWith(list, "Größe: 30 cm").findViewById(R.id.removeFromMeineListe));
        confirm();
        View nappies = rowWith(list, GR4);
        assertNull(findText(nappies, "Farbe: Beige"));
        assertNull(((ImageView) nappies.findViewById(R.id.shoppingItem_thumbnail)).getDrawable());
        // The chosen quantity stays marked on its row, which moved up by one.
        assertEquals(1, adapter.getCheckedItems().size());
        String checked = adapter.getCheckedItems().keySet().iterator().next();
        // The adapter keys checked items by row position as a string; after the shift that key
        // still points to the Gr. 4 row.
        assertEquals("Gr. 4 (7-18 kg)", adapter.getItem(Integer.parseInt(checked)).Size.Size);

        // The shop may send a quantity as a decimal.
        adapter.getItem(1).Quantity = "2.0";
        // Item 1 is the Gr. 3 row tapped below; a quantity of "2.0" must open the picker on 2.
        adapter.notifyDataSetChanged();
        idle();
        click(rowWith(list, GR3).findViewById(R.id.shoppingItem_amount_dialog));
        assertEquals(2, ((NumberPicker) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.npSpinnerDialog)).getValue());
    }

    /**
     * As a guest the shop refuses the checkout page, and only onFailure is called.
     */
    @Test
    public void aCheckoutPageTheShopRefusesIsReported() throws Exception {
        // A guest has no checkout page: the shop answers that the user must log in.
        MainActivity main = startApp(MainActivity.class);
        boolean[] failed = {false};
        wsApi.Instance().Basket_Checkout(main, new wsApi.iCallbacks() {
            public void onSuccess() {
            }

            public void onFailure() {
                failed[0] = true;
            }
        });
        waitUntil("the failure", () -> failed[0]);
    }

    /**
     * The presenter must end the wait before it reports a failure, and it must also end the wait
     * on success.
     */
    @Test
    public void meineListeRemovalEndsTheWaitAndReportsARefusal() throws Exception {
        // A guest may not change a list: the shop answers 401.
        List<String> calls = new ArrayList<>();
        MeineListePresenter presenter = new MeineListePresenter(new MeineListeMVP.viewOperations() {
            public void onCompleted() {
            }

            public void onFailure(String msg) {
                calls.add("onFailure");
            }

            public void noProducts() {
            }

            public void showWait() {
                calls.add("showWait");
            }

            public void removeWait() {
                calls.add("removeWait");
            }

            public void onSuccessNextRequest(ListResult listResult) {
            }
        });
        // The list records each view callback in order, so the assert below checks both which
        // callbacks ran and their order.
        presenter.deleteFromMyList("4012345013011");
        waitUntil("the failure", () -> calls.contains("onFailure"));
        assertEquals(List.of("showWait", "removeWait", "onFailure"), calls);

        // Anna's removal goes through and ends the wait too.
        calls.clear();
        startAppLoggedIn();
        // Same presenter, now with Anna's stored credentials: the shop records the removal and no
        // failure is reported.
        presenter.deleteFromMyList("4012345013011");
        waitUntil("the removal", () -> calls.contains("removeWait"));
        assertEquals(List.of("showWait", "removeWait"), calls);
        assertTrue(server.shop().user(USER).myListRemoved.contains("4012345013011"));
    }

    //region helpers
    /** Logged in with the basket the test set, from the cart's "Zur Kasse" to the page's post. */
    Activity_Checkout startCheckout() throws Exception {
        // Signs in, waits for the Gr. 3 row, taps Zur Kasse, opens the started Activity_Checkout
        // and waits until its WebView has posted.
        MainActivity main = startAppLoggedIn();
        View cart = openCart(this, main);
        waitUntil("the basket's rows", () -> findText(cart, GR3) != null);
        click(findText(cart, "Zur Kasse"));
        Activity_Checkout checkout = open(Activity_Checkout.class, shadowOf(main).getNextStartedActivity());
        PostRecordingWebView web = Shadow.extract(checkout.mWebview);
        waitUntil("the checkout page's post", () -> web.postedUrl != null);
        return checkout;
    }

    /** Sends the app's post to the server replacement, as the WebView would; the address it is sent on to. */
    static String postAsThePage(PostRecordingWebView web) throws Exception {
        // Redirects are not followed, so the 302's Location, which is the address the page would
        // go to next, can be read and returned.
        HttpURLConnection c = (HttpURLConnection) new URL(web.postedUrl).openConnection();
        c.setInstanceFollowRedirects(false);
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.getOutputStream().write(web.postedData);
        assertEquals(302, c.getResponseCode());
        return c.getHeaderField("Location");
    }

    /** Puts sizes (index, amount pairs) of a product into the guest cart as its details screen does. */
    static void addToGuestCart(AppTestBase t, String groupEan, int... sizeAmounts) throws Exception {
        // sizeAmounts holds pairs of size index and amount, so its length must be even; the
        // product is fetched by group EAN through wsApi before any size is added.
        final ProductM[] found = new ProductM[1];
        wsApi.Instance().Product_GetDetails(groupEan, new wsApi.iGeneric<GenericListDto<ProductM>>() {
            public void onSuccess(GenericListDto<ProductM> data) {
                found[0] = data.productM;
            }

            public void onFailure() {
            }
        });
        t.waitUntil("the product", () -> found[0] != null);
        for (int i = 0; i < sizeAmounts.length; i += 2) {
            CartItemM item = new CartItemM();
            item.setProduct(found[0]);
            item.setSize(found[0].SizeProductList.get(sizeAmounts[i]));
            item.setAmount(sizeAmounts[i + 1]);
            new SharedPreferenceCart().addProduct(RuntimeEnvironment.getApplication(), item);
        }
    }

    /** Taps the footer's cart and lets the drawer slide in (Robolectric draws no frames). */
    static View openCart(AppTestBase t, MainActivity main) throws Exception {
        // Robolectric draws no frames, so computeScroll is called on each poll to move the
        // drawer's slide forward until it counts as open at the end edge.
        t.click(main.findViewById(R.id.fragFooter_rl_optionCart));
        t.waitUntil("the cart drawer", () -> {
            main.mDrawerLayout.computeScroll();
            return main.mDrawerLayout.isDrawerOpen(GravityCompat.END);
        });
        return main.findViewById(R.id.activity_testmenu_frag_shoppingCart);
    }

    void tapCell(MainActivity main, String text) throws Exception {
        // Waits for the cell's text to appear, then climbs to its first clickable ancestor and
        // taps it.
        waitUntil(text, () -> findText(main.getWindow().getDecorView(), text) != null);
        View cell = findText(main.getWindow().getDecorView(), text);
        while (!cell.isClickable()) {
            cell = (View) cell.getParent();
        }
        click(cell);
    }

    /** The list row that shows text. */
    static View rowWith(View root, String text) {
        // Climbs from the text view until its parent is the ListView, so the returned view is the
        // whole row and its parent gives the adapter.
        View v = findText(root, text);
        assertNotNull(text, v);
        while (!(v.getParent() instanceof ListView)) {
            v = (View) v.getParent();
        }
        return v;
    }

    /** Taps a row's amount, picks n and confirms. */
    void pickAmount(View amount, int n) {
        // Opens the row's amount dialog and sets the NumberPicker before the positive button
        // applies it.
        click(amount);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((NumberPicker) dialog.findViewById(R.id.npSpinnerDialog)).setValue(n);
        click(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
    }

    /**
     * Accepts the latest AlertDialog, such as a removal confirmation or an amount picker.
     */
    void confirm() {
        click(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));
    }

    /**
     * Returns "" while the badge is hidden, so an empty cart never compares equal to a count.
     */
    static String badge(MainActivity main) {
        TextView b = (TextView) main.findViewById(R.id.notificationIcon_amount);
        return b.getVisibility() == View.VISIBLE ? b.getText().toString() : "";
    }

    /** Records what the app posts: Robolectric's WebView loads nothing. */
    @Implements(WebView.class)
    public static class PostRecordingWebView extends ShadowWebView {
        /**
         * Both stay null until the app calls postUrl; each later call overwrites them.
         */
        String postedUrl;
        byte[] postedData;

        @Implementation
        protected void postUrl(String url, byte[] data) {
            postedUrl = url;
            postedData = data;
        }
    }
    //endregion
}
