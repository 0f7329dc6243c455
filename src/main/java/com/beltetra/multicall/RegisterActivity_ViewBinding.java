/*
 * Connects RegisterActivity's five TextView fields to views found by id under a root view and sets
 * them back to null on unbind; ButterKnife.bind uses this class for that activity.
 */
package com.beltetra.multicall;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class RegisterActivity_ViewBinding implements Unbinder {
  private RegisterActivity target;

  public RegisterActivity_ViewBinding(RegisterActivity target) {
    // Uses the window's decor view as the root, so the activity's content view must already be
    // set.
    this(target, target.getWindow().getDecorView());
  }

  public RegisterActivity_ViewBinding(RegisterActivity target, View source) {
    this.target = target;

    // Each lookup throws if the id is absent or the view is not a TextView; the quoted text names
    // the field in that error message.
    target.txt_phone = Utils.findRequiredViewAsType(source, R.id.login_txt_phone, "field 'txt_phone'", TextView.class);
    target.txt_authcode = Utils.findRequiredViewAsType(source, R.id.login_txt_authcode, "field 'txt_authcode'", TextView.class);
    target.txt_callme = Utils.findRequiredViewAsType(source, R.id.txt_callme, "field 'txt_callme'", TextView.class);
    target.txt_net_settings = Utils.findRequiredViewAsType(source, R.id.txt_net_settings, "field 'txt_net_settings'", TextView.class);
    target.txt_version = Utils.findRequiredViewAsType(source, R.id.txt_version, "field 'txt_version'", TextView.class);
  }

  @Override
  public void unbind() {
    RegisterActivity target = this.target;
    // Because target is set to null on the first call, a second unbind fails here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.txt_phone = null;
    target.txt_authcode = null;
    target.txt_callme = null;
    target.txt_net_settings = null;
    target.txt_version = null;
  }
}
