/*
 * Stores into NetSettingsActivity the three views it marks with BindView, looking each one up by
 * ID inside the given root and casting it to its field type; unbind sets those fields back to
 * null. findRequiredViewAsType fails with the quoted field name when a view is missing, and a
 * second call to unbind throws IllegalStateException.
 */
package com.beltetra.multicall;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.baoyz.swipemenulistview.SwipeMenuListView;

public class NetSettingsActivity_ViewBinding implements Unbinder {
    private NetSettingsActivity target;

    public NetSettingsActivity_ViewBinding(NetSettingsActivity target) {
        // Uses the window's decor view as the root to search from.
        this(target, target.getWindow().getDecorView());
    }

    public NetSettingsActivity_ViewBinding(NetSettingsActivity target, View source) {
        this.target = target;

        target.list_netsettings = Utils.findRequiredViewAsType(source, R.id.list_netsettings, "field 'list_netsettings'", SwipeMenuListView.class);
        target.btn_addnew = Utils.findRequiredViewAsType(source, R.id.btn_addnew, "field 'btn_addnew'", ImageButton.class);
        target.txt_addnew = Utils.findRequiredViewAsType(source, R.id.txt_addnew, "field 'txt_addnew'", TextView.class);
    }

    @Override
    public void unbind() {
        NetSettingsActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.list_netsettings = null;
        target.btn_addnew = null;
        target.txt_addnew = null;
    }
}
