/*
 * Drives sign-up end to end under Robolectric. Each test opens the app from a sign-up link through
 * AppStart, fills and submits the LoginInfoView form, and answers the referrer question dialog. It
 * then checks which screen the app starts and what the in-memory DealerPortal recorded. Some tests
 * change the portal's state in place before or after launching, to reach cases such as a
 * dealership with no salespeople or one that is gone by the time the form is sent.
 */
package com.alnovo.autosales;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;

import com.alnovo.autosales.services.SalespersonDto;
import com.alnovo.autosales.views.HomeView;
import com.alnovo.autosales.views.LoginInfoView;
import com.alnovo.autosales.views.ReferrerLoginActivity;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import portal.AppStart;

public class SignUpTest extends AppTest {
    /**
     * The sign-up code is appended to this link; AppStart.launch wraps it in a browsable
     * ACTION_VIEW intent, so the app's own link handling picks the screen.
     */
    private static final String LINK = "https://www.dealerportal.example/signup?phone_code=";

    /** Opens the sign-up link, waits for the salespeople and fills the form. */
    private LoginInfoView signUpForm(String code) throws Exception {
        LoginInfoView form = (LoginInfoView) AppStart.launch(LINK + code);
        Spinner salespeople = form.findViewById(R.id.optSalesperson);
        // Selecting a salesperson before the adapter exists would have nothing to select, so the
        // test waits until the adapter is set.
        waitFor(() -> salespeople.getAdapter() != null);
        type(form, R.id.txtName, "Morgan Blake");
        // Position 0 is the "Select one" entry and position 1 is Dana Lee (sp-1), so position 2 is
        // the second salesperson; the referrer test expects sp-2 from it.
        salespeople.setSelection(2);
        return form;
    }

    private static AlertDialog answer(int button) {
        // The newest dialog after sending is the referrer question; it is returned so a caller can
        // read its message.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(button).performClick();
        return dialog;
    }

    private static void assertOpensHome() {
        assertEquals(HomeView.class.getName(), started().getComponent().getClassName());
    }

    @Test
    public void formRequiresNameAndSalespersonThenSignsUp() throws Exception {
        LoginInfoView form = (LoginInfoView) AppStart.launch(LINK + "ABC123");
        Spinner salespeople = form.findViewById(R.id.optSalesperson);
        waitFor(() -> salespeople.getAdapter() != null);
        // Three entries: the "Select one" entry at 0 plus the salespeople the portal returned.
        assertEquals(3, salespeople.getAdapter().getCount());
        assertEquals("Select one", ((SalespersonDto) salespeople.getAdapter().getItem(0)).name);
        assertEquals("Dana Lee", ((SalespersonDto) salespeople.getAdapter().getItem(1)).name);

        click(form, R.id.btnSend);
        assertEquals("Name is required", ((EditText) form.findViewById(R.id.txtName)).getError().toString());
        assertEquals("Salesperson is required", ShadowToast.getTextOfLatestToast());
        // If the form is invalid, the referrer question is never asked. instanceof also gives
        // false when there is no dialog at all.
        assertFalse(ShadowDialog.getLatestDialog() instanceof AlertDialog);

        type(form, R.id.txtName, "Morgan Blake");
        salespeople.setSelection(1);
        click(form, R.id.btnSend);
        answer(DialogInterface.BUTTON_NEGATIVE);

        assertOpensHome();
        // The stored token must map, in the portal's token table, to the phone as digits only,
        // because the portal strips everything but digits when it saves.
        String token = prefs().getString(Constants.CUSTOMER_TOKEN_KEY, null);
        assertEquals("5550100002", portal.state.path("tokens").path(token).asText());
        assertEquals("5550100002", prefs().getString(Constants.CUSTOMER_KEY, null));
        JsonNode customer = portal.customer("5550100002");
        assertEquals("Morgan Blake", customer.path("name").asText());
        assertEquals("sp-1", customer.path("salespersonId").asText());
        // The portal saves the request body as the customer, so a missing referrerNumber means the
        // app did not send one.
        assertTrue(customer.path("referrerNumber").isMissingNode());
    }

    @Test
    public void dealershipWithoutSalespeopleSignsUpWithoutOne() throws Exception {
        ((ObjectNode) portal.state.path("orgs").path("3")).putArray("salespeople");
        LoginInfoView form = (LoginInfoView) AppStart.launch(LINK + "ABC123");
        // With no salespeople there is no adapter to wait on, so the test waits for the latest
        // dialog to close instead. The form is then sent without choosing a salesperson.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        type(form, R.id.txtName, "Morgan Blake");
        click(form, R.id.btnSend);
        answer(DialogInterface.BUTTON_NEGATIVE);

        assertOpensHome();
        assertTrue(portal.customer("5550100002").path("salespersonId").isMissingNode());
    }

    @Test
    public void referrerEnteredOnReferrerScreenIsRecorded() throws Exception {
        LoginInfoView form = signUpForm("ABC123");
        click(form, R.id.btnSend);
        answer(DialogInterface.BUTTON_POSITIVE);

        Intent referrerIntent = started();
        assertEquals(ReferrerLoginActivity.class.getName(), referrerIntent.getComponent().getClassName());
        ReferrerLoginActivity referrer = (ReferrerLoginActivity) AppStart.open(referrerIntent);
        type(referrer, R.id.txtReferrerName, "Jamie Rivera");
        // A formatted number: the portal reduces it to 5550100001, an existing customer, so a
        // referral is added to that customer's list.
        type(referrer, R.id.txtReferrerNumber, "(555) 010-0001");
        click(referrer, R.id.btnSend);

        assertOpensHome();
        JsonNode customer = portal.customer("5550100002");
        assertEquals("sp-2", customer.path("salespersonId").asText());
        assertEquals("Jamie Rivera", customer.path("referrerName").asText());
        JsonNode referrals = portal.customer("5550100001").path("referrals");
        // addReferral appends, so the newest referral is the last one.
        assertEquals("Morgan Blake", referrals.path(referrals.size() - 1).path("name").asText());
        assertEquals("5550100002", referrals.path(referrals.size() - 1).path("number").asText());
    }

    @Test
    public void knownReferrerAnsweredNoIsNotSent() throws Exception {
        LoginInfoView form = signUpForm("REF456");
        click(form, R.id.btnSend);
        // "No" here means the app must not send the referrer the link already named.
        AlertDialog dialog = answer(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(((android.widget.TextView) dialog.findViewById(android.R.id.message)).getText().toString().contains("referred by Jamie Rivera"));

        assertOpensHome();
        assertTrue(portal.customer("5550100003").path("referrerNumber").isMissingNode());
        // Still 3 referrals: nothing was added, because no referrerNumber reached the portal.
        assertEquals(3, portal.customer("5550100001").path("referrals").size());
    }

    @Test
    public void refusedSignUpStaysOnTheForm() throws Exception {
        LoginInfoView form = signUpForm("ABC123");
        ((ObjectNode) portal.state.path("orgs")).remove("3");
        click(form, R.id.btnSend);
        answer(DialogInterface.BUTTON_NEGATIVE);

        waitFor(() -> "Unable to sign you up".equals(ShadowToast.getTextOfLatestToast()));
        // No activity is started within 500 ms, so the app stays on the form.
        assertNull(AppStart.nextStarted(500));
        assertNull(prefs().getString(Constants.CUSTOMER_TOKEN_KEY, null));
    }
}
