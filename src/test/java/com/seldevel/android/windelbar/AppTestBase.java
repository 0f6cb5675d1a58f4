package com.seldevel.android.windelbar;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.seldevel.android.helpers.JWTGenerator;
import com.seldevel.android.helpers.SharedPreferencesHelper;
import com.seldevel.android.models.PersonM;
import com.weldevex.dyapi.DYApi;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import shopserver.ShopServer;

/**
 * Runs the app as Android starts it, against the shop server replacement on loopback: the server
 * starts, the app's own settings point at it, and the manifest's launcher activity is started.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    /**
     * The customer the server replacement's data holds.
     */
    protected static final String USER = "anna.muster@example.org";
    protected static final String PASSWORD = "Sonnenschein8";

    protected ShopServer server;

    @Before
    public void startServer() throws Exception {
        server = ShopServer.start(0);
        String root = "http://127.0.0.1:" + server.getPort() + "/";
        Context app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("app_sharedPrefs", Context.MODE_PRIVATE).edit().putString("server_domain", root + "appapi/").commit();
        app.getSharedPreferences("dy_settings", Context.MODE_PRIVATE).edit().putString("rcom_url", root + "rcom/recommend").commit();
        // The app keeps its user and the personalisation SDK in statics, which outlive one test's
        // application.
        PersonM.UserM = new PersonM(true);
        PersonM.ShoppingList.clear();
        JWTGenerator.clearToken();
        Field sdk = DYApi.class.getDeclaredField("sDYApi");
        sdk.setAccessible(true);
        sdk.set(null, null);
    }

    @After
    public void stopServer() throws InterruptedException {
        settle();
        server.stop();
    }

    /**
     * Runs what the app's threads post to the main looper until they have posted nothing for half
     * a second. Robolectric runs such posts while it sets up the next test, before that test's
     * application exists, where an app call into its context throws.
     */
    private void settle() throws InterruptedException {
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        long quietSince = System.currentTimeMillis();
        long end = quietSince + 10000;
        while (System.currentTimeMillis() - quietSince < 500 && System.currentTimeMillis() < end) {
            if (!main.isIdle()) {
                main.idle();
                quietSince = System.currentTimeMillis();
            }
            Thread.sleep(10);
        }
    }

    /**
     * Starts the launcher activity and follows it to the activity it opens.
     */
    protected <T extends Activity> T startApp(Class<T> expected) throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity splash = Robolectric.buildActivity(launcher, launch).setup().get();
        waitUntil("the launcher to open the next screen", () -> shadowOf(splash).peekNextStartedActivity() != null);
        return open(expected, shadowOf(splash).getNextStartedActivity());
    }

    /**
     * Starts the app with the stored credentials of a user who logged in before.
     */
    protected MainActivity startAppLoggedIn() throws Exception {
        SharedPreferencesHelper.userSaveCredentials(USER, PASSWORD, false);
        SharedPreferencesHelper.userLoggedIn(true);
        MainActivity main = startApp(MainActivity.class);
        assertTrue(PersonM.UserM.isLoggedIn());
        return main;
    }

    /**
     * Creates and shows the activity an intent names, as Android would after startActivity.
     */
    protected <T extends Activity> T open(Class<T> expected, Intent intent) {
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(expected, intent).setup();
        idle();
        return expected.cast(controller.get());
    }

    /**
     * Lets the main looper, its clock and the app's network threads run until done holds.
     */
    protected void waitUntil(String what, BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
    }

    /**
     * Waits until the home page shows the rows the server sent.
     */
    protected void waitForHomeRows(MainActivity main) throws InterruptedException {
        waitUntil("the home rows", () -> {
            ViewGroup rows = (ViewGroup) main.findViewById(com.seldevel.android.R.id.activity_categoriesScreen_rootLL);
            return rows != null && rows.getChildCount() > 0;
        });
    }

    protected void click(View view) {
        assertTrue(view.performClick());
        idle();
    }

    /**
     * Clicks the clickable view that holds the shown text.
     */
    protected void tap(View root, String text) {
        View v = findText(root, text);
        assertNotNull(text + " not in " + visibleTexts(root), v);
        tap(v);
    }

    /**
     * Clicks the view, or the nearest view holding it that handles clicks.
     */
    protected void tap(View view) {
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        click(view);
    }

    protected void back(Activity activity) {
        activity.onBackPressed();
        idle();
    }

    /**
     * The shown TextView under root whose text is text.
     */
    protected static TextView findText(View root, String text) {
        if (!root.isShown()) {
            return null;
        }
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    protected void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The texts the user sees under a view.
     */
    protected static List<String> visibleTexts(View view) {
        List<String> texts = new ArrayList<>();
        if (!view.isShown()) {
            return texts;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(visibleTexts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }
}
