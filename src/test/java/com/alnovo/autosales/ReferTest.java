/*
 * Robolectric tests of referring a friend, whether through the dashboard's dialog, typed by hand,
 * or picked from contacts. Each test checks the intent the app starts to text the invite and the
 * referral the portal recorded for the seeded customer. Where the number is rejected, it checks
 * that nothing is started or recorded. PickedContact is registered under the contacts authority,
 * so the picker's result resolves to one fixed name and number.
 */
package com.alnovo.autosales;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;

import com.alnovo.autosales.views.HomeView;
import com.alnovo.autosales.views.ReferSomeoneView;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import portal.AppStart;

public class ReferTest extends AppTest {

    private JsonNode lastReferral() {
        // Size minus one selects the last entry; on an empty list path(-1) gives a missing node
        // rather than throwing.
        JsonNode referrals = portal.customer("5550100001").path("referrals");
        return referrals.path(referrals.size() - 1);
    }

    private ReferSomeoneView referSomeone(String name, String phone) throws Exception {
        storeToken(SEEDED_TOKEN);
        // Opened directly with the referrer and dealership names, skipping the dashboard and its
        // dialog.
        ReferSomeoneView refer = (ReferSomeoneView) AppStart.open(ReferSomeoneView.getIntent(app, "Jamie Rivera", "Auto City"));
        type(refer, R.id.txtFriendName, name);
        type(refer, R.id.txtFriendPhone, phone);
        click(refer, R.id.btnSend);
        return refer;
    }

    @Test
    public void referAFriendChecksThePhoneAndTextsTheInviteWithItsImage() throws Exception {
        HomeView home = home();
        click(home, R.id.btnReferSomeone);
        // The negative button leads to typing a friend's details by hand.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ReferSomeoneView refer = (ReferSomeoneView) AppStart.open(started());
        assertEquals("Jamie Rivera", text(refer, R.id.txtReferrerName));
        assertEquals("Auto City", text(refer, R.id.txtDealershipName));

        type(refer, R.id.txtFriendName, "Robin Fox");
        // A number this short is answered with a snackbar and no new referral, so the count stays
        // at the seeded three.
        type(refer, R.id.txtFriendPhone, "555-0100");
        click(refer, R.id.btnSend);
        waitFor(() -> refer.findViewById(com.google.android.material.R.id.snackbar_text) != null);
        assertEquals(3, portal.customer("5550100001").path("referrals").size());

        // Punctuation is accepted here; the portal stores digits only, as the last assertion
        // shows.
        type(refer, R.id.txtFriendPhone, "(555) 010-0021");
        click(refer, R.id.btnSend);
        Intent sms = null;
        // Up to 50 polls of 200 each, with a collection before every poll, in place of a single
        // started() call.
        for (int i = 0; i < 50 && sms == null; i++) {
            System.gc(); // as a phone may collect while the image loads
            sms = AppStart.nextStarted(200);
        }
        assertNotNull(sms);
        assertEquals(Intent.ACTION_SEND, sms.getAction());
        // With an image, the invite is a send intent carrying a JPEG stream through the app's file
        // provider.
        assertEquals("image/jpeg", sms.getType());
        assertEquals("(555) 010-0021", sms.getStringExtra("address"));
        assertEquals("Auto City invite", sms.getStringExtra("subject"));
        assertTrue(sms.getStringExtra("sms_body").startsWith("Hi Robin Fox, Jamie Rivera"));
        Uri image = sms.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.alnovo.autosales.fileprovider", image.getAuthority());
        // The refer screen closes once the invite has been handed off.
        assertTrue(refer.isFinishing());
        assertEquals("5550100021", lastReferral().path("number").asText());
    }

    @Test
    public void inviteWithoutImageTextsTheNumber() throws Exception {
        ((ObjectNode) portal.state.path("orgs").path("3")).remove("inviteImage");
        // With the invite image removed from the org node under key 3, the app falls back to an
        // sms: intent with no stream.
        referSomeone("Robin Fox", "5550100021");
        Intent sms = started();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("sms:5550100021", sms.getDataString());
        assertNull(sms.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void alreadyReferredNumberShowsTheServerError() throws Exception {
        // Spaces are accepted; the portal reports the number as already referred, and its message
        // is toasted as given.
        ReferSomeoneView refer = referSomeone("Alex", "555 010 0011");
        waitFor(() -> "Alex Kim has already been referred.".equals(ShadowToast.getTextOfLatestToast()));
        // No invite is started after the refusal, and the referral count stays unchanged.
        assertNull(AppStart.nextStarted(500));
        assertEquals(3, portal.customer("5550100001").path("referrals").size());
    }

    @Test
    public void pickedContactIsInvited() throws Exception {
        // Registered before the dashboard opens, so the contact lookup after the pick is answered
        // by PickedContact.
        Robolectric.setupContentProvider(PickedContact.class, ContactsContract.AUTHORITY);
        HomeView home = home();
        click(home, R.id.btnReferSomeone);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The positive button asks for a contact instead of typed details.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent pick = started();
        assertEquals(Intent.ACTION_PICK, pick.getAction());

        // Hands back the result the contacts app would give, with a data URI that PickedContact
        // answers whatever its path.
        shadowOf(home).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://com.android.contacts/data/7")));
        Intent sms = started();
        // The invite keeps the number as picked, dashes included, while the portal stores only its
        // digits.
        assertEquals("555-010-0031", sms.getStringExtra("address"));
        assertEquals("Taylor Quinn", lastReferral().path("name").asText());
        assertEquals("5550100031", lastReferral().path("number").asText());
    }

    /** The contacts app's part: the row the customer picked. */
    public static class PickedContact extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(new String[]{ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER});
            cursor.addRow(new Object[]{"Taylor Quinn", "555-010-0031"});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            // The remaining methods are not used by the test and answer with null or zero.
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }
}
