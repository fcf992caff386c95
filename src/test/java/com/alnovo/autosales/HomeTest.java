/*
 * Robolectric tests of HomeView against the seeded portal. They cover the dashboard's dealership,
 * referrer and reward fields, the retry offered after a refused token, and that a failed refresh
 * or reload keeps data already shown. They also cover the settings panel's slide and notification
 * switch, logout, and the contact panel. Failures are made by emptying the portal's tokens after a
 * successful load, so the first load succeeds and only later requests are refused. Snackbar text
 * is read through the material library's snackbar_text id.
 */
package com.alnovo.autosales;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.alnovo.autosales.views.HomeView;
import com.alnovo.autosales.views.ReferSomeoneView;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.pushwoosh.Pushwoosh;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import portal.AppStart;

public class HomeTest extends AppTest {

    @Test
    public void dashboardShowsDealershipAndRewards() throws Exception {
        HomeView home = home();
        assertEquals("Auto City", text(home, R.id.txtDealershipName));
        assertEquals("Jamie Rivera", text(home, R.id.txtReferrerName));
        assertEquals("$100 gift card", text(home, R.id.txtNextRewardTitle));
        assertEquals("1", text(home, R.id.txtNeededRewardsCount));
        assertEquals(View.VISIBLE, home.findViewById(R.id.btnLeaveReview).getVisibility());
        // The dashboard load is expected to set the push user id for the customer as well.
        assertEquals("cust-jamie", Pushwoosh.getInstance().getUserId());
    }

    @Test
    public void refusedTokenOffersRetry() throws Exception {
        storeToken("never-issued");
        // Opened directly rather than through the launcher, which refuses this token and would
        // never reach HomeView.
        HomeView home = (HomeView) AppStart.open(new Intent(app, HomeView.class));
        waitFor(() -> home.findViewById(com.google.android.material.R.id.snackbar_text) != null);
        assertEquals("Unable to fetch contact info.", text(home, com.google.android.material.R.id.snackbar_text));

        // Storing the valid token before tapping Retry shows that the retry reads the stored token
        // again instead of reusing the refused one.
        storeToken(SEEDED_TOKEN);
        click(home, com.google.android.material.R.id.snackbar_action);
        waitFor(() -> "$100 gift card".equals(text(home, R.id.txtNextRewardTitle)));
        assertEquals("Auto City", text(home, R.id.txtDealershipName));
    }

    @Test
    public void failedRefreshKeepsTheLoadedRewards() throws Exception {
        HomeView home = home();
        ((ObjectNode) portal.state.path("tokens")).removeAll();
        // With the tokens emptied just above, the portal refuses the refresh while the dashboard
        // still shows the first load.
        SwipeRefreshLayout refresher = home.findViewById(R.id.vwRefresher);
        // The listener is taken out by reflection, because calling setRefreshing on
        // SwipeRefreshLayout does not fire it.
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(refresher, "mListener").onRefresh();
        waitFor(() -> "Unable to fetch rewards.".equals(snackbar(home)));
        // The review button still opening the loaded review link shows that the failed refresh
        // left the earlier data in place.
        click(home, R.id.btnLeaveReview);
        assertEquals("https://autocity.example/review", started().getDataString());
    }

    /** A test of its own, as a second snackbar, held only weakly while the first slides away, may be collected. */
    @Test
    public void failedReloadKeepsTheLoadedDealership() throws Exception {
        HomeView home = home();
        ((ObjectNode) portal.state.path("tokens")).removeAll();
        // After the tokens are emptied, calling onResume by hand makes the referrer-details
        // fragment load again without leaving the activity.
        home.getSupportFragmentManager().findFragmentById(R.id.fragRefererDetails).onResume();
        waitFor(() -> "Unable to fetch contact info.".equals(snackbar(home)));
        click(home, R.id.btnReferSomeone);
        // The refer dialog's negative button leads to the refer screen; its positive button leads
        // to the contact picker, as ReferTest shows.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ReferSomeoneView refer = (ReferSomeoneView) AppStart.open(started());
        // The dealership name handed to the refer screen is still the one from the first load.
        assertEquals("Auto City", text(refer, R.id.txtDealershipName));
    }

    private static String snackbar(HomeView home) {
        View bar = home.findViewById(com.google.android.material.R.id.snackbar_text);
        // Null until a snackbar has been shown, which lets waitFor poll before one exists without
        // a NullPointerException.
        return bar == null ? null : ((TextView) bar).getText().toString();
    }

    @Test
    public void settingsPanelSlidesAndSavesNotifications() throws Exception {
        HomeView home = home();
        View settings = home.findViewById(R.id.vwSettings);
        View homePanel = home.findViewById(R.id.vwHome);
        // Settings starts at or beyond the home panel's right edge, outside the visible area.
        assertTrue(settings.getX() >= homePanel.getWidth());

        click(home, R.id.btnOpenSettings);
        // Opening slides settings to x 0 and pushes home left of 0; each step waits because the
        // move is animated.
        waitFor(() -> settings.getX() == 0 && homePanel.getX() < 0);
        click(home, R.id.btnClose);
        waitFor(() -> settings.getX() == homePanel.getWidth() && homePanel.getX() == 0);
        click(home, R.id.btnOpenSettings);
        waitFor(() -> settings.getX() == 0);
        // A tap on the home panel while settings are open closes them as well.
        homePanel.performClick();
        waitFor(() -> settings.getX() == homePanel.getWidth());

        // Registered first, so the false result after the switch shows an unregistration rather
        // than a registration that never happened.
        Pushwoosh.getInstance().registerForPushNotifications();
        ((SwitchCompat) home.findViewById(R.id.swcNotifications)).setChecked(false);
        assertFalse(Pushwoosh.getInstance().isRegistered());
        // The default of true in getBoolean means this passes only if false was actually written.
        assertFalse(prefs().getBoolean(Constants.NOTIFICATIONS_KEY, true));
    }

    @Test
    public void logoutForgetsTheCustomerAndOpensTheLauncher() throws Exception {
        HomeView home = home();
        click(home, R.id.btnLogout);
        // Both keys are removed, not just set to empty.
        assertFalse(prefs().contains(Constants.CUSTOMER_TOKEN_KEY));
        assertFalse(prefs().contains(Constants.CUSTOMER_KEY));
        // The started intent leads to the launcher, which with no token asks for the sign-up link.
        LaunchTest.assertAsksForLink(AppStart.open(started()));
    }

    @Test
    public void contactPanelSwitchesAndOpensInventory() throws Exception {
        HomeView home = home();
        click(home, R.id.btnContactUs);
        assertEquals(View.VISIBLE, home.findViewById(R.id.vwContact).getVisibility());
        // The contact panel replaces the referrer details rather than sitting beside them.
        assertEquals(View.GONE, home.findViewById(R.id.vwRefererDetails).getVisibility());

        click(home, R.id.btnViewInventory);
        Intent browser = started();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://autocity.example/inventory", browser.getDataString());

        // Going home reverses both visibilities.
        click(home, R.id.btnGoHome);
        assertEquals(View.GONE, home.findViewById(R.id.vwContact).getVisibility());
        assertEquals(View.VISIBLE, home.findViewById(R.id.vwRefererDetails).getVisibility());
    }
}
