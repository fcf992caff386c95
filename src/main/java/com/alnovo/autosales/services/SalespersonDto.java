/*
 * Salesperson name and id listed in a signup info response.
 */
package com.alnovo.autosales.services;

import java.io.Serializable;

public class SalespersonDto implements Serializable {
    public String name;
    public String id;
}
