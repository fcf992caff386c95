/*
 * Fills one reward row with its title, description, and a status line. The status line is chosen
 * from the referral's label and applied flags and whether the reward is optional.
 */
package com.alnovo.autosales.views;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.alnovo.autosales.R;
import com.alnovo.autosales.services.RewardDto;

import java.text.SimpleDateFormat;

public class RewardsViewHolder extends RecyclerView.ViewHolder {
    private TextView txtTitle;
    private TextView txtDescription;
    private TextView txtRecurringOrReceived;

    public RewardsViewHolder(@NonNull View itemView) {
        super(itemView);

        txtTitle = itemView.findViewById(R.id.txtTitle);
        txtDescription = itemView.findViewById(R.id.txtDescription);
        txtRecurringOrReceived = itemView.findViewById(R.id.txtRecurringOrReceived);
    }

    public void populateData(boolean isRewardLabel, boolean isApplied, RewardDto rewardDto) {
        txtTitle.setText(rewardDto.title);
        txtDescription.setText(rewardDto.description);

        // The default applies whenever isRewardLabel is false. Optional rewards never show this
        // line, because it is hidden below.
        String text = "Recurring";

        // A labelled but unapplied reward shows the waiting notice. A labelled and applied one
        // shows its applied date as month/day/four-digit year, formatted with the device's default
        // time zone.
        if (isRewardLabel && !isApplied && !rewardDto.isOptional)
            text = "Please allow up to 5 business days to receive this reward.";
        if (isRewardLabel && isApplied && !rewardDto.isOptional)
            text = String.format("Applied on %s", new SimpleDateFormat("MM/dd/yyyy").format(rewardDto.appliedOn));

        txtRecurringOrReceived.setText(text);
        txtRecurringOrReceived.setVisibility(rewardDto.isOptional ? View.GONE : View.VISIBLE);
    }
}
