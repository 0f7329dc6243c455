/*
 * Stores into NetSettingsDetailActivity the IP, port and extra text views it marks with BindView,
 * looking each one up by ID inside the given root and casting it to TextView; unbind sets them
 * back to null. findRequiredViewAsType fails with the quoted field name when a view is missing,
 * and a second call to unbind throws IllegalStateException.
 */
package com.beltetra.multicall;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class NetSettingsDetailActivity_ViewBinding implements Unbinder {
    private NetSettingsDetailActivity target;

    public NetSettingsDetailActivity_ViewBinding(NetSettingsDetailActivity target) {
        // Uses the window's decor view as the root to search from.
        this(target, target.getWindow().getDecorView());
    }

    public NetSettingsDetailActivity_ViewBinding(NetSettingsDetailActivity target, View source) {
        this.target = target;

        target.txt_ip = Utils.findRequiredViewAsType(source, R.id.netsettings_txt_ip, "field 'txt_ip'", TextView.class);
        target.txt_port = Utils.findRequiredViewAsType(source, R.id.netsettings_txt_port, "field 'txt_port'", TextView.class);
        target.txt_extra = Utils.findRequiredViewAsType(source, R.id.netsettings_txt_extra, "field 'txt_extra'", TextView.class);
    }

    @Override
    public void unbind() {
        NetSettingsDetailActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.txt_ip = null;
        target.txt_port = null;
        target.txt_extra = null;
    }
}
