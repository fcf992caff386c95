/*
 * Reward summary from getRewardDetails: referral counts, the current and next reward, and rewards
 * already applied.
 */
package com.alnovo.autosales.services;

public class RewardDetailsDto {
    public String referrerName;
    public String referrerId;
    public String lotReviewLink;
    public int referrersByMeCount;
    public int totalReferrersCount;
    public RewardDto currentReward;
    public RewardDto nextReward;

    public RewardDto[] appliedRewards;
}
