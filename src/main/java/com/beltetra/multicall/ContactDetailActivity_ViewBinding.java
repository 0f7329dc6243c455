/*
 * Connects the views of a ContactDetailActivity to its three edit fields, its message text and its
 * two import controls, and clears them again on unbind. The one-argument constructor searches the
 * activity window's decor view. Each lookup carries the field name, so a missing view or one of
 * the wrong type fails naming that field. The reference to the activity is dropped before the
 * fields are nulled, so unbind can succeed only once.
 */
package com.beltetra.multicall;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class ContactDetailActivity_ViewBinding implements Unbinder {
  private ContactDetailActivity target;

  public ContactDetailActivity_ViewBinding(ContactDetailActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public ContactDetailActivity_ViewBinding(ContactDetailActivity target, View source) {
    this.target = target;

    target.txt_username = Utils.findRequiredViewAsType(source, R.id.contact_txt_username, "field 'txt_username'", EditText.class);
    target.txt_phone = Utils.findRequiredViewAsType(source, R.id.contact_txt_phone, "field 'txt_phone'", EditText.class);
    target.txt_extra = Utils.findRequiredViewAsType(source, R.id.contact_txt_extra, "field 'txt_extra'", EditText.class);
    target.txt_message = Utils.findRequiredViewAsType(source, R.id.contact_txt_message, "field 'txt_message'", TextView.class);
    target.btn_import = Utils.findRequiredViewAsType(source, R.id.btn_import, "field 'btn_import'", ImageButton.class);
    target.txt_import = Utils.findRequiredViewAsType(source, R.id.txt_import, "field 'txt_import'", TextView.class);
  }

  @Override
  public void unbind() {
    ContactDetailActivity target = this.target;
    // A repeated unbind throws here, because the earlier call already set the target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.txt_username = null;
    target.txt_phone = null;
    target.txt_extra = null;
    target.txt_message = null;
    target.btn_import = null;
    target.txt_import = null;
  }
}
