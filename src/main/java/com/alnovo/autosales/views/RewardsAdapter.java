/*
 * Feeds a referral's rewards to a RecyclerView, one RewardsViewHolder per reward. setReferral
 * chooses which rewards to expose and refreshes the list. Each bind passes the referral's label
 * and applied flags together with one reward to the holder.
 */
package com.alnovo.autosales.views;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.alnovo.autosales.R;
import com.alnovo.autosales.services.ReferralDto;
import com.alnovo.autosales.services.RewardDto;

public class RewardsAdapter extends RecyclerView.Adapter<RewardsViewHolder> {
    /**
     * Starts empty, so the list shows nothing until setReferral runs.
     */
    RewardDto[] rewards = new RewardDto[0];
    ReferralDto referral;

    @NonNull
    @Override
    public RewardsViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View inflaterView = LayoutInflater.from(parent.getContext()).inflate(R.layout.rewards_view_item, parent, false);
        return new RewardsViewHolder(inflaterView);
    }

    @Override
    public void onBindViewHolder(@NonNull RewardsViewHolder holder, int position) {
        // Binding only happens when rewards is non-empty, and setReferral makes rewards non-empty
        // only for a non-null referral, so referral is set here.
        holder.populateData(referral.isRewardLabel, referral.isApplied, rewards[position]);
    }

    @Override
    public int getItemCount() {
        return rewards.length;
    }

    /**
     * Rewards are exposed only when isRewardLabel is true and the array exists. A null referral,
     * an unlabelled referral, or null rewards all give an empty list.
     */
    public void setReferral(ReferralDto referralDto) {
        referral = referralDto;

        if (referral != null)
            rewards = referral.isRewardLabel && referral.rewards != null ? referral.rewards : new RewardDto[0];
        else
            rewards = new RewardDto[0];

        notifyDataSetChanged();
    }
}
