package com.alnovo.autosales.views;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.alnovo.autosales.R;
import com.alnovo.autosales.services.SalespersonDto;

/**
 * Supplies salespeople to a spinner using the platform dropdown item layout. Both the closed view
 * and the dropdown rows show each salesperson's name field instead of the default toString text.
 */
public class SalespersonAdapter extends ArrayAdapter<SalespersonDto> {
    public SalespersonAdapter(@NonNull Context context, SalespersonDto[] salespeople) {
        super(context, android.R.layout.simple_spinner_dropdown_item, salespeople);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        // The superclass inflates or reuses the row and fills it with toString; the text is then
        // replaced with the name.
        View view = super.getDropDownView(position, convertView, parent);

        SalespersonDto salespersonDto = getItem(position);
        TextView tv = view.findViewById(android.R.id.text1);
        tv.setText(salespersonDto.name);

        return view;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        TextView tv = view.findViewById(android.R.id.text1);

        SalespersonDto salespersonDto = getItem(position);
        tv.setText(salespersonDto.name);
        // Only the closed spinner view is tinted with the accent colour; dropdown rows keep the
        // platform text colour.
        tv.setTextColor(getContext().getResources().getColor(R.color.colorAccent));
        return view;
    }
}
