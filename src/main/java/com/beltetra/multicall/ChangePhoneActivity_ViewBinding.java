/*
 * Connects ChangePhoneActivity's four view fields, the button and three text fields, to views in
 * its layout and clears them again. Each field is looked up by its id in a source view and cast to
 * the field's declared type, Button or EditText. unbind releases the target and sets every field
 * to null, and can be called only once.
 */
package com.beltetra.multicall;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class ChangePhoneActivity_ViewBinding implements Unbinder {
  private ChangePhoneActivity target;

  public ChangePhoneActivity_ViewBinding(ChangePhoneActivity target) {
    // With no source view given, the lookup starts from the window's decor view, so all four ids
    // must be present in that view tree.
    this(target, target.getWindow().getDecorView());
  }

  public ChangePhoneActivity_ViewBinding(ChangePhoneActivity target, View source) {
    this.target = target;

    target.btn_change_phone = Utils.findRequiredViewAsType(source, R.id.btn_change_phone, "field 'btn_change_phone'", Button.class);
    target.txt_current_phone = Utils.findRequiredViewAsType(source, R.id.txt_current_phone, "field 'txt_current_phone'", EditText.class);
    target.txt_new_phone = Utils.findRequiredViewAsType(source, R.id.txt_new_phone, "field 'txt_new_phone'", EditText.class);
    target.txt_authcode = Utils.findRequiredViewAsType(source, R.id.txt_authcode, "field 'txt_authcode'", EditText.class);
  }

  @Override
  public void unbind() {
    ChangePhoneActivity target = this.target;
    // A second unbind call throws, because the first call has already cleared the target
    // reference.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.btn_change_phone = null;
    target.txt_current_phone = null;
    target.txt_new_phone = null;
    target.txt_authcode = null;
  }
}
