/*
 * One referral from getReferrals with its status flags, dates and rewards; RewardDto is
 * Serializable too, so the whole object can be Java-serialized.
 */
package com.alnovo.autosales.services;

import java.io.Serializable;
import java.util.Date;
import java.util.UUID;

public class ReferralDto implements Serializable {
    public UUID id;
    public boolean isReached;
    public boolean isReferrer;
    public boolean isRewardLabel;
    public RewardDto[] rewards;
    public String name;
    public Date startedON;
    public Date appliedOn;
    public Date referredOn;
    public boolean isApplied;
    public boolean canApplyRewards;

}
