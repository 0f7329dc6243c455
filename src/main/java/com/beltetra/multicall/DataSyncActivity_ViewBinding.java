/*
 * Connects DataSyncActivity's @BindView fields to views in its layout and clears them again. The
 * one-argument constructor searches the activity's decor view. The two-argument one looks up each
 * id in source and assigns it with a type check, and throws when a view is missing or has another
 * type. unbind nulls every field and drops the target, so a second call fails.
 */
package com.beltetra.multicall;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class DataSyncActivity_ViewBinding implements Unbinder {
  private DataSyncActivity target;

  public DataSyncActivity_ViewBinding(DataSyncActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public DataSyncActivity_ViewBinding(DataSyncActivity target, View source) {
    this.target = target;

    target.btn_send_data = Utils.findRequiredViewAsType(source, R.id.btn_send_data, "field 'btn_send_data'", Button.class);
    target.txt_username = Utils.findRequiredViewAsType(source, R.id.txt_username, "field 'txt_username'", EditText.class);
    target.txt_phone = Utils.findRequiredViewAsType(source, R.id.txt_phone, "field 'txt_phone'", EditText.class);
    target.txt_extra = Utils.findRequiredViewAsType(source, R.id.txt_extra, "field 'txt_extra'", EditText.class);
    target.txt_host_number = Utils.findRequiredViewAsType(source, R.id.txt_host_number, "field 'txt_host_number'", EditText.class);
    target.txt_import = Utils.findRequiredViewAsType(source, R.id.txt_import, "field 'txt_import'", TextView.class);
    target.btn_import = Utils.findRequiredViewAsType(source, R.id.btn_import, "field 'btn_import'", ImageButton.class);
  }

  @Override
  public void unbind() {
    DataSyncActivity target = this.target;
    // this.target is nulled before the fields are, so any later unbind call reaches this check and
    // throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.btn_send_data = null;
    target.txt_username = null;
    target.txt_phone = null;
    target.txt_extra = null;
    target.txt_host_number = null;
    target.txt_import = null;
    target.btn_import = null;
  }
}
