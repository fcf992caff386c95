/*
 * A reward with its title, description and referral level; Serializable so a ReferralDto and its
 * rewards serialize together.
 */
package com.alnovo.autosales.services;

import java.io.Serializable;
import java.util.Date;

public class RewardDto implements Serializable {
    public String title;
    public String description;
    public long id;
    public boolean isOptional;
    public int referralsLevel;
    public Date appliedOn;
}
