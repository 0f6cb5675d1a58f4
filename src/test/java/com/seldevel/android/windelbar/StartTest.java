/*
 * Robolectric tests for how the app starts and for the main screen's shell: the launcher, the two
 * splash activities from two packages, the two server pickers, and MainActivity's footer, tabs,
 * cart drawer and cart badge. Tests steer the app by writing server_domain, login flags or shop
 * data before an activity is built, then read the next started intent from Robolectric's shadows.
 * The splash writes navigation items to the PRELOAD_ITEMS preferences; tests wait for that key and
 * clear it between runs, so each splash's wait sees its own write. runFor lets real time pass so
 * scheduled routing can fire or prove it was cancelled.
 */
package com.seldevel.android.windelbar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.view.GravityCompat;
import android.view.View;
import android.widget.Spinner;

import com.google.gson.JsonArray;
import com.seldevel.android.R;
import com.seldevel.android.helpers.SharedPreferenceCart;
import com.seldevel.android.helpers.SharedPreferencesHelper;
import com.seldevel.android.models.CartItemM;
import com.seldevel.android.models.PersonM;
import com.seldevel.android.models.ProductM;
import com.seldevel.android.models.SizeM;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * The start, the server pickers and the main shell.
 */
public class StartTest extends AppTestBase {

    @Test
    public void launcherOpensTheMainScreenWithTheHomeRows() throws Exception {
        MainActivity main = startApp(MainActivity.class);
        waitForHomeRows(main);
        // The greeting comes from the home rows, so finding it in the decor view shows the main
        // screen is the one on display.
        assertTrue(visibleTexts(main.getWindow().getDecorView()).contains("Schön, dass du da bist!"));
    }

    @Test
    public void storedCredentialsLogInOnTheWayElseTheMainScreenOpensForAGuest() throws Exception {
        MainActivity main = startAppLoggedIn();
        click(main.mOptionMore);
        // Abmelden in the More section shows the stored credentials logged the user in on the way.
        assertNotNull(findText(main.getWindow().getDecorView(), "Abmelden"));

        SharedPreferencesHelper.userSaveCredentials(USER, "Regenwetter1", false);
        // The static user is replaced with a new PersonM, so the login from the first start does
        // not carry into the second.
        PersonM.UserM = new PersonM(true);
        main = startApp(MainActivity.class);
        assertFalse(PersonM.UserM.isLoggedIn());
        click(main.mOptionMore);
        assertNotNull(findText(main.getWindow().getDecorView(), "Anmelden / Registrieren"));
    }

    @Test
    public void failedNavigationBarFetchClosesTheSplashWithoutRouting() throws Exception {
        String root = "http://127.0.0.1:" + server.getPort() + "/";
        int closedPort;
        // Binding port 0 and then closing the socket yields a port that nothing listens on.
        try (ServerSocket free = new ServerSocket(0)) {
            closedPort = free.getLocalPort();
        }
        // An address the shop answers with 404, then a server that isn't there.
        for (String address : Arrays.asList(root + "gibtsnicht/", "http://127.0.0.1:" + closedPort + "/appapi/")) {
            setServer(address);
            Activity splash = launch();
            waitUntil("the splash to close", splash::isFinishing);
            // The splash finishes without starting any activity for both failures.
            assertNull(shadowOf(splash).getNextStartedActivity());
        }
    }

    @Test
    public void flagSetsNoCaseNamesOpenTheMainScreenForAGuest() throws Exception {
        for (Class<? extends Activity> splash : SPLASHES) {
            // Skipped to the deals after a login; logged out without a stored login.
            for (boolean skipped : new boolean[] {true, false}) {
                // With true the user is logged in and skipped to the deals; with false the user is
                // logged out and has not skipped.
                SharedPreferencesHelper.userSetHasSkippedToDeal(skipped);
                SharedPreferencesHelper.userLoggedIn(skipped);
                SharedPreferencesHelper.userLoggedOut(!skipped);
                Activity shown = Robolectric.buildActivity(splash).setup().get();
                // peekNextStartedActivity does not consume the intent, so getNextStartedActivity
                // below still returns it.
                waitUntil("the splash to route", () -> shadowOf(shown).peekNextStartedActivity() != null);
                assertEquals(MainActivity.class.getName(), shadowOf(shown).getNextStartedActivity().getComponent().getClassName());
                assertFalse(PersonM.UserM.isLoggedIn());
            }
        }
    }

    @Test
    public void leavingTheSplashCancelsItsRoutingAndComingBackRoutesOnce() throws Exception {
        for (Class<? extends Activity> splash : SPLASHES) {
            // Back while the routing waits: nothing opens after exit.
            ActivityController<? extends Activity> left = Robolectric.buildActivity(splash).setup();
            // Waiting until the navigation items are stored means the routing is already scheduled
            // when back is pressed.
            waitUntil("the navigation items", StartTest::navigationStored);
            left.get().onBackPressed();
            left.pause().stop().destroy();
            // Two seconds of real time give a routing that was not cancelled the chance to start
            // an activity.
            runFor(2000);
            assertNull(shadowOf(left.get()).getNextStartedActivity());

            // Away and back while the routing waits: the main screen opens once.
            navigation().edit().clear().commit();
            ActivityController<? extends Activity> returned = Robolectric.buildActivity(splash).setup();
            waitUntil("the navigation items", StartTest::navigationStored);
            returned.pause().resume();
            waitUntil("the main screen", () -> shadowOf(returned.get()).peekNextStartedActivity() != null);
            // The first intent is consumed, so the null check after runFor catches only a second
            // start.
            shadowOf(returned.get()).getNextStartedActivity();
            runFor(2000);
            assertNull(shadowOf(returned.get()).getNextStartedActivity());
            // Cleared again so the next splash class in the loop starts without stored items.
            navigation().edit().clear().commit();
        }
    }

    @Test
    public void misatraSplashRoutesWhenTheServerRefusesTheNavigationBar() throws Exception {
        HttpServer refusing = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        refusing.createContext("/", ex -> {
            byte[] body = "{\"IsSuccessful\":false}".getBytes(StandardCharsets.UTF_8);
            // The body is sent with status 200 and its exact length, so the refusal is carried in
            // the JSON, not in the status.
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        refusing.start();
        try {
            setServer("http://127.0.0.1:" + refusing.getAddress().getPort() + "/appapi/");
            Activity splash = Robolectric.buildActivity(com.misatra.android.windelbar.SplashScreenActivity.class).setup().get();
            waitUntil("the splash to route", () -> shadowOf(splash).peekNextStartedActivity() != null);
            assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        } finally {
            // Stopping in finally frees the port even when an assertion fails.
            refusing.stop(0);
        }
    }

    @Test
    public void bothPickersStoreTheChosenServerAndStartTheSplashThatAsksIt() throws Exception {
        for (Class<? extends Activity> picker : Arrays.asList(Activity_PickServer.class, com.misatra.android.windelbar.Activity_PickServer.class)) {
            Activity pick = Robolectric.buildActivity(picker).setup().get();
            Spinner servers = (Spinner) pick.findViewById(R.id.server_spinner);
            // The chosen entry is read back from the spinner, so the test does not depend on what
            // the list holds.
            servers.setSelection(2);
            String chosen = servers.getSelectedItem().toString();
            click(pick.findViewById(R.id.buttonSelected));
            waitUntil("the splash to start", () -> shadowOf(pick).peekNextStartedActivity() != null);

            assertEquals(chosen, prefs().getString("server_domain", null));
            Intent next = shadowOf(pick).getNextStartedActivity();
            assertEquals(SplashScreenActivity.class.getName(), next.getComponent().getClassName());
            // The splash is built with the picker's own intent, as the picker would start it.
            SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class, next).setup().get();
            // The chosen address is used unchanged as the prefix of the navigation bar request.
            assertEquals(chosen + "v2/navigation-bar/", splash.networkService.getPreloadItems().request().url().toString());
            // The pickers' hosts can't be reached here: the splash closes by its own rule.
            waitUntil("the splash to close", splash::isFinishing);
        }
    }

    @Test
    public void footerSwitchesTheSectionsTheLogoGoesHomeAndBackLeaves() throws Exception {
        MainActivity main = startApp(MainActivity.class);
        waitForHomeRows(main);
        ShopMainFragment shop = main.getShopFragment();

        click(main.mOptionCategories);
        // The categories footer item selects pager page 1.
        assertEquals(1, shop.mPager.getCurrentItem());
        assertTrue(visibleTexts(shop.mAdapter.getPage(1).getView()).contains("Spielzeug"));
        click(main.mOptionOutlet);
        assertEquals(2, shop.mPager.getCurrentItem());
        back(main);
        // Back from the outlet page returns to page 0, not to the categories page visited before
        // it.
        assertEquals(0, shop.mPager.getCurrentItem());

        click(main.mOptionMore);
        assertFalse(shop.isVisible());
        assertNotNull(findText(main.getWindow().getDecorView(), "Service & Hilfe"));
        click(main.logo);
        assertTrue(shop.isVisible());
        assertNull(findText(main.getWindow().getDecorView(), "Service & Hilfe"));

        click(main.mOptionMore);
        // Back from the More section brings the shop back, still on page 0.
        back(main);
        assertTrue(shop.isVisible());
        assertEquals(0, shop.mPager.getCurrentItem());

        click(main.mOptionCart);
        // drawn() redraws the screen on each poll, which advances the drawer's slide; the cart
        // drawer opens from the end side.
        waitUntil("the cart to open", () -> drawn(main) && main.mDrawerLayout.isDrawerOpen(GravityCompat.END));
        assertNotNull(findText(main.getShoppingListFragment().getView(), "Ihr Warenkorb ist leer"));
        back(main);
        // The cart is closed only once the drawer is no longer visible at all, not just when it
        // has started closing.
        waitUntil("the cart to close", () -> drawn(main) && !main.mDrawerLayout.isDrawerVisible(GravityCompat.END));
    }

    @Test
    public void shopPagesComeFromTheStoredNavigationItems() throws Exception {
        JsonArray tabs = server.shop().navigation.get(0).getAsJsonObject().getAsJsonArray("upperTabs");
        // Dropping the third upper tab leaves two pages, with their tab titles in the order
        // asserted below.
        tabs.remove(2);
        MainActivity main = startApp(MainActivity.class);
        waitForHomeRows(main);
        assertEquals(2, main.getShopFragment().mAdapter.getCount());
        assertEquals(Arrays.asList("Start", "Kategorien"), visibleTexts(main.getShopFragment().mTabs));
    }

    @Test
    public void cartBadgeCountsTheGuestCartAndTheBasket() throws Exception {
        SharedPreferenceCart cart = new SharedPreferenceCart();
        // Two lines with amounts 2 and 1: the badge shows 3, the sum of the amounts, not the 2
        // lines.
        cart.addProduct(RuntimeEnvironment.getApplication(), cartLine("4012345001011", 2));
        cart.addProduct(RuntimeEnvironment.getApplication(), cartLine("4012345001012", 1));
        MainActivity main = startApp(MainActivity.class);
        assertTrue(main.getCartAmount().isShown());
        assertEquals("3", main.getCartAmount().getText().toString());

        // The logged-in badge shows the server basket's amount of 4; it is polled because the
        // basket loads after the start.
        server.shop().setBasket(server.shop().user(USER), "4012345013011", 4, false);
        MainActivity loggedIn = startAppLoggedIn();
        waitUntil("the basket count", () -> "4".equals(loggedIn.getCartAmount().getText().toString()));
        assertTrue(loggedIn.getCartAmount().isShown());
    }

    //region helpers
    private static final java.util.List<Class<? extends Activity>> SPLASHES =
            Arrays.asList(SplashScreenActivity.class, com.misatra.android.windelbar.SplashScreenActivity.class);

    private static android.content.SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("app_sharedPrefs", Context.MODE_PRIVATE);
    }

    private static void setServer(String address) {
        // commit writes synchronously, so the activity built next reads the new address.
        prefs().edit().putString("server_domain", address).commit();
    }

    /**
     * The navigation items the splash stores before it schedules its routing.
     */
    private static android.content.SharedPreferences navigation() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("PRELOAD_ITEMS", Context.MODE_PRIVATE);
    }

    private static boolean navigationStored() {
        // The splash's navigation items count as stored once the Bottom key exists.
        return navigation().contains("Bottom");
    }

    /**
     * Lets the main looper, its clock and the network run for a while.
     */
    private void runFor(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        // Waits on the wall clock, letting waitUntil's polling run the looper and the network in
        // the meantime.
        waitUntil("the time to pass", () -> System.currentTimeMillis() > end);
    }

    /**
     * Starts the manifest's launcher activity.
     */
    private static Activity launch() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The activity class comes from the manifest's launch intent; asSubclass throws if that
        // class is not an Activity.
        return Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
    }

    /**
     * Draws the screen once; the cart drawer slides while the screen draws.
     */
    private static boolean drawn(Activity activity) {
        View decor = activity.getWindow().getDecorView();
        // Draws into a bitmap the size of the decor view; Bitmap.createBitmap throws if either
        // size is zero.
        decor.draw(new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888)));
        // Always returns true, so the conditions that use it add its drawing side effect without
        // changing their result.
        return true;
    }

    /**
     * A guest cart line as the product screens store it.
     */
    private CartItemM cartLine(String ean, int amount) {
        CartItemM line = new CartItemM();
        line.Product = new ProductM();
        line.Product.Id = "P1001";
        line.Product.Title = "Sommerschlafsack Sternenhimmel";
        line.Product.Brand = "Sternchen";
        // The product image is served by the test server's image folder on its current port.
        line.Product.ImageList.add("http://127.0.0.1:" + server.getPort() + "/img/produkte/p1001_xl_1.png");
        line.Size = new SizeM();
        // The size's ProductId holds the EAN, which tells the two guest cart lines apart.
        line.Size.ProductId = ean;
        line.Size.Price = "29.95";
        line.Amount = amount;
        return line;
    }
    //endregion
}
