/*
 * Renders OurInfoItem rows by filling title, country, phone, website and email text views from the
 * item's fields.
 */
package com.beltetra.multicall.listadapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.beltetra.multicall.R;
import com.beltetra.multicall.entity.OurInfoItem;

import java.util.List;

public class OurInfoListAdapter extends ArrayAdapter {
    private final int resourceId;
    public OurInfoListAdapter(Context context, int textviewResourceId, List<OurInfoItem> settings) {
        super(context, textviewResourceId, settings);
        resourceId = textviewResourceId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Each call inflates a new row from the constructor's layout and ignores convertView, so
        // the layout must contain all five text view ids used below.
        OurInfoItem item = (OurInfoItem) getItem(position);
        // Custom Layout XML File Assign
        View view = LayoutInflater.from(getContext()).inflate(resourceId, null);


        ((TextView)view.findViewById(R.id.txt_title)).setText(item.getTitle());
        ((TextView)view.findViewById(R.id.txt_country)).setText(item.getCountry());
        ((TextView)view.findViewById(R.id.txt_phone)).setText(item.getPhone());
        ((TextView)view.findViewById(R.id.txt_website)).setText(item.getWebsite());
        ((TextView)view.findViewById(R.id.txt_email)).setText(item.getEmail());

        return view;
    }
}
