/*
 * Assigns LoginActivity's four text views by id and nulls them again on unbind. Each lookup goes
 * through findRequiredViewAsType, so a layout missing one of these ids, or holding the wrong view
 * type, fails at bind time. The login button is not handled here, because LoginActivity finds it
 * itself.
 */
package com.beltetra.multicall;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class LoginActivity_ViewBinding implements Unbinder {
  private LoginActivity target;

  public LoginActivity_ViewBinding(LoginActivity target) {
    // The decor view is used as the search root, so the activity's layout must be set before this
    // constructor runs.
    this(target, target.getWindow().getDecorView());
  }

  public LoginActivity_ViewBinding(LoginActivity target, View source) {
    this.target = target;

    target.txt_phone = Utils.findRequiredViewAsType(source, R.id.login_txt_phone, "field 'txt_phone'", TextView.class);
    target.txt_callme = Utils.findRequiredViewAsType(source, R.id.txt_callme, "field 'txt_callme'", TextView.class);
    target.txt_net_settings = Utils.findRequiredViewAsType(source, R.id.txt_net_settings, "field 'txt_net_settings'", TextView.class);
    target.txt_version = Utils.findRequiredViewAsType(source, R.id.txt_version, "field 'txt_version'", TextView.class);
  }

  @Override
  public void unbind() {
    LoginActivity target = this.target;
    // The target is cleared right below, so a second unbind call fails here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.txt_phone = null;
    target.txt_callme = null;
    target.txt_net_settings = null;
    target.txt_version = null;
  }
}
