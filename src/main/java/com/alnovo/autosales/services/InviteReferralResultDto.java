/*
 * Invite content from inviteFriend; a non-null error makes SmsService show it instead of sending.
 */
package com.alnovo.autosales.services;

public class InviteReferralResultDto {
    public String id;
    public String referralText;
    public String referralTitle;
    public String referralImage;
    public String error;

    public byte[] referralImageData;
}
