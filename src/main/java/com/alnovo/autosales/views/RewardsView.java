/*
 * Shows the rewards of one referral in a vertical list on its own screen. Callers build the launch
 * intent with the static getIntent, which stores the referral as a serializable extra. onCreate
 * reads that referral back and gives it to a RewardsAdapter, which decides which rewards to show.
 * The toolbar's up arrow behaves like the back button.
 */
package com.alnovo.autosales.views;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alnovo.autosales.Constants;
import com.alnovo.autosales.R;
import com.alnovo.autosales.services.ReferralDto;
import com.alnovo.autosales.widgets.FontCache;

public class RewardsView extends AppCompatActivity {
    /**
     * The same key is used to write the extra in getIntent and to read it in onCreate.
     */
    private static final String DATA_KEY = "DATA_KEY";
    private        Toolbar         toolbar;
    private        TextView        txtTitle;
    private        RecyclerView    lsRewards;
    private        RewardsAdapter  mRewardsAdapter;

    /**
     * Overloads the activity's no-argument getIntent. That inherited getIntent is the one onCreate
     * calls to read the extra back.
     */
    public static Intent getIntent(Context context, ReferralDto referral) {
        Intent intent = new Intent(context, RewardsView.class);
        intent.putExtra(DATA_KEY, referral);

        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.rewards_view);

        txtTitle = findViewById(R.id.txtTitle);
        txtTitle.setTypeface(FontCache.getTypeface(Constants.FONT_LITHOS, this));

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Replaces the default up arrow with the app's back icon; this needs the toolbar to be set
        // as the action bar first.
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_back_fill);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        lsRewards = findViewById(R.id.lsRewards);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);

        lsRewards.setLayoutManager(layoutManager);

        // The extras must exist, so the activity should be started with an intent from the static
        // getIntent. A null referral in the extra just gives an empty list through the adapter.
        ReferralDto referralDto = (ReferralDto) getIntent().getExtras().getSerializable(DATA_KEY);

        mRewardsAdapter = new RewardsAdapter();
        mRewardsAdapter.setReferral(referralDto);
        lsRewards.setAdapter(mRewardsAdapter);
    }

    /**
     * Up navigation reuses back handling, so it returns to the previous screen instead of a
     * declared parent activity.
     */
    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();

        return true;
    }
}
