/*
 * Binds the activity's search_keyword field to the view with id txt_keyword, failing if that view
 * is missing or not a SearchView. The one-argument constructor searches the window's decor view;
 * unbind clears the field and the stored target, and a second unbind throws IllegalStateException.
 */
package com.beltetra.multicall.global;

import android.view.View;
import android.widget.SearchView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.beltetra.multicall.R;

public class CopyContactsListMultiple_ViewBinding implements Unbinder {
    private CopyContactsListMultiple target;

    public CopyContactsListMultiple_ViewBinding(CopyContactsListMultiple target) {
        this(target, target.getWindow().getDecorView());
    }

    public CopyContactsListMultiple_ViewBinding(CopyContactsListMultiple target, View source) {
        this.target = target;

        target.search_keyword = Utils.findRequiredViewAsType(source, R.id.txt_keyword, "field 'search_keyword'", SearchView.class);
    }

    @Override
    public void unbind() {
        CopyContactsListMultiple target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.search_keyword = null;
    }
}
