/*
 * Result of getMoreInfo; every field stays null on a non-2xx status.
 */
package com.alnovo.autosales.services;

public class SignupInfoResponse {
    public SalespersonDto[] salespeople;
    public String referrerNumber;
    public String referrerName;
    public String phoneNumber;
}
