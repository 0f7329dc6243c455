/*
 * Assigns the view with id switch1 to HandFreeActivity's switch1 field and clears it on unbind.
 * The one-argument constructor searches the activity's decor view. A second call to unbind throws,
 * because the first one clears the stored target.
 */
package com.beltetra.multicall;

import android.view.View;
import android.widget.Switch;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class HandFreeActivity_ViewBinding implements Unbinder {
  private HandFreeActivity target;

  public HandFreeActivity_ViewBinding(HandFreeActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public HandFreeActivity_ViewBinding(HandFreeActivity target, View source) {
    this.target = target;

    target.switch1 = Utils.findRequiredViewAsType(source, R.id.switch1, "field 'switch1'", Switch.class);
  }

  @Override
  public void unbind() {
    HandFreeActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.switch1 = null;
  }
}
