/*
 * Robolectric tests of the referrals and rewards lists. From the dashboard, the seeded referrals
 * show their labels, and a sold referral opens its rewards. A reward built in the test with only a
 * title shows the pending notice. A customer with no referrals gets a toast instead of the list.
 * Rows are read from RecyclerView children, so each check first waits until the expected number of
 * rows is laid out.
 */
package com.alnovo.autosales;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alnovo.autosales.services.ReferralDto;
import com.alnovo.autosales.services.RewardDto;
import com.alnovo.autosales.views.HomeView;
import com.alnovo.autosales.views.ReferralsView;
import com.alnovo.autosales.views.RewardsView;
import com.fasterxml.jackson.databind.node.ArrayNode;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;

import portal.AppStart;

public class ReferralsTest extends AppTest {

    private static View row(RecyclerView list, int position, int id) {
        // getChildAt counts laid-out children, which line up with adapter positions only while
        // every row is on screen.
        return list.getChildAt(position).findViewById(id);
    }

    private static String rowText(RecyclerView list, int position, int id) {
        return ((TextView) row(list, position, id)).getText().toString();
    }

    @Test
    public void referralsAreLabelledAndOpenTheirRewards() throws Exception {
        HomeView home = home();
        click(home, R.id.txtNoOfRewardableReferrals);
        ReferralsView referrals = (ReferralsView) AppStart.open(started());
        RecyclerView list = referrals.findViewById(R.id.lsReferrals);
        // The three rows are the referrals seeded for the customer.
        waitFor(() -> list.getChildCount() == 3);

        assertEquals("Alex Kim", rowText(list, 0, R.id.txtReferralName));
        // The first row is sold and applied, and it links to its rewards.
        assertEquals(View.VISIBLE, row(list, 0, R.id.txtSold).getVisibility());
        assertEquals(View.GONE, row(list, 0, R.id.txtNotApplied).getVisibility());
        assertEquals("View rewards", rowText(list, 0, R.id.txtRewardsCount));
        // The second row is labelled not applied and shows no rewards link.
        assertEquals(View.VISIBLE, row(list, 1, R.id.txtNotApplied).getVisibility());
        assertEquals(View.GONE, row(list, 1, R.id.txtRewardsCount).getVisibility());
        // The third row is unsold, so its rewards text is a notice rather than a link.
        assertEquals(View.GONE, row(list, 2, R.id.txtSold).getVisibility());
        assertEquals("Not sold yet", rowText(list, 2, R.id.txtRewardsCount));

        row(list, 2, R.id.txtRewardsCount).performClick();
        // Tapping the unsold row's text starts nothing.
        assertNull(AppStart.nextStarted(300));
        row(list, 0, R.id.txtRewardsCount).performClick();
        Intent rewardsIntent = started();
        RewardsView rewards = (RewardsView) AppStart.open(rewardsIntent);
        RecyclerView rewardList = rewards.findViewById(R.id.lsRewards);
        waitFor(() -> rewardList.getChildCount() == 2);

        assertEquals("Free oil change", rowText(rewardList, 0, R.id.txtTitle));
        assertEquals("One oil change on us.", rowText(rewardList, 0, R.id.txtDescription));
        // Formatted with the same pattern in the default time zone, so the check does not depend
        // on the zone the tests run in.
        String applied = new SimpleDateFormat("MM/dd/yyyy").format(new Date(1768435200000L));
        assertEquals("Applied on " + applied, rowText(rewardList, 0, R.id.txtRecurringOrReceived));
        assertEquals("Free detailing", rowText(rewardList, 1, R.id.txtTitle));
        // A reward with nothing for that field has it hidden.
        assertEquals(View.GONE, row(rewardList, 1, R.id.txtRecurringOrReceived).getVisibility());
    }

    @Test
    public void rewardNotYetAppliedShowsThePendingNotice() throws Exception {
        ReferralDto referral = new ReferralDto();
        // The referral goes to RewardsView straight through its intent, so this test needs no
        // portal data.
        referral.isRewardLabel = true;
        referral.rewards = new RewardDto[]{new RewardDto()};
        referral.rewards[0].title = "Free oil change";
        RewardsView rewards = (RewardsView) AppStart.open(RewardsView.getIntent(app, referral));
        RecyclerView list = rewards.findViewById(R.id.lsRewards);
        waitFor(() -> list.getChildCount() == 1);
        assertEquals("Please allow up to 5 business days to receive this reward.", rowText(list, 0, R.id.txtRecurringOrReceived));
    }

    @Test
    public void noReferralsIsToastedInsteadOfListed() throws Exception {
        ((ArrayNode) portal.customer("5550100001").path("referrals")).removeAll();
        // With the referrals emptied just above before the dashboard loads, the customer has no
        // referrals to show.
        HomeView home = home();
        click(home, R.id.txtNoOfRewardableReferrals);
        assertEquals("You currently have no referrals", ShadowToast.getTextOfLatestToast());
        // The toast takes the place of the referrals screen, so no activity is started.
        assertNull(AppStart.nextStarted(300));
    }
}
