/*
 * Binds one referral row in a RecyclerView list: it shows the referral's name, a sold marker, and
 * either a rewards link or a not-applied notice, based on the referral's flags and rewards count.
 * populateData must run before any click, since the click handler reads the referral it stores. A
 * tap on the rewards text forwards the referral to the action supplied through
 * setViewRewardsAction, and only when that referral has rewards and is applied.
 */
package com.alnovo.autosales.views;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.alnovo.autosales.R;
import com.alnovo.autosales.services.ReferralDto;
import com.alnovo.autosales.services.RewardDto;

public class ReferralsViewHolder extends RecyclerView.ViewHolder {
    private TextView             txtReferralName;
    private TextView             txtSold;
    private TextView             txtNotApplied;
    private TextView             txtRewardsCount;
    private ImageView            btnViewRewards;
    /**
     * Set by populateData and read later by the click handler, so a recycled holder always acts on
     * the row it currently shows.
     */
    private ReferralDto          mReferral;
    /**
     * Optional callback; while it is null, taps on the rewards text do nothing.
     */
    private ActionX<ReferralDto> mViewRewardsAction;

    public ReferralsViewHolder(@NonNull View itemView) {
        super(itemView);

        txtReferralName = itemView.findViewById(R.id.txtReferralName);
        txtSold = itemView.findViewById(R.id.txtSold);
        txtNotApplied = itemView.findViewById(R.id.txtNotApplied);
        txtRewardsCount = itemView.findViewById(R.id.txtRewardsCount);
        btnViewRewards = itemView.findViewById(R.id.btnViewRewards);

        txtRewardsCount.setOnClickListener(view -> {
            // All three checks must pass, and the referral must be applied. A referral with
            // rewards that is not yet applied ignores the tap.
            if (mViewRewardsAction != null && mReferral.rewards != null && mReferral.rewards.length > 0)
                if (mReferral.isApplied)
                    mViewRewardsAction.handle(mReferral);
        });

        // The separate rewards button is always hidden; only the rewards text handles taps.
        btnViewRewards.setVisibility(View.GONE);
    }

    public void populateData(ReferralDto referralDto) {
        mReferral = referralDto;

        txtReferralName.setText(referralDto.name);
        // A null rewards array counts as zero rewards.
        int size = referralDto.rewards == null ? 0 : referralDto.rewards.length;
        // For example, two rewards with isRewardLabel true give the view-rewards label. Zero
        // rewards, or isRewardLabel false, give the not-sold message.
        txtRewardsCount.setText(size != 0 && referralDto.isRewardLabel ? itemView.getResources().getString(R.string.lbl_view_rewards) : itemView.getResources().getString(R.string.msg_not_sold));
        txtSold.setVisibility(referralDto.isReferrer ? View.VISIBLE : View.GONE);
        // The not-applied notice and the rewards text use the same condition with opposite
        // results, so exactly one of them is visible: two rewards, labelled and not applied, show
        // only the notice.
        txtNotApplied.setVisibility(size != 0 && referralDto.isRewardLabel && !referralDto.isApplied ? View.VISIBLE : View.GONE);
        txtRewardsCount.setVisibility(size != 0 && referralDto.isRewardLabel && !referralDto.isApplied ? View.GONE : View.VISIBLE);
    }

    public void setViewRewardsAction(ActionX<ReferralDto> viewRewardsAction) {
        mViewRewardsAction = viewRewardsAction;
    }
}
