/*
 * JSON body that emailUs posts, carrying the chosen topic and message.
 */
package com.alnovo.autosales.services;

public class EmailUsDto {
    public String topic;
    public String body;
}
