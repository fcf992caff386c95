/*
 * Feeds an array of BusinessDto into a spinner, overriding both the closed view and the dropdown
 * rows so that each shows the business's name field.
 */
package com.alnovo.autosales.views;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.alnovo.autosales.services.BusinessDto;

/**
 * Spinner adapter that shows each business's name rather than the object's toString.
 */
public class BusinessAdapter extends ArrayAdapter<BusinessDto> {
    public BusinessAdapter(@NonNull Context context, BusinessDto[] businesses) {
        // The platform dropdown layout holds a TextView with id text1, which both overrides below
        // look up.
        super(context, android.R.layout.simple_spinner_dropdown_item, businesses);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        // The base call recycles the view and fills text1 with toString; the line after replaces
        // that text with the name.
        View view = super.getDropDownView(position, convertView, parent);
        ((TextView) view.findViewById(android.R.id.text1)).setText(getItem(position).name);
        return view;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        ((TextView) view.findViewById(android.R.id.text1)).setText(getItem(position).name);
        return view;
    }
}
