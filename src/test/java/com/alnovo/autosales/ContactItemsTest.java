/*
 * Robolectric tests of the contact-items list and the email screen, run against the portal seeded
 * by AppTest. The first test walks from the dashboard's contact panel to the support group, then
 * checks the row titles and the intent each tap starts. The others drive EmailUsView. They check
 * that a blank query is refused, that a typed query reaches the portal with the stored phone, and
 * that a refused token leaves the screen open.
 */
package com.alnovo.autosales;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;

import com.alnovo.autosales.views.ContactItemsView;
import com.alnovo.autosales.views.EmailUsView;
import com.alnovo.autosales.views.HomeView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import portal.AppStart;

public class ContactItemsTest extends AppTest {

    @Test
    public void supportItemsActByTheirType() throws Exception {
        HomeView home = home();
        click(home, R.id.btnContactUs);
        click(home, R.id.btnCallContactSupport);
        ContactItemsView items = (ContactItemsView) AppStart.open(started());
        ListView list = items.findViewById(R.id.lsContactItems);
        // The adapter is set only when the contact-items fetch completes, so its presence means
        // the list is filled.
        waitFor(() -> list.getAdapter() != null);

        List<Object> titles = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            titles.add(list.getAdapter().getItem(i));
        // Titles appear in the order the portal returns the items, since ContactItemsView keeps
        // that order while filtering.
        assertEquals(Arrays.asList("Support website", "Call support", "Text support", "Email support"), titles);

        String[][] expected = {
                {Intent.ACTION_VIEW, "https://autocity.example/support"},
                {Intent.ACTION_DIAL, "tel:5550109002"},
                {Intent.ACTION_SENDTO, "smsto:5550109003"}};
        for (int i = 0; i < expected.length; i++) {
            // A null view is enough, since the click listener uses only the position, which here
            // also indexes expected.
            list.performItemClick(null, i, i);
            Intent intent = started();
            assertEquals(expected[i][0], intent.getAction());
            assertEquals(expected[i][1], intent.getDataString());
        }
        // The fourth row is the custom item, which opens the email screen rather than an outside
        // intent.
        list.performItemClick(null, 3, 3);
        Intent email = started();
        assertEquals(EmailUsView.class.getName(), email.getComponent().getClassName());
        assertEquals("Email support", email.getStringExtra("TOPIC"));
    }

    @Test
    public void emailUsRefusesAnEmptyQueryAndSendsATypedOne() throws Exception {
        storeToken(SEEDED_TOKEN);
        EmailUsView email = (EmailUsView) AppStart.open(EmailUsView.getIntent(app, "Email support"));
        assertEquals("Email support", text(email, R.id.txtTopic));

        click(email, R.id.btnSend);
        // Checked without waiting, so the blank query must be refused synchronously, before any
        // request.
        assertEquals("Please enter your query", ShadowToast.getTextOfLatestToast());

        type(email, R.id.txtBody, "When is my car ready?");
        click(email, R.id.btnSend);
        // The screen finishing marks the send as done; the toast and the email stored on the
        // portal are checked after it.
        waitFor(email::isFinishing);
        assertEquals("Sent", ShadowToast.getTextOfLatestToast());
        assertEquals(1, portal.emails.size());
        assertEquals("Email support", portal.emails.get(0).path("topic").asText());
        assertEquals("When is my car ready?", portal.emails.get(0).path("body").asText());
        // The phone comes from the value saved by storeToken, not from anything typed on the
        // screen.
        assertEquals("5550100001", portal.emails.get(0).path("phone").asText());
    }

    @Test
    public void failedEmailKeepsTheScreenOpen() throws Exception {
        // A token the portal never issued makes the send fail.
        storeToken("never-issued");
        EmailUsView email = (EmailUsView) AppStart.open(EmailUsView.getIntent(app, "Book a service"));
        type(email, R.id.txtBody, "Can I come on Monday?");
        click(email, R.id.btnSend);
        waitFor(() -> "Unable to send your query".equals(ShadowToast.getTextOfLatestToast()));
        // After the failure the screen stays open and the portal has stored no email.
        assertFalse(email.isFinishing());
        assertTrue(portal.emails.isEmpty());
    }
}
