/*
 * Connects DisturbActivity's switch to the view with id switch1 and throws if that view is missing
 * or is not a Switch. unbind clears the field and the target, and throws if it is called again.
 */
package com.beltetra.multicall;

import android.view.View;
import android.widget.Switch;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class DisturbActivity_ViewBinding implements Unbinder {
  private DisturbActivity target;

  public DisturbActivity_ViewBinding(DisturbActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public DisturbActivity_ViewBinding(DisturbActivity target, View source) {
    this.target = target;

    target.switch1 = Utils.findRequiredViewAsType(source, R.id.switch1, "field 'switch1'", Switch.class);
  }

  @Override
  public void unbind() {
    DisturbActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.switch1 = null;
  }
}
