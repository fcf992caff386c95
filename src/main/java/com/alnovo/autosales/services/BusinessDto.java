/*
 * Plain id and name pair for a business record.
 */
package com.alnovo.autosales.services;

public class BusinessDto {
    public int id;
    public String name;
}
