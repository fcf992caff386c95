/*
 * Mapped from the dealer-ship response; Jackson fills fields by matching JSON names, and any field
 * the server omits stays null.
 */
package com.alnovo.autosales.services;

public class DealerShipDto {
    public String inventoryUrl;
    public String supportUrl;

    public String dealershipNumber;
    public String dealershipEmail;
    public String dealershipName;
    public String dealershipAddress;

    public String outboundNumber;
    public String redirectNumber;
    public String serviceDepartmentNumber;
    public String contactSupportNumber;

    public String billingAccountingNumber;
}
