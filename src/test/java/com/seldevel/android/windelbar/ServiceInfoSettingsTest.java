/*
 * Robolectric tests for the More screen's Service/FAQ, general info and settings entries, run
 * against the local shop server. They cover the fallback to the help page when the server is down
 * and a screen left before its fetch returns. The fields main and root are set either by openMore
 * or by the test itself, and await and clickItem read them, so one of those must run first.
 */
package com.seldevel.android.windelbar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.provider.Browser;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Switch;
import android.widget.TextView;

import com.seldevel.android.R;

import org.junit.Test;

import shopserver.Shop;

/**
 * Service and FAQ, general info and settings, reached from More.
 */
public class ServiceInfoSettingsTest extends AppTestBase {

    /**
     * Set per test; clickItem and the assertions read it.
     */
    MainActivity main;
    View root;

    @Test
    public void serviceShowsTopicsQuestionsAndTheContactPage() throws Exception {
        openMore(R.id.more_optionService);
        await("Bestellung & Bezahlung");
        // Picks a topic by its grid position; position 0 is the contact page, as the test shows
        // further down.
        clickItem(R.id.faqGrid, 1);
        await("Kann ich meine Bestellung stornieren?");
        clickItem(R.id.faq_list, 1);
        await("Innerhalb von 30 Minuten nach der Bestellung unter Meine Bestellungen.");

        main.onBackPressed();
        await("Kontakt");
        clickItem(R.id.faqGrid, 0);
        WebView page = (WebView) main.findViewById(R.id.helpContactWebView);
        // The contact page arrives as HTML through loadDataWithBaseURL, which the shadow records.
        String html = shadowOf(page).getLastLoadDataWithBaseURL().data;
        assertTrue(html, html.contains("href=\"tel:+493012345678\"") && html.contains("href=\"mailto:service@babyshop.example\""));
        assertEquals("Kontakt", main.getmHeader().getText().toString());
    }

    @Test
    public void serviceFallsBackToTheHelpPageWithoutTheServer() throws Exception {
        main = startApp(MainActivity.class);
        waitForHomeRows(main);
        // Built while the server still runs, so the port is read from the live server.
        String help = "http://127.0.0.1:" + server.getPort() + "/hilfe/";
        server.stop();
        click(main.findViewById(R.id.fragFooter_rl_optionMore));
        click(main.findViewById(R.id.more_optionService));
        // With the server stopped, Service starts an outside activity for the help page.
        waitUntil("the browser", () -> shadowOf(main).peekNextStartedActivity() != null);
        assertEquals(help, shadowOf(main).getNextStartedActivity().getDataString());
    }

    @Test
    public void leavingTheServiceScreenBeforeItsAnswerOpensNothing() throws Exception {
        main = startApp(MainActivity.class);
        waitForHomeRows(main);
        server.stop();
        click(main.findViewById(R.id.fragFooter_rl_optionMore));
        // performClick returns true only if a click listener ran.
        assertTrue(main.findViewById(R.id.more_optionService).performClick());
        // Runs the fragment transaction now, so Back below leaves the service screen that is
        // really shown.
        main.getSupportFragmentManager().executePendingTransactions();
        // Back while the fetch is still pending; its failure comes after the screen is gone.
        main.onBackPressed();
        main.getSupportFragmentManager().executePendingTransactions();
        // The condition only becomes true after two seconds, which gives the failed fetch time to
        // come back.
        long end = System.currentTimeMillis() + 2000;
        waitUntil("the answer", () -> System.currentTimeMillis() > end);
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void generalInfoShowsServerPagesAndHandsTheImprintToTheBrowser() throws Exception {
        openMore(R.id.more_optionGeneralInfo);
        // tappable is needed because the row's text view is not clickable itself.
        click(tappable(await("Widerrufsrecht")));
        TextView page = (TextView) main.findViewById(R.id.genInfoTextView);
        waitUntil("the page", () -> page.getText().toString().startsWith("Widerrufsrecht"));
        main.onBackPressed();
        click(tappable(await("Impressum")));
        Intent browser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://127.0.0.1:" + server.getPort() + "/impressum/", browser.getDataString());
        String authorization = browser.getBundleExtra(Browser.EXTRA_HEADERS).getString("Authorization");
        // Only the Basic scheme and a base64-shaped token are checked, not the credentials.
        assertTrue(authorization, authorization.matches("Basic [A-Za-z0-9+/]+=*"));
    }

    @Test
    public void settingsOpenFromMyAccountAndSaveEachChange() throws Exception {
        main = startAppLoggedIn();
        root = main.getWindow().getDecorView();
        waitForHomeRows(main);
        click(main.findViewById(R.id.fragFooter_rl_optionMore));
        click(main.findViewById(R.id.more_optionAccount));
        click(tappable(await("Einstellungen")));
        Activity_Settings settings = open(Activity_Settings.class, shadowOf(main).getNextStartedActivity());
        Switch push = (Switch) settings.findViewById(R.id.settings_btnPush);
        Switch email = (Switch) settings.findViewById(R.id.settings_btnEmail);
        assertFalse(push.isChecked() || email.isChecked());
        assertEquals(View.INVISIBLE, settings.findViewById(R.id.settings_emailFrequencySection).getVisibility());

        Shop.Settings stored = server.shop().user(USER).settings;
        // Both flags are set false on the server, so the waits below succeed only after the app
        // has saved each change.
        stored.newsletter = stored.pushNotifications = false;
        click(email);
        assertTrue(settings.findViewById(R.id.settings_emailFrequencySection).isShown());
        waitUntil("the newsletter saved", () -> server.shop().user(USER).settings.newsletter);
        click(settings.findViewById(R.id.settings_radio1Week));
        waitUntil("the frequency saved", () -> server.shop().user(USER).settings.newsletterFrequency == 3);
        click(push);
        waitUntil("push saved", () -> server.shop().user(USER).settings.pushNotifications);

        click(settings.findViewById(R.id.ivBackToolbar));
        // The toolbar's back arrow finishes the settings activity.
        assertTrue(settings.isFinishing());
    }

    //region helpers
    void openMore(int row) throws Exception {
        main = startApp(MainActivity.class);
        root = main.getWindow().getDecorView();
        waitForHomeRows(main);
        click(main.findViewById(R.id.fragFooter_rl_optionMore));
        click(main.findViewById(row));
    }

    void clickItem(int list, int position) {
        AdapterView<?> view = (AdapterView<?>) main.findViewById(list);
        // An AdapterView's children cover only the visible rows, so the position is shifted by the
        // first visible one.
        View item = view.getChildAt(position - view.getFirstVisiblePosition());
        assertNotNull(item);
        assertTrue(view.performItemClick(item, position, view.getItemIdAtPosition(position)));
        idle();
    }

    /**
     * Searches root, which the caller must have set, and returns the first view with that text
     * once it appears.
     */
    TextView await(String text) throws InterruptedException {
        waitUntil(text, () -> findText(root, text) != null);
        return findText(root, text);
    }

    /**
     * Climbs parents until it reaches a clickable view; some ancestor must be clickable for this
     * to end.
     */
    static View tappable(View v) {
        while (!v.isClickable()) {
            v = (View) v.getParent();
        }
        return v;
    }
    //endregion
}
