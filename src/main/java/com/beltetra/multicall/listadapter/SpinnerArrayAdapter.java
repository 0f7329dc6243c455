/*
 * Spinner adapter over strings that draws the closed spinner with Android's simple_spinner_item
 * and the open list with simple_spinner_dropdown_item. Both use size 20 text, white in the closed
 * view and black in the dropdown.
 */
package com.beltetra.multicall.listadapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

// Customized simple_spinner_item XML Java Code setting
public class SpinnerArrayAdapter extends ArrayAdapter<String> {
    private Context mContext;
    /**
     * Holds the same list passed to the superclass, and both view methods read their text from it
     * by position.
     */
    private List<String> mStringArray;

    /**
     * The raw List is stored as List<String>, so any element that is not a String fails only when
     * read in a view method.
     */
    public SpinnerArrayAdapter(Context mContext, List mStringArray) {
        super(mContext, android.R.layout.simple_spinner_item, mStringArray);
        this.mContext = mContext;
        this.mStringArray = mStringArray;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        // Recycled views are reused, and only a null convertView triggers a new inflation.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(android.R.layout.simple_spinner_dropdown_item, parent, false);
        }

        // text1 is the TextView id inside both built-in spinner layouts.
        TextView tv = (TextView) convertView.findViewById(android.R.id.text1);
        tv.setText(mStringArray.get(position));
        tv.setTextSize(20);
        // Black text, so dropdown rows can be read on the list background.
        tv.setTextColor(Color.BLACK);

        return convertView;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(android.R.layout.simple_spinner_item, parent, false);
        }

        TextView tv = (TextView) convertView.findViewById(android.R.id.text1);
        tv.setText(mStringArray.get(position));
        tv.setTextSize(20);
        // White text for the collapsed spinner, unlike the black dropdown rows.
        tv.setTextColor(Color.WHITE);

        return convertView;
    }
}
