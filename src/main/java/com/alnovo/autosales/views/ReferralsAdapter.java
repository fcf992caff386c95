/*
 * Adapts an array of referrals to list rows. Each row holder is given a forwarding action, so the
 * holder's view-rewards action reaches whichever handler was last set on the adapter.
 */
package com.alnovo.autosales.views;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.alnovo.autosales.R;
import com.alnovo.autosales.services.ReferralDto;

public class ReferralsAdapter extends RecyclerView.Adapter<ReferralsViewHolder> {
    /**
     * Never null: it starts empty and setReferrals swaps null input for an empty array, so
     * counting and binding need no null check.
     */
    ReferralDto[] referrals = new ReferralDto[0];

    private ActionX<ReferralDto> mViewRewardsAction;

    /**
     * Holders keep this forwarder rather than the outer action, so holders created before
     * setViewRewardsAction is called or changed still reach the current handler; with no handler
     * set, the action does nothing.
     */
    private ActionX<ReferralDto> mViewRewardsActionInternal = new ActionX<ReferralDto>() {
        @Override
        public void handle(ReferralDto referralDto) {
            if (mViewRewardsAction != null)
                mViewRewardsAction.handle(referralDto);
        }
    };

    @Override
    public ReferralsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        View view = layoutInflater.inflate(R.layout.referrals_view_item, parent, false);
        ReferralsViewHolder holder = new ReferralsViewHolder(view);
        holder.setViewRewardsAction(mViewRewardsActionInternal);
        return holder;
    }

    @Override
    public void onBindViewHolder(ReferralsViewHolder referralsViewHolder, int position) {
        referralsViewHolder.populateData(referrals[position]);
    }

    @Override
    public int getItemCount() {
        return referrals.length;
    }

    public void setReferrals(ReferralDto[] referrals) {
        if (referrals != null)
            this.referrals = referrals;
        else
            this.referrals = new ReferralDto[0];

        // Rebinds every row, since the whole array may have been replaced.
        notifyDataSetChanged();
    }

    public void setViewRewardsAction(ActionX<ReferralDto> action) {
        mViewRewardsAction = action;
    }
}
