/*
 * Drives the Mein Konto screens through the app's own UI against the local shop server from
 * AppTestBase, and checks both what the screens show and what the shop then stores. Most tests
 * start in openAccountRow, which signs in and follows More and Mein Konto to one row, and which
 * also sets the main and root fields that the lookup helpers read. Every check after a tap goes
 * through await, awaitPopup or waitUntil, because network replies reach the screen on the main
 * looper only while those helpers turn it. assertPopup is for refusals the app decides before any
 * request is sent: it checks the latest dialog at once and then dismisses it. Two tests call
 * Fragment_DatePicker and wsApi directly, without a row.
 */
package com.seldevel.android.windelbar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.Spinner;
import android.widget.TextView;

import com.seldevel.android.R;
import com.seldevel.android.helpers.Fragment_DatePicker;
import com.seldevel.android.helpers.SharedPreferencesHelper;
import com.seldevel.android.models.PersonM;
import com.seldevel.android.ws_api.wsApi;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.net.ServerSocket;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;

import shopserver.Shop;

/**
 * Contact data, address, family and orders, reached from More, Mein Konto.
 */
public class AccountTest extends AppTestBase {

    /**
     * Set by openAccountRow, or directly in tests that start the app themselves; type and the
     * findViewById calls read it.
     */
    MainActivity main;
    /**
     * Decor view of main's window, searched by await and findText; only openAccountRow sets it, so
     * a test that uses await must open a row first.
     */
    View root;

    /**
     * The first save changes both the first name and the password, so the second save only goes
     * through if the app now signs with the new password.
     */
    @Test
    public void contactDataShowsAndSavesANewNameAndPassword() throws Exception {
        openAccountRow("Kontaktdaten");
        await("Muster");
        type(R.id.contact_firstName, "Annika");
        type(R.id.contact_passActual, PASSWORD);
        type(R.id.contact_passNew, "Regenbogen9");
        type(R.id.contact_passConfirm, "Regenbogen9");
        click(main.findViewById(R.id.contact_saveChanges));
        awaitPopup("Ihre Änderungen wurden gespeichert.");
        Shop.User anna = server.shop().user(USER);
        assertEquals("Annika", anna.firstName);
        assertEquals("Regenbogen9", anna.password);
        // The app now signs and stores the new password, so its next request is still accepted.
        assertEquals("Regenbogen9", SharedPreferencesHelper.userGetCredentials().password);
        // The shop's stored password is now Regenbogen9, so this save shows the app's request
        // carries the new one; the test polls the shop's record rather than a popup.
        type(R.id.contact_firstName, "Anna");
        click(main.findViewById(R.id.contact_saveChanges));
        waitUntil("the second save", () -> "Anna".equals(anna.firstName));
    }

    /**
     * Each refusal is checked with assertPopup right after the click, so it must come from the app
     * before any request; the last assert shows none of the wrong entries reached the shop.
     */
    @Test
    public void contactDataChecksTitleNamesAndPasswords() throws Exception {
        openAccountRow("Kontaktdaten");
        await("Muster");
        ((Spinner) main.findViewById(R.id.contact_salutation)).setSelection(0);
        // Salutation index 0 together with a blank surname must be refused; the next steps restore
        // index 1 and the surname so that only the password fields differ in each checkPassword
        // call.
        type(R.id.contact_surname, " ");
        click(main.findViewById(R.id.contact_saveChanges));
        assertPopup("Ihre Änderungen konnten nicht gespeichert werden.");
        ((Spinner) main.findViewById(R.id.contact_salutation)).setSelection(1);
        type(R.id.contact_surname, "Muster");
        checkPassword("falsch123", "Regenbogen9", "Regenbogen9", "Das aktuelle Passwort ist falsch.");
        checkPassword(PASSWORD, "kurz", "kurz", "Das Passwort muss mindestens 8 Zeichen lang sein.");
        checkPassword(PASSWORD, "Regenbogen9", "Regenbogen8", "Die Passwörter stimmen nicht überein.");
        assertEquals(PASSWORD, server.shop().user(USER).password);
    }

    /**
     * An empty postcode is refused by the app itself (assertPopup, no wait), while the four-digit
     * 1011 is refused by the shop (awaitPopup), and the street is not saved in either case.
     */
    @Test
    public void addressShowsAndSavesAndChecksThePostcode() throws Exception {
        openAccountRow("Adresse");
        await("Lindenstraße 12");
        type(R.id.myAddress_street, "Ahornweg 3");
        type(R.id.myAddress_post, "");
        click(main.findViewById(R.id.myAddress_saveChanges));
        assertPopup("Ihre Änderungen konnten nicht gespeichert werden.");
        type(R.id.myAddress_post, "1011");
        click(main.findViewById(R.id.myAddress_saveChanges));
        awaitPopup("Die Postleitzahl ist ungültig.");
        assertEquals("Lindenstraße 12", server.shop().user(USER).delivery.streetAndHouseNr);
        type(R.id.myAddress_post, "10117");
        click(main.findViewById(R.id.myAddress_saveChanges));
        awaitPopup("Ihre Änderungen wurden gespeichert.");
        assertEquals("Ahornweg 3", server.shop().user(USER).delivery.streetAndHouseNr);
        assertEquals("10117", server.shop().user(USER).delivery.post);
    }

    /**
     * An empty argument Bundle gives the picker no preset date, so the dialog must open on the
     * device's current year, month and day.
     */
    @Test
    public void datePickerWithoutAPresetOpensOnToday() throws Exception {
        main = startApp(MainActivity.class);
        Fragment_DatePicker picker = new Fragment_DatePicker();
        picker.setArguments(new Bundle());
        picker.show(main.getSupportFragmentManager(), "datePicker");
        idle();
        DatePicker date = ((DatePickerDialog) ShadowDialog.getLatestDialog()).getDatePicker();
        Calendar today = Calendar.getInstance();
        assertEquals(Arrays.asList(today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH)),
                Arrays.asList(date.getYear(), date.getMonth(), date.getDayOfMonth()));
    }

    @Test
    public void addressAndContactDataShowForACustomerWithoutATitle() throws Exception {
        // A customer who never chose a salutation: the shop sends no title.
        Shop.User anna = server.shop().user(USER);
        // Both the contact title and the delivery title are cleared, so both screens are opened in
        // turn; seeing the first name proves the contact screen filled its fields.
        anna.title = null;
        anna.delivery.title = null;
        openAccountRow("Adresse");
        await("Lindenstraße 12");
        main.onBackPressed();
        click(tappable(await("Kontaktdaten")));
        waitUntil("the contact data", () -> "Anna".equals(text(root, R.id.contact_firstName)));
    }

    /**
     * The list starts with Mia and Paul; a third child is added, then Paul is deleted, leaving two
     * children in the shop.
     */
    @Test
    public void familyListsAddsAndDeletesChildren() throws Exception {
        openAccountRow("Meine Familie");
        await("Paul");
        assertTrue(visibleTexts(root).containsAll(Arrays.asList("Mia", "5/3/2022", "Mädchen", "Junge")));
        click(main.findViewById(R.id.family_saveChanges));
        // A second tap of save, with no name, date or gender entered yet, must bring the failure
        // popup, which assertPopup then dismisses.
        click(main.findViewById(R.id.family_saveChanges));
        assertPopup("Ihre Änderungen konnten nicht gespeichert werden.");
        type(R.id.family_nameOfChild, "Lena");
        click(main.findViewById(R.id.family_dob));
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from 0, so month 6 is July, and the shop stores 9 July 2024 as
        // "9/7/2024".
        date.updateDate(2024, 6, 9);
        click(date.getButton(DialogInterface.BUTTON_POSITIVE));
        click(main.findViewById(R.id.family_gender));
        AlertDialog gender = (AlertDialog) ShadowDialog.getLatestDialog();
        ((NumberPicker) gender.findViewById(R.id.npSpinnerDialog)).setValue(1);
        // As the assertion below shows, picker value 1 is stored as "girl".
        click(gender.getButton(DialogInterface.BUTTON_POSITIVE));
        click(main.findViewById(R.id.family_saveChanges));
        awaitPopup("Ihre Änderungen wurden gespeichert.");
        // Index 2 is the child added after the two already on the list.
        Shop.Child lena = server.shop().user(USER).children.get(2);
        assertEquals("Lena 9/7/2024 girl", lena.firstName + " " + lena.dateOfBirth + " " + lena.gender);

        main.onBackPressed();
        // The family list is longer than the screen, so setSelection(2) below scrolls Lena's row
        // into view before it is looked for.
        await("Paul");
        ((ListView) main.findViewById(R.id.family_members)).setSelection(2);
        await("Lena");
        // Paul's name view sits two levels below the row that holds its remove button.
        click(((View) findText(root, "Paul").getParent().getParent()).findViewById(R.id.itemChild_remove));
        click(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        waitUntil("Paul to go", () -> findText(root, "Paul") == null);
        assertEquals(2, server.shop().user(USER).children.size());
    }

    /**
     * The save is sent after the shop's password has changed, so the shop refuses the request and
     * no third child is stored.
     */
    @Test
    public void familyAddTheShopRefusesIsReported() throws Exception {
        openAccountRow("Meine Familie");
        await("Paul");
        click(main.findViewById(R.id.family_saveChanges));
        type(R.id.family_nameOfChild, "Lena");
        click(main.findViewById(R.id.family_dob));
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        click(date.getButton(DialogInterface.BUTTON_POSITIVE));
        click(main.findViewById(R.id.family_gender));
        click(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        // The password was changed elsewhere: the shop refuses the new child.
        server.shop().user(USER).password = "Mondschein9";
        click(main.findViewById(R.id.family_saveChanges));
        awaitPopup("Ihre Änderungen konnten nicht gespeichert werden.");
        assertEquals(2, server.shop().user(USER).children.size());
    }

    /**
     * Calls wsApi.Family_Update directly and covers three outcomes through one callback pair:
     * done[0] for success, done[1] for a refusal of the unknown child id "99", and done[1] again
     * for a network failure.
     */
    @Test
    public void familyUpdateSendsTheBirthDateAndReportsARefusal() throws Exception {
        main = startAppLoggedIn();
        PersonM mia = new PersonM(false);
        mia.Id = "1";
        mia.FirstName = "Mia";
        mia.DateOfBirth = new GregorianCalendar(2022, Calendar.APRIL, 5);
        boolean[] done = {false, false};
        wsApi.iCallbacks callbacks = new wsApi.iCallbacks() {
            public void onSuccess() {
                done[0] = true;
            }

            public void onFailure() {
                done[1] = true;
            }
        };
        wsApi.Instance().Family_Update(main, "0", mia, callbacks);
        waitUntil("the update", () -> done[0]);
        // The Calendar built for 5 April 2022 reaches the shop as "5/4/2022", day first.
        assertEquals("5/4/2022", server.shop().user(USER).children.get(0).dateOfBirth);

        mia.Id = "99";
        wsApi.Instance().Family_Update(main, "0", mia, callbacks);
        waitUntil("the refusal", () -> done[1]);

        // Nothing listens on the port any more: the update fails with a network error.
        int closed;
        // Port 0 lets the system pick a free port; closing the socket right away leaves a port
        // that nothing listens on.
        try (ServerSocket socket = new ServerSocket(0)) {
            closed = socket.getLocalPort();
        }
        // commit writes the setting synchronously, so the next call already goes to the closed
        // port; done[1] is reset because the refusal above already set it.
        main.getSharedPreferences("app_sharedPrefs", 0).edit().putString("server_domain", "http://127.0.0.1:" + closed + "/appapi/").commit();
        done[1] = false;
        wsApi.Instance().Family_Update(main, "0", mia, callbacks);
        waitUntil("the network failure", () -> done[1]);
    }

    /**
     * One new order is placed so it can be cancelled; order 100232 is older and offers no cancel
     * button.
     */
    @Test
    public void ordersListDetailsAndCancel() throws Exception {
        Shop shop = server.shop();
        Shop.User anna = shop.user(USER);
        anna.orders.get(1).paymentStatus = "7-NOT-WITHDRAWN";
        shop.setBasket(anna, "4012345001011", 2, false);
        String id = shop.placeOrder(anna).id;
        openAccountRow("Meine Bestellungen");
        await("Bestellnr.: " + id);
        await(" - Nicht abgebucht");

        // An old order can't be cancelled any more; its products show brand and title.
        click(tappable(findText(root, "Bestellnr.: 100232")));
        // Opened from the row of order 100232 just above, whose details carry a product row with
        // quantity 3.
        await("Gesamtbetrag: 57,42 €");
        assertNotNull(findText(root, "Zahlungsstatus: Nicht abgebucht"));
        View row = (View) findText(root, "Menge: 3").getParent();
        assertEquals("Wolkenweich", text(row, R.id.orderProductItem_brand));
        assertEquals("Windeln Sanft & Trocken", text(row, R.id.orderProductItem_title));
        assertEquals(View.GONE, main.findViewById(R.id.bCancelOrder).getVisibility());

        main.onBackPressed();
        click(tappable(await("Bestellnr.: " + id)));
        await("Sternchen");
        click(main.findViewById(R.id.bCancelOrder));
        Dialog confirm = ShadowDialog.getLatestDialog();
        click(confirm.findViewById(R.id.btn_cancel));
        // The confirm dialog shows the result in its own window, so the test searches that
        // dialog's decor view rather than root.
        waitUntil("the cancel", () -> findText(confirm.getWindow().getDecorView(), "Ihre Bestellung wurde storniert.") != null);
        assertEquals("5-CANCELED", shop.order(anna, id).deliveryStatus);
        assertNotNull(findText(root, "Lieferstatus: Storniert"));
        click(confirm.findViewById(R.id.bCancelOrderPopup));

        main.onBackPressed();
        // A cancelled order leaves the default list and appears again, marked Storniert, only
        // after orders_showAll is tapped.
        await("Bestellnr.: 100232");
        assertNull(findText(root, "Bestellnr.: " + id));
        click(main.findViewById(R.id.orders_showAll));
        assertNotNull(findText((View) await("Bestellnr.: " + id).getParent(), "Storniert"));
    }

    //region helpers
    void openAccountRow(String label) throws Exception {
        // Waiting for the home rows lets the first screen finish loading before the footer's More
        // tab is tapped.
        main = startAppLoggedIn();
        root = main.getWindow().getDecorView();
        waitForHomeRows(main);
        click(main.findViewById(R.id.fragFooter_rl_optionMore));
        click(main.findViewById(R.id.more_optionAccount));
        click(tappable(findText(root, label)));
    }

    /**
     * After each refusal the current-password field must be emptied.
     */
    void checkPassword(String current, String fresh, String confirm, String message) {
        type(R.id.contact_passActual, current);
        type(R.id.contact_passNew, fresh);
        type(R.id.contact_passConfirm, confirm);
        click(main.findViewById(R.id.contact_saveChanges));
        assertPopup(message);
        assertEquals("", ((EditText) main.findViewById(R.id.contact_passActual)).getText().toString());
    }

    /**
     * Sets the text directly on the EditText with that id inside main.
     */
    void type(int id, String text) {
        ((EditText) main.findViewById(id)).setText(text);
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /**
     * Polls until a shown TextView under root has exactly this text, then returns it; it times out
     * through waitUntil.
     */
    TextView await(String text) throws InterruptedException {
        waitUntil(text, () -> findText(root, text) != null);
        return findText(root, text);
    }

    void awaitPopup(String message) throws InterruptedException {
        waitUntil(message, () -> popupShows(message));
    }

    /**
     * Dismissing the dialog keeps it from being found again by the next popup check.
     */
    void assertPopup(String message) {
        assertTrue(message, popupShows(message));
        ShadowDialog.getLatestDialog().dismiss();
    }

    /**
     * Looks only at the latest dialog, which is null before any dialog has opened, and requires it
     * to still be showing.
     */
    static boolean popupShows(String message) {
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() && findText(d.getWindow().getDecorView(), message) != null;
    }

    /**
     * Climbs from the text view to the first ancestor that takes clicks, such as a list row.
     */
    static View tappable(View v) {
        assertNotNull(v);
        while (!v.isClickable()) {
            v = (View) v.getParent();
        }
        return v;
    }
    //endregion
}
