/*
 * Holds shared string constants: the server base URL, asset font paths, SharedPreferences file and
 * key names, and a payment page address.
 */
package com.alnovo.autosales;

public final class Constants {
    /**
     * Every endpoint path in AlnoVoRestClient is appended after this and starts with "/".
     */
    public static final String BASE_URL = System.getProperty("autosales.baseUrl", "https://www.dealerportal.example");
    public static final String FONT_LITHOS ="fonts/lithos-pro/LithosPro-Black.otf";
    public static final String FONT_TREBUCHET = "fonts/trebuchet-ms/Trebuchet MS.ttf";

    public static final String CUSTOMER_KEY = "CUSTOMER_ID";
    /**
     * SmsService sends the value stored under this key as the Bearer token.
     */
    public static final String CUSTOMER_TOKEN_KEY = "CUSTOMER_TOKEN";
    /**
     * Name of the preferences file that AutoSalesApplication and SmsService both open in
     * MODE_PRIVATE.
     */
    public static final String SHARED_PREFERENCES_KEY = "AUTOSALES";
    public static final String NOTIFICATIONS_KEY = "NOTIFICATIONS";

    public static final String SIGNUP_ORG_KEY = "SIGNUP_ORG_KEY";

    public static final String MAKE_PAYMENT_URL = "https://myportalpay.com/WPEP03/Login.aspx?dealerid=19";
}
