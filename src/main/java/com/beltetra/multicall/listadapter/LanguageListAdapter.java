/*
 * Renders LanguageItem rows, each showing the language name and a check mark image that is visible
 * only for the item flagged as selected.
 */
package com.beltetra.multicall.listadapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.beltetra.multicall.R;
import com.beltetra.multicall.entity.LanguageItem;

import java.util.List;

public class LanguageListAdapter extends ArrayAdapter {
    private final int resourceId;
    public LanguageListAdapter(Context context, int textviewResourceId, List<LanguageItem> languages) {
        super(context, textviewResourceId, languages);
        resourceId = textviewResourceId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A fresh row is inflated from the constructor's layout on every call and convertView is
        // ignored, so that layout must contain txt_language and img_language_check.
        LanguageItem item = (LanguageItem) getItem(position);

        // Custom Layout XML File Assign
        View view = LayoutInflater.from(getContext()).inflate(resourceId, null);

        ((TextView)view.findViewById(R.id.txt_language)).setText(item.getLanguage_name());
        // INVISIBLE rather than GONE keeps the check mark's space, so names stay aligned whether
        // or not they are selected.
        ImageView img_selected = (ImageView)view.findViewById(R.id.img_language_check);

        // Check if Selected Language
        if(item.isSelected()) img_selected.setVisibility(View.VISIBLE);
        else img_selected.setVisibility(View.INVISIBLE);

        return view;
    }
}
