/*
 * Pairs a section title with the number of items under it.
 */
package com.alnovo.autosales.services;

public class ContactItemsSection {
    public int itemsCount;
    public String title;
}
