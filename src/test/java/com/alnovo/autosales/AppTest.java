/*
 * Abstract Robolectric base for the app's tests. Before each test it gets a DealerPortal from
 * AppStart.startHost and keeps the application. It also offers helpers to store a token, open the
 * dashboard, wait on a condition, take the next started intent, and read, type into or click views
 * by id. Tests see the portal and the app's shared preferences, so storeToken and portal edits
 * must come before the screen that reads them is opened.
 */
package com.alnovo.autosales;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.EditText;
import android.widget.TextView;

import com.alnovo.autosales.views.HomeView;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

import portal.AppStart;
import portal.DealerPortal;

/**
 * Runs each test against a freshly seeded dealer-portal stand-in, starting the app as AppStart does.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    /**
     * Token the tests expect the portal to accept; tests store other values such as never-issued
     * to get a refusal.
     */
    protected static final String SEEDED_TOKEN = "seeded-token-jamie";
    protected DealerPortal portal;
    protected Application app;

    @Before
    public void seedPortal() throws Exception {
        portal = AppStart.startHost();
        app = RuntimeEnvironment.getApplication();
    }

    protected SharedPreferences prefs() {
        return app.getSharedPreferences(Constants.SHARED_PREFERENCES_KEY, 0);
    }

    protected void storeToken(String token) {
        // Writes the same two keys as sign-up, with a fixed phone number that other tests later
        // look up in the portal.
        prefs().edit().putString(Constants.CUSTOMER_TOKEN_KEY, token).putString(Constants.CUSTOMER_KEY, "5550100001").commit();
    }

    /** Starts the app from the launcher as the seeded customer and waits for the dashboard. */
    protected HomeView home() throws Exception {
        storeToken(SEEDED_TOKEN);
        // The launcher is expected to route straight to HomeView with a valid token; otherwise the
        // cast fails the test.
        HomeView home = (HomeView) AppStart.launch("");
        // A non-empty next-reward title marks the dashboard's data as loaded.
        waitFor(() -> text(home, R.id.txtNextRewardTitle).length() > 0);
        return home;
    }

    protected static void waitFor(BooleanSupplier condition) {
        // Fails the test, instead of returning false, when idleUntil reports the condition unmet
        // within the limit passed to it.
        assertTrue(AppStart.idleUntil(10000, condition));
    }

    protected static Intent started() {
        // Null means no activity was started within the limit; that fails the test here, so
        // callers can use the intent directly.
        Intent intent = AppStart.nextStarted(10000);
        assertNotNull(intent);
        return intent;
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    protected static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }
}
