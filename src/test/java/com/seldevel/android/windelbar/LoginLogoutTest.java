/*
 * Robolectric tests drive the app's login overlay, two-step registration, password reset and
 * logout through its real views against the local shop server from the base class, then check the
 * screens and the server's recorded users, baskets and resets. Each test starts the app or the
 * overlay through the helpers, fills fields, clicks, and uses waitUntil for replies that arrive
 * asynchronously before asserting. When logged out, the More tab's logout row opens the overlay,
 * and a test that needs the overlay's result passes it back to MainActivity itself with
 * receiveResult. Messages are read from the dialog holding noitemfindtext by popup, which
 * dismisses it so the next read waits for a new one.
 */
package com.seldevel.android.windelbar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.seldevel.android.R;
import com.seldevel.android.helpers.SharedPreferenceCart;
import com.seldevel.android.helpers.SharedPreferencesHelper;
import com.seldevel.android.models.AuthenticationRespDto;
import com.seldevel.android.models.PersonM;
import com.seldevel.android.ws_api.wsApi;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

import shopserver.Shop;

/**
 * Log in, register, forgot password and log out, from More and from the cart.
 */
@Config(qualifiers = "w360dp-h800dp")
public class LoginLogoutTest extends AppTestBase {

    /**
     * Text of the More tab's row when nobody is logged in; once logged in the same row reads
     * "Abmelden".
     */
    static final String LOGIN_ROW = "Anmelden / Registrieren";

    @Test
    public void guestLogsInFromTheCartAndTheCartMovesToTheBasket() throws Exception {
        MainActivity main = startApp(MainActivity.class);
        waitForHomeRows(main);
        // Puts a line into the device's guest cart; after login the merge must move it to the
        // server basket as ean 4012345004031 with quantity 2.
        CartCheckoutTest.addToGuestCart(this, CartCheckoutTest.WINDELN, 0, 2);
        View cart = CartCheckoutTest.openCart(this, main);
        click(findText(cart, "Anmelden und bestellen"));
        // The cart's login button starts the overlay; this intent is kept so the overlay's result
        // can be routed back to MainActivity below.
        Intent intent = shadowOf(main).getNextStartedActivity();
        Activity_LoginRegisterOverlay overlay = open(Activity_LoginRegisterOverlay.class, intent);
        logIn(overlay, USER, PASSWORD);

        // The merge result comes after the login's server round trip, so the test polls for the
        // dialog recognised by its bForceUpdateAction button.
        waitUntil("the merge result", () -> shown(R.id.bForceUpdateAction) != null);
        Dialog merged = shown(R.id.bForceUpdateAction);
        assertNotNull(findText(merged.getWindow().getDecorView(), "Alle Artikel wurden in Ihren Warenkorb übernommen."));
        click(merged.findViewById(R.id.bForceUpdateAction));
        // Confirming the merge dialog is what finishes the overlay.
        assertTrue(overlay.isFinishing());
        Shop.BasketLine line = server.shop().user(USER).basket.get(0);
        assertEquals("4012345004031", line.ean);
        assertEquals(2, line.quantity);

        // The overlay's result code and intent are handed to MainActivity here, which makes the
        // open cart reload as a logged-in basket.
        shadowOf(main).receiveResult(intent, shadowOf(overlay).getResultCode(), shadowOf(overlay).getResultIntent());
        waitUntil("the logged-in cart", () -> findText(cart, "Zur Kasse") != null);
        assertTrue(visibleTexts(cart).containsAll(List.of(CartCheckoutTest.GR3, "(2)", "25,98")));
        assertEquals("2", CartCheckoutTest.badge(main));
        assertTrue(visibleTexts(openMore(main)).contains("Abmelden"));
    }

    @Test
    public void missingOrWrongCredentialsKeepTheForm() throws Exception {
        Activity_LoginRegisterOverlay overlay = openOverlayFromMore();
        // An empty password must not open any message dialog, so the latest dialog afterwards has
        // to be this very same object.
        Dialog before = ShadowDialog.getLatestDialog();
        logIn(overlay, USER, "");
        assertSame(before, ShadowDialog.getLatestDialog());

        logIn(overlay, USER, "Regenschein8");
        // popup waits for the overlay's message and dismisses it; the overlay stays open and
        // nobody is logged in.
        assertEquals("E-Mail-Adresse oder Passwort ist falsch.", popup());
        assertFalse(overlay.isFinishing());
        assertFalse(PersonM.UserM.isLoggedIn());
    }

    @Test
    public void registeringInTwoStepsLeavesTheUserLoggedIn() throws Exception {
        MainActivity main = startApp(MainActivity.class);
        waitForHomeRows(main);
        View more = openMore(main);
        // While logged out this row opens the login overlay rather than logging out.
        click(more.findViewById(R.id.more_optionLogout));
        Activity_LoginRegisterOverlay overlay = open(Activity_LoginRegisterOverlay.class, shadowOf(main).getNextStartedActivity());
        register(overlay, "lena.neu@example.org", "Regenbogen7", "Regenbogen7");

        // A successful registration finishes the overlay, and the shop stores the password exactly
        // as typed.
        waitUntil("the overlay to close", overlay::isFinishing);
        assertEquals("Regenbogen7", server.shop().user("lena.neu@example.org").password);
        assertTrue(PersonM.UserM.isLoggedIn());
        // Pausing and resuming MainActivity, as after returning from the overlay, lets the More
        // screen show "Abmelden".
        backTo(main);
        assertTrue(visibleTexts(more).contains("Abmelden"));
    }

    @Test
    public void registrationMistakesAreShownAndKeepTheSteps() throws Exception {
        Activity_LoginRegisterOverlay overlay = openOverlayFromMore();
        // Email only; an invalid address shows an error and step 2 must stay hidden.
        register(overlay, "anna.muster@", null, null);
        assertEquals("Bitte geben Sie eine gültige E-Mail-Adresse ein.", popup());
        assertFalse(overlay.findViewById(R.id.register_step_2).isShown());

        // A valid email moves on to step 2, where a repeat that differs is refused.
        register(overlay, USER, "Regenbogen7", "Regenbogen8");
        assertEquals("Die Passwörter stimmen nicht überein.", popup());
        // A null email skips step 1, so this fills step 2 again with a password that is too short.
        register(overlay, null, "kurz", "kurz");
        assertEquals("Das Passwort muss mindestens 8 Zeichen lang sein.", popup());

        register(overlay, null, "Regenbogen7", "Regenbogen7");
        // The address already belongs to USER: the error sends the form back to step 1 with the
        // email kept, and the shop keeps the old password.
        assertEquals("Diese E-Mail-Adresse ist bereits registriert.", popup());
        assertTrue(overlay.findViewById(R.id.register_step_1).isShown());
        assertEquals(USER, ((TextView) overlay.findViewById(R.id.register_email)).getText().toString());
        assertEquals(PASSWORD, server.shop().user(USER).password);
        assertFalse(PersonM.UserM.isLoggedIn());
    }

    @Test
    public void forgottenPasswordIsResetForAKnownMailOnly() throws Exception {
        Activity_LoginRegisterOverlay overlay = openOverlayFromMore();
        // Switches the overlay to its reset form, where auth_passResetEmail and auth_resetPassBtn
        // live.
        click(findText(overlay.getWindow().getDecorView(), "Passwort vergessen?"));
        ((TextView) overlay.findViewById(R.id.auth_passResetEmail)).setText("niemand@example.org");
        click(overlay.findViewById(R.id.auth_resetPassBtn));
        assertEquals("Zu dieser E-Mail-Adresse gibt es kein Konto.", popup());

        ((TextView) overlay.findViewById(R.id.auth_passResetEmail)).setText(USER);
        click(overlay.findViewById(R.id.auth_resetPassBtn));
        waitUntil("the confirmation", () -> findText(overlay.getWindow().getDecorView(),
                "Wir haben dir eine E-Mail geschickt. Bitte prüfe dein Postfach.") != null);
        // Only the known address is recorded by the shop; the unknown one got an error and no
        // reset.
        assertEquals(List.of(USER), server.shop().passwordResets);
    }

    @Test
    public void logoutAsksFirstAndClearsTheUser() throws Exception {
        // The server basket holds 2 of this ean before the app starts, so after the logged-in
        // start the badge must read "2".
        server.shop().setBasket(server.shop().user(USER), "4012345004031", 2, false);
        MainActivity main = startAppLoggedIn();
        waitUntil("the basket's badge", () -> "2".equals(CartCheckoutTest.badge(main)));
        View more = openMore(main);

        click(more.findViewById(R.id.more_optionLogout));
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(findText(ask.getWindow().getDecorView(), "Möchtest du dich wirklich abmelden?"));
        // Cancelling the question keeps the user logged in and the row still reads "Abmelden".
        click(ask.getButton(DialogInterface.BUTTON_NEGATIVE));
        assertTrue(PersonM.UserM.isLoggedIn());
        assertTrue(visibleTexts(more).contains("Abmelden"));

        click(more.findViewById(R.id.more_optionLogout));
        // Confirming logs out: the token becomes "", the logged-out flag is set, the device cart
        // is emptied and the badge cleared.
        click(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));
        assertFalse(PersonM.UserM.isLoggedIn());
        assertTrue(visibleTexts(more).contains(LOGIN_ROW));
        assertEquals("", SharedPreferencesHelper.getUserJWTToken());
        assertTrue(SharedPreferencesHelper.userHasLoggedOut());
        assertTrue(new SharedPreferenceCart().getCartItems(main).isEmpty());
        assertEquals("", CartCheckoutTest.badge(main));
    }

    @Test
    public void anErrorReportedOnlyByAToastIsShown() throws Exception {
        Shop.User anna = server.shop().user(USER);
        server.shop().setBasket(anna, "4012345004031", 2, false);
        MainActivity main = startAppLoggedIn();
        View cart = CartCheckoutTest.openCart(this, main);
        waitUntil("the basket's row", () -> findText(cart, CartCheckoutTest.GR3) != null);
        // The password was changed elsewhere: the shop refuses the app's change.
        anna.password = "Mondschein9";
        // Opens the row's amount dialog and confirms it as it opened.
        click(CartCheckoutTest.rowWith(cart, CartCheckoutTest.GR3).findViewById(R.id.shoppingItem_amount_dialog));
        click(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));
        waitUntil("the toast", () -> ShadowToast.getLatestToast() != null);
        // The refusal surfaces only as a toast naming the product, and the server line keeps
        // quantity 2.
        assertEquals("Err Update Basket for item :Wolkenweich", ShadowToast.getTextOfLatestToast());
        assertEquals(2, anna.basket.get(0).quantity);
    }

    @Test
    @Config(shadows = ResultAtFinish.class)
    public void loggingInHandsItsResultBack() throws Exception {
        Activity_LoginRegisterOverlay overlay = openOverlayFromMore();
        logIn(overlay, USER, PASSWORD);
        waitUntil("the overlay to close", overlay::isFinishing);
        // The overlay must have set result code 2 by the time it finishes after a successful
        // login.
        assertEquals(2, ((ResultAtFinish) Shadow.extract(overlay)).resultAtFinish);
    }

    @Test
    public void aBasketMergeTheNetworkLosesStillLetsTheLoginGoOn() throws Exception {
        // Nothing listens on the port any more: the merge fails with a network error.
        int closed;
        // Port 0 asks the system for a free port, which is then closed again so a connection to it
        // is refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            closed = socket.getLocalPort();
        }
        // Points the app's server_domain preference at that closed port; mode 0 is
        // Context.MODE_PRIVATE.
        RuntimeEnvironment.getApplication().getSharedPreferences("app_sharedPrefs", 0).edit()
                .putString("server_domain", "http://127.0.0.1:" + closed + "/appapi/").commit();
        boolean[] notified = {false};
        // Even though the merge request fails with a network error, the callback passed here must
        // still run.
        PersonM.UserM.shoppingListAddProducts(RuntimeEnvironment.getApplication(), new ArrayList<>(), true, () -> notified[0] = true);
        waitUntil("the login to go on", () -> notified[0]);
    }

    @Test
    public void aFacebookLoginTheShopRefusesIsReported() throws Exception {
        boolean[] failed = {false};
        // The shop refuses this Facebook login, so onFailure must be called and onSuccess must not
        // be needed.
        wsApi.Instance().Auth_FacebookLogin("1234567890", USER, "Anna", "Muster", new wsApi.iGeneric<AuthenticationRespDto>() {
            public void onSuccess(AuthenticationRespDto data) {
            }

            public void onFailure() {
                failed[0] = true;
            }
        });
        waitUntil("the failure", () -> failed[0]);
    }

    //region helpers
    /** Android hands the caller the result set when finish() is called; Robolectric keeps later ones too. */
    @Implements(Activity.class)
    public static class ResultAtFinish extends ShadowActivity {
        /**
         * MIN_VALUE marks "finish not seen yet", so a second finish keeps the first code.
         */
        int resultAtFinish = Integer.MIN_VALUE;

        @Implementation
        protected void finish() {
            if (resultAtFinish == Integer.MIN_VALUE) {
                resultAtFinish = getResultCode();
            }
            super.finish();
        }
    }

    View openMore(MainActivity main) {
        // The footer's More button shows the More screen in the fragment container, which callers
        // then search for rows and texts.
        click(main.findViewById(R.id.fragFooter_rl_optionMore));
        return main.findViewById(R.id.mainactivity_fragmentContainer);
    }

    Activity_LoginRegisterOverlay openOverlayFromMore() throws Exception {
        MainActivity main = startApp(MainActivity.class);
        // startApp leaves the user logged out, so the logout row opens the overlay, whose intent
        // is then started.
        click(openMore(main).findViewById(R.id.more_optionLogout));
        return open(Activity_LoginRegisterOverlay.class, shadowOf(main).getNextStartedActivity());
    }

    /**
     * Only fills and clicks; callers wait for the outcome themselves.
     */
    void logIn(Activity_LoginRegisterOverlay overlay, String email, String password) {
        ((TextView) overlay.findViewById(R.id.login_email)).setText(email);
        ((TextView) overlay.findViewById(R.id.login_password)).setText(password);
        click(overlay.findViewById(R.id.auth_loginCommit));
    }

    /** Fills what is given of the two steps (null skips a step) and taps on. */
    void register(Activity_LoginRegisterOverlay overlay, String email, String password, String repeat) {
        // Switches to the register tab only when it is not already showing, so repeated calls
        // continue at the current step.
        if (!overlay.findViewById(R.id.login_tab_register).isShown()) {
            click(findText(overlay.getWindow().getDecorView(), "Registrieren"));
        }
        // A null email skips step 1 so a test can retry step 2 alone.
        if (email != null) {
            ((TextView) overlay.findViewById(R.id.register_email)).setText(email);
            click(overlay.findViewById(R.id.auth_registerContinue));
        }
        // A null password skips step 2; repeat is only used with it.
        if (password != null) {
            ((TextView) overlay.findViewById(R.id.register_password)).setText(password);
            ((TextView) overlay.findViewById(R.id.register_passwordConfirm)).setText(repeat);
            click(overlay.findViewById(R.id.auth_registerCommit));
        }
    }

    /** The text of the overlay's shown message, which is then closed. */
    String popup() throws Exception {
        // Messages can follow a server reply, so the test polls until a showing dialog holds the
        // message view.
        waitUntil("the message", () -> shown(R.id.noitemfindtext) != null);
        Dialog dialog = shown(R.id.noitemfindtext);
        String text = ((TextView) dialog.findViewById(R.id.noitemfindtext)).getText().toString();
        // Dismissing and idling means shown() no longer finds this dialog, so the next popup call
        // waits for a new message.
        dialog.dismiss();
        idle();
        return text;
    }

    /** The latest dialog if it is shown and holds the view id. */
    static Dialog shown(int id) {
        Dialog d = ShadowDialog.getLatestDialog();
        // Null when there is no dialog, when it is no longer showing, or when it lacks the view
        // id.
        return d != null && d.isShowing() && d.findViewById(id) != null ? d : null;
    }

    /** Back from an activity started over the main screen: it pauses and resumes. */
    void backTo(MainActivity main) {
        // Pausing and resuming through the instrumentation mirrors returning from an activity
        // started over MainActivity.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);
        idle();
    }
    //endregion
}
