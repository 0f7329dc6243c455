/*
 * Renders SettingItem rows, writing each setting's name into the row layout's txt_username view.
 */
package com.beltetra.multicall.listadapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.beltetra.multicall.R;
import com.beltetra.multicall.entity.SettingItem;

import java.util.List;

public class SettingListAdapter extends ArrayAdapter {
    private final int resourceId;
    public SettingListAdapter(Context context, int textviewResourceId, List<SettingItem> settings) {
        super(context, textviewResourceId, settings);
        resourceId = textviewResourceId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every call and convertView is never reused.
        SettingItem item = (SettingItem) getItem(position);
        // Custom Layout XML File Assign
        View view = LayoutInflater.from(getContext()).inflate(resourceId, null);
        ((TextView)view.findViewById(R.id.txt_username)).setText(item.getSetting_name());
        return view;
    }
}
