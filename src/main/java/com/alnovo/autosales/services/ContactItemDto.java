/*
 * Contact entry mapped by Jackson from getContactItems; type holds one of LINK, PHONE, CUSTOM or
 * SMS, and the source-retained ContactItemType annotation lets lint check int values against those
 * four.
 */
package com.alnovo.autosales.services;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class ContactItemDto {
    public String group;
    public String title;
    public int type;
    public String phone;
    public String link;
    public String custom;

    public static final int LINK = 0;
    public static final int PHONE = 1;
    public static final int CUSTOM = 2;
    public static final int SMS = 3;

    public int id;

    @IntDef({LINK, PHONE, CUSTOM, SMS})
    @Retention(RetentionPolicy.SOURCE)
    public @interface ContactItemType {
    }
}
