/*
 * Shows the customer's referrals in a vertical list, fetched once when the activity is created,
 * using the token stored in shared preferences. The response goes straight to the adapter, and a
 * row's view-rewards action opens the rewards screen for that referral. The toolbar's up arrow
 * behaves like the back button.
 */
package com.alnovo.autosales.views;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import bolts.Continuation;
import bolts.Task;

import com.alnovo.autosales.Constants;
import com.alnovo.autosales.R;
import com.alnovo.autosales.services.AlnoVoRestClient;
import com.alnovo.autosales.services.ReferralDto;
import com.alnovo.autosales.widgets.FontCache;
import com.google.android.gms.tasks.TaskExecutors;

public class ReferralsView extends AppCompatActivity {
    private TextView txtTitle;
    private Toolbar toolbar;
    private RecyclerView lsReferrals;

    private ReferralsAdapter mReferralsAdapter;

    public ReferralsView() {
    }

    /**
     * The referrer summary uses this to open the screen; the intent carries no extras.
     */
    public static Intent getIntent(Context context) {
        return new Intent(context, ReferralsView.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.referrals_view);

        txtTitle = findViewById(R.id.txtTitle);
        Typeface lithosTypeface = FontCache.getTypeface(Constants.FONT_LITHOS, this);
        txtTitle.setTypeface(lithosTypeface);

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_back_fill);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        lsReferrals = findViewById(R.id.lsReferrals);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        lsReferrals.setLayoutManager(layoutManager);

        mReferralsAdapter = new ReferralsAdapter();
        // The adapter forwards a row's view-rewards action here, which opens the rewards screen
        // for that row's referral.
        mReferralsAdapter.setViewRewardsAction(new ActionX<ReferralDto>() {
            @Override
            public void handle(ReferralDto referralDto) {
                startActivity(RewardsView.getIntent(ReferralsView.this, referralDto));
            }
        });
        lsReferrals.setAdapter(mReferralsAdapter);

        SharedPreferences settings = getSharedPreferences(Constants.SHARED_PREFERENCES_KEY, Context.MODE_PRIVATE);
        // A missing token is read as an empty string and is still sent with the request.
        String token = settings.getString(Constants.CUSTOMER_TOKEN_KEY, "");

        fetchReferrals(token);
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    /**
     * The continuation runs on the main thread, so the toast and the adapter update both run on
     * the UI thread. On failure or a null result, only a short toast appears and the list stays
     * empty; nothing retries.
     */
    private void fetchReferrals(String token) {
        new AlnoVoRestClient().getReferrals(token).continueWith(new Continuation<ReferralDto[], Object>() {
            @Override
            public Object then(Task<ReferralDto[]> task) throws Exception {
                if (!task.isCompleted() || task.getError() != null || task.getResult() == null) {
                    Toast.makeText(ReferralsView.this, "Unable to fetch referrals", Toast.LENGTH_SHORT).show();
                    return null;
                }

                displayReferrals(task.getResult());

                return null;
            }
        }, TaskExecutors.MAIN_THREAD);
    }

    private void displayReferrals(ReferralDto[] referrals) {
        // The adapter would turn a null array into an empty list, but the check in fetchReferrals
        // already rules null out.
        mReferralsAdapter.setReferrals(referrals);
    }
}
